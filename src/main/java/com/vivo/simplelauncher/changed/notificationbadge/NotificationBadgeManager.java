/*
 * Receives badge broadcasts and turns them into BadgeUpdate tasks queued on ChangedManager.
 * register creates the shared receiver and registers it for the count-change actions, the
 * badge-toggle action and package-data-cleared; onReceive hands every intent to handleIntent,
 * which works on BackgroundExecutor. A cleared package yields zero-count entries for each of its
 * activities, and a count broadcast yields one entry for the named component. A badge-toggle
 * broadcast goes through updateBadgeForPackage on HeavyWorker to record whether badges are enabled
 * for the package's first activity. Category 1 tasks carry counts, and category 2 tasks carry the
 * enabled flag.
 */
package com.vivo.simplelauncher.changed.notificationbadge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.changed.BackgroundExecutor;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.app.loader.AppActivityLoader;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationBadgeManager extends BroadcastReceiver {
    /**
     * Guards register so the three registrations happen once; unregister resets it, so a later
     * register call registers again.
     */
    private static boolean registered = false;
    private static NotificationBadgeManager instance;
    /**
     * Packages whose data-cleared event leaves their badge counts alone.
     */
    public static final String[] whiteList = { "com.android.mms", "com.android.dialer", "com.android.settings"};

    /**
     * Returns null when either the context or the component is null; otherwise it returns an entry
     * of type 1 for the current user with the given count.
     */
    private BadgeInfo createBadgeInfo(Context context,
                                      ComponentName component, int notificationNum) {
        if (component != null && context != null) {
            BadgeInfo bi = new BadgeInfo();
            bi.setComponent(component);
            bi.setCount(notificationNum);
            bi.setType(1);
            bi.setConfig(UserHandleCompat.myUser());
            return bi;
        }

        return null;
    }

    public static void register(Context context) {
        if (instance == null) {
            instance = new NotificationBadgeManager();
        }

        // The flag stops repeated calls from registering again, while instance is kept across
        // calls.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            // The platform badge action is added only in the overseas environment.
            if (LauncherEnvironmentManager.getInstance().isOverseas()) {
                filter.addAction("android.intent.action.BADGE_COUNT_UPDATE");
            }
            context.registerReceiver(instance, filter);

            IntentFilter filterSms = new IntentFilter("vivo.action.launcher.app.icon.badge");
            context.registerReceiver(instance, filterSms);
            // Package broadcasts carry a package: URI, so the filter needs that data scheme to
            // match them.
            IntentFilter filterBc = new IntentFilter();
            filterBc.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            filterBc.addDataScheme("package");
            context.registerReceiver(instance, filterBc);
        }
    }

    private void handleIntent(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Everything after the null check runs on BackgroundExecutor, off the thread that
        // delivered the broadcast.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                Logger.logDebugAlways("SimpleLauncher.NotificationBadgeManager", "action = " + action + ",current thread is: " + Thread.currentThread());
                String className = null;
                String packageName = null;
                if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                    Uri data = intent.getData();
                    // For a package: URI, the scheme-specific part is the package name.
                    packageName = data.getSchemeSpecificPart();
                    if (Logger.logEnabled) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "Intent.ACTION_PACKAGE_DATA_CLEARED packageName = " + packageName);
                    }

                    if (packageName == null || packageName.length() == 0) {
                        return;
                    }

                    // A white-listed package returns before any task is queued.
                    for (final String pkg : whiteList) {
                        if (packageName.equals(pkg)) {
                            if (Logger.logEnabled) {
                                Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "package " + packageName + " is in white list");
                            }
                            return;
                        }
                    }

                    String pkgName = packageName;

                    if (Logger.logEnabled) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "package data has cleared : packageName = "
                                + packageName + " and clear the app's notifation num");
                    }
                    final UserHandleCompat user = UserHandleCompat.myUser();
                    //get icons
                    List<LauncherActivityInfo> activities =
                            AppActivityLoader.getInstance(context).getActivities(pkgName, user);
                    // Each launcher activity of the package gets a zero-count entry, all in one
                    // category 1 task; a package without activities queues nothing.
                    if (activities != null && !activities.isEmpty()) {
                        BadgeUpdate update = new BadgeUpdate(1);
                        ArrayList<BadgeInfo> badges = new ArrayList<BadgeInfo>();
                        for (final LauncherActivityInfo info : activities) {
                            ComponentName component = info.getComponentName();
                            BadgeInfo bi = createBadgeInfo(context, component, 0);
                            if (bi != null) {
                                badges.add(bi);
                            }
                        }

                        if (!badges.isEmpty()) {
                            update.setBadges(badges);
                            ChangedManager.getInstance(context).addTask(update);
                        }
                    }

                    // Returns here so the data-cleared path never reaches the other branches.
                    return;
                } else if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)
                        || "android.intent.action.BADGE_COUNT_UPDATE".equals(action)){
                    int notificationNum;
                    // The launcher action and the platform action carry the same three values
                    // under different extra keys; a missing count extra defaults to 0.
                    if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(action)){
                        packageName = intent.getStringExtra("packageName");
                        className = intent.getStringExtra("className");
                        notificationNum = intent.getIntExtra("notificationNum", 0);
                    } else {
                        packageName = intent.getStringExtra("badge_count_package_name");
                        className = intent.getStringExtra("badge_count_class_name");
                        notificationNum = intent.getIntExtra("badge_count", 0);
                    }
                    // Negative counts are clamped, so -3 becomes 0.
                    if (notificationNum < 0) {
                        notificationNum = 0;
                    }

                    // Both names are needed to build the component, and a blank one drops the
                    // broadcast.
                    if (SimpleUtilities.isBlank(packageName) || SimpleUtilities.isBlank(className)) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "onReceive, packageName or classname is null, return.");
                        return;
                    }
                    ComponentName component = new ComponentName(packageName, className);
                    if (Logger.logEnabled) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "onReceive: component="
                                + component + ", notificationNum=" + notificationNum);
                    }
                    BadgeUpdate update = new BadgeUpdate(1);
                    BadgeInfo bi = createBadgeInfo(context, component,
                            notificationNum);
                    ArrayList<BadgeInfo> badges = new ArrayList<BadgeInfo>();
                    // The context was checked and the component was just built, so createBadgeInfo
                    // returns an entry and one task with one entry is queued.
                    if (bi != null) {
                        badges.add(bi);
                        update.setBadges(badges);
                        ChangedManager.getInstance(context).addTask(update);
                    }

                } else if ("vivo.action.launcher.app.icon.badge".equals(action)) {
                    packageName = intent.getStringExtra("pkg");
                    if (TextUtils.isEmpty(packageName)) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "packageName is empty.");
                        return;
                    }

                    // Trimmed so that a value made only of whitespace is rejected below.
                    packageName = packageName.trim();
                    if (packageName.length() == 0) {
                        return;
                    }
                    // Intents marked as coming from a cloned app instance are dropped.
                    if (isCloneIntent(intent)) {
                        Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "ignore clone apps!");
                        return;
                    }
                    updateBadgeForPackage(packageName);
                }
            }
        });
    }

    private void updateBadgeForPackage(final String packageName) {
        // Runs on HeavyWorker, so this path takes two hops: from BackgroundExecutor to
        // HeavyWorker.
        HeavyWorker.post2(new Runnable() {
            public void run() {
                final Context context = LauncherApplication.getInstance();
                AppActivityLoader appLoader = AppActivityLoader.getInstance(context);

                // Category 2 task; the entry's count is never set, so it keeps its default of -1,
                // and only the enabled flag is filled in.
                BadgeUpdate update = new BadgeUpdate(2);
                ArrayList<BadgeInfo> badges = new ArrayList<BadgeInfo>();
                final UserHandleCompat user = UserHandleCompat.myUser();
                final List<LauncherActivityInfo> activities
                        = appLoader.getActivities(packageName, user);
                if (activities == null || activities.isEmpty()) {
                    Logger.logDebug("SimpleLauncher.NotificationBadgeManager", "activityInfos is null");
                    return;
                }

                BadgeInfo bi = new BadgeInfo();
                // Only the first activity returned for the package gets an entry.
                bi.setComponent(activities.get(0).getComponentName());
                bi.setEnabled(NotificationBadgeSwitchManager.getInstance().isBadgeEnabledInSystemUi(context, packageName));
                bi.setType(1);
                badges.add(bi);

                update.setBadges(badges);
                ChangedManager.getInstance(context).addTask(update);
            }
        });
    }

    /**
     * Returns true when the clone marker extra equals "1", looked up first as a plain string extra
     * and then through getSmartShowStringExtra.
     */
    public static boolean isCloneIntent(final Intent intent) {
        boolean clone = false;
        String value = intent
                .getStringExtra("android.intent.extra.init_instance");
        if (value != null && value.equals("1")) {
            clone = true;
        }

        if (!clone) {
            try {
                // Found by reflection, so the code builds against the standard Intent class; if
                // the method is absent or throws, the exception is swallowed and clone stays
                // false.
                Class<?> clazz = Class.forName("android.content.Intent");
                Method method = clazz.getMethod("getSmartShowStringExtra",
                        new Class[] { String.class });
                value = (String) method.invoke(intent, new Object[] { "android.intent.extra.init_instance" });
                if (value != null && value.equals("1")) {
                    clone = true;
                }
            } catch (Exception e) {
            }
        }

        return clone;
    }

    /**
     * Clears the flag before unregistering so that register works again; an
     * IllegalArgumentException for a receiver that is not registered is only logged.
     */
    public static void unregister(final Context context) {
        NotificationBadgeManager manager = instance;
        if (manager != null) {
            registered = false;
            try {
                context.unregisterReceiver(manager);
            } catch (IllegalArgumentException e) {
                if (Logger.logEnabled) {
                    Logger.logDebugWithError("SimpleLauncher.NotificationBadgeManager", " unRegisterReceiver ", e);
                }
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // When this object is not the shared instance and the flag is set, unregister removes the
        // shared instance's registration; the intent is handled either way.
        if (this != instance) {
            if (registered) {
                unregister(context);
            }
        }
        handleIntent(context,intent);
    }
}

/*
 * Mirrors the per-app desktop icon badge switch that the system UI publishes through a content
 * provider, and turns each change into badge updates for the launcher. loadBadgeStates fills three
 * maps from a full query on a background executor. onChange re-queries the changed uri, updates
 * the same maps, and queues a category 2 BadgeUpdate with ChangedManager for each package whose
 * launcher activities it finds. The maps are shared by those background tasks and by isBadgeOn,
 * which answers from them without querying. registerObserver registers the singleton field, so
 * getInstance must have run first; unregisterObserver removes the observer and empties the maps.
 */
package com.vivo.simplelauncher.changed.notificationbadge;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.changed.BackgroundExecutor;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.app.loader.AppActivityLoader;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.ArrayList;
import java.util.List;

public class NotificationBadgeSwitchManager extends ContentObserver {
    private static final String TAG = "SimpleLauncher.NotificationBadgeSwitchManager";

    /**
     * Volatile so the double-checked locking in getInstance only publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NotificationBadgeSwitchManager instance;
    /**
     * The table uri: loadBadgeStates queries it whole, and registerObserver watches it together
     * with its descendants.
     */
    private static final Uri desktopIconUri = Uri.parse("content://com.android.systemui.desktopiconprovider/desktopIcon");
    /**
     * onChange consults this only when a query returns no rows, to tell a single-row uri from the
     * table uri.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Keyed by uid, with the value packed as "pkg/true" or "pkg/false"; isBadgeOn splits it on
     * "/". It holds one entry per uid, so when two packages share a uid the last one written wins.
     */
    private ArrayMap<Integer, String> uidPkgStates = new ArrayMap<>();
    /**
     * Packages whose uid is below 100000, mapped to that uid; isBadgeOn consults only this map.
     */
    private ArrayMap<String, Integer> mainPkgUids = new ArrayMap<>();
    /**
     * Packages whose uid is 100000 or more; only refreshBadges reads it.
     */
    private ArrayMap<String, Integer> subPkgUids = new ArrayMap<>();
    public Context context;

    static {
        uriMatcher.addURI("com.android.systemui.desktopiconprovider", "desktopIcon/#", 1);
        uriMatcher.addURI("com.android.systemui.desktopiconprovider", "desktopIcon", 2);
    }

    private NotificationBadgeSwitchManager(Context context, Handler handler) {
        super(handler);
        // Keeps the application context so the long-lived singleton does not hold on to whatever
        // context was passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Every entry gets type 1 and the current user as its config. It returns null only for a null
     * component, and callers skip such entries.
     */
    private BadgeInfo createBadgeInfo(ComponentName componentName, boolean subUser, boolean isOn) {
        if (componentName == null) {
            return null;
        }

        BadgeInfo badgeInfo = new BadgeInfo();
        badgeInfo.setComponent(componentName);
        badgeInfo.setEnabled(isOn);
        badgeInfo.setType(1);
        badgeInfo.setConfig(UserHandleCompat.myUser());

        return badgeInfo;
    }

    /**
     * The new Handler() binds to the Looper of the calling thread, so the first call must come
     * from a thread that has one; onChange callbacks are then delivered on that thread.
     */
    public static NotificationBadgeSwitchManager getInstance() {
        if (instance == null) {
            synchronized (NotificationBadgeSwitchManager.class) {
                if (instance == null) {
                    instance = new NotificationBadgeSwitchManager(LauncherApplication.getContext(), new Handler());
                }
            }
        }
        return instance;
    }

    /**
     * Builds a single category 2 update that switches the badge off for every launcher activity of
     * every package in both maps. onChange calls it before clearing the maps, because the maps are
     * its only record of which packages to switch off.
     */
    private void refreshBadges() {
        UserHandleCompat user = UserHandleCompat.myUser();
        AppActivityLoader appLoader = AppActivityLoader.getInstance(context);

        BadgeUpdate update = new BadgeUpdate(2);
        ArrayList<BadgeInfo> badges = new ArrayList<>();

        for (String pkgName : mainPkgUids.keySet()) {
            List<LauncherActivityInfo> activities = appLoader.getActivityList(pkgName, user);
            if (activities == null || activities.isEmpty()) {
                continue;
            }

            for (LauncherActivityInfo activity : activities) {
                BadgeInfo badge = createBadgeInfo(activity.getComponentName(), false, false);
                if (badge != null) {
                    badges.add(badge);
                }
            }
        }

        // Packages of other users are still resolved against the current user's activity list.
        for (String pkgName : subPkgUids.keySet()) {
            List<LauncherActivityInfo> activities = appLoader.getActivityList(pkgName, user);
            if (activities == null || activities.isEmpty()) {
                continue;
            }

            for (LauncherActivityInfo activity : activities) {
                BadgeInfo badge = createBadgeInfo(activity.getComponentName(), true, false);
                if (badge != null) {
                    badges.add(badge);
                }
            }
        }

        // If no package yielded any activities, no task is queued.
        if (!badges.isEmpty()) {
            update.setBadges(badges);
            ChangedManager.getInstance(context).addTask(update);
        }
    }

    /**
     * Reads the flag directly from the system UI's shared preferences file instead of from the
     * cached maps. A missing system UI package or a missing key gives false.
     */
    public boolean isBadgeEnabledInSystemUi(Context context, String packageName) {
        Logger.logDebug(TAG, "isShowBadge: " + packageName);
        // Returns early only when both arguments are missing. A null context alone reaches the
        // NullPointerException catch below and still gives false.
        if (context == null && TextUtils.isEmpty(packageName)) {
            return false;
        }

        boolean isOpen = false;
        try {
            Context systemUiContext = context.createPackageContext("com.android.systemui", Context.CONTEXT_IGNORE_SECURITY);
            // MODE_MULTI_PROCESS makes the preferences reload from disk, so values written by the
            // system UI process are seen.
            SharedPreferences pref = systemUiContext.getSharedPreferences("desktop_app_icon_badge", Context.MODE_MULTI_PROCESS);
            isOpen = pref.getBoolean(packageName, false);
            if (Logger.DEBUG) {
                Logger.logDebug(TAG, "check " + packageName + "`s notification number permission,the permission is:" + isOpen);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) {
                Logger.logWarn(TAG, "In the setNotificationNum :" + e);
            }
        } catch (NullPointerException e) {
            // a missing context means no badge
        }

        Logger.logDebug(TAG, "isBadged: " + isOpen);
        return isOpen;
    }

    /**
     * Answers only from the cached maps, so it gives false until loadBadgeStates or onChange has
     * filled them, and after unregisterObserver has cleared them. For example, if mainPkgUids maps
     * "a.b" to 10123 and uidPkgStates maps 10123 to "a.b/true", the split gives ["a.b", "true"]
     * and the result is true.
     */
    public boolean isBadgeOn(String pkgName) {
        Logger.logDebug(TAG, "isShowBadge: " + pkgName);
        if(TextUtils.isEmpty(pkgName)) {
            return false;
        }

        boolean result = false;
        try {
            if(!mainPkgUids.isEmpty() && mainPkgUids.containsKey(pkgName)) {
                int uid = mainPkgUids.get(pkgName);
                String pkgIsOnStr = uidPkgStates.get(uid);

                Logger.logDebug(TAG, "isShowBadge uid:" + uid + " pkgIsOnStr:" + pkgIsOnStr);
                if(!TextUtils.isEmpty(pkgIsOnStr)) {
                    String[] pkgIsOns = pkgIsOnStr.split("/");
                    if(pkgIsOns.length == 2)
                    {
                        // Because a shared uid keeps only the last package written, this check
                        // makes any other package on that uid read as off.
                        if(pkgName.equals(pkgIsOns[0]))
                        {
                            result = "true".equals(pkgIsOns[1]);
                        }
                    }
                }
            } else {
                Logger.logDebug(TAG, "mMainPackageUidMap do not contain " + pkgName);
            }
        } catch(Exception e) {
            Logger.logErrorWithError(TAG, "isShowBadge Exception:", e);
        }

        Logger.logDebug(TAG, "isShowBadge: " + result);
        return result;
    }

    /**
     * Returns at once; the query runs on the background executor. Rows are merged into the
     * existing maps, which are not cleared first.
     */
    public void loadBadgeStates() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(desktopIconUri,
                            new String[]{"uid", "pkg", "isOn"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                            String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                            String isOn = cursor.getString(cursor.getColumnIndex("isOn"));
                            // Any value other than exactly "false", including null, counts as on.
                            if ("false".equals(isOn)) {
                                isOn = "false";
                            } else {
                                isOn = "true";
                            }
                            // Rows with a blank package name are skipped and touch no map.
                            if (!SimpleUtilities.isBlank(pkg)) {
                                String pkgIsOn = pkg + "/" + isOn;
                                Logger.logDebug(TAG, "pkgIsOnStr:" + pkgIsOn + " uid:" + uid);
                                uidPkgStates.put(uid, pkgIsOn);

                                // uids of other users start at 100000 * userId
                                boolean subUser = uid / 100000 > 0;
                                // For example, uid 1010123 / 100000 = 10, so it is a sub user,
                                // while 10123 / 100000 = 0, so it belongs to the main user.
                                if(subUser) {
                                    subPkgUids.put(pkg, uid);
                                } else {
                                    mainPkgUids.put(pkg, uid);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure stops the load at the failing row, and rows already read stay in
                    // the maps.
                    e.printStackTrace();
                } finally {
                    SimpleUtilities.closeQuietly(cursor);
                }
            }
        });
    }

    public void registerObserver() {
        try {
            // Passing true for notifyForDescendants lets single-row uris such as desktopIcon/5
            // reach onChange as well.
            context.getContentResolver().registerContentObserver(desktopIconUri, true, instance);
        } catch(Exception e) {
            Logger.logErrorWithError(TAG, "registerContentObserver exception:", e);
        }
    }

    public void unregisterObserver() {
        // The maps are cleared along with the observer, so isBadgeOn returns false until the next
        // load.
        context.getContentResolver().unregisterContentObserver(instance);
        uidPkgStates.clear();
        mainPkgUids.clear();
        subPkgUids.clear();
    }

    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange, uri);

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri,
                            new String[]{"uid", "pkg", "isOn"}, null, null, null);
                    if (cursor != null) {
                        // If rows come back, each one is treated as an insert or update; an empty
                        // result is treated as a deletion and handled by the uri match below.
                        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                            do {
                                int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                                String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                                String isOn = cursor.getString(cursor.getColumnIndex("isOn"));
                                if ("false".equals(isOn)) {
                                    isOn = "false";
                                } else {
                                    isOn = "true";
                                }
                                if (!SimpleUtilities.isBlank(pkg)) {
                                    Logger.logDebug(TAG, "onChange , uid:" + uid + ", pkg:" + pkg + ",isOn:" + isOn);
                                    String pkgIsOn = pkg + "/" + isOn;
                                    uidPkgStates.put(uid, pkgIsOn);

                                    // uids of other users start at 100000 * userId
                                    boolean subUser = uid / 100000 > 0;
                                    if(subUser) {
                                        subPkgUids.put(pkg, uid);
                                    } else {
                                        mainPkgUids.put(pkg, uid);
                                    }

                                    UserHandleCompat user = UserHandleCompat.myUser();
                                    List<LauncherActivityInfo> activities = AppActivityLoader.getInstance(context).getActivityList(pkg, user);
                                    if (activities != null && !activities.isEmpty()) {
                                        BadgeUpdate update = new BadgeUpdate(2);
                                        ArrayList<BadgeInfo> badges = new ArrayList<>();

                                        for (LauncherActivityInfo activity : activities) {
                                            ComponentName componentName = activity.getComponentName();
                                            // isOn has been reduced to "true" or "false" above, so
                                            // parseBoolean returns that state exactly.
                                            BadgeInfo badge = createBadgeInfo(componentName, subUser, Boolean.parseBoolean(isOn));
                                            if (badge != null) {
                                                badges.add(badge);
                                            }
                                        }

                                        // One update is queued per row, so a change on the table
                                        // uri that returns many rows queues many tasks.
                                        update.setBadges(badges);
                                        ChangedManager.getInstance(context).addTask(update);
                                    }
                                }
                            } while (cursor.moveToNext());
                        } else {
                            int match = uriMatcher.match(uri);
                            switch(match) {
                                // A deleted single row is only logged; its old state stays in the
                                // maps.
                                case 1:
                                    Logger.logDebug(TAG, "onChange-->delete one item");
                                    break;
                                case 2:
                                    Logger.logDebug(TAG, "onChange-->SystemUi clear desktopIcon table!");
                                    // refreshBadges has to run before the clears below, since it
                                    // iterates these maps to find the packages to switch off.
                                    refreshBadges();
                                    uidPkgStates.clear();
                                    subPkgUids.clear();
                                    mainPkgUids.clear();
                                    break;
                                default:
                                    Logger.logWarn(TAG, "onChange-->unknown uri : " + uri.toString());
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure drops the remaining rows, and the maps keep whatever was written
                    // before it.
                    e.printStackTrace();
                } finally {
                    SimpleUtilities.closeQuietly(cursor);
                }
            }
        });
    }
}

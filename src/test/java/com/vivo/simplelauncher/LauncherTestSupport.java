package com.vivo.simplelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.view.View;

import com.android.providers.contacts.ContactsProvider;
import com.android.systemui.desktopicon.DesktopIconProvider;
import com.vivo.simplelauncher.changed.notificationbadge.NotificationBadgeManager;
import com.vivo.simplelauncher.data.DataThread;
import com.vivo.simplelauncher.data.provider.LauncherProvider;
import com.vivo.simplelauncher.settings.GuidePopupWindow;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.settings.SimpleLauncherSettingReceiver;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.weather.provider.WeatherProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, shared by the start driver and the tests: Android starts the launcher's
 * provider, the device has a few apps and the other apps' providers, then the home activity runs.
 */
public final class LauncherTestSupport {
    private static final String[] SINGLETONS = {
            "SimpleMainLauncher", "UninstallManager", "defaults.LauncherEnvironmentManager",
            "data.SimpleLauncherModel", "data.WorkspaceLoader", "data.chain.ResponsibilityChainManager",
            "data.icon.SimpleIconCache", "data.LauncherNotRunUpdateManager", "changed.ChangedManager",
            "changed.localchanged.LocalChangedReceiver", "changed.notificationbadge.NotificationBadgeManager",
            "changed.notificationbadge.NotificationBadgeSwitchManager", "changed.app.loader.AppActivityLoader",
            "settings.SimpleLauncherSettingReceiver", "upgrade.NetworkReceiver", "upgrade.AutoUpgradeManager",
            "upgrade.UpgradeSdkManager", "util.datareport.DataReportHelper", "util.DisplayUtils",
            "ui.drag.DragController", "ui.TouchRouter", "user.UserCache",
    };

    /** Apps of the device: package, activity, label. The default workspace names the first three. */
    public static final String[][] DEVICE_APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.mms", "com.android.mms.ui.ConversationList", "Messages"},
            {"com.android.camera", "com.android.camera.Camera", "Camera"},
            {"com.example.notes", "com.example.notes.NotesActivity", "Notes"},
    };

    private LauncherTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable app in the package manager and in LauncherApps, as a device has it. */
    public static void installApp(String pkg, String cls, String label) {
        Context context = app();
        ComponentName cn = new ComponentName(pkg, cls);
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
    }

    /**
     * Robolectric keeps the launcher's static singletons from one test to the next, while a device
     * starts each launcher process afresh: this drops them, once the data thread has done its work.
     */
    public static void freshProcess() {
        flush();
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName("com.vivo.simplelauncher." + name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ReflectionHelpers.setStaticField(SettingsUtils.class, "busy", false);
        SettingsUtils.isDefaultHome = false;
        SimpleLauncher.sWelcomeShown = false;
        GuidePopupWindow.setShown(false);
        ReflectionHelpers.setStaticField(SimpleLauncherSettingReceiver.class, "enteredSimpleMode", -1);
        ReflectionHelpers.setStaticField(NotificationBadgeManager.class, "registered", false);
        // Robolectric ends a test's background loopers; a new process starts its worker anew.
        ReflectionHelpers.setStaticField(HeavyWorker.class, "sHeavyWorkerThread", null);
        ReflectionHelpers.setStaticField(HeavyWorker.class, "sHandler", null);
    }

    /** Waits until the data thread has done the work queued so far. */
    public static void flush() {
        CountDownLatch done = new CountDownLatch(1);
        DataThread.getInstance().post(done::countDown);
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the data thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What Android does before the launcher starts: a new process, its provider, the device's apps and providers. */
    public static void prepareDevice() {
        freshProcess();
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.vivo.weather.provider");
        Robolectric.setupContentProvider(DesktopIconProvider.class, "com.android.systemui.desktopiconprovider");
        for (String[] app : DEVICE_APPS) {
            installApp(app[0], app[1], app[2]);
        }
        // Robolectric registers the manifest's receivers by their actions alone; a device also
        // matches the <data> of their filters, as the badge receiver's data-cleared filter.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NotificationBadgeManager) {
                IntentFilter dataCleared = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
                dataCleared.addDataScheme("package");
                app().registerReceiver(wrapper.broadcastReceiver, dataCleared);
                break;
            }
        }
    }

    /** The device's contacts app: its screens show and insert contacts. */
    public static void installContactsApp() {
        ComponentName contacts = new ComponentName("com.android.contacts", "com.android.contacts.ContactsActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(contacts);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataAuthority(ContactsContract.AUTHORITY, null);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(contacts, filter);
    }

    /** The user agreed to the consent screen earlier. */
    public static void giveConsent() {
        LauncherUtils.getPrefs(app()).edit().putBoolean("internet_alert", false).commit();
    }

    /** Prepares the device, gives consent and starts the home activity until its pages are loaded. */
    public static ActivityController<SimpleMainLauncher> startLauncher() {
        prepareDevice();
        giveConsent();
        ActivityController<SimpleMainLauncher> controller = Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        waitForLoad();
        controller.windowFocusChanged(true);
        idle(100);
        return controller;
    }

    /** Runs the main looper while the launcher's background threads finish their work (real time: a busy machine is slow). */
    public static void waitForLoad() {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
            if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getChildCount() > 0
                    && launcher.getDragLayer().getVisibility() == View.VISIBLE) {
                idle(200);
                return;
            }
        }
        throw new AssertionError("the launcher did not finish loading");
    }

    /** Advances the main looper's clock by the given time, letting real time pass for other threads. */
    public static void idle(long millis) {
        long step = Math.min(millis, 10);
        for (long t = 0; t < millis; t += step) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One line per page: its screen id and each cell's item, e.g. "[1,2 1x1 Phone]". */
    public static List<String> describePages(SimpleWorkspace workspace) {
        List<String> pages = new ArrayList<>();
        for (int p = 0; p < workspace.getChildCount(); p++) {
            CellLayout page = (CellLayout) workspace.getChildAt(p);
            StringBuilder line = new StringBuilder("page " + p + " (screen " + page.getScreenId() + "):");
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                String title = child instanceof ItemIcon ? String.valueOf(((ItemIcon) child).getText())
                        : child.getClass().getSimpleName();
                line.append(" [").append(lp.cellX).append(',').append(lp.cellY).append(' ')
                        .append(lp.spanX).append('x').append(lp.spanY).append(' ').append(title).append(']');
            }
            pages.add(line.toString());
        }
        return pages;
    }
}

/*
 * Tests the launcher's own update check. Connecting to Wi-Fi, the daily alarm and direct
 * UpgradeReceiver broadcasts each run it, and a found version shows up as a notification. Each
 * test starts from a fresh process with READ_PHONE_STATE granted. It publishes a version through
 * SettingsTestSupport, then sets the network type, the launcher start or the stored time. The
 * helpers count and clear notifications, and eightDaysPass rewrites the stored check record so the
 * last notification seems older.
 */
package com.vivo.simplelauncher.settings;

import static com.vivo.simplelauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleLauncher;
import com.vivo.simplelauncher.upgrade.UpgradeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The launcher's own update check: on Wi-Fi after the start and each day, or once Wi-Fi comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpgradeTest {
    /**
     * The application context, used for system services, broadcasts and preferences.
     */
    private final Context app = LauncherTestSupport.app();

    @Before
    public void setUp() {
        // Resets the state the launcher keeps between tests.
        SettingsTestSupport.freshProcess();
        // The user allowed the phone state earlier, in the settings screen.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The device joins a network and tells the apps, sticky as Android does. */
    private void connect(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Marks the active network as connected with the given type; a sticky broadcast still
        // reaches receivers that register later, such as one set up at the launcher's start.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    /** What the daily alarm sends. */
    private void runDailyCheck() {
        // An explicit component, so the broadcast goes straight to UpgradeReceiver.
        app.sendBroadcast(new Intent("android.simplelauncher.action.CHECK_UPGRADE")
                .setComponent(new ComponentName(app, UpgradeReceiver.class)));
        idle(100);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Whether an update notification shows; the user then clears it. */
    private boolean notified() {
        // Clearing after each read means every call sees only what the checks since the previous
        // call posted.
        boolean shown = !notifications().isEmpty();
        app.getSystemService(NotificationManager.class).cancelAll();
        return shown;
    }

    /** Eight days pass since the last notification, whose time the launcher keeps with its count. */
    private void eightDaysPass() {
        SharedPreferences prefs = app.getSharedPreferences("com.vivo.simplelauncher_upgrade", Context.MODE_PRIVATE);
        // The record holds three "@"-separated fields, and the third is the time in ms; only that
        // field is rewritten.
        String[] info = prefs.getString("check_info", "").split("@");
        // The time moves back eight days: t becomes t minus 691,200,000 ms.
        long time = Long.parseLong(info[2]) - 8 * AlarmManager.INTERVAL_DAY;
        // commit writes before it returns, so the next check reads the older time.
        prefs.edit().putString("check_info", info[0] + "@" + info[1] + "@" + time).commit();
    }

    @Test
    public void onWifiAFoundUpdatePostsTheNotificationThatOpensSettings() {
        connect(ConnectivityManager.TYPE_WIFI);
        // Version code 2, name "2.0", size 4096.
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        LauncherTestSupport.startLauncher();

        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.upgrade_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's intent opens the settings screen, which then shows a dialog titled
        // with the version name.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SimpleLauncherSettings.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(SimpleLauncherSettings.class, open).setup();
        idle(100);
        assertEquals("New version 2.0", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void aDailyAlarmRunsTheCheckThroughUpgradeReceiver() {
        connect(ConnectivityManager.TYPE_WIFI);
        LauncherTestSupport.startLauncher();
        assertTrue(notifications().isEmpty());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The next alarm is set one day from now, within one minute.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60_000);
        assertEquals(UpgradeReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The version is published only after the start, so only the alarm's check can find it.
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        alarms.fireAlarm(alarm);
        idle(100);
        assertEquals(1, notifications().size());
    }

    @Test
    public void offWifiTheCheckWaitsForWifi() {
        // On mobile data the start posts nothing; the later Wi-Fi broadcast alone runs the check.
        connect(ConnectivityManager.TYPE_MOBILE);
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        LauncherTestSupport.startLauncher();
        assertTrue(notifications().isEmpty());

        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, notifications().size());
    }

    @Test
    public void aVersionIsNotifiedAgainOnlyAfterAWeekAndAtMostThreeTimes() {
        connect(ConnectivityManager.TYPE_WIFI);
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        // Trace: the first check notifies; a second check with no time passing does not; after
        // each eight days it notifies a second and a third time; after a fourth wait it does not.
        runDailyCheck();
        assertTrue(notified());
        runDailyCheck();
        assertFalse(notified());
        eightDaysPass();
        runDailyCheck();
        assertTrue(notified());
        eightDaysPass();
        runDailyCheck();
        assertTrue(notified());
        eightDaysPass();
        runDailyCheck();
        assertFalse(notified());

        // A higher version code starts its own count and notifies at once.
        SettingsTestSupport.publishVersion(3, "3.0", 4096);
        runDailyCheck();
        assertTrue(notified());
    }

    @Test
    public void noCheckRunsWhileTheWelcomePageShowsOrWithoutThePhoneState() {
        connect(ConnectivityManager.TYPE_WIFI);
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        // While this static flag is set, the check does not run.
        SimpleLauncher.sWelcomeShown = true;
        runDailyCheck();
        assertFalse(notified());

        SimpleLauncher.sWelcomeShown = false;
        // Without the phone-state permission, the check does not run either.
        shadowOf(LauncherTestSupport.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        runDailyCheck();
        assertFalse(notified());
    }
}

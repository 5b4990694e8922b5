/*
 * Feeds notification counts and badge switches to a running launcher, or to a process with no
 * launcher. It reads the result back three ways: the count in the icon's item attributes, the
 * badge drawable the icon draws (read by reflection), and the count column of the launcher's
 * favorites table. Switches go in as rows in the system UI provider, or as the system UI's shared
 * preference followed by a broadcast. Counts arrive as broadcasts or, for another user, as a
 * BadgeUpdate task added straight to ChangedManager. Every check that follows a change waits with
 * assertSoon.
 */
package com.vivo.simplelauncher.changed.notificationbadge;

import static com.vivo.simplelauncher.LauncherTestSupport.app;
import static com.vivo.simplelauncher.changed.ChangedTestHost.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.UserHandle;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.ChangedTestHost;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.user.UserHandleCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** Notification counts on the app icons, and the system UI's badge switches. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeTest {
    /**
     * Each row inserted here holds one app's switch: its uid, its package and isOn.
     */
    private static final Uri SWITCHES = Uri.parse("content://com.android.systemui.desktopiconprovider/desktopIcon");
    private static final ComponentName MESSAGES = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");

    @Before
    public void setUp() {
        LauncherTestSupport.freshProcess();
    }

    /** The system UI's badge switch of an app, as its settings write it. */
    private static void setSwitch(int uid, String pkg, boolean on) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("pkg", pkg);
        // isOn is written as the text "true" or "false", not as a number.
        values.put("isOn", String.valueOf(on));
        app().getContentResolver().insert(SWITCHES, values);
    }

    /**
     * The launcher's own count broadcast: package and class of the activity plus the number to
     * show.
     */
    private static Intent count(ComponentName component, int count) {
        return new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                .putExtra("packageName", component.getPackageName())
                .putExtra("className", component.getClassName())
                .putExtra("notificationNum", count);
    }

    private static ItemIcon icon(String title) {
        return ChangedTestHost.find(ItemIcon.class, title);
    }

    private static int count(String title) {
        return icon(title).getPresenter().getItemInfo().getAttributes().getNotificationNum();
    }

    private static Object badge(String title) {
        // badge is a private field of ItemIcon, so it is read by reflection; shownBadge allows for
        // it being null.
        return ReflectionHelpers.getField(icon(title), "badge");
    }

    /** What the icon draws over its corner: the count's drawable while the badge shows, else null. */
    private static Drawable shownBadge(String title) {
        Object badge = badge(title);
        // A badge object whose shown flag is false counts as not drawn, the same as no badge
        // object.
        if (badge == null || !(boolean) ReflectionHelpers.getField(badge, "shown")) {
            return null;
        }
        return ReflectionHelpers.callInstanceMethod(badge, "getCurrentDrawable");
    }

    /** The count the launcher's database keeps for the app's desktop icon. */
    private static int storedCount(ComponentName component) {
        // Finds the favorites row whose intent column equals the flattened component; -1 stands
        // for no matching row.
        try (Cursor row = app().getContentResolver().query(LauncherEnvironmentManager.getInstance().getFavoritesUri(),
                new String[]{"notificationNum"}, "intent = ?", new String[]{component.flattenToString()}, null)) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    @Test
    public void countShowsOnTheIconAndFollowsTheSwitchFontAndClearedData() {
        LauncherTestSupport.startLauncher();
        setSwitch(10050, "com.android.mms", true);
        setSwitch(10051, "com.android.camera", true);
        app().sendBroadcast(count(MESSAGES, 5));
        app().sendBroadcast(count(CAMERA, 3));
        assertSoon(5, () -> count("Messages"));
        assertSoon(3, () -> count("Camera"));
        assertNotNull(shownBadge("Messages"));

        // Switching Messages off must hide the drawn badge; switching it back on must show it
        // again.
        setSwitch(10050, "com.android.mms", false);
        assertSoon(null, () -> shownBadge("Messages"));
        setSwitch(10050, "com.android.mms", true);
        assertSoon(true, () -> shownBadge("Messages") != null);

        Drawable before = shownBadge("Messages");
        app().sendBroadcast(new Intent("android.intent.action.FONT_CONFIG_CHANGED"));
        // A font change must rebuild the badge drawable: a different object that is still shown.
        assertSoon(true, () -> shownBadge("Messages") != before && shownBadge("Messages") != null);

        // Clearing Camera's data resets its count to 0 and leaves no drawn badge.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.android.camera")));
        assertSoon(0, () -> count("Camera"));
        assertEquals(null, shownBadge("Camera"));
    }

    @Test
    public void overseasBuildsTakeTheGenericBadgeBroadcast() {
        // With the overseas property set to "yes", the count arrives as the generic
        // BADGE_COUNT_UPDATE broadcast with badge_count extras instead of the launcher's own
        // action.
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        LauncherTestSupport.startLauncher();
        setSwitch(10050, "com.android.mms", true);
        app().sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", MESSAGES.getPackageName())
                .putExtra("badge_count_class_name", MESSAGES.getClassName())
                .putExtra("badge_count", 6));
        assertSoon(6, () -> count("Messages"));
    }

    @Test
    public void switchBroadcastReadsTheSystemUiSetting() throws Exception {
        LauncherTestSupport.startLauncher();
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        // A system UI package with a real temporary data directory lets createPackageContext
        // return a context whose shared preferences can be written.
        systemUi.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().create("systemui").toString();
        shadowOf(app().getPackageManager()).installPackage(systemUi);
        Context systemUiContext = app().createPackageContext("com.android.systemui", Context.CONTEXT_IGNORE_SECURITY);
        // The broadcast names only the package; the launcher takes the on/off value from the
        // system UI's desktop_app_icon_badge preferences.
        Intent badgeSwitch = new Intent("vivo.action.launcher.app.icon.badge").putExtra("pkg", "com.android.mms");

        // commit() writes synchronously, so the value is stored before the broadcast goes out.
        systemUiContext.getSharedPreferences("desktop_app_icon_badge", Context.MODE_PRIVATE).edit()
                .putBoolean("com.android.mms", true).commit();
        app().sendBroadcast(badgeSwitch);
        // The switch shows up in the visible attribute of the Messages item.
        assertSoon(true, () -> icon("Messages").getPresenter().getItemInfo().getAttributes().isVisible());

        systemUiContext.getSharedPreferences("desktop_app_icon_badge", Context.MODE_PRIVATE).edit()
                .putBoolean("com.android.mms", false).commit();
        app().sendBroadcast(badgeSwitch);
        assertSoon(false, () -> icon("Messages").getPresenter().getItemInfo().getAttributes().isVisible());
    }

    @Test
    public void countArrivingWhileNoLauncherRunsShowsOnTheNextLoad() {
        ActivityController<SimpleMainLauncher> first = LauncherTestSupport.startLauncher();
        setSwitch(10050, "com.android.mms", true);
        LauncherTestSupport.idle(300);
        // The activity is destroyed first, so no launcher instance exists when the count arrives.
        first.pause().stop().destroy();
        // The process ends with the launcher. The count starts a new one, as the manifest's
        // receiver, and no launcher runs in it.
        LauncherTestSupport.freshProcess();
        app().sendBroadcast(count(MESSAGES, 4));
        // With no launcher running, the count of 4 still has to land in the Messages row of the
        // favorites table.
        assertSoon(4, () -> storedCount(MESSAGES));

        // A newly built launcher loads the icons again, so the stored 4 must show both in the
        // attributes and as a drawn badge.
        Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();
        assertEquals(4, count("Messages"));
        assertSoon(true, () -> shownBadge("Messages") != null);
    }

    @Test
    public void countsArePerUserAndClearedDataSkipsTheMessagingApps() {
        LauncherTestSupport.startLauncher();
        setSwitch(10050, "com.android.mms", true);
        app().sendBroadcast(count(MESSAGES, 2));
        assertSoon(2, () -> count("Messages"));

        // The same app in a work profile is another icon: its count leaves this one alone.
        BadgeInfo otherUser = new BadgeInfo();
        otherUser.setComponent(MESSAGES);
        otherUser.setCount(7);
        otherUser.setConfig(UserHandleCompat.of(UserHandle.of(10)));
        BadgeUpdate update = new BadgeUpdate(1);
        update.setBadges(new ArrayList<>(Collections.singletonList(otherUser)));
        ChangedManager.getInstance(app()).addTask(update);
        // Clearing the messaging app's data is sent as well; the Messages count of 2 must survive
        // it.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.android.mms")));
        // Camera's count is sent last and waited for, which gives the changes queued before it
        // time to be handled before Messages is checked.
        app().sendBroadcast(count(CAMERA, 1));
        assertSoon(1, () -> count("Camera"));
        // Neither the other user's 7 nor the cleared data has changed this user's Messages count.
        assertEquals(2, count("Messages"));
    }
}

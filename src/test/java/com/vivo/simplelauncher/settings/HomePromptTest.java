/*
 * Robolectric tests that start SimpleMainLauncher in a fresh process and check what follows from
 * the device's default home. They cover the prompt that makes this launcher the home, help buttons
 * that open system screens only when those screens resolve, a one-time guide popup over the
 * settings icon, and the "font_scale_big" system setting. The helpers stand in for the system:
 * pickHome rewrites the preferred HOME activity and broadcasts the change, installScreen registers
 * a resolvable activity, and guideIcon searches the window manager's views for the popup.
 */
package com.vivo.simplelauncher.settings;

import static com.vivo.simplelauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedTestHost;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.LauncherComponents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the launcher's start leads to when it is or is not the default home: the prompt, help, the
 * settings-icon guide, and the font scale that follows home changes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePromptTest {
    /**
     * The action the home screen's settings icon starts; tapping the guide's copy of the icon must
     * start the same one.
     */
    private static final String SETTINGS_ACTION = "com.vivo.simplelauncher.action.SETTINGS_ACTIVITY";

    @Before
    public void setUp() {
        // Every test begins with a new process and a single registered home-change receiver, so
        // preferences and receivers from an earlier test do not carry over.
        SettingsTestSupport.freshProcess();
    }

    @Test
    public void promptMakesThisLauncherTheDefaultHome() {
        // The system launcher is the preferred home here, so this launcher is not the default and
        // its start shows the prompt.
        SettingsTestSupport.installSystemLauncher();
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The prompt's click posts work, so the looper runs before the test checks that the dialog
        // closed, the default home changed and the toast appeared.
        idle(200);
        assertFalse(prompt.isShowing());
        assertEquals(launcher.getPackageName(), SettingsUtils.getDefaultHomePackage());
        assertEquals(launcher.getString(R.string.msg_enter_simple_launcher), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpButtonsOpenTheSystemScreensThatExist() {
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(launcher, HelpActivity.class))
                .setup().get();
        help.defaultSettingButton.performClick();
        // No settings screens are installed yet, so the first click starts nothing rather than
        // starting an intent that cannot resolve.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Each screen gets a filter with its action and the DEFAULT category, which an implicit
        // intent for that action needs to resolve.
        installScreen(new ComponentName("com.iqoo.secure", "com.iqoo.secure.DefaultApps"), "com.iqoo.secure.DEFAULTAPPSETTING");
        installScreen(new ComponentName("com.android.settings", "com.android.settings.Security"),
                Settings.ACTION_SECURITY_SETTINGS);
        help.defaultSettingButton.performClick();
        assertEquals("com.iqoo.secure.DEFAULTAPPSETTING", shadowOf(launcher).getNextStartedActivity().getAction());
        help.securitySettingButton.performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void guideOverTheSettingsIconOpensSettingsOnceOnly() {
        ActivityController<SimpleMainLauncher> controller = LauncherTestSupport.startLauncher();
        // Frames run so the pages settle and the guide popup can appear over the settings icon.
        SettingsTestSupport.settle();
        View icon = guideIcon(controller.get());
        assertTrue(GuidePopupWindow.isShown());
        // The copy sits over the settings icon at its size.
        View settings = ChangedTestHost.find(ItemIcon.class, "Settings");
        assertEquals(settings.getWidth(), icon.getWidth());
        assertEquals(settings.getHeight(), icon.getHeight());

        icon.performClick();
        assertEquals(SETTINGS_ACTION, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertFalse(GuidePopupWindow.isShown());
        // After its click the popup has left the window manager, so no copy of the icon is found.
        assertNull(guideIcon(controller.get()));

        controller.pause().stop().destroy();
        // The process restarts but the guide's shown state must survive, because the next start
        // shows no copy of the icon.
        SettingsTestSupport.freshProcess();
        controller = Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();
        SettingsTestSupport.settle();
        assertNull(guideIcon(controller.get()));
    }

    @Test
    public void homeChangesApplyTheBigFontAndRestoreTheSavedOne() {
        SettingsTestSupport.installSystemLauncher();
        ActivityController<SimpleMainLauncher> controller = LauncherTestSupport.startLauncher();
        // The launcher is paused and stopped, so the font change can only come from the
        // home-change receiver.
        controller.pause().stop();

        pickHome(LauncherComponents.simpleMainLauncher);
        // Becoming the home sets the big scale to 1.88.
        assertEquals(1.88f, bigFontScale(), 0.001f);
        // The system applies the new configuration.
        RuntimeEnvironment.setFontScale(1.15f);

        pickHome(LauncherComponents.originalLauncher);
        // Handing home back to the system launcher leaves 1.0 in "font_scale_big".
        assertEquals(1.0f, bigFontScale(), 0.001f);
    }

    @Test
    public void fontScaleSavedAtShutdownReturnsWhenTheLauncherStartsAsHome() {
        RuntimeEnvironment.setFontScale(1.15f);
        Settings.System.putFloat(LauncherTestSupport.app().getContentResolver(), "font_scale_big", 1.88f);
        // The shutdown broadcast arrives while the font scale is 1.15 and the big scale is 1.88,
        // and the looper runs so the receiver handles it.
        LauncherTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle(100);
        // The restarted system has lost the scales.
        RuntimeEnvironment.setFontScale(1.0f);
        Settings.System.putFloat(LauncherTestSupport.app().getContentResolver(), "font_scale_big", 1.0f);

        // After the reset to 1.0, only a value stored at shutdown can bring back the expected 1.88
        // on this start.
        SettingsTestSupport.freshProcess();
        LauncherTestSupport.startLauncher();
        assertEquals(1.88f, bigFontScale(), 0.001f);
    }

    /** The user picks a home in the system settings, which tells the apps; the launcher sets the font. */
    private static void pickHome(ComponentName home) {
        PackageManager pm = LauncherTestSupport.app().getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Both packages' preferred activities are cleared first so that only the chosen home stays
        // preferred; otherwise the earlier choice could still match.
        pm.clearPackagePreferredActivities(LauncherComponents.originalLauncher.getPackageName());
        pm.clearPackagePreferredActivities(LauncherComponents.simpleMainLauncher.getPackageName());
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
        // Broadcasts already recorded are dropped, so fontChangeSent sees only the broadcast that
        // answers this change.
        shadowOf(LauncherTestSupport.app()).clearBroadcastIntents();
        LauncherTestSupport.app().sendBroadcast(new Intent("android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED"));
        // The receiver answers asynchronously, so the check polls until the font-size broadcast
        // has been sent.
        ChangedTestHost.assertSoon(true, HomePromptTest::fontChangeSent);
    }

    private static float bigFontScale() {
        // The setting reads 0f when it is unset, so a missing write fails against both 1.0 and
        // 1.88.
        return Settings.System.getFloat(LauncherTestSupport.app().getContentResolver(), "font_scale_big", 0f);
    }

    private static boolean fontChangeSent() {
        for (Intent sent : shadowOf(LauncherTestSupport.app()).getBroadcastIntents()) {
            // The constant is compared first, so a broadcast without an action counts as false
            // rather than throwing.
            if ("com.android.settings.font_size_changed".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static void installScreen(ComponentName screen, String action) {
        PackageManager pm = LauncherTestSupport.app().getPackageManager();
        // The activity must exist in the package manager before a filter can be attached to it.
        shadowOf(pm).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(screen, filter);
    }

    /** The copy of the settings icon in the guide's popup window, or null when none shows. */
    private static View guideIcon(SimpleMainLauncher launcher) {
        ShadowWindowManagerImpl windows = Shadow.extract(launcher.getWindowManager());
        // The popup is found among the window manager's views rather than in the activity's
        // content. The first window that holds R.id.popup_icon wins.
        for (View window : windows.getViews()) {
            View icon = window.findViewById(R.id.popup_icon);
            if (icon != null) {
                return icon;
            }
        }
        return null;
    }
}

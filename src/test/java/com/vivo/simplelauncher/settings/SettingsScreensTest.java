/*
 * Robolectric tests of the launcher's settings screens. They cover the screen opened by the home
 * screen's settings icon, its upgrade check with the phone-state permission and a version
 * published through Settings.Global, the simple-mode switch that takes the default home and gives
 * it back, and the privacy screens whose revoke hands home to the system launcher. Rows are
 * clicked through SettingsTestSupport.clickRow, which does not run the looper, so each test idles
 * itself wherever posted work must finish. Each test starts from a fresh process.
 */
package com.vivo.simplelauncher.settings;

import static com.vivo.simplelauncher.LauncherTestSupport.idle;
import static com.vivo.simplelauncher.settings.SettingsTestSupport.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.PrivacyPolicyActivity;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleLauncher;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedTestHost;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen from the home screen's settings icon, and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void setUp() {
        SettingsTestSupport.freshProcess();
    }

    private SimpleLauncherSettings openSettingsFromIcon() {
        // The guide preference is set with a synchronous commit before the launch, so the guide
        // popup does not cover the home screen; the write must happen before startLauncher.
        LauncherUtils.getPrefs(LauncherTestSupport.app()).edit().putBoolean("show_module_guide", false).commit();
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        // Workspace child 1 is the home page, and its cell (1, 1) holds the settings icon.
        CellLayout home = (CellLayout) launcher.getWorkspace().getChildAt(1);
        SettingsTestSupport.tap(home.getChildAtCell(1, 1));
        // The settings activity is built from the intent the launcher actually started, so the
        // icon's intent is what gets tested.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleLauncherSettings.class, intent).setup().get();
    }

    @Test
    public void settingsIconOpensSettingsWhoseUpgradeRowChecksForUpdates() {
        SimpleLauncherSettings settings = openSettingsFromIcon();
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());

        clickRow(settings, "pref_key_upgrade");
        // The first upgrade click requests READ_PHONE_STATE instead of checking for updates.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(settings).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not deliver the permission result itself, so the callback is called
        // directly with request code 1001; the screen must use that code for the grant to count.
        settings.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        // No version has been published yet, so the check reports that the installed "V1.0" is the
        // latest.
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());

        // Version code 2 with name "2.0" and size 4096 is published. Because the permission is
        // already granted, the next click checks at once and offers the download.
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        clickRow(settings, "pref_key_upgrade");
        idle(100);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("New version 2.0", shadowOf(offer).getTitle().toString());
        // The offer also shows the new-version marker on the settings screen.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.new_version_reminder).getVisibility());

        clickRow(settings, "pref_key_simplemode_settings");
        assertEquals(SimpleModeSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickRow(settings, "pref_key_privacy_settings");
        assertEquals(SimpleLauncherPrivacySettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheCheckDropsTheDownloadPromptAndOneCheckRunsAtATime() {
        // The permission is granted before the screen opens, so the first click goes straight to
        // the check.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SettingsTestSupport.publishVersion(2, "2.0", 4096);
        SimpleLauncherSettings settings = Robolectric.buildActivity(SimpleLauncherSettings.class).setup().get();
        clickRow(settings, "pref_key_upgrade");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The looper has not run, so the check is still in progress behind its progress dialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        clickRow(settings, "pref_key_upgrade");
        // A second click during the check opens no new dialog, so only one check runs at a time.
        assertSame(progress, ShadowDialog.getLatestDialog());

        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        assertFalse(progress.isShowing());
        // Back cancels the check: once the looper runs, no download offer replaces the progress
        // dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());

        // After the cancel, a new check runs to its end and offers version 2.0.
        clickRow(settings, "pref_key_upgrade");
        idle(100);
        assertEquals("New version 2.0", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void simpleModeSwitchTakesHomeAndHandsItBack() {
        LauncherTestSupport.prepareDevice();
        LauncherTestSupport.giveConsent();
        SettingsTestSupport.installSystemLauncher();
        SimpleModeSettings screen = Robolectric.buildActivity(SimpleModeSettings.class).setup().get();
        // The system launcher is the default home, so the switch starts off.
        assertFalse(simpleModeSwitch(screen).isChecked());

        clickRow(screen, "pref_key_simplemode");
        idle(100);
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("simple_mode_settings_set_default_home", false));
        // Turning the switch on finishes the screen and starts SimpleLauncher with the
        // set-default-home extra. Building that activity from the intent is what makes this
        // package the default home.
        Robolectric.buildActivity(SimpleLauncher.class, next).setup();
        assertEquals(LauncherTestSupport.app().getPackageName(), SettingsUtils.getDefaultHomePackage());

        screen = Robolectric.buildActivity(SimpleModeSettings.class).setup().get();
        assertTrue(simpleModeSwitch(screen).isChecked());
        clickRow(screen, "pref_key_simplemode");
        idle(100);
        assertEquals(LauncherComponents.originalLauncher.getPackageName(), SettingsUtils.getDefaultHomePackage());
        // Turning the switch off hands home back to the system launcher and starts a HOME-category
        // intent from the application.
        assertTrue(shadowOf(LauncherTestSupport.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void privacyStatementShowsThePolicyAndRevokeLeavesToTheStandardHome() {
        LauncherTestSupport.prepareDevice();
        LauncherTestSupport.giveConsent();
        SettingsTestSupport.installSystemLauncher();
        // This launcher is made the default first, so that revoking has a home to hand back.
        SettingsUtils.setDefaultHome(LauncherTestSupport.app(), LauncherComponents.simpleMainLauncher);
        SimpleLauncherPrivacySettings privacy = Robolectric.buildActivity(SimpleLauncherPrivacySettings.class).setup().get();
        privacy.findViewById(R.id.privacy_statement).performClick();
        Activity statement = Robolectric.buildActivity(SimpleLauncherPrivacyStatementSettings.class,
                shadowOf(privacy).getNextStartedActivity()).setup().get();
        assertTrue(policyText(statement).startsWith("Privacy Policy"));

        statement.findViewById(R.id.privacy_terms_settings_revoke).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation uses its own layout, so its accept button is found by id rather than
        // through AlertDialog.getButton.
        confirm.findViewById(R.id.positive_button).performClick();
        assertFalse(confirm.isShowing());
        assertLeftToTheStandardHome();

        SimpleMainLauncher next = Robolectric.buildActivity(SimpleMainLauncher.class).setup().get();
        // After the revoke, starting SimpleMainLauncher leads to SimpleLauncher instead.
        assertEquals(SimpleLauncher.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyScreenOffersRevokeOnlyWhenOpenedForIt() {
        LauncherTestSupport.giveConsent();
        SettingsTestSupport.installSystemLauncher();
        SettingsUtils.setDefaultHome(LauncherTestSupport.app(), LauncherComponents.simpleMainLauncher);
        // The value 0 of "enter_privacy_policy_activity_type" opens the policy without a revoke
        // button; the value 1 shows the button.
        Activity fromConsent = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent().putExtra("enter_privacy_policy_activity_type", 0)).setup().get();
        assertTrue(policyText(fromConsent).startsWith("Privacy Policy"));
        assertEquals(View.GONE, fromConsent.findViewById(R.id.privacy_policy_revoke_button).getVisibility());

        Activity forRevoke = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent().putExtra("enter_privacy_policy_activity_type", 1)).setup().get();
        forRevoke.findViewById(R.id.privacy_policy_revoke_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming the revoke stores true under "internet_alert" in the launcher's preferences,
        // and then leaves home to the system launcher.
        assertTrue(LauncherUtils.getPrefs(forRevoke).getBoolean("internet_alert", false));
        assertLeftToTheStandardHome();
    }

    /** The standard home is the default again, and the launcher's package is stopped soon after. */
    private static void assertLeftToTheStandardHome() {
        // The looper runs first, so the posted home change is visible to the check.
        idle(100);
        assertEquals(LauncherComponents.originalLauncher.getPackageName(), SettingsUtils.getDefaultHomePackage());
        ActivityManager am = LauncherTestSupport.app().getSystemService(ActivityManager.class);
        // The package is force-stopped later than the home change, so the check polls.
        ChangedTestHost.assertSoon(true, () -> shadowOf(am).isPackageForceStopped(LauncherTestSupport.app().getPackageName()));
    }

    /** The policy text once the screen has read it from the assets. */
    private static String policyText(Activity screen) {
        TextView text = screen.findViewById(R.id.privacy_policy_str);
        // The text is filled in asynchronously, so the check polls until it is not empty before
        // reading it.
        ChangedTestHost.assertSoon(true, () -> text.length() > 0);
        return text.getText().toString();
    }

    private static CheckBoxPreference simpleModeSwitch(SimpleModeSettings screen) {
        // The switch lives in the fragment with id R.id.simplemode_fragment, under the same key
        // that clickRow uses for its row.
        SimpleModeFragment fragment = (SimpleModeFragment) screen.getFragmentManager().findFragmentById(R.id.simplemode_fragment);
        return (CheckBoxPreference) fragment.findPreference("pref_key_simplemode");
    }
}

/*
 * Drives the first-start consent flow in Robolectric: each test starts from a fresh process and a
 * prepared device, then follows the intents the activities hand each other. The tests cover
 * agreeing, the privacy link, cancelling, the overseas screen with its buttons and back key, and
 * starts after consent is stored. The "internet_alert" preference is the shared state: true means
 * consent is still pending. Tests that leave without consent reset SettingsUtils.busy by hand, as
 * the next process would find it.
 */
package com.vivo.simplelauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.util.LauncherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first start: the home activity hands over to the consent screen until the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentScreenTest {

    @Before
    public void setUp() {
        LauncherTestSupport.freshProcess();
        // Registers the launcher's and other apps' providers and installs the four device apps
        // before any activity starts.
        LauncherTestSupport.prepareDevice();
    }

    /** Starts the home activity as Android does and opens the consent screen it hands over to. */
    private SimpleLauncher startFirstTime() {
        // setup runs create through resume; without consent the home activity finishes itself and
        // starts the consent activity, which the test then builds from that same intent.
        SimpleMainLauncher home = Robolectric.buildActivity(SimpleMainLauncher.class).setup().get();
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleLauncher.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleLauncher.class, next).setup().get();
    }

    private static boolean consentPending() {
        // The default is true, so until agreement writes false, a fresh install reads as pending.
        return LauncherUtils.getPrefs(LauncherTestSupport.app()).getBoolean("internet_alert", true);
    }

    @Test
    public void agreeStoresConsentAndOpensHome() {
        SimpleLauncher consent = startFirstTime();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back and outside touches cannot dismiss the dialog, so only its buttons decide.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted before the results are checked.
        LauncherTestSupport.idle(200);

        assertFalse(consentPending());
        assertTrue(consent.isFinishing());
        Intent home = shadowOf(consent).getNextStartedActivity();
        assertEquals(SimpleMainLauncher.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Scans every broadcast the app sent, because others may come before or after the kill
        // request.
        boolean killSent = false;
        for (Intent sent : shadowOf(LauncherTestSupport.app()).getBroadcastIntents()) {
            killSent |= "com.bbk.launcher.action.KILL_EXCESS_LAUNCHER".equals(sent.getAction());
        }
        assertTrue(killSent);

        // Starts home from the intent the consent screen sent; once loaded, the default workspace
        // holds two pages.
        Robolectric.buildActivity(SimpleMainLauncher.class, home).setup();
        LauncherTestSupport.waitForLoad();
        assertEquals(2, SimpleMainLauncher.getInstance().getWorkspace().getChildCount());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        SimpleLauncher consent = startFirstTime();
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policy_button);
        Spanned text = (Spanned) link.getText();
        // The first clickable span must cover exactly the policy title, or the click below would
        // open nothing meaningful.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(consent.getString(R.string.privacy_policy_layout_title),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        spans[0].onClick(link);

        Intent policy = shadowOf(consent).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of reading as type 0.
        assertEquals(0, policy.getIntExtra("enter_privacy_policy_activity_type", -1));
    }

    /** This launcher is the default home, so leaving hands home back to the original launcher. */
    private static void assertLeftWithoutConsent() {
        Intent home = shadowOf(LauncherTestSupport.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // A home intent with no component lets the system choose the home app, rather than this
        // launcher.
        assertNull(home.getComponent());
        assertTrue(consentPending());
        // The leaving ends the process; the next start finds a new one.
        ReflectionHelpers.setStaticField(SettingsUtils.class, "busy", false);
    }

    @Test
    public void cancelLeavesWithoutConsent() {
        startFirstTime();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherTestSupport.idle(200);
        assertLeftWithoutConsent();
    }

    @Test
    public void overseasButtonsAndBack() {
        // With the overseas property set, the consent activity shows its own exit and experience
        // buttons instead of a dialog.
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        SimpleLauncher consent = Robolectric.buildActivity(SimpleLauncher.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        consent.findViewById(R.id.exit_app).performClick();
        assertLeftWithoutConsent();

        // The back key must leave exactly as the exit button does.
        Robolectric.buildActivity(SimpleLauncher.class).setup().get().onBackPressed();
        assertLeftWithoutConsent();

        consent = Robolectric.buildActivity(SimpleLauncher.class).setup().get();
        consent.findViewById(R.id.experience_now).performClick();
        // The experience button stores consent at once, with no dialog in between.
        assertFalse(consentPending());
        assertTrue(consent.isFinishing());
        assertEquals(SimpleMainLauncher.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartsGoStraightHome() {
        // With consent stored, the consent activity forwards to home at once without showing a
        // dialog.
        LauncherTestSupport.giveConsent();
        SimpleLauncher consent = Robolectric.buildActivity(SimpleLauncher.class).setup().get();
        assertTrue(consent.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        Intent home = shadowOf(consent).getNextStartedActivity();
        assertEquals(SimpleMainLauncher.class.getName(), home.getComponent().getClassName());

        SimpleMainLauncher launcher = Robolectric.buildActivity(SimpleMainLauncher.class, home).setup().get();
        assertFalse(launcher.isFinishing());
        // The home activity now stays and hands over to nothing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Waits for loading so no background work is left running into the next test.
        LauncherTestSupport.waitForLoad();
    }
}

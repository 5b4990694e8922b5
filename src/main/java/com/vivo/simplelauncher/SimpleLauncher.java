/*
 * Entry activity that either shows a first-run consent screen or forwards straight to the main
 * launcher. The internet_alert preference, which defaults to true, decides which. While it is
 * true, onCreate shows a welcome layout and sets sWelcomeShown: overseas devices get two buttons,
 * others get a privacy dialog linking to the policy screen. Once the user agrees, the flag is
 * stored as false, and later launches skip the UI, start the main launcher and finish. Declining,
 * exiting or pressing back resets to home if this launcher is the default home, and otherwise just
 * finishes.
 */
package com.vivo.simplelauncher;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;

import java.lang.reflect.Method;

public class SimpleLauncher extends Activity implements View.OnClickListener {
    private static String logTag = "SimpleLauncher";
    /**
     * Copied from the starting intent's extra in onCreate, passed on to the main launcher in
     * returnToHome, and when true, agreeing also runs killExcessLaunchers.
     */
    private boolean setDefaultHome = false;
    private boolean overseas = false;
    private SharedPreferences preferences;
    /**
     * Passed through reflection to ActivityOptions.setLaunchActivityType when returning home on R
     * or later.
     */
    private int launchActivityType = 2;
    /**
     * Static, so all instances share it; onNewIntent redirects home only while it is false.
     */
    public static boolean sWelcomeShown = false;
    /**
     * Set only for the overseas layout; otherwise null, which makes updatePanelMargin do nothing.
     */
    private LinearLayout panel;

    /**
     * Colors the first occurrence of target in source and makes it clickable, opening the policy
     * screen with type 0, which has no revoke button. If target is absent, the text view is left
     * unchanged. For example, source "Read the Privacy Policy" with target "Privacy Policy" gives
     * start 9 and end 23.
     */
    private void highlightLink(final TextView textView,
                               final String source,
                               final String target) {
        if (textView == null || TextUtils.isEmpty(source)) {
            return;
        }

        final int start = source.indexOf(target);
        if (start == -1) {
            return;
        }
        final int end = start + target.length();

        SpannableString spannableString = SpannableString.valueOf(source);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#579CF8")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.logDebug(logTag, "go PrivacyPolicyActivity");
                Intent intent = new Intent(SimpleLauncher.this,
                        PrivacyPolicyActivity.class);
                intent.putExtra("enter_privacy_policy_activity_type", 0);
                startActivity(intent);
            }

            // Drops the default underline and makes the tap highlight transparent, so only the
            // color marks the link.
            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
                textView.setHighlightColor(
                        getColor(android.R.color.transparent));
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without this movement method the ClickableSpan would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null intent or a missing FROM_HOME_KEY extra counts as false.
     */
    private static boolean isFromHomeKey(Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean fromHome = intent.getBooleanExtra("android.intent.extra.FROM_HOME_KEY", false);
        return fromHome;
    }

    /**
     * Starts the main launcher and passes it the set-default-home flag. On R or later it sends a
     * home-category MAIN intent with options from createLaunchOptions. Earlier versions use a
     * plain explicit intent with FLAG_ACTIVITY_NEW_TASK.
     */
    private void returnToHome() {
        if (SimpleUtilities.isAtLeastR()) {
            ActivityOptions options = createLaunchOptions();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.putExtra("simple_mode_settings_set_default_home", setDefaultHome);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            mainIntent.setComponent(LauncherComponents.simpleMainLauncher);
            startActivity(mainIntent, options.toBundle());
        } else {
            Intent mainIntent = new Intent();
            mainIntent.putExtra("simple_mode_settings_set_default_home", setDefaultHome);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setComponent(LauncherComponents.simpleMainLauncher);
            startActivity(mainIntent);
        }

        SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
        if (simpleMainLauncher != null) {
            boolean fromHome = isFromHomeKey(getIntent());
        }
    }

    @Override
    public void onBackPressed() {
        // Same handling as the exit button and the dialog's cancel button.
        if (SettingsUtils.isLauncherDefaultHome()) {
            SettingsUtils.resetToHome(true);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePanelMargin();
    }

    /**
     * Looks up setLaunchActivityType by reflection and invokes it with launchActivityType. If any
     * step throws, the error is logged and a plain makeBasic options object is returned, so the
     * caller still gets options to use.
     */
    private ActivityOptions createLaunchOptions() {
        ActivityOptions options = null;
        try {
            Class materialClass = Class.forName("android.app.ActivityOptions");
            options = ActivityOptions.makeBasic();
            Method method = materialClass.getMethod("setLaunchActivityType", int.class);
            method.invoke(options, launchActivityType);
        } catch (Exception ex) {
            Logger.logError(logTag, "setLauncherActivityType exception:" + ex);
            options = ActivityOptions.makeBasic();
        }
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception while reading the extra is printed and ignored, which leaves setDefaultHome
        // false.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                setDefaultHome = intent.getBooleanExtra("simple_mode_settings_set_default_home",
                    false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        preferences = LauncherUtils.getPrefs(getApplicationContext());
        // Defaults to true, so the first launch shows the consent UI. It becomes false only after
        // agreeing here, and turns true again after a revoke on the policy screen.
        if (preferences.getBoolean("internet_alert", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setTheme(R.style.VigourTheme);
            // Overseas unless the property reads exactly "no"; an unset property defaults to "no".
            overseas = !"no".equals(SystemPropertiesHelper
                    .getSystemProperty("ro.vivo.product.overseas", "no"));
            setContentView(overseas ? R.layout.activity_welcome_oversea : R.layout.activity_welcome);
            SimpleUtilities.setLightStatusBar(getWindow(), true);
            SimpleUtilities.setNavigationBarStyle(getWindow(), true, false);
            if (overseas) {
                Button experienceNow = (Button) findViewById(R.id.experience_now);
                Button exitApp = (Button) findViewById(R.id.exit_app);
                experienceNow.setOnClickListener(this);
                exitApp.setOnClickListener(this);
                // Button backgrounds come from the first matching check in this order; if none
                // matches, the layout's own backgrounds stay.
                if (SimpleUtilities.isIqooSeries()) {
                    experienceNow.setBackground(getDrawable(R.drawable.drawable_btn_background_monsterui));
                    exitApp.setBackground(getDrawable(R.drawable.drawable_btn_background_monsterui_exit_app));
                } else if (SimpleUtilities.isRomVersion12OrLater()) {
                    experienceNow.setBackground(getDrawable(R.drawable.drawable_btn_background_os1));
                    exitApp.setBackground(getDrawable(R.drawable.drawable_btn_background_exit_app_os1));
                    exitApp.setTextColor(getResources().getColor(R.color.exit_app_text_color_os1));
                } else if (SimpleUtilities.isRomVersion9OrLater()) {
                    experienceNow.setBackground(getDrawable(R.drawable.drawable_btn_background_9_0));
                    exitApp.setBackground(getDrawable(R.drawable.drawable_btn_background_9_0_exit_app));
                }
                panel = (LinearLayout) findViewById(R.id.panel);
            } else {
                showPrivacyDialog();
            }
            // Once enabled, updatePanelMargin uses the with-key-on bottom margin.
            FeatureSwitch.getInstance().enable();
            sWelcomeShown = true;
        } else {
            // Consent was already given, so the activity may claim default home, then goes
            // straight to the main launcher and closes.
            if (setDefaultHome) {
                killExcessLaunchers();
            }
            sWelcomeShown = false;
            returnToHome();
            finish();
        }
    }

    /**
     * Uses the with-key-on margin when the feature switch is enabled and the normal one otherwise.
     * Layout params of another type are copied into RelativeLayout params, and null params leave
     * the panel unchanged. Called on configuration changes and whenever the window gains focus.
     */
    private void updatePanelMargin() {
        if (panel != null) {
            int bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.welcome_panel_margin_bottom);
            if (FeatureSwitch.getInstance().isEnabled()) {
                bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.welcome_panel_margin_bottom_with_key_on);
            }
            RelativeLayout.LayoutParams lp = null;
            if (panel.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
            } else if (panel.getLayoutParams() != null) {
                lp = new RelativeLayout.LayoutParams(panel.getLayoutParams());
            }
            if (lp != null) {
                lp.bottomMargin = bottomMargin;
                panel.setLayoutParams(lp);
                panel.requestLayout();
            }
        }
    }

    /**
     * Ignores the new intent while the welcome UI is up and otherwise forwards to the main
     * launcher again. setIntent is not called, so getIntent still returns the intent the activity
     * was first started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (!sWelcomeShown) {
            returnToHome();
        }
    }

    /**
     * Sets the static flags in SettingsUtils, makes the main launcher the default home, then
     * broadcasts KILL_EXCESS_LAUNCHER with extras naming this package and this activity's class as
     * the current launcher.
     */
    private void killExcessLaunchers() {
        SettingsUtils.isDefaultHome = true;
        SettingsUtils.isHomeSwitchPending = false;
        SettingsUtils.setDefaultHome(this, LauncherComponents.simpleMainLauncher);
        final Intent intent = new Intent("com.bbk.launcher.action.KILL_EXCESS_LAUNCHER");
        intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_PACKAGE", getPackageName());
        intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_CLASS", getComponentName().getClassName());
        sendBroadcast(intent);
    }

    /**
     * Consent dialog for devices that are not overseas. Whether ROM version 13 or later is
     * detected decides both the layout and whether a title is set. Back and outside touches are
     * disabled, so one of the two buttons must be chosen.
     */
    private void showPrivacyDialog() {
        AlertDialog.Builder builder;
        Logger.logDebug(logTag, "showPrivacyPolicyDialog");
        LayoutInflater inflater = getLayoutInflater();
        View view =  inflater.inflate(SimpleUtilities.isRomVersion13OrLater()
                ? R.layout.privacy_policy_authorization_dialog_os2 : R.layout.privacy_policy_authorization_dialog, null);
        final TextView privacyButton = (TextView) view.findViewById(R.id.privacy_policy_button);

        String target = getResources().getString(R.string.privacy_policy_layout_title);
        // The note string takes the title as a format argument, so highlightLink finds it inside
        // the text and turns it into the policy link.
        String source = getResources().getString(R.string.privacy_policy_note_new, target);
        highlightLink(privacyButton, source, target);

        builder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.dlg_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (SettingsUtils.isLauncherDefaultHome()) {
                                    SettingsUtils.resetToHome(true);
                                } else {
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.privacy_policy_agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same agree steps as the overseas experience_now button; storing
                                // internet_alert as false is what makes later launches skip the
                                // consent screen.
                                if (setDefaultHome) {
                                    killExcessLaunchers();
                                }
                                sWelcomeShown = false;
                                preferences.edit().putBoolean("internet_alert", false).apply();
                                returnToHome();
                                finish();
                                dialog.dismiss();
                            }
                        });
        if (!SimpleUtilities.isRomVersion13OrLater()) {
            builder.setTitle(getResources().getString(R.string.application_name));
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles the overseas welcome buttons: experience_now follows the same steps as the dialog's
     * agree button, and exit_app the same as its cancel button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.experience_now:
                if (setDefaultHome) {
                    killExcessLaunchers();
                }
                sWelcomeShown = false;
                preferences.edit().putBoolean("internet_alert", false).apply();
                returnToHome();
                finish();
                break;
            case R.id.exit_app:
                if (SettingsUtils.isLauncherDefaultHome()) {
                    SettingsUtils.resetToHome(true);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the panel margin each time the window gains focus.
        if (hasFocus) {
            updatePanelMargin();
        }
    }
}

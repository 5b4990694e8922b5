/*
 * Shows the privacy policy text and lets the user revoke consent to it. onCreate applies the
 * window style and registers a home-key receiver that finishes the page. It then loads the policy
 * HTML on a background AsyncTask, choosing the file by WindowStyleUtil.useGenericPolicy, and
 * builds the revoke dialog once, so the revoke link only has to show it. Confirming the dialog
 * writes two flags to shared preferences and marks the revocation through PrivacyPolicyUtil.
 * onDestroy unregisters the receiver and dismisses the dialog if it is showing.
 */
package com.vivo.simplelauncher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.PreferencesUtil;
import com.vivo.simplelauncher.util.WindowStyleUtil;

import java.lang.ref.WeakReference;

public class SimpleLauncherPrivacyStatementSettings extends Activity {
    private TextView titleView;
    /**
     * Set in onCreate, and the confirm button of the revoke dialog writes the consent flags
     * through it.
     */
    private SharedPreferences preferences;
    private PrivacyStatementHomeKeyReceiver homeKeyReceiver = null;
    /**
     * Built once in initRevokeDialog and reused for every show. dismissRevokeDialog sets it to
     * null only if it was showing, and after that showRevokeDialog does nothing.
     */
    private AlertDialog revokeDialog;

    private void loadPrivacyPolicy() {
        boolean useGeneric = WindowStyleUtil.useGenericPolicy();
        String string;
        // Each branch passes a different key and file name to getPolicyFileName, and the boolean
        // from WindowStyleUtil decides which pair is used.
        if (useGeneric) {
            string = PrivacyPolicyUtil.getPolicyFileName(this, "privacy_policy_string", "privacy_terms_version_0001.html");
        } else {
            string = PrivacyPolicyUtil.getPolicyFileName(this, "vivo_privacy_policy_string", "vivo_privacy_terms_version_0001.html");
        }
        // An empty or null file name closes the page.
        if (TextUtils.isEmpty(string)) {
            finish();
        }
        // The file name reaches doInBackground as the only element of the params array.
        new PolicyLoadTask(this).execute(new Object[]{string});
    }

    /**
     * Reads the policy HTML on a worker thread in doInBackground and shows it on the main thread
     * in onPostExecute. The class is static and holds the activity only through a weak reference,
     * so a pending task does not keep the activity alive.
     */
    private static class PolicyLoadTask extends AsyncTask {
        private final WeakReference<Activity> activityRef;

        PolicyLoadTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        protected String loadPolicyHtml(Object[] params) {
            String filesName = (String) params[0];
            Activity activity = this.activityRef.get();
            return PrivacyPolicyUtil.readPolicyHtml(activity, filesName);
        }

        protected void showPolicy(String htmls) {
            Activity activity = this.activityRef.get();
            // Skips the update if the activity has been collected, is finishing, or is destroyed,
            // since its view would no longer be on screen.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                TextView policyView = (TextView) activity.findViewById(R.id.privacy_policy_str);
                // Html.fromHtml turns the markup into styled text, and LinkMovementMethod on the
                // next line makes the links in that text respond to taps.
                policyView.setText(Html.fromHtml(htmls));
                policyView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread, and its String result is cast back in onPostExecute on the
            // main thread.
            return this.loadPolicyHtml(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.showPolicy((String) o);
        }
    }

    private void registerHomeKeyReceiver() {
        Logger.info("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "registerHomeKeyReceiver");

        // Returning here while a receiver is registered prevents a second registration of the same
        // broadcast.
        if (homeKeyReceiver != null) {
            return;
        }

        homeKeyReceiver = new PrivacyStatementHomeKeyReceiver();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    private void unregisterHomeKeyReceiver() {
        Logger.info("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "unregisterHomeKeyReceiver");

        // Unregistering errors are logged rather than thrown, so onDestroy still goes on to
        // dismiss the dialog.
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            Logger.info("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "unregisterHomeKeyReceiver error", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Applies the style again for the new configuration, because onCreate used the
        // configuration at creation time.
        WindowStyleUtil.applyWindowStyle(getWindow(), true, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplelauncher_privacy_statement_settings);

        Window window = this.getWindow();
        Configuration config = this.getResources().getConfiguration();
        WindowStyleUtil.applyWindowStyle(window, true, config);

        registerHomeKeyReceiver();

        //set title bar
        View title_vos = findViewById(R.id.title_vos);
        title_vos.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)title_vos.findViewById(R.id.titlebar_title);
        // Limits the title to titlebar_title_width_max, and the watcher applies the limit again
        // whenever the title text changes.
        PrivacyPolicyUtil.adjustTitleWidth(titleView, getResources().getDimensionPixelSize(R.dimen.titlebar_title_width_max));
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PrivacyPolicyUtil.adjustTitleWidth(titleView, getResources().getDimensionPixelSize(R.dimen.titlebar_title_width_max));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Obtained with the application context rather than the activity.
        preferences = PreferencesUtil.getPreferences(getApplicationContext());
        loadPrivacyPolicy();
        // The dialog is built here once, and the revoke link's click listener below only shows it.
        initRevokeDialog();
        TextView privacyTermsSettingsRevoke = (TextView)findViewById(R.id.privacy_terms_settings_revoke);
        privacyTermsSettingsRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRevokeDialog();
            }
        });

    }

    private void initRevokeDialog() {
        Logger.debug("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "initDialog");
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.privacy_terms_revoke_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_view);
        revokeDialog = builder.create();
        // Neither the back key nor a touch outside the dialog closes it, so only its two buttons
        // dismiss it.
        revokeDialog.setCancelable(false);
        revokeDialog.setCanceledOnTouchOutside(false);

        TextView nextButton = (TextView)dialog_view.findViewById(R.id.positive_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sets internet_alert to true and privacy_policy_agree to false in two
                // separate asynchronous edits, dismisses the dialog, and then sets the revoked
                // flag in PrivacyPolicyUtil, while the activity itself stays open.
                preferences.edit().putBoolean("internet_alert", true).apply();
                preferences.edit().putBoolean("privacy_policy_agree", false).apply();
                if (revokeDialog != null) {
                    revokeDialog.dismiss();
                }
                PrivacyPolicyUtil.setPrivacyRevoked(true);
            }
        });

        TextView cancelButton = (TextView)dialog_view.findViewById(R.id.negative_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (revokeDialog != null) {
                    revokeDialog.dismiss();
                }
            }
        });

        revokeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "Dialog dismiss!");
            }
        });

    }

    private void showRevokeDialog() {
        Logger.debug("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "showToastDialog");
        // The checks prevent a second show while the dialog is already on screen and skip showing
        // once dismissRevokeDialog has cleared the field.
        if(revokeDialog != null && !revokeDialog.isShowing()) {
            revokeDialog.show();
        }
    }

    public void dismissRevokeDialog() {
        Logger.debug("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "dismissDialog");
        // Dismissing here keeps a showing dialog from outliving the activity's window, and
        // exceptions are logged rather than thrown so that onDestroy completes.
        try {
            if ((revokeDialog != null) && (revokeDialog.isShowing())) {
                revokeDialog.dismiss();
                revokeDialog = null;
            }
        } catch (Exception e) {
            Logger.info("SimpleLauncher.SimpleLauncherPrivacyStatementSettings", "Dialog:  ", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver();
        dismissRevokeDialog();
    }

    class PrivacyStatementHomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("HomeReceiver", "onReceive: action: " + action);

            // Only the system-dialog-close action is handled, and its reason extra says what
            // closed the dialogs.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra("reason");
                Logger.debug("HomeReceiver", "reason: " + reason);

                // The constant is compared first, so a null reason just fails the test, and any
                // reason other than the home key leaves the page open.
                if ("homekey".equals(reason)) {
                    // Home key pressed
                    finish();
                }
            }
        }
    }
}

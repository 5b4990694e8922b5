/*
 * Shows the privacy settings page, with a title bar whose back button closes it and a
 * privacy-statement entry that opens SimpleLauncherPrivacyStatementSettings. The window style is
 * applied in onCreate and again on each configuration change. onCreate registers a receiver for
 * system-dialog-close broadcasts, and onDestroy removes it. The receiver finishes the activity
 * when the broadcast's reason is the home key.
 */
package com.vivo.simplelauncher.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.WindowStyleUtil;

public class SimpleLauncherPrivacySettings extends Activity {
    private TextView privacyStatementView;
    /**
     * Null whenever no receiver is registered, and both registerHomeKeyReceiver and
     * unregisterHomeKeyReceiver use it as their guard.
     */
    private PrivacyHomeKeyReceiver homeKeyReceiver = null;
    private TextView titleView;

    private void registerHomeKeyReceiver() {
        Logger.info("SimpleLauncher.SimpleLauncherPrivacySettings", "registerHomeKeyReceiver");

        // A call made while a receiver is already registered returns here, so no duplicate
        // registration happens.
        if (homeKeyReceiver != null) {
            return;
        }

        homeKeyReceiver = new PrivacyHomeKeyReceiver();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    private void unregisterHomeKeyReceiver() {
        Logger.info("SimpleLauncher.SimpleLauncherPrivacySettings", "unregisterHomeKeyReceiver");

        // Exceptions from unregistering are logged instead of thrown, so onDestroy can finish its
        // work.
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
                // Clearing the field marks the receiver as removed, so a repeated call does
                // nothing.
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            Logger.info("SimpleLauncher.SimpleLauncherPrivacySettings", "unregisterHomeKeyReceiver error", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // onCreate applied the style only for the configuration at creation time, so it is applied
        // again with the new configuration.
        WindowStyleUtil.applyWindowStyle(getWindow(), true, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplelauncher_privacy_settings);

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
        // Limits the title width to the titlebar_title_width_max dimension, and the watcher below
        // applies the same limit again after every change to the title text.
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

        privacyStatementView = (TextView)findViewById(R.id.privacy_statement);
        privacyStatementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed launch is logged and the page stays open.
                try {
                    Intent intent = new Intent(SimpleLauncherPrivacySettings.this, SimpleLauncherPrivacyStatementSettings.class);
                    startActivity(intent);
                } catch (Exception error) {
                    Logger.info("SimpleLauncher.SimpleLauncherPrivacySettings", "start activity error", error);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver so that it no longer finishes this activity after it is destroyed.
        unregisterHomeKeyReceiver();
    }

    class PrivacyHomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("HomeReceiver", "onReceive: action: " + action);

            // Only the system-dialog-close action is handled, and its reason extra tells what
            // closed the dialogs.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra("reason");
                Logger.debug("HomeReceiver", "reason: " + reason);

                // The constant is compared first, so a missing reason extra (null) simply fails
                // the test, and any other reason leaves the page open.
                if ("homekey".equals(reason)) {
                    // Home key pressed
                    finish();
                }
            }
        }
    }
}

/*
 * Hosts the launcher's settings screen. It sets the layout, window styling and a title bar with a
 * back button, finds the SettingsFragment declared in the layout and passes it the
 * upgrade-notification extra. A HomeKeyReceiver registered in onCreate and removed in onDestroy
 * closes the screen when the home key is pressed. Upgrade-notification launches are reported
 * through DataReportHelper both on creation and in onNewIntent. A granted result for request code
 * 1001 starts a self-update check with the fragment's callback.
 */
package com.vivo.simplelauncher.settings;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.upgrade.UpgradeSdkManager;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;

public class SimpleLauncherSettings extends PreferenceActivity {

    private SettingsFragment settingsFragment;
    /**
     * Null means not registered; the helpers use this as a guard, so registering twice returns
     * early and unregistering twice does nothing.
     */
    private HomeKeyReceiver homeKeyReceiver = null;
    private void registerHomeKeyReceiver() {
        Logger.logInfo("SimpleLauncher.SimpleLauncherSettings", "registerHomeKeyReceiver");
        if (homeKeyReceiver != null) {
            return;
        }
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver() {
        Logger.logInfo("SimpleLauncher.SimpleLauncherSettings", "unregisterHomeKeyReceiver");
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            Logger.logErrorWithError("SimpleLauncher.SimpleLauncherSettings", "unregisterHomeKeyReceiver error", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplelauncher_settings);
        registerHomeKeyReceiver();

        if (SimpleUtilities.isAtLeastR()) {
            SimpleUtilities.setNavigationBarStyle(getWindow(), true, false);
        }

        Drawable drawable = SimpleUtilities.getWindowBackgroundDrawable(getResources());
        if (drawable != null) {
            getWindow().setBackgroundDrawable(drawable);
        }

        BbkTitleView title = findViewById(R.id.settings_title);
        title.setCenterText(getString(R.string.simplelauncher_settings_title));
        title.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        title.showLeftButton();
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fragment is declared in the layout, so this lookup must follow setContentView; later
        // calls use settingsFragment without a null check, so the layout must provide a
        // SettingsFragment with this id.
        Fragment f = getFragmentManager().findFragmentById(R.id.settings_fragment);
        if (f instanceof SettingsFragment) {
            settingsFragment = (SettingsFragment) f;
        }

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a normal launch puts the fragment in
        // non-upgrade mode.
        boolean isUpgrade = intent.getBooleanExtra("simplelauncher_upgrade_notification", false);
        settingsFragment.setUpgradeNotification(isUpgrade);

        if (isUpgrade) {
            String VERSION = intent.getStringExtra("simplelauncher_upgrade_notification_VERSION");
            DataReportHelper.getInstance(this).traceEventWithAppVersion(DataReportHelper.iconClickEvent, VERSION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver();

        if (settingsFragment != null) {
            settingsFragment.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only upgrade intents matter here: they are reported and the fragment refreshes its
        // upgrade info; any other new intent leaves the screen unchanged.
        boolean isUpgrade = intent.getBooleanExtra("simplelauncher_upgrade_notification", false);
        if (isUpgrade) {
            String VERSION = intent.getStringExtra("simplelauncher_upgrade_notification_VERSION");
            DataReportHelper.getInstance(this).traceEventWithAppVersion(DataReportHelper.iconClickEvent, VERSION);
            settingsFragment.refreshUpgradeInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform can deliver an empty result array when the request is interrupted;
        // returning early avoids indexing grantResults[0].
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (requestCode == 1001) {
            // Only the first permission in the request is checked before the update check starts.
            boolean flag = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (flag) {
                UpgradeSdkManager.getInstance().checkSelfUpdate(this,
                        0, settingsFragment.getUpgradeCallback());
            }
        }
    }


    /**
     * An inner, non-static class, so its handler can call the enclosing activity's finish.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logInfo("HomeReceiver", "onReceive: action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Logger.logDebug("HomeReceiver", "reason: " + reason);
                // ACTION_CLOSE_SYSTEM_DIALOGS carries different "reason" values; only "homekey"
                // closes the screen, and any other or missing reason leaves it open.
                if ("homekey".equals(reason)) {

                    finish();

                }
            }
        }
    }

}

/*
 * Handles the alarm broadcast set by scheduleAlarm. With Wi-Fi connected it checks now; otherwise
 * it sets the flag so NetworkReceiver checks on the next connectivity change. The finally block
 * arms the next alarm one day later even if the check throws. The welcome-page case returns before
 * the try, so no new alarm is set then.
 */
package com.vivo.simplelauncher.upgrade;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.simplelauncher.SimpleLauncher;
import com.vivo.simplelauncher.util.Logger;

/**
 * 接收检测升级的广播,用于启动更新检测;
 *
 */
public class UpgradeReceiver extends BroadcastReceiver {
    private final String TAG = "SimpleLauncher.UpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(SimpleLauncher.sWelcomeShown) {
            Logger.logDebug(TAG, "welcome page is showed, can't connect internet!");
            return;
        }
        try {
            String action = intent.getAction();
            // Reads the cached state without calling updateNetworkState, so it reflects the last
            // update, or NETWORK_NONE if this call created the receiver.
            boolean isShow = NetworkReceiver.getInstance().isWifiConnected();
            Logger.logDebug(TAG, "UpgradeReceiver.onReceive, wifi ok: " + isShow);
            // Intents with another action are only logged, but they still reach the finally block
            // and reschedule the alarm.
            if(action != null && action.equals("android.simplelauncher.action.CHECK_UPGRADE")) {
                if(isShow) {
                    AutoUpgradeManager.getInstance().setCheckOnWifiOk(false);
                    UpgradeSdkManager.getInstance().autoCheckUpgrade(false);
                } else {
                    AutoUpgradeManager.getInstance().setCheckOnWifiOk(true);
                }
            } else {
                Logger.logDebug(TAG, "onReceive, invalidate intent!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            AutoUpgradeManager.getInstance().scheduleNextCheck(context, AlarmManager.INTERVAL_DAY);
        }
    }
}

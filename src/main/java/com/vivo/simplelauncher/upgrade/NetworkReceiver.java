/*
 * Tracks the current network type and starts a deferred upgrade check when connectivity changes.
 * The singleton registers itself for CONNECTIVITY_ACTION on the application context the first time
 * getInstance is called, so it only receives broadcasts in a process that has used it.
 * updateNetworkState caches the type and availability that isWifiConnected and isMobileConnected
 * read. onReceive combines that state with the flag AutoUpgradeManager stores.
 */
package com.vivo.simplelauncher.upgrade;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleLauncher;
import com.vivo.simplelauncher.util.Logger;

/**
 * 用于监听网络发生变化的广播接收者,显示是否更新;</br>
 * 在wifi连接时进行等待中的升级检测.
 */
public class NetworkReceiver extends BroadcastReceiver {
    
    /**
     * Set by the constructor, so updateNetworkState relies on getInstance having run.
     */
    private static LauncherApplication application;
    private NetworkState networkState = NetworkState.NETWORK_NONE;
    private boolean networkAvailable = false;

    /**
     * 注册网络变化的广播
     */
    private NetworkReceiver() {
        application = LauncherApplication.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering on the application context ties the registration to the process rather than
        // to an Activity's lifetime.
        application.registerReceiver(this, filter);
    }

    private static volatile NetworkReceiver instance;

    public static NetworkReceiver getInstance() {
        if (instance == null) {
            synchronized (NetworkReceiver.class) {
                if (instance == null) {
                    instance = new NetworkReceiver();
                }
            }
        }

        return instance;
    }

    public void updateNetworkState() {
        boolean available = false;
        NetworkState state = NetworkState.NETWORK_NONE;
        ConnectivityManager connManager = (ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. That case leaves
        // state NETWORK_NONE and available false.
        if (info != null && info.isConnected()) {
            // A connected network of any other type, such as Ethernet, leaves the state
            // NETWORK_NONE, so both isWifiConnected and isMobileConnected return false.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                state = NetworkState.NETWORK_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                state = NetworkState.NETWORK_MOBILE;
            }
            available = info.isAvailable();
        }

        networkAvailable = available;
        networkState = state;
        Logger.logDebug("SimpleLauncher.NetworkReceiver", "mNetworkAvailable: " + networkAvailable + ", mState: " + networkState);
    }
    
    public boolean isWifiConnected() {
        return networkAvailable && networkState == NetworkState.NETWORK_WIFI;
    }

    public boolean isMobileConnected() {
        return networkAvailable && networkState == NetworkState.NETWORK_MOBILE;
    }
    
    /**
     * 网络状态;</br>
     */
    public enum NetworkState {
        NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 更新网络状态
        updateNetworkState();
        boolean isCheck = AutoUpgradeManager.getInstance().isCheckOnWifiOk();
        Logger.logDebug("SimpleLauncher.NetworkReceiver", "NetworkReceiver.onReceive, isWifiConnected : " + isWifiConnected() + ", shouldCheck: " + isCheck);
        // Returns before touching the flag or the alarm, so a pending check stays pending while
        // the welcome page is shown.
        if(SimpleLauncher.sWelcomeShown) {
            Logger.logDebug("SimpleLauncher.NetworkReceiver", "welcome page is showed, can't connect internet!");
            return;
        }
        if(isCheck) {
           // 检测升级
           try {
              // The flag is cleared even when the change is not to Wi-Fi. The pending check then
              // waits for the alarm rescheduled in the finally block.
              AutoUpgradeManager.getInstance().setCheckOnWifiOk(false);
              if(isWifiConnected()) {
                 UpgradeSdkManager.getInstance().autoCheckUpgrade(true);
              }
           } catch(Exception e) {
              Logger.logDebugWithError("SimpleLauncher.NetworkReceiver", "check error: ", e);
              // Restores the flag when the check throws, so the next connectivity change tries
              // again.
              AutoUpgradeManager.getInstance().setCheckOnWifiOk(true);
           } finally {
              // Reschedules one day from now. Because scheduleAlarm replaces the single pending
              // alarm, a check here pushes the next alarm back.
              AutoUpgradeManager.getInstance().scheduleNextCheck(context, AlarmManager.INTERVAL_DAY);
           }
        }
    }
}

/*
 * Runs a once-a-day upgrade check and decides when an upgrade notification may be shown.
 * checkUpgrade checks now only when Wi-Fi is connected; otherwise it stores a "check on Wi-Fi"
 * flag, which NetworkReceiver reads when connectivity changes. Either way it arms an RTC alarm
 * whose broadcast UpgradeReceiver handles. Check history is kept in private SharedPreferences as a
 * "versionCode@count@time" string. updateCheckInfo advances that string and
 * shouldDisplayNotification reads it to limit repeat notifications for the same version. The
 * preferences are loaded once, in the private constructor of the lazily created singleton.
 */
package com.vivo.simplelauncher.upgrade;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.settings.SimpleLauncherSettings;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.text.SimpleDateFormat;

/**
 * 升级管理类:
 * 用于检测升级
 */
public class AutoUpgradeManager {
    private final String TAG = "SL.AutoUpgradeManager";
    /**
     * Serves both as the notification id and as the PendingIntent request code, so each new
     * upgrade notification replaces the previous one.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile AutoUpgradeManager instance;
    private SharedPreferences preferences;

    private AutoUpgradeManager() {
        initPreferences();
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static AutoUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (AutoUpgradeManager.class) {
                if (instance == null) {
                    instance = new AutoUpgradeManager();
                }
            }
        }

        return instance;
    }

    private void initPreferences() {
        Context context = LauncherApplication.getInstance();
        // One private file holds both keys used here: "check_info" for the check history and
        // "check_on_wifi_ok" for the deferred-check flag.
        preferences = context.getSharedPreferences("com.vivo.simplelauncher_upgrade", Context.MODE_PRIVATE);
    }

    /**
     * 检测升级，如果wifi连接的情况下，才检测升级；</br>
     * 如果不能wifi连接的情况下，设置等待检测状态为true，直到切换到wifi的状态才开始检测升级;</br>
     * 最后，把下一次检测设置到闹钟中;
     * @param context
     */
    public void checkUpgrade(Context context) {
        NetworkReceiver networkReceiver = NetworkReceiver.getInstance();
        // Refreshes the cached state before reading it. A receiver created by the getInstance call
        // above still holds NETWORK_NONE until this runs.
        networkReceiver.updateNetworkState();
        Logger.logDebug(TAG, "is wifi connected ? " + networkReceiver.isWifiConnected());
        if(networkReceiver.isWifiConnected()) {
            // Clears the flag before checking, so a later connectivity change does not start a
            // second check for this cycle.
            setCheckOnWifiOk(false);
            UpgradeSdkManager.getInstance().autoCheckUpgrade(false);
        } else {
            setCheckOnWifiOk(true);
        }
        // INTERVAL_HOUR * 24 is 86,400,000 ms, the same span as the INTERVAL_DAY that both
        // receivers use when they reschedule.
        scheduleNextCheck(context, AlarmManager.INTERVAL_HOUR * 24);
    }

    /**
     * 设置下一闹钟通知
     *
     * @param context
     */
    public void scheduleNextCheck(Context context, long duration) {
        // Converts the relative duration into an absolute wall-clock time, because scheduleAlarm
        // sets an RTC alarm. Example: now = 1,000 and duration = 86,400,000 give a trigger time of
        // 86,401,000.
        long nextTime = System.currentTimeMillis() + duration;
        Logger.logDebug(TAG, "setNextCheckNotify, duration: " + duration);
        scheduleAlarm(context, nextTime, "android.simplelauncher.action.CHECK_UPGRADE");
    }

    /**
     * 设置下次闹钟
     *
     * @param context
     * @param delay 闹钟触发的时间点
     * @param action
     */
    @SuppressLint("SimpleDateFormat")
    public void scheduleAlarm(Context context, long delay, String action) {
        // Despite its name, delay is an absolute epoch time in milliseconds; it is formatted here
        // as a local date and time for the log.
        Logger.logDebug(TAG, "sendAlarm, next alarm time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(delay));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(action);
        // From Android 8.0 (API 26), implicit broadcasts no longer reach manifest-declared
        // receivers, so the intent names UpgradeReceiver explicitly.
        if(SimpleUtilities.isAtLeastO()){
            ComponentName component = new ComponentName("com.vivo.simplelauncher", "com.vivo.simplelauncher.upgrade.UpgradeReceiver");
            i.setComponent(component);
        }
        // FLAG_IMMUTABLE is required for apps targeting API 31 and later. FLAG_CANCEL_CURRENT
        // drops any existing matching PendingIntent before a new one is made.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The fixed request code 0 and the same action give every call the same intent identity,
        // so only one upgrade alarm is ever pending.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, flag);
        // AlarmManager.cancel matches alarms by intent equality, so this removes any earlier alarm
        // with an equal intent before the new one is set.
        if (pi != null)
            am.cancel(pi);
        // RTC does not wake the device; an alarm due during sleep fires at the next wake. On API
        // 19 and later, set() may also be delivered late, to batch alarms.
        am.set(AlarmManager.RTC, delay, pi);
    }

    /**
     * Shows one notification saying the given version is available. Tapping it opens the settings
     * screen, with extras marking the notification as the source and carrying the version.
     */
    public void displayNotification(Context context, String version) {
        String notificationTitle = context.getResources().getString(R.string.upgrade_notification_title);
        String notificationContent = context.getResources().getString(R.string.upgrade_notification_content, version);
        Logger.logInfo(TAG, "displayNotification, notificationContent: " + notificationContent);

        // 点击通知跳转到设置页面
        Intent intent = new Intent(context, SimpleLauncherSettings.class);
        // NEW_TASK is needed because context may not be an Activity, for example when called from
        // a receiver. CLEAR_TOP brings an existing settings activity to the front instead of
        // stacking another one.
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.setFlags(flag);
        intent.putExtra("simplelauncher_upgrade_notification", true);
        intent.putExtra("simplelauncher_upgrade_notification_VERSION", version);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // always carries the latest version string.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and later a notification is posted only if its channel exists, so the channel
        // is created before the builder bound to it.
        NotificationHelper.ensureChannel();
        Notification.Builder builder = NotificationHelper.createBuilder(context);

        // createBuilder returns null when the reflective construction fails; no notification is
        // shown then.
        if(builder != null) {
            builder.setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationContent)
                    .setAutoCancel(true)
                    .setTicker(notificationTitle)
                    .setContentIntent(pendingIntent);
            // On 8.0 and later the status-bar icon is set, and a second icon resource is passed
            // through the notification extras.
            if (SimpleUtilities.isAtLeastO()) {
                builder.setSmallIcon(R.drawable.icon_notification_statusbar);
                Bundle extras = new Bundle();
                extras.putInt("vivo.summaryIconRes", R.mipmap.icon_notification_title_ard_o);
                builder.setExtras(extras);
            } else {
                // Priority only affects versions before 8.0; from 8.0 on, the high importance
                // given to the channel takes its place.
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setSmallIcon(R.drawable.icon_notification);
            }

            Notification n = builder.build();
            // defaults is set on the built Notification, so the default sound plays when it is
            // posted.
            n.defaults = Notification.DEFAULT_SOUND;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes any earlier upgrade notification first, so the new one is posted fresh
            // rather than updated in place.
            nm.cancel(NOTIFICATION_ID);
            nm.notify(NOTIFICATION_ID, n);
        }
    }

    /**
     * check的信息: versionCode@count@time, 存入SharedPrefs;
     *
     * @param info
     */
    public void saveCheckInfo(String info) {
        // Skipping null or empty input keeps the existing history from being overwritten with
        // nothing.
        if (preferences == null || info == null || info.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("check_info", info);
        editor.apply();
    }

    /**
     * Persists whether a check is waiting for Wi-Fi; NetworkReceiver reads this flag and then
     * clears it.
     */
    public void setCheckOnWifiOk(boolean shouldCheck) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("check_on_wifi_ok", shouldCheck);
        editor.apply();
    }

    /**
     * 根据检测得到的信息,判断是否显示通知栏</br>
     * info为空,不显示;
     * <p>不为空时:</p>
     * 如果没有上次检测的信息,显示;
     * 如果检测得到的版本,和上次检测的版本不一样,显示;
     * <p>如果版本相等的情况下:</p>
     * // 检测的次数小于3
     * // 距离最后一次通知时间大于7天
     *
     * @param context
     * @param info
     * @return
     */
    public boolean shouldDisplayNotification(Context context, AppUpdateInfo info) {
        // Returns false only for a null info, or for the same version when the count has reached 3
        // or 7 days have not passed. Any other case returns true: no valid history, or a stored
        // version that differs. Example: stored "105@2@T", info.vercode 105, now T + 8 days gives
        // count 2 < 3 and 8 days > 7, so true. Stored "105@3@T" gives false.
        boolean result = false;
        if (info == null) {
            Logger.logDebug(TAG, "info is null, first display notification.");
        } else {
            AutoUpgradeManager manager = AutoUpgradeManager.getInstance();
            String checkInfo = manager.getCheckInfo();
            Logger.logDebug(TAG, "shouldDisPlayNotification, checkInfo: " + checkInfo);
            // With nothing saved, getCheckInfo returns a string without '@', which splits into a
            // single element. The length check then treats this as a first check.
            String[] vcts = checkInfo.split("@");
            if (vcts.length == 3) {
                int checkVersionCode = Integer.valueOf(vcts[0]);
                int checkCount = Integer.valueOf(vcts[1]);
                long checkTime = Long.valueOf(vcts[2]);
                Logger.logError(TAG, "Current check version: " + info.vercode);
                if (info.vercode == checkVersionCode) {
                    if (checkCount < 3) {
                        long duration = System.currentTimeMillis() - checkTime;
                        // INTERVAL_DAY * 7 is 604,800,000 ms, and the comparison is strict, so
                        // exactly 7 days is not enough.
                        if (duration > AlarmManager.INTERVAL_DAY * 7) {
                            result = true;
                        } else {
                            Logger.logError(TAG, "less than 7 days since last notify. duration: " + duration / AlarmManager.INTERVAL_DAY);
                        }
                    } else {
                        Logger.logError(TAG, "notify count is more than 3");
                    }
                } else {
                    Logger.logError(TAG, "new version");
                    result = true;
                }
            } else {
                Logger.logDebug(TAG, "Check upgrade first");
                result = true;
            }
        }
        Logger.logDebug(TAG, "shouldDisPlayNotification, return: " + result);

        return result;
    }

    /**
     * 获取检测的信息,从SP中获取;
     *
     * @return
     */
    public String getCheckInfo() {
        // Throws if preferences was never set; the constructor always sets it through
        // initPreferences.
        return preferences.getString("check_info", "");
    }

    /**
     * 更新检测的信息,用于显示
     * <p>如果检测是第一次,重置次数为1</br>
     * 重置时间为当前时间;
     * </p>
     * <p>有检测信息的情况下,判断前后检测版本是否一致:</p>
     * <p>不一致的情况:将次数重置为1,时间重置为当前时间;</p>
     * <p>一致的情况:更新次数,时间</p>
     *
     * @param context
     * @param info
     */
    public void updateCheckInfo(Context context, AppUpdateInfo info) {
        // Rebuilds the history string with the time set to now. The count restarts at 1 for a
        // higher version, a lower version, or missing history, and goes up by 1 for the same
        // version. Example: stored "105@2@T" with vercode 105 becomes "105@3@now"; vercode 106
        // gives "106@1@now".
        if (info == null) {
            Logger.logDebug(TAG, "info is null");
            return;
        }
        AutoUpgradeManager manager = AutoUpgradeManager.getInstance();
        String checkInfo;
        // A stored field that is not a number makes Integer.valueOf throw; the catch then logs it
        // and saves nothing, so the old string stays.
        try {
            String lastCheck = manager.getCheckInfo();
            String[] vcts = lastCheck.split("@");
            if (vcts.length == 3) {
                if (info.vercode > Integer.valueOf(vcts[0])) {
                    Logger.logError(TAG, "new version");
                    checkInfo = "" + info.vercode
                            + "@" + 1
                            + "@"
                            + System.currentTimeMillis();
                } else if (info.vercode == Integer.valueOf(vcts[0])) {
                    Logger.logError(TAG, "same version, update check count and notification time");
                    checkInfo = "" + info.vercode
                            + "@"
                            + (Integer.valueOf(vcts[1]) + 1)
                            + "@"
                            + System.currentTimeMillis();
                } else {
                    Logger.logDebug(TAG, "is downgrade ?");
                    checkInfo = "" + info.vercode
                            + "@" + 1
                            + "@"
                            + System.currentTimeMillis();
                }
            } else {
                Logger.logError(TAG, "Occur exception or first check");
                checkInfo = "" + info.vercode
                        + "@" + 1
                        + "@"
                        + System.currentTimeMillis();
            }
            Logger.logDebug(TAG, "updateCheckInfo, checkInfo: " + checkInfo);
            manager.saveCheckInfo(checkInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Defaults to false, so no deferred check runs before checkUpgrade or UpgradeReceiver has
     * stored the flag.
     */
    public boolean isCheckOnWifiOk() {
        return preferences.getBoolean("check_on_wifi_ok", false);
    }
}

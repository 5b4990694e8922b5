/*
 * Watches two system broadcasts. A preferred-activity change schedules a debounced check of
 * whether this app is still the default home; shutdown saves the font scale through SettingsUtils.
 * modeCheckTask compares the current default-home state with enteredSimpleMode and acts only when
 * they disagree: entering applies the theme font scale and updates the SettingsUtils flags, and
 * exiting may call resetToHome. register creates and registers one shared instance, and unregister
 * removes it and clears the field so register can run again.
 */
package com.vivo.simplelauncher.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.Logger;

public class SimpleLauncherSettingReceiver extends BroadcastReceiver {
    private static volatile SimpleLauncherSettingReceiver instance;

    /**
     * -1 before the first check, 0 after entering, 1 after exiting; the initial -1 matches neither
     * early-return case, so the first check always proceeds.
     */
    private static int enteredSimpleMode = -1;

    private static Runnable modeCheckTask = new Runnable() {
        @Override
        public void run() {
            final boolean isSimpleLauncherModel = SettingsUtils.isDefaultHomePackage(LauncherApplication.getInstance().getPackageName());
            Logger.logDebug("SimpleLauncherSettingReceiver", "isSimpleLauncherModel: " + isSimpleLauncherModel
                    + ", enterSimpleLauncherModel: " + enteredSimpleMode);

            // Skips all work when the state has not changed since the last run, for example when
            // this app is still default home and the flag is already 0.
            if (isSimpleLauncherModel && enteredSimpleMode == 0) {
                return;
            } else if (!isSimpleLauncherModel && enteredSimpleMode == 1) {
                return;
            }

            // Simple mode status changed
            if (isSimpleLauncherModel) {
                // Enter simple mode
                enteredSimpleMode = 0;
                Logger.logDebug("SimpleLauncherSettingReceiver", " Enter simple launcher");
                SettingsUtils.isDefaultHome = true;
                SettingsUtils.isHomeSwitchPending = false;

                SettingsUtils.applyThemeFontScale();
            } else {
                // Exit simple mode
                String defaultHomePackage = SettingsUtils.getDefaultHomePackage();
                SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();

                // When the default home package reads as "android" while the launcher is not
                // stopped, this returns without touching the flag, so a later change is evaluated
                // afresh.
                if ("android".equals(defaultHomePackage) && launcher != null && !launcher.isStopped()) {
                    Logger.logDebug("SimpleLauncherSettingReceiver", "there is no default launcher, and simplelauncher is onresume. Ignore it!");
                    return;
                }
                // resetToHome(false) runs only while the launcher is stopped and no home switch is
                // pending; in every other case only the flag is recorded, so the exit is not
                // handled again on later checks.
                if (launcher != null && launcher.isStopped() && !SettingsUtils.isHomeSwitchPending) {
                    Logger.logDebug("SimpleLauncherSettingReceiver", " Exit simple launcher");
                    enteredSimpleMode = 1;

                    SettingsUtils.resetToHome(false);
                } else {
                    enteredSimpleMode = 1;
                    Logger.logDebug("SimpleLauncherSettingReceiver", "launcher may is on resume. " + launcher);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("SimpleLauncherSettingReceiver", "onReceive , action: " + action);
        if ("android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED".equals(action)) {
            HeavyWorker.removeCallbacks2(modeCheckTask);
            // Coalesce repeated changes into a single delayed check.
            HeavyWorker.postDelayed2(modeCheckTask, 500L);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherSettingReceiver", "The system is shutting down.");
            }
            SettingsUtils.saveShutdownFontScale(context);
        }
    }

    /**
     * Double-checked locking on a volatile field makes concurrent or repeated calls register at
     * most one receiver; a call made while an instance exists does nothing.
     */
    public static void register(Context context) {
        if (instance == null) {
            synchronized (SimpleLauncherSettingReceiver.class) {
                if (instance == null) {
                    instance = new SimpleLauncherSettingReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED");
                    filter.addAction(Intent.ACTION_SHUTDOWN);

                    context.registerReceiver(instance, filter);
                }
            }
        }
    }

    /**
     * Unregisters through the application context; an IllegalArgumentException is logged and the
     * field is cleared anyway, so a later register starts fresh.
     */
    public static void unregister() {
        if (SimpleLauncherSettingReceiver.instance != null) {
            try {
                Context context = LauncherApplication.getInstance();
                context.unregisterReceiver(SimpleLauncherSettingReceiver.instance);
            } catch (IllegalArgumentException ex) {
                if (Logger.logEnabled) {
                    Logger.logDebugWithError("SimpleLauncherSettingReceiver", " unRegisterReceiver ", ex);
                }
            }
            SimpleLauncherSettingReceiver.instance = null;
        }
    }

}

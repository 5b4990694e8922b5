/*
 * Records fault events through FFPMBuilder. All three record methods check that uploads are
 * enabled on the caller's thread, then build and record the event in a task posted to HeavyWorker.
 * The singleton's constructor stores the app version in a static field, and each event reads it
 * from there.
 */
package com.vivo.simplelauncher.util.ffpm;

import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.Logger;

import vivo.app.ffpm.FFPMBuilder;

public class FfpmCollectHelper {
    /**
     * Static, but set only by the constructor, so it stays null until getInstance has run once.
     */
    public static String appVersionName;
    private static volatile FfpmCollectHelper instance;

    private FfpmCollectHelper() {
        appVersionName = SettingsUtils.getAppVersion(false);
    }

    /**
     * Lazy double-checked singleton; the volatile field makes the published instance fully built.
     */
    public static FfpmCollectHelper getInstance() {
        if (instance == null) {
            synchronized (FfpmCollectHelper.class) {
                if (instance == null) {
                    instance = new FfpmCollectHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once, without posting, when FFPM upload is off; the check uses the setting at
     * call time, not when the task runs.
     */
    public void recordTrouble(final int module,  final int trouble, final String subType) {
        if(!LauncherEnvironmentManager.getInstance().isFfpmUploadOpen()) return;

        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("VivoFFPMCollectHelper", "trouble= " + trouble + "  subType= " + subType);
                // The builder is created, filled and recorded entirely on the worker thread, with
                // the fixed first argument shared by all three methods.
                new FFPMBuilder(10016, appVersionName, module, trouble)
                        .setSubType(subType)
                        .buildAndRecord();
            }
        });
    }

    /**
     * Adds one key/value pair of extra data on top of the sub type.
     */
    public void recordTroubleWithExData(final int module,  final int trouble, final String subType,
                                        final int key, final String value) {
        if(!LauncherEnvironmentManager.getInstance().isFfpmUploadOpen()) return;

        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("VivoFFPMCollectHelper", "trouble= " + trouble + "  subType= " + subType + "  value= " + value);
                new FFPMBuilder(10016, appVersionName, module, trouble)
                        .setSubType(subType)
                        .setExData(key, value)
                        .buildAndRecord();
            }
        });
    }

    /**
     * Like recordTrouble, but also attaches a free-text reason.
     */
    public void recordTroubleWithReason(final int module,  final int trouble, final String subType,
                                        final String reason) {
        if(!LauncherEnvironmentManager.getInstance().isFfpmUploadOpen()) return;

        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("VivoFFPMCollectHelper", "trouble= " + trouble + "  subType= " + subType + "  reason= " + reason);
                new FFPMBuilder(10016, appVersionName, module, trouble)
                        .setSubType(subType)
                        .setReason(reason)
                        .buildAndRecord();
            }
        });
    }
}

package com.vivo.simplelauncher.util;

import android.os.Build;

import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;

import vivo.util.VLog;

public final class Logger {


    /**
     * Both flags are computed once, at class load.
     */
    public static final boolean isEngBuild = Build.TYPE.equals("eng");
    /**
     * The property must equal exactly "yes"; if it is absent, the "no" default applies.
     */
    public static final boolean isLogEnabled = SystemPropertiesHelper.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
    /**
     * Non-final, so it can be changed at runtime. It gates only the verbose and debug methods.
     */
    public static boolean logEnabled = isEngBuild || isLogEnabled;
    private static String cachedTag = null;


    public static void logVerbose(String str, String str2) {
        if (logEnabled) {
            VLog.v(str, str2);
        }
    }

    public static void logDebugWithError(String str, String str2, Throwable th) {
        if (logEnabled) {
            VLog.d(str, str2, th);
        }
    }

    /**
     * The boolean argument is ignored here and in every other *Flagged method.
     */
    public static void warnWithErrorFlagged(String str, String str2, Throwable th, boolean z) {
        logWarnWithError(str, str2, th);
    }

    /**
     * Writes at debug level, so it is silent when logEnabled is false.
     */
    public static void infoFlagged(String str, String str2, boolean z) {
        logDebug(str, str2);
    }

    public static void logDebug(String str, String str2) {
        if (logEnabled) {
            VLog.d(str, str2);
        }

    }

    /**
     * Info, warn and error output is written whatever logEnabled says.
     */
    public static void logInfoWithError(String str, String str2, Throwable th) {
        VLog.i(str, str2, th);
    }

    /**
     * Writes at info level and is never gated by logEnabled.
     */
    public static void debugFlagged(String str, String str2, boolean z) {
        logInfo(str, str2);
    }

    public static void logDebugAlways(String str, String str2) {
        VLog.d(str, str2);
    }

    public static void logWarnWithError(String str, String str2, Throwable th) {
        VLog.w(str, str2, th);
    }

    public static void warnFlagged(String str, String str2, boolean z) {
        logWarn(str, str2);
    }

    public static void logInfo(String str, String str2) {
        VLog.i(str, str2);

    }

    public static void logErrorWithError(String str, String str2, Throwable th) {
        VLog.e(str, str2, th);
    }

    public static void logWarn(String str, String str2) {
        VLog.w(str, str2);
    }

    public static void logError(String str, String str2) {
        VLog.e(str, str2);

    }

    // Other names the callers use for the methods above.
    public static boolean DEBUG = logEnabled;
    public static void debug(String tag, String msg) { logDebug(tag, msg); }
    public static void d(String tag, String msg) { logDebug(tag, msg); }
    public static void info(String tag, String msg) { logInfo(tag, msg); }
    public static void i(String tag, String msg) { logInfo(tag, msg); }
    public static void info(String tag, String msg, Throwable th) { logInfoWithError(tag, msg, th); }
    public static void i(String tag, String msg, Throwable th) { logInfoWithError(tag, msg, th); }
    public static void logInfo(String tag, String msg, Throwable th) { logInfoWithError(tag, msg, th); }
    public static void error(String tag, String msg) { logError(tag, msg); }
    public static void e(String tag, String msg) { logError(tag, msg); }
    public static void w(String tag, String msg) { logWarn(tag, msg); }
    public static void logException(String tag, String msg, Throwable th) { logErrorWithError(tag, msg, th); }
}

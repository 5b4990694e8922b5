/*
 * Routes log calls to the VLog logger, gating verbose and debug output on a flag computed at class
 * load from the build type and a system property, while the info, warn and error methods always
 * log. The short-named wrappers at the end forward to the longer methods, and the flagged variants
 * ignore their boolean argument.
 */
package com.vivo.simplelauncher.util;

import android.os.Build;

import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;

import vivo.util.VLog;

public final class Logger {


    public static final boolean isEngBuild = Build.TYPE.equals("eng");
    /**
     * Compares with "yes" exactly, so any other value, including the default "no", leaves this
     * false.
     */
    public static final boolean isLogEnabled = SystemPropertiesHelper.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");
    /**
     * Not final, so it can be changed at run time; logVerbose, logDebug and logDebugWithError read
     * it on every call.
     */
    public static boolean logEnabled = isEngBuild || isLogEnabled;
    private static String cachedTag = null;


    public static void logVerbose(String tag, String msg) {
        if (logEnabled) {
            VLog.v(tag, msg);
        }
    }

    public static void logDebugWithError(String tag, String msg, Throwable th) {
        if (logEnabled) {
            VLog.d(tag, msg, th);
        }
    }

    public static void warnWithErrorFlagged(String tag, String msg, Throwable th, boolean flag) {
        logWarnWithError(tag, msg, th);
    }

    /**
     * Forwards to logDebug, so output appears only while logEnabled is true.
     */
    public static void infoFlagged(String tag, String msg, boolean flag) {
        logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (logEnabled) {
            VLog.d(tag, msg);
        }

    }

    public static void logInfoWithError(String tag, String msg, Throwable th) {
        VLog.i(tag, msg, th);
    }

    /**
     * Logs at info level through logInfo, which does not check logEnabled.
     */
    public static void debugFlagged(String tag, String msg, boolean flag) {
        logInfo(tag, msg);
    }

    /**
     * Debug level without the logEnabled check.
     */
    public static void logDebugAlways(String tag, String msg) {
        VLog.d(tag, msg);
    }

    public static void logWarnWithError(String tag, String msg, Throwable th) {
        VLog.w(tag, msg, th);
    }

    public static void warnFlagged(String tag, String msg, boolean flag) {
        logWarn(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        VLog.i(tag, msg);

    }

    public static void logErrorWithError(String tag, String msg, Throwable th) {
        VLog.e(tag, msg, th);
    }

    public static void logWarn(String tag, String msg) {
        VLog.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        VLog.e(tag, msg);

    }

    // Other names the callers use for the methods above.
    public static boolean DEBUG = logEnabled;
    /**
     * DEBUG above copies logEnabled once at class load; changing either one later does not change
     * the other.
     */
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

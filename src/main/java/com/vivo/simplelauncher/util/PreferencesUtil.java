package com.vivo.simplelauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's preferences, the same file as LauncherUtils.getPrefs.
 */
public final class PreferencesUtil {

    private PreferencesUtil() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return LauncherUtils.getPrefs(context);
    }
}

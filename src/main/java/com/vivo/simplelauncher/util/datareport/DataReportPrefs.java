/*
 * Returns the private SharedPreferences file used for report timestamps; a null context falls back
 * to the application instance.
 */
package com.vivo.simplelauncher.util.datareport;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.simplelauncher.LauncherApplication;

public class DataReportPrefs {
    public static SharedPreferences getPrefs(Context context) {
        if (context == null)
            context = LauncherApplication.getInstance();
        return context.getSharedPreferences("com.vivo.simplelauncher_datareport_prefs", Context.MODE_PRIVATE);
    }
}

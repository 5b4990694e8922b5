/*
 * Answers two questions about the weather app whose package comes from
 * LauncherComponents.weatherMain: whether it is installed, and whether its versionCode reaches
 * 3300. Both methods look the package up with flags 0 through the cached PackageManager. When the
 * package is not found, each logs the exception and returns false.
 */
package com.vivo.simplelauncher.changed.weatherdatechanged.datetime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

public class WeatherDateUtil {
    public static boolean isWeatherAppVersionSupported() {
        PackageManager pm = SystemServiceCache.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(LauncherComponents.weatherMain.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug("SimpleLauncher.WeatherDateUtil", "isWeatherIconAvailable:exception:" + e.getMessage());
            return false;
        }
        // The bound is inclusive: versionCode 3300 passes, 3299 fails.
        return versionCode >= 3300;
    }

    public static boolean isWeatherAppInstalled() {
        PackageManager pm = SystemServiceCache.getPackageManager();
        try {
            PackageInfo packageInfo = pm
                    .getPackageInfo(LauncherComponents.weatherMain.getPackageName(), 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug("SimpleLauncher.WeatherDateUtil", "isWeatherIconAvailable:exception:" + e.getMessage());
        }
        return false;
    }
}

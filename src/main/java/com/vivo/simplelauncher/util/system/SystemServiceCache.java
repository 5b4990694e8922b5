/*
 * Caches several Android system service handles that a background thread fetches once.
 * prefetchSystemServices fills the static fields on a new thread, and the getters return the
 * cached handle when it is set. If it is not yet set, a getter looks the service up from the
 * application instance and does not store the result. A getter called before or during the
 * prefetch therefore still works, just without the cache.
 */
package com.vivo.simplelauncher.util.system;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.vivo.simplelauncher.LauncherApplication;

public class SystemServiceCache {

    /**
     * Written only by the prefetch thread; readers may see null until that thread has run.
     */
    private static ActivityManager activityManager;
    private static WallpaperManager wallpaperManager;
    private static InputMethodManager inputMethodManager;
    private static PackageManager packageManager;
    private static LauncherApps launcherApps;
    private static AppWidgetManager appWidgetManager;
    private static StorageManager storageManager;
    private static LayoutInflater layoutInflater;

    /**
     * The fallback lookup is repeated on each call until the prefetch has filled the field.
     */
    public static ActivityManager getActivityManager() {
        if(activityManager != null){
            return activityManager;
        }else {
            Context context = LauncherApplication.getInstance();
            return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }

    /**
     * Each call starts a new thread and overwrites all eight fields; the context passed in is used
     * directly for every lookup.
     */
    public static void prefetchSystemServices(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                wallpaperManager = WallpaperManager.getInstance(context);
                inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                packageManager = context.getPackageManager();
                launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                appWidgetManager = AppWidgetManager.getInstance(context);
                storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }).start();
    }

    /**
     * Returns the cached handle if present, otherwise a fresh lookup that is not stored.
     */
    public static InputMethodManager getInputMethodManager() {
        if(inputMethodManager != null){
            return inputMethodManager;
        }
        Context context = LauncherApplication.getInstance();
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Same cache-or-lookup pattern, using getPackageManager on the application context.
     */
    public static PackageManager getPackageManager2() {
        if(packageManager != null){
            return packageManager;
        }
        Context context = LauncherApplication.getInstance();
        return context.getPackageManager();
    }

    /**
     * Same cache-or-lookup pattern for LauncherApps.
     */
    public static LauncherApps getLauncherApps() {
        if(launcherApps != null){
            return launcherApps;
        }
        Context context = LauncherApplication.getInstance();
        return (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * Forwards to getPackageManager2, so both names share one cached value.
     */
    public static PackageManager getPackageManager() { return getPackageManager2(); }
}

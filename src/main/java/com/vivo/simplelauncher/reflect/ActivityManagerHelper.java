/*
 * Calls hidden ActivityManager APIs through reflection, either to force a package to stop or to
 * push a Configuration as the persistent configuration. Any failure, such as a missing class or
 * method or a rejected call, is caught and logged, and the method returns without effect.
 */
package com.vivo.simplelauncher.reflect;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.res.Configuration;

import com.vivo.simplelauncher.util.Logger;

import java.lang.reflect.Method;

public class ActivityManagerHelper {
    public static void forceStop(ActivityManager am, String packageName) {
        try {
            Class<?> activityManager = Class.forName("android.app.ActivityManager");
            // forceStopPackage is found by name on the ActivityManager class and invoked on the
            // given instance with the package name.
            Method method = activityManager.getMethod("forceStopPackage", new Class[]{String.class});
            method.invoke(am, new Object[]{packageName});
        } catch (Exception e) {
            Logger.logErrorWithError("ActivityManager", "forceStopPackage", e);
        }
    }

    @SuppressLint("PrivateApi")
    public static void updatePersistentConfig(Configuration configuration) {
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method method = activityManagerNative.getMethod("getDefault");
            // getDefault is static, so the receiver passed to invoke is ignored. The returned
            // object is the manager used next.
            Object manager = method.invoke(activityManagerNative);

            // The method is resolved on the runtime class of that manager object, not on a
            // declared type.
            Method updatePersistentMethod = manager.getClass().getMethod("updatePersistentConfiguration", Configuration.class);
            updatePersistentMethod.invoke(manager, configuration);
        } catch (Exception e) {
            Logger.logErrorWithError("ActivityManager", "updateSysFontScale", e);
        }
    }
}

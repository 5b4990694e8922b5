/*
 * Asks the window manager service, reached through WindowManagerGlobal by reflection, whether a
 * navigation bar is present. The two methods differ only in calling hasNavigationBar with no
 * argument or with a display id. Both return false and log at debug level when any reflective step
 * fails.
 */
package com.vivo.simplelauncher.reflect;

import android.annotation.SuppressLint;

import com.vivo.simplelauncher.util.Logger;

import java.lang.reflect.Method;

public class NavigationBarHelper {
    @SuppressLint("PrivateApi")
    public static boolean isNavigationBarSupported() {
        boolean ret = false;
        Class<?> windowClass = null;
        try {
            windowClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = windowClass.getMethod("getWindowManagerService");
            // getWindowManagerService is static, so the class object passed as the receiver is
            // ignored.
            Object windowService = method.invoke(windowClass);
            Method navBarMethod = windowService.getClass().getMethod("hasNavigationBar");
            ret = (boolean) navBarMethod.invoke(windowService);
        } catch (Exception e) {
            Logger.logDebugWithError("WindowManagerGlobal", "isSupportNav error", e);
        }
        return ret;
    }

    @SuppressLint("PrivateApi")
    public static boolean isNavigationBarSupportedForDisplay(int displayId) {
        boolean ret = false;
        Class<?> windowClass = null;
        try {
            windowClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = windowClass.getMethod("getWindowManagerService");
            Object windowService = method.invoke(windowClass);
            // Integer.TYPE selects the overload that takes a primitive int, and invoke unboxes
            // displayId to match it.
            Method navBarMethod = windowService.getClass().getMethod("hasNavigationBar", Integer.TYPE);
            ret = (boolean) navBarMethod.invoke(windowService, displayId);
        } catch (Exception e) {
            Logger.logDebugWithError("WindowManagerGlobal", "Android Q isSupportNav error", e);
        }
        return ret;
    }
}

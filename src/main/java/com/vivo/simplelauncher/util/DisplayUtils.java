/*
 * Tracks which display holds focus on a device with more than one screen and, when focus moves,
 * asks a system service looked up by name to move the launcher's task. A single instance is built
 * through getInstance, which reads the display list once; only when more than one display exists
 * does it register a listener on the main looper and record the current focused display. The
 * listener and the two reflective helpers share multiDisplayService and focusedDisplayId. Each
 * reflective call returns null instead of throwing when the service or method is absent or the
 * call fails.
 */
package com.vivo.simplelauncher.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;

import com.vivo.simplelauncher.SimpleMainLauncher;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile DisplayUtils sInstance;
    private DisplayManager displayManager;
    /**
     * Static weak reference, so holding it does not keep the launcher alive; the listener skips
     * the task move once the referent has been cleared.
     */
    private static WeakReference<SimpleMainLauncher> launcherRef;
    /**
     * Last focused display id seen; starts at 0 and changes only in the constructor and in
     * onDisplayChanged, and only when the service returns an Integer.
     */
    private int focusedDisplayId = 0;
    private Object multiDisplayService;
    private boolean isMultiDisplay = false;


    /**
     * Registered only when more than one display is found, and its callbacks run on the main
     * thread through the handler given at registration.
     */
    private class DisplayListener implements DisplayManager.DisplayListener {

        /**
         * 显示设备添加时的回调
         *
         * @param displayId 新显示设备的ID
         */
        @Override
        public void onDisplayAdded(int displayId) {
            Logger.logDebug("DisplayUtils", "onDisplayAdded, displayId: " + displayId);
        }

        /**
         * 显示设备更改时的回调
         *
         * @param displayId 更改的显示设备ID
         */
        @Override
        public void onDisplayChanged(int displayId) {
            Logger.logDebug("DisplayUtils", "onDisplayChanged, displayId = " + displayId);
            // The displayId argument is only logged; the focused id is queried afresh from the
            // service on every change, so a change on any display can trigger a move.
            Object focusedDisplayIdNew = invokeMethod(multiDisplayService, "getFocusedDisplayId");
            if (focusedDisplayIdNew instanceof Integer) {
                int newFocusedDisplayId = (Integer) focusedDisplayIdNew;
                Logger.logDebug("DisplayUtils", "newFocusedDisplayId = " + newFocusedDisplayId
                        + ",mFocusedDisplayId = " + focusedDisplayId);
                // Moves only when focus really changed and the launcher is still reachable;
                // otherwise focusedDisplayId keeps its old value, so the next change is compared
                // against that.
                if (focusedDisplayId != newFocusedDisplayId && launcherRef != null
                        && launcherRef.get() != null) {
                    focusedDisplayId = newFocusedDisplayId;
                    Logger.logDebug("DisplayUtils", "onDisplayChanged, closeMinScreen and openMinScreen");

                    SimpleMainLauncher launcher = launcherRef.get();
                    // Any non-zero focused id passes the same fixed value to moveTaskToDisplay,
                    // while focus on 0 passes 0. Focus going from 0 to 2 records 2 and passes the
                    // fixed value; going back from 2 to 0 records 0 and passes 0.
                    if ((focusedDisplayId != 0)) {
                        moveTaskToDisplay(multiDisplayService, 0x00001000);
                    } else {
                        moveTaskToDisplay(multiDisplayService, 0);
                    }
                }
            } else {
                // Reached when the service is null, lacks the method, the call throws, or it
                // returns something other than an Integer, since invokeMethod returns null in the
                // first three cases.
                Logger.logError("DisplayUtils", "error type ");
            }
        }

        /**
         * 显示设备移除的回调
         *
         * @param displayId 移除的显示设备ID
         */
        @Override
        public void onDisplayRemoved(int displayId) {
            Logger.logDebug("DisplayUtils", "onDisplayRemoved, displayId: " + displayId);
        }
    }

    /**
     * Private so construction goes through getInstance; the application context is used for the
     * system services and the launcher itself is only held weakly.
     */
    private DisplayUtils(SimpleMainLauncher launcher) {
        Logger.logDebug("DisplayUtils", "init multi display environment...");
        launcherRef = new WeakReference<>(launcher);
        Context appContext = launcher.getApplicationContext();
        // 获取多屏服务
        multiDisplayService = appContext.getSystemService("multidisplay");
        // 获取显示设备管理器
        displayManager = appContext.getSystemService(DisplayManager.class);
        Display[] displays = displayManager.getDisplays();
        // A null or single-entry display list leaves the listener unregistered and
        // focusedDisplayId at 0.
        if (displays != null && displays.length > 1) {
            Logger.logDebug("DisplayUtils", "Support MultiDisplays");
            isMultiDisplay = true;
            // 创建并注册显示设备变化的监听器
            displayManager.registerDisplayListener(new DisplayListener(), new Handler(Looper.getMainLooper()));
            // 获取当前焦点显示设备ID
            Object ret = invokeMethod(multiDisplayService, "getFocusedDisplayId");
            Logger.logDebug("DisplayUtils", "getFocusedDisplayId: " + ret);
            // A null or non-Integer result keeps the default of 0.
            if (ret instanceof Integer) {
                focusedDisplayId = (int) ret;
            }
        }
    }

    /**
     * The launcher argument is used only by the call that creates the instance; every later call
     * ignores it and returns the same object.
     */
    public static DisplayUtils getInstance(SimpleMainLauncher launcher) {
        if (sInstance == null) {
            synchronized (DisplayUtils.class) {
                if (sInstance == null) {
                    Logger.logDebug("DisplayUtils", "DisplayUtils, getInstance: ");
                    sInstance = new DisplayUtils(launcher);
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls a public no-argument method by name through reflection. Returns null for a null target
     * or empty name, when no such public method exists, or when the call throws; a void method
     * also yields null, so callers cannot tell these cases apart.
     */
    public static Object invokeMethod(Object obj, String methodName) {
        if ((obj == null) || (TextUtils.isEmpty(methodName))) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included.
            method = clazz.getMethod(methodName);
        } catch (NoSuchMethodException e) {
            Logger.logErrorWithError("DisplayUtils", "invokeMethodForResult() error", e);
            return null;
        }
        try {
            return method.invoke(obj);
        } catch (Exception e) {
            Logger.logErrorWithError("DisplayUtils", "invokeMethodForResult() error", e);
            return null;
        }
    }

    /**
     * Looks up a public method taking (int, String, int) on the service and calls it with the
     * launcher's task id, a fixed string and the given value, returning its result or null on any
     * failure. The task id comes from SimpleMainLauncher.getInstance(), not from launcherRef.
     */
    private static Object moveTaskToDisplay(Object obj, int displayId) {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        Method method;
        try {
            method = clazz.getMethod("moveTaskToDisplay", int.class, String.class, int.class);
        } catch (NoSuchMethodException e) {
            Logger.logErrorWithError("DisplayUtils", "invokeMethodForResult() error", e);
            return null;
        }
        try {
            return method.invoke(obj, SimpleMainLauncher.getInstance().getTaskId(), "com.bbk.launcher2,", displayId);
        } catch (Exception e) {
            Logger.logErrorWithError("DisplayUtils", "invokeMethodForResult() error", e);
            return null;
        }
    }


}

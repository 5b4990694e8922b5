/*
 * Creates the notification channel and a channel-aware Notification.Builder through reflection, so
 * the code needs no API 26 classes at compile time. ensureChannel creates one high-importance
 * channel with CHANNEL_ID, at most once per process. createBuilder uses the Builder(Context,
 * String) constructor on API 26 and later, and the one-argument constructor below that. Callers
 * should call ensureChannel before posting, as displayNotification does.
 */
package com.vivo.simplelauncher.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 通过反射使用通知渠道相关的接口,在API 26及以上创建渠道和带渠道的Builder.
 */
public class NotificationHelper {
    /**
     * The channel and every builder share this id; if they differ, notifications from the builder
     * are not shown on API 26 and later.
     */
    public static String CHANNEL_ID = "10001";
    public static int MIN_CHANNEL_SDK = 26;
    private static String LOG_TAG = "SL.NotificationChannels";
    private static String CHANNEL_DESC = "theme Notification Description";
    /**
     * Process-wide guard; it is set before the creation attempt, so a failed attempt is not
     * retried until the process restarts.
     */
    private static boolean channelCreated = false;

    /**
     * Returns null instead of throwing when the method is absent, letting callers simply skip the
     * call.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        try {
            return clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            Logger.logWarnWithError(LOG_TAG, "Unexpected error while finding method " + name, e);
            return null;
        }
    }
    public static Notification.Builder createBuilder(Context context) {
        Notification.Builder builder = null;
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before the comparison
        // with MIN_CHANNEL_SDK.
        if (MIN_CHANNEL_SDK <= Integer.valueOf(Build.VERSION.SDK).intValue()) {
            try {
                final Constructor cnc = Class.forName("android.app.Notification$Builder")
                        .getDeclaredConstructor(Context.class, String.class);
                Logger.logDebug(LOG_TAG, "the Notification.Builder constructor is " + cnc);
                Object obj = cnc.newInstance(context, CHANNEL_ID);
                Logger.logDebug(LOG_TAG, "the obj is " + obj);
                // Any reflective failure is printed and leaves builder null, which
                // displayNotification treats as "show nothing".
                builder = ((Notification.Builder) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder = new Notification.Builder(context);
            Logger.logDebug(LOG_TAG, "the builder is " + builder);
        }
        return builder;
    }

    public static void ensureChannel() {
        if (MIN_CHANNEL_SDK <= Integer.valueOf(Build.VERSION.SDK).intValue() && !channelCreated) {
            Class<?> nclazz = null;
            channelCreated = true;
            NotificationManager nm = (NotificationManager) LauncherApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                nclazz = Class.forName("android.app.NotificationChannel");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (nclazz != null){
                // If createChannel failed, channel is null. Any exception from the invocation is
                // then caught and logged in invokeMethod.
                Object channel = createChannel(NotificationManager.IMPORTANCE_HIGH);
                final Method cnc = findMethod(NotificationManager.class,
                        "createNotificationChannel", nclazz);
                if (cnc != null) {
                    invokeMethod(cnc, nm, channel);
                }
            }
        }
    }

    public static Object createChannel(int level) {
        Object obj = null;
        try {
            final Constructor cnc = Class.forName("android.app.NotificationChannel")
                    .getDeclaredConstructor(String.class, CharSequence.class, int.class);
            Logger.logDebug(LOG_TAG, "the cnc constructor is " + cnc);
            // The second argument is the user-visible channel name, and level becomes the channel
            // importance.
            obj = cnc.newInstance(CHANNEL_ID, "SimpleLauncherNotification", level);
            Logger.logDebug(LOG_TAG, "the obj is " + obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Logs and swallows every exception from the call, so a failed channel creation never reaches
     * the notification path.
     */
    private static void invokeMethod(Method method, Object receiver, Object... args) {
        try {
            method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            Logger.logWarnWithError(LOG_TAG,
                    "Unexpected error while invoking " + method, e);
        } catch (Exception e) {
            Logger.logWarnWithError(LOG_TAG,
                    "Unexpected error while invoking " + method, e);
        }
    }
}

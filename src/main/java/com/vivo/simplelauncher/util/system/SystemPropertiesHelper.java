package com.vivo.simplelauncher.util.system;

import android.annotation.SuppressLint;

import com.vivo.simplelauncher.util.SimpleUtilities;

import java.lang.reflect.Method;

/**
 * Gets system properties from {@link android.os.SystemProperties}.
 */
public class SystemPropertiesHelper {

    private static String cachedValue = null;

    /**
     * The system build version, read once and kept: the icon cache stores it with each icon.
     */
    public static String getCachedValue() {
        if (cachedValue == null) {
            cachedValue = getSystemProperty("ro.build.display.id", android.os.Build.DISPLAY);
        }
        return cachedValue;
    }

    public static String getCachedValueOrNo() {
        return (cachedValue != null) ? cachedValue : "no";
    }

    /**
     * Uses reflection to get a system property from {@link android.os.SystemProperties}.
     * @param property the property to retrieve.
     * @param fallback the default value returned, and used to determine the return type to expect.
     *                 Only supports {@code Boolean}, {@code Integer}, {@code null} or
     *                 {@link String} typed fallbacks.
     * @return the property value as an object, which can be null, similar to SystemProperties.
     */
    @SuppressLint("PrivateApi")
    public static <E> E getSystemProperty(String property, E fallback) {
        // A blank name returns the fallback without any reflection.
        if (SimpleUtilities.isBlank(property)) {
            return fallback;
        }

        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection. Any
            // failure in lookup or invocation lands in the catch and returns the fallback.
            final Class<?> spClass = Class.forName("android.os.SystemProperties");
            final Method getter;

            // Different method signatures per supported return type.
            if (fallback instanceof Boolean) {
                getter = spClass.getMethod("getBoolean", String.class, boolean.class);
            } else if (fallback instanceof Integer) {
                getter = spClass.getMethod("getInt", String.class, int.class);
            } else if (fallback instanceof String || fallback == null) {
                // A null fallback selects the String getter, so the result may be null.
                getter = spClass.getMethod("get", String.class, String.class);
            } else {
                // Unsupported type for fallback, returning directly.
                return fallback;
            }

            // The getters are static, so the receiver argument is ignored.
            final Object returnValue = getter.invoke(spClass, property, fallback);
            // Unchecked cast: a mismatched E shows up as a ClassCastException at the caller, not
            // here.
            return (E) returnValue;
        } catch (Exception e) {
            // Lookup failed; the fallback is returned.
        }

        return fallback;
    }
}

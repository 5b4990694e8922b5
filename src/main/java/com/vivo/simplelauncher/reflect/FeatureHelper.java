/*
 * Asks the platform whether a named feature is supported, through a static isFeatureSupport method
 * found by reflection. It returns false when the class or method is absent or the call throws.
 */
package com.vivo.simplelauncher.reflect;

import java.lang.reflect.Method;

public class FeatureHelper {
    public static boolean checkFeature(String feature) {
        boolean result = false;
        try {
            Class<?> featureClazz = Class.forName("android.util.FtFeature");
            Method method = featureClazz.getMethod("isFeatureSupport",String.class);
            result = (boolean) method.invoke(null,feature);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}

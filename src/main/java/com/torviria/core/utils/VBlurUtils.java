/*
 * Applies a system blur "material" to Android views through reflection, and holds process-wide
 * switches that decide whether blur is allowed at all. Callers use one of the setBlurEffect
 * overloads. They all funnel into one method that checks the static flags, the system feature
 * version, the device and a view tag, picks a material code from a day or night lookup map, and
 * then calls the view's hidden setMaterial(int, int). Optional MaterialParams values then adjust
 * corners, alpha, region, group and darkening. Each reflected Method is looked up once and stored
 * in a static field, and the result is reported through BlurCallback.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntDef;

import com.torviria.core.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VBlurUtils {
    /**
     * Feature name passed to FtFeature both for the support check and for reading its "version"
     * attribute in isSystemSupportBlur.
     */
    private final static String SPACE_FEATURE = "vivo.software.spacesystem";
    private static final String TAG = "VBlurUtils";

    /**
     * These values are the keys of both material maps, and 8 is not among them, so getMaterial
     * cannot resolve it.
     */
    public static final int TYPE_IMMERSION_MENU_VIEW = 0;
    public static final int TYPE_FLOAT_MENU = 1;
    public static final int TYPE_TOOLBAR = 2;
    public static final int TYPE_POPUP_WINDOW = 3;
    public static final int TYPE_SHEET_DIALOG = 4;
    public static final int TYPE_SHEET_DIALOG_TOOLBAR = 5;
    public static final int TYPE_WINDOW = 6;
    public static final int TYPE_TOAST = 7;//用于Toast
    public static final int TYPE_FLOAT_NOTIFICATION = 9;

    public static final int TYPE_SNACKBAR = 10;
    public static final int TYPE_PROMPT = 11;
    public static final int TYPE_BANNERTIP = 12;

    /**
     * Consumed by the dayNightAutoMode branch in the main setBlurEffect; any value other than -1,
     * 1 or 2 behaves like MATERIAL_DAY_NIGHT_AUTO.
     */
    public static final int MATERIAL_DAY_NIGHT_AUTO_INVERSE = -1;//白天场景使用夜间引擎，夜间场景不使用夜间引擎
    public static final int MATERIAL_DAY_NIGHT_AUTO = 0;//白天场景不使用夜间引擎，夜间场景使用夜间引擎
    public static final int MATERIAL_NIGHT_FORCE = 1;//不管白天还是夜间场景都使用夜间引擎
    public static final int MATERIAL_DAY_FORCE = 2;//不管白天还是夜间场景都不使用夜间引擎

    /**
     * Built lazily by initMaterialMap and initDarkMaterialMap on the first getMaterial call and
     * never rebuilt afterwards.
     */
    private static Map<Integer, Integer> sMaterialMap;
    private static Map<Integer, Integer> sDarkMaterialMap;
    public final static int DEFAULT_ALPHA = 255;
    /**
     * Reflected methods are resolved from the class of the first view that reaches them and are
     * then reused for every later view.
     */
    private static Method sMethodSetBlurEffect;
    private static String sCustomWallpaper = "";

    //start 全局控制组件剔透效果是否生效
    private static boolean sGlobalBlurEnabled = true;
    /**
     * Read only by the main setBlurEffect when isWindow is true, and it starts enabled.
     */
    private static boolean sGlobalWindowBlurEnabled = true;
    /**
     * Defaults to false, so a non-window setBlurEffect clears the material and reports failure
     * until setGlobalViewBlurEnabled(true) is called.
     */
    private static boolean sGlobalViewBlurEnabled;
    /**
     * When true, the dark map is used whatever dayNightAutoMode says, including
     * MATERIAL_DAY_FORCE.
     */
    private static boolean sGlobalForceDarkMode;

    private static Method sMethodSetBlurEffectCustomized;
    private static Method sMethodSetBlurCornerOne;
    private static Method sMethodSetBlurCornerRadius;
    private static Method sMethodSetMaterialAlpha;
    private static Method sMethodClearMaterial;
    private static Method isFeatureSupportMethod;
    private static Method sMethodGetFeatureAttribute;

    /**
     * Source-only lint check that restricts the type argument of setBlurEffect to the listed
     * constants.
     */
    @IntDef({TYPE_IMMERSION_MENU_VIEW, TYPE_FLOAT_MENU, TYPE_TOOLBAR, TYPE_POPUP_WINDOW, TYPE_SHEET_DIALOG, TYPE_SHEET_DIALOG_TOOLBAR, TYPE_WINDOW, TYPE_TOAST, TYPE_FLOAT_NOTIFICATION, TYPE_SNACKBAR, TYPE_PROMPT, TYPE_BANNERTIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BlurType {
    }

    /**
     * @descrip 检查系统是否支持模糊效果（spacesystem特性版本为2）
     */
    public static boolean isSystemSupportBlur() {
        // The FtFeature class is looked up on every call, and only the two Method objects are
        // cached. Any reflection or parse failure is logged and yields false.
        try {
            Class cls = Class.forName("android.util.FtFeature");
            if(isFeatureSupportMethod == null){
                isFeatureSupportMethod = cls.getDeclaredMethod("isFeatureSupport", String.class);
                isFeatureSupportMethod.setAccessible(true);
            }
            Boolean isFeatureSupport = (Boolean)isFeatureSupportMethod.invoke(null, SPACE_FEATURE);
            boolean hasSpaceSystem = isFeatureSupport != null && isFeatureSupport;
            if (hasSpaceSystem) {
                if(sMethodGetFeatureAttribute == null){
                    sMethodGetFeatureAttribute = cls.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
                    sMethodGetFeatureAttribute.setAccessible(true);
                }
                // The attribute is read with "1" as its default, so a system that reports no
                // version counts as version 1 and is unsupported. A non-numeric value throws
                // NumberFormatException, which the catch turns into false.
                int spaceSystemVersion = Integer.parseInt((String)sMethodGetFeatureAttribute.invoke(cls, SPACE_FEATURE, "version", "1"));
                if (spaceSystemVersion == 2) {
                    return true;
                }
            }
        }catch (Exception e){
            VLogUtils.e(TAG, "isFeatureSupport failed: " + e.toString());
        }
        return false;
    }

    /**
     * @param type         组件类型；
     * @param isWindow     是否全屏window；
     * @param canRefresh   为false时不设置高斯；
     * @param isSpecialTheme 为true时不设置高斯；
     * @param isStrongMode    为true时不设置高斯；
     * @param callback     结果回调；
     */
    public static void setBlurEffect(View view, @BlurType int type, boolean isWindow, boolean canRefresh, boolean isSpecialTheme, boolean isStrongMode, BlurCallback callback) {
        // No MaterialParams, so level and material come from isWindow and type alone, and the
        // day-night mode is MATERIAL_DAY_NIGHT_AUTO through the next overload.
        setBlurEffect(view, type, null, isWindow, canRefresh, isSpecialTheme, isStrongMode, callback);
    }

    /**
     * @param type         组件类型
     * @param isWindow     是否全屏window
     * @param callback     结果回调
     */
    public static void setBlurEffect(View view, @BlurType int type, boolean isWindow, BlurCallback callback) {
        // Defaults canRefresh to true and the theme and strong-mode vetoes to false, so only the
        // global flags, the device and the clear tag can stop the blur.
        setBlurEffect(view, type, null, isWindow, true, false, false, callback);
    }

    /**
     * @param type         组件类型
     * @param makeParams   特殊设置
     * @param isWindow     是否全屏window
     * @param callback     结果回调
     */
    public static void setBlurEffect(View view, @BlurType int type, MaterialParams makeParams, boolean isWindow, BlurCallback callback) {
        setBlurEffect(view, type, makeParams, isWindow, true, false, false, callback);
    }

    /**
     * @param type         组件类型
     * @param makeParams   控制参数
     * @param isWindow     是否全屏window
     * @param canRefresh   为false时不设置高斯
     * @param isSpecialTheme 为true时不设置高斯
     * @param isStrongMode    为true时不设置高斯
     * @param callback     结果回调
     */
    public static void setBlurEffect(View view, @BlurType int type, MaterialParams makeParams, boolean isWindow, boolean canRefresh, boolean isSpecialTheme, boolean isStrongMode, BlurCallback callback) {
        // Passes 0, MATERIAL_DAY_NIGHT_AUTO, so the material follows VThemeIconUtils.isNightMode.
        setBlurEffect(view, type, makeParams, isWindow, canRefresh, isSpecialTheme, isStrongMode, 0, callback);
    }

    /**
     * @param isNightForce  为true时始终使用夜间引擎，为false时始终不使用夜间引擎
     */
    public static void setBlurEffect(View view, @BlurType int type, MaterialParams makeParams, boolean isWindow, boolean canRefresh, boolean isSpecialTheme, boolean isNightForce, boolean isStrongMode, BlurCallback callback) {
        // The boolean maps only to the two forced modes, so neither automatic mode can be reached
        // through this overload.
        setBlurEffect(view, type, makeParams, isWindow, canRefresh, isSpecialTheme, isStrongMode, isNightForce ? MATERIAL_NIGHT_FORCE : MATERIAL_DAY_FORCE, callback);
    }

    /**
     * @param type          组件类型
     * @param makeParams    高斯属性，可不设置使用默认配置
     * @param isWindow      是否设置全屏window效果
     * @param canRefresh   为false时不设置高斯
     * @param isSpecialTheme  为true时不设置高斯
     * @param isStrongMode     为true时不设置高斯
     * @param dayNightAutoMode  0：跟随夜间模式；1：始终使用夜间引擎；2：始终不使用夜间引擎；-1：与夜间模式相反
     * @param callback      结果回调
     */
    public static void setBlurEffect(final View view, @BlurType int type, final MaterialParams makeParams,
                                     boolean isWindow, boolean canRefresh, boolean isSpecialTheme, boolean isStrongMode, final int dayNightAutoMode, final BlurCallback callback) {
        // Used only for the debug log; the gating check below calls getGlobalBlurEnabled again.
        boolean isGlobalBlurEnabled = getGlobalBlurEnabled();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "globalBlurEnabled:" + isGlobalBlurEnabled + ",sGlobalWindowBlurEnabled:" + sGlobalWindowBlurEnabled + ",sGlobalViewBlurEnabled:" + sGlobalViewBlurEnabled +
                    ",isVivoPhone:" + VDeviceUtils.isVivoPhone() + ",clearMaterialTag:" + VStringUtils.safeUnboxBoolean(VViewUtils.getTag(view, R.id.clear_material_tag), false));
        }
        // A null view reports false without touching any reflected method.
        if (view == null) {
            VLogUtils.d(TAG, "view == null");
            tryCallback(callback, false);
            return;
        }
        // Any single veto stops the blur: the global switch together with system support, the
        // window or view switch for this kind of target, canRefresh false, a special theme, strong
        // mode, the device check, or a true clear_material_tag on the view. The view's existing
        // material is cleared first so that no stale blur remains.
        if (!getGlobalBlurEnabled() || (isWindow && !sGlobalWindowBlurEnabled) || (!isWindow && !sGlobalViewBlurEnabled) || !canRefresh || isSpecialTheme || isStrongMode || !VDeviceUtils.isVivoPhone() ||
                VStringUtils.safeUnboxBoolean(VViewUtils.getTag(view, R.id.clear_material_tag), false)) {
            VLogUtils.d(TAG, "can not setBlurEffect");
            clearMaterial(view);
            tryCallback(callback, false);
            return;
        }

        int materialType;
        // The global force-dark flag is tested before the mode. For example, TYPE_TOOLBAR with
        // mode 0 in night mode reads sDarkMaterialMap and gets 252, while in day mode it reads
        // sMaterialMap and gets 202.
        if(dayNightAutoMode == MATERIAL_NIGHT_FORCE || sGlobalForceDarkMode) {
            //不管白天还是夜间场景都使用夜间引擎
            materialType = getMaterial(view.getContext(), true, type);
        }else if(dayNightAutoMode == MATERIAL_DAY_FORCE) {
            //不管白天还是夜间场景都不使用夜间引擎
            materialType = getMaterial(view.getContext(), false, type);
        }else if(dayNightAutoMode == MATERIAL_DAY_NIGHT_AUTO_INVERSE){
            //白天场景使用夜间引擎，夜间场景不使用夜间引擎
            materialType = getMaterial(view.getContext(), !VThemeIconUtils.isNightMode(view.getContext()), type);
        }else {
            //白天场景不使用夜间引擎，夜间场景使用夜间引擎
            materialType = getMaterial(view.getContext(), VThemeIconUtils.isNightMode(view.getContext()), type);
        }
        // A level of -1 in makeParams means unset. For example, with no params a window gets level
        // 0 and a plain view gets level 1, while params with level 3 give 3 either way.
        int level = makeParams != null && makeParams.getLevel() != -1 ? makeParams.getLevel() : (!isWindow ? 1 : 0);
        boolean blur;
        // A material other than -1 in makeParams overrides the code looked up from type and mode,
        // but the lookup above has still run.
        if (makeParams != null && makeParams.getMaterial() != -1) {
            blur = setMaterial(view, makeParams.getMaterial(), level);
        }else{
            blur = setMaterial(view, materialType, level);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "blur result:" + blur);
        }

        // The callback fires before the settings below are applied, and it reports only the
        // setMaterial result.
        tryCallback(callback, blur);

        // Only non-window targets ask for a forced background update here; setBlurEffectCustomized
        // passes false instead.
        if (!isWindow) {
            setMaterialForceUpdateBg(view, true);
        }

        // These extras are applied even when setMaterial returned false. Null and -1 act as "not
        // set" markers for each field.
        if(makeParams != null){
            if (makeParams.getCornerRadii() != null) {
                CornerRadii cornerRadii = makeParams.getCornerRadii();
                setBlurCornerRadius(view, cornerRadii.radius1, cornerRadii.radius2, cornerRadii.radius3, cornerRadii.radius4);
            }
            if (makeParams.getAlpha() != -1) {
                setMaterialAlpha(view, makeParams.getAlpha());
            }
            if (makeParams.getRegion() != null) {
                setBlurRegion(view, makeParams.getRegion(), makeParams.getRegionRadius());
            }
            if (makeParams.getGroupId() != -1) {
                setMaterialGroupId(view, makeParams.getGroupId());
            }
            if (makeParams.getDarkenPercent() != -1) {
                setMaterialDarkenPercent(view, makeParams.getDarkenPercent());
            }
        }
    }

    /**
     * Passes isWindow true and canRefresh false, the only combination the next overload accepts.
     */
    public static void setBlurEffectCustomized(View view, MaterialParams makeParams, BlurCallback callback) {
        setBlurEffectCustomized(view, makeParams, true, false, false, callback);
    }

    /**
     * @param view         高斯view
     * @param makeParams   高斯属性
     * @param isWindow     为false时不设置高斯
     * @param canRefresh  为true时不设置高斯
     * @param isSpecialTheme 为true时不设置高斯
     * @param callback     结果回调
     */
    public static void setBlurEffectCustomized(View view, MaterialParams makeParams, boolean isWindow, boolean canRefresh, boolean isSpecialTheme, BlurCallback callback) {
        // Unlike setBlurEffect, this path requires isWindow to be true and canRefresh to be false.
        // It does not consult the window or view switches or the clear tag.
        if (view == null || makeParams == null || !getGlobalBlurEnabled() || !isWindow || canRefresh || isSpecialTheme || !VDeviceUtils.isVivoPhone()) {
            VLogUtils.d(TAG, "can not setBlurEffectForWindow");
            tryCallback(callback, false);
            return;
        }
        // Material 0 is applied first, with level 1 unless makeParams sets one. The custom
        // parameters are sent only if this call succeeds.
        boolean blur = setMaterial(view, 0, makeParams.getLevel() != -1 ? makeParams.getLevel() : 1);
        if (!blur) {
            tryCallback(callback, false);
            return;
        }
        // The ten-argument signature must match the view's setMaterialCustomized exactly (float,
        // float, int, float, int, int, float, int, float, int), or the lookup yields null and the
        // blur fails.
        if (sMethodSetBlurEffectCustomized == null) {
            sMethodSetBlurEffectCustomized = VReflectionUtils.getDeclaredMethodByClass(view.getClass(), "setMaterialCustomized", float.class, float.class, int.class, float.class, int.class,
                    int.class, float.class, int.class, float.class, int.class);
            if (sMethodSetBlurEffectCustomized != null) {
                sMethodSetBlurEffectCustomized.setAccessible(true);
            }
        }
        if (sMethodSetBlurEffectCustomized == null) {
            VLogUtils.d(TAG, "Method setBlurEffectCustomized is null");
            tryCallback(callback, false);
            return;
        }
        try {
            // Each getter's value is boxed into the varargs array in order. A type mismatch
            // surfaces as an exception and is reported as failure.
            sMethodSetBlurEffectCustomized.invoke(view,
                    makeParams.getParam1(),
                    makeParams.getParam2(),
                    makeParams.getParam3(),
                    makeParams.getParam4(),
                    makeParams.getParam5(),
                    makeParams.getParam6(),
                    makeParams.getParam7(),
                    makeParams.getParam8(),
                    makeParams.getParam9(),
                    makeParams.getParam10());
            VLogUtils.d(TAG, "setBlurEffectCustomized success");
            // The forced background update is turned off for customized blur after a successful
            // invoke.
            setMaterialForceUpdateBg(view, false);
            tryCallback(callback, true);
        } catch (Exception e) {
            VLogUtils.e(TAG, "invoke setMaterial error " + e.getMessage());
            tryCallback(callback, false);
        }
    }

    /**
     * @param type  材质类型
     * @param level 高斯层级
     * @return 高斯调用结果
     */
    public static boolean setMaterial(View view, int type, int level) {
        // Returns false when the method cannot be found, when invoke throws, or when the view
        // itself returns false. It does not clear or alter anything else.
        boolean blur = false;
        if (sMethodSetBlurEffect == null) {
            sMethodSetBlurEffect = VReflectionUtils.getDeclaredMethodByClass(view.getClass(), "setMaterial", int.class, int.class);
        }
        AccessibleObject accessibleMethod = sMethodSetBlurEffect;
        if (accessibleMethod == null) {
            VLogUtils.d(TAG, "Method setBlurEffect is null");
            return blur;
        }
        try {
            accessibleMethod.setAccessible(true);
            // The reflected return value is unboxed to boolean, and the view's own success flag
            // becomes the result.
            blur = (boolean) sMethodSetBlurEffect.invoke(view, type, level);
            VLogUtils.d(TAG, "blur result is " + blur);
        } catch (Exception e) {
            VLogUtils.e(TAG, "invoke setMaterial error " + e.getMessage());
        }
        return blur;
    }

    public static int getMaterial(Context context, int type) {
        initMaterialMap();
        initDarkMaterialMap();
        return getMaterial(context, VThemeIconUtils.isNightMode(context), type);
    }

    /**
     * The type is unboxed from the map lookup, so a type that is not a key, such as 8, yields null
     * and throws NullPointerException.
     */
    public static int getMaterial(Context context, boolean isDark, int type) {
        initMaterialMap();
        initDarkMaterialMap();
        if (isDark) {
            return sDarkMaterialMap.get(type);
        } else {
            return sMaterialMap.get(type);
        }
    }

    /**
     * Fixed table from the type constants to day material codes, which are passed through to
     * setMaterial unchanged.
     */
    private static void initMaterialMap() {
        if (sMaterialMap == null) {
            sMaterialMap = new HashMap<>();
            sMaterialMap.put(TYPE_IMMERSION_MENU_VIEW, 206);
            sMaterialMap.put(TYPE_FLOAT_MENU, 207);
            sMaterialMap.put(TYPE_TOOLBAR, 202);
            sMaterialMap.put(TYPE_POPUP_WINDOW, 208);
            sMaterialMap.put(TYPE_SHEET_DIALOG, 204);
            sMaterialMap.put(TYPE_SHEET_DIALOG_TOOLBAR, 210);
            sMaterialMap.put(TYPE_WINDOW, 201);
            sMaterialMap.put(TYPE_TOAST, 209);
            sMaterialMap.put(TYPE_FLOAT_NOTIFICATION, 205);
            sMaterialMap.put(TYPE_SNACKBAR, 211);
            sMaterialMap.put(TYPE_PROMPT, 203);
            sMaterialMap.put(TYPE_BANNERTIP, 212);
        }
    }

    /**
     * Night counterpart of the day table, keyed by the same twelve types.
     */
    private static void initDarkMaterialMap() {
        if (sDarkMaterialMap == null) {
            sDarkMaterialMap = new HashMap<>();
            sDarkMaterialMap.put(TYPE_IMMERSION_MENU_VIEW, 256);
            sDarkMaterialMap.put(TYPE_FLOAT_MENU, 257);
            sDarkMaterialMap.put(TYPE_TOOLBAR, 252);
            sDarkMaterialMap.put(TYPE_POPUP_WINDOW, 258);
            sDarkMaterialMap.put(TYPE_SHEET_DIALOG, 254);
            sDarkMaterialMap.put(TYPE_SHEET_DIALOG_TOOLBAR, 260);
            sDarkMaterialMap.put(TYPE_WINDOW, 251);
            sDarkMaterialMap.put(TYPE_TOAST, 259);
            sDarkMaterialMap.put(TYPE_FLOAT_NOTIFICATION, 255);
            sDarkMaterialMap.put(TYPE_SNACKBAR, 261);
            sDarkMaterialMap.put(TYPE_PROMPT, 253);
            sDarkMaterialMap.put(TYPE_BANNERTIP, 262);
        }
    }

    /**
     * The four-float overload has its own cached Method, separate from the one-float version,
     * because both share the name setMaterialCornerRadius. If the method is missing, the call does
     * nothing.
     */
    public static void setBlurCornerRadius(View view, float cornerXLeftTop, float cornerYLeftTop, float cornerXRightBottom, float cornerYRightBottom) {
        if (view == null) {
            return;
        }
        if (sMethodSetBlurCornerRadius == null) {
            sMethodSetBlurCornerRadius = VReflectionUtils.getDeclaredMethodByClass(view.getClass(), "setMaterialCornerRadius", float.class, float.class, float.class, float.class);
        }

        if (sMethodSetBlurCornerRadius != null) {
            try {
                sMethodSetBlurCornerRadius.setAccessible(true);
                sMethodSetBlurCornerRadius.invoke(view, cornerXLeftTop, cornerYLeftTop, cornerXRightBottom, cornerYRightBottom);
            } catch (Exception e) {
                VLogUtils.e(TAG, "invoke setBlurCornerRadius error " + e.getMessage());
            }
        }
    }

    /**
     * Single-radius form, used by no other method in this class; failures are only logged.
     */
    public static void setBlurCornerRadius(View view, float radius) {
        if (view == null) {
            return;
        }
        if (sMethodSetBlurCornerOne == null) {
            sMethodSetBlurCornerOne = VReflectionUtils.getDeclaredMethodByClass(view.getClass(), "setMaterialCornerRadius", float.class);
        }

        if (sMethodSetBlurCornerOne != null) {
            try {
                sMethodSetBlurCornerOne.setAccessible(true);
                sMethodSetBlurCornerOne.invoke(view, radius);
            } catch (Exception e) {
                VLogUtils.e(TAG, "invoke setBlurCornerRadius error " + e.getMessage());
            }
        }
    }

    /**
     * Looked up through VReflectionUtils.getDeclaredMethod on the view instance rather than its
     * class, and any exception from the lookup result or the invoke is logged at debug level.
     */
    public static void setMaterialAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        if (sMethodSetMaterialAlpha == null) {
            sMethodSetMaterialAlpha = VReflectionUtils.getDeclaredMethod(view, "setMaterialAlpha", float.class);
        }
        try {
            sMethodSetMaterialAlpha.invoke(view, alpha);
        } catch (Exception e) {
            VLogUtils.d("VBlurUtils", "sMethodSetMaterialAlpha fail:" + e.getMessage());
        }
    }

    /**
     * Called by setBlurEffect whenever a veto applies. Exceptions are logged and swallowed, so
     * callers always continue.
     */
    public static void clearMaterial(View view) {
        if (view == null) {
            return;
        }
        if (sMethodClearMaterial == null) {
            sMethodClearMaterial = VReflectionUtils.getDeclaredMethod(view, "clearMaterial");
        }
        try {
            sMethodClearMaterial.invoke(view);
        } catch (Exception e) {
            VLogUtils.d("VBlurUtils", "clearMaterial error:" + e.getMessage());
        }
    }

    /**
     * Unlike the methods above, the helpers from here on cache no Method. Each one passes the
     * name, parameter types and values to VReflectionUtils.invokeMethod.
     */
    public static void setMaterialForceUpdateBg(View view, boolean update) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialForceUpdateBg",
                new Class<?>[]{boolean.class}, new Object[]{update});
    }

    /**
     * The reflected name ends in "GroupID", with a capital D, and must match the view's method
     * exactly.
     */
    public static void setMaterialGroupId(View view, int group) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialGroupID",
                new Class<?>[]{int.class}, new Object[]{group});
    }

    public static void setMaterialBlurRadius(View view, float radius) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialBlurRadius",
                new Class<?>[]{float.class}, new Object[]{radius});
    }

    public static void setMaterialDarkenPercent(View view, float darken) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialDarkenPercent",
                new Class<?>[]{float.class}, new Object[]{darken});
    }

    public static void setMaterialFPS(View view, int fps) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialFPS",
                new Class<?>[]{int.class}, new Object[]{fps});
    }

    public static void setMaterialGradient(View view, float x0, float y0, float x1, float y1, int[] colors) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialGradient",
                new Class<?>[]{float.class, float.class, float.class,
                        float.class, int[].class}, new Object[]{x0, y0, x1, y1, colors});
    }

    public static void setMaterialBackgroundScale(View view, float scale) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialBackgroundScale",
                new Class<?>[]{float.class}, new Object[]{scale});
    }

    /**
     * A null region is forwarded as is; setBlurEffect calls this only when makeParams supplies a
     * region.
     */
    public static void setBlurRegion(View view, RectF region, float radius) {
        if (view == null) {
            return;
        }
        VReflectionUtils.invokeMethod(view, "setMaterialRegion",
                new Class<?>[]{RectF.class, float.class}, new Object[]{region, radius});
    }

    /**
     * Central null guard, so every path above may pass a null callback.
     */
    private static void tryCallback(BlurCallback callback, boolean blurResult) {
        if (callback != null) {
            callback.isBlurSuccess(blurResult);
        }
    }

    /**
     * Stored and returned only; nothing in this class reads the value.
     */
    public static String getsCustomWallpaper() {
        return sCustomWallpaper;
    }

    public static void setsCustomWallpaper(String mCustomWallpaper) {
        VBlurUtils.sCustomWallpaper = mCustomWallpaper;
    }

    /**
     * Combined with isSystemSupportBlur in getGlobalBlurEnabled, so enabling it cannot turn blur
     * on for an unsupported system.
     */
    public static void setGlobalBlurEnabled(boolean enabled) {
        sGlobalBlurEnabled = enabled;
    }

    /**
     * Runs the reflective FtFeature query on each call, and the main setBlurEffect reaches it
     * twice per call.
     */
    public static boolean getGlobalBlurEnabled() {
        return isSystemSupportBlur() && sGlobalBlurEnabled;
    }

    public static void setGlobalWindowBlurEnabled(boolean enabled) {
        sGlobalWindowBlurEnabled = enabled;
    }

    public static boolean getGlobalWindowBlurEnabled() {
        return sGlobalWindowBlurEnabled;
    }

    public static void setGlobalViewBlurEnabled(boolean enabled) {
        sGlobalViewBlurEnabled = enabled;
    }

    public static boolean getGlobalViewBlurEnabled() {
        return sGlobalViewBlurEnabled;
    }

    /**
     * Takes priority over the dayNightAutoMode argument in setBlurEffect, but only for which map
     * is chosen.
     */
    public static void setGlobalForceDarkMode(boolean enabled){
        sGlobalForceDarkMode = enabled;
    }

    public static boolean getGlobalForceDarkMode(){
        return sGlobalForceDarkMode;
    }
    //end 全局控制组件剔透效果是否生效
}

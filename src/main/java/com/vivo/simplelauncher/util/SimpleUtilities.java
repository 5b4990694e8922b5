package com.vivo.simplelauncher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

import java.io.Closeable;

/**
 * Static helpers shared by the launcher: platform and ROM checks, argument checks, window bar
 * styles, package queries and small view and resource lookups.
 */
public final class SimpleUtilities {

    public static final boolean ATLEAST_JB_MR1 = Build.VERSION.SDK_INT >= 17;
    public static final boolean ATLEAST_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= 23;

    private static final String TAG = "SimpleLauncher.SimpleUtilities";

    /**
     * The ROM's own version property, for example "12.0". Off the device it is absent, so every
     * ROM check below answers false and the plain layouts are used.
     */
    private static final String ROM_VERSION_PROPERTY = "ro.vivo.os.version";

    private SimpleUtilities() {
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastNougatMr1() {
        return Build.VERSION.SDK_INT >= 25;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * The ROM version as a number, 0 when the property is absent or not a number.
     */
    private static float getRomVersion() {
        String version = SystemPropertiesHelper.getSystemProperty(ROM_VERSION_PROPERTY, "");
        try {
            return isBlank(version) ? 0f : Float.parseFloat(version.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static boolean isRomVersion9OrLater() {
        return getRomVersion() >= 9f;
    }

    public static boolean isRomVersion11OrLater() {
        return getRomVersion() >= 11f;
    }

    public static boolean isRomVersion12OrLater() {
        return getRomVersion() >= 12f;
    }

    public static boolean isRomVersion13OrLater() {
        return getRomVersion() >= 13f;
    }

    /**
     * True on the 2.6 ROM only, which has its own help layout.
     */
    public static boolean isOsVersion26() {
        return getRomVersion() == 2.6f;
    }

    public static boolean isIqooSeries() {
        return "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * The ROM feature flag that theme titles and the overflow badge text follow: on from ROM 11,
     * so off the device it is off.
     */
    public static boolean isFlagEnabled() {
        return isRomVersion11OrLater();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        LauncherUtils.closeQuietly(closeable);
    }

    /**
     * When max is below min, min wins: clamp(0, 0, -1) gives 0.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showStyledDialog(AlertDialog dialog) {
        dialog.show();
    }

    public static void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    /**
     * Dark status bar icons on a light bar when light is true, light icons otherwise.
     */
    public static void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Dark navigation keys when light is true. A transparent bar lets the content show under it;
     * otherwise the bar is painted white or black to match.
     */
    public static void setNavigationBarStyle(Window window, boolean light, boolean transparent) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags);
        window.setNavigationBarColor(transparent ? Color.TRANSPARENT : (light ? Color.WHITE : Color.BLACK));
    }

    /**
     * The list background of ROM 9 and later, or null to keep the theme's window background.
     */
    public static Drawable getWindowBackgroundDrawable(Resources res) {
        return isRomVersion9OrLater() ? res.getDrawable(R.drawable.list_view_bg_color_9_0, null) : null;
    }

    public static boolean isRtlLayout(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The bundled icon that LauncherComponents.iconAppMap names for the package, or null.
     */
    public static Drawable getMipmapDrawable(Context context, String packageName) {
        String iconName = TextUtils.isEmpty(packageName) ? null : LauncherComponents.iconAppMap.get(packageName);
        if (TextUtils.isEmpty(iconName)) {
            return null;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(iconName, "mipmap", context.getPackageName());
        return id == 0 ? null : res.getDrawable(id, null);
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = SystemServiceCache.getPackageManager2().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed version code, or 0 when the package is not installed.
     */
    public static int getAppVersionCode(String packageName) {
        try {
            return SystemServiceCache.getPackageManager2().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarn(TAG, "no package " + packageName);
            return 0;
        }
    }

    /**
     * The light sans-serif face for the clock.
     */
    public static Typeface loadLauncherFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * Whether the screen point lies inside the view's bounds on screen. A null view holds no point.
     */
    public static boolean isPointInView(View view, int rawX, int rawY) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    /**
     * The page indicator's translationY outside the workspace state: it rises by the room the
     * done button takes (its height and bottom margin), times factor.
     */
    public static float getSliderIndicatorOffset(SimpleMainLauncher launcher, SimpleWorkspace workspace, float factor) {
        Resources res = workspace.getResources();
        float room = res.getDimensionPixelSize(R.dimen.done_button_height)
                + res.getDimensionPixelSize(R.dimen.done_button_marginbottom);
        return -room * factor;
    }
}

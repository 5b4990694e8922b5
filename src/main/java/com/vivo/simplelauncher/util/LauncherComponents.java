/*
 * Holds fixed component names and package lookup tables that the launcher reads to recognise
 * particular apps and to pick icon names by package. Every table is static and filled once, either
 * by the anonymous HashMap subclasses' instance initialisers or by the static block, and the
 * lookup methods only read them. The public maps are plain HashMaps shared by every caller in the
 * process.
 */
package com.vivo.simplelauncher.util;

import android.content.ComponentName;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

public class LauncherComponents {
    public static final ComponentName magnifierActivity = new ComponentName("com.vivo.simplelauncher", "com.vivo.simplelauncher.magnifier.MagnifierActivity");
    public static final ComponentName originalLauncher = new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.Launcher");
    public static final ComponentName simpleLauncher = new ComponentName("com.vivo.simplelauncher", "com.vivo.simplelauncher.SimpleLauncher");
    public static final ComponentName simpleMainLauncher = new ComponentName("com.vivo.simplelauncher", "com.vivo.simplelauncher.SimpleMainLauncher");
    public static final ComponentName flashPlayerSettings = new ComponentName("com.adobe.flashplayer", "com.adobe.flashplayer.SettingsManager");
    public static final ComponentName baiduSearch = new ComponentName("com.bbk.searchbox", "com.bbk.searchbox.BaiduQuickSearch");
    public static final ComponentName weatherMain = new ComponentName("com.vivo.weather", "com.vivo.weather.WeatherMain");
    public static final ComponentName bbkTimer = new ComponentName("com.android.BBKClock", "com.android.BBKClock.Timer");
    /**
     * Same instance as bbkTimer, not a separate ComponentName.
     */
    public static final ComponentName clockApp = bbkTimer;
    /**
     * Filled in the static block; keys and values are components written as package/class, each
     * mapping one component string to another.
     */
    public static final HashMap<String, String> dreamComponentMap = new HashMap();
    /**
     * Private and holds a single package; read only through isSystemComponent.
     */
    private static final HashSet<String> systemPackages = new HashSet();
    /**
     * Maps a package name to a background name string; read by hasIconBackground and
     * getIconBackground, and no value in it is null.
     */
    public static final HashMap<String, String> iconBackgroundMap = new HashMap<String, String>() {
        {
            put("com.vivo.gallery", "icon_bg_blue");
            put("com.vivo.easyshare", "icon_bg_blue");
            put("com.vivo.weather", "icon_bg_blue");
            put("com.vivo.email", "icon_bg_cyan");
            put("com.iqoo.secure", "icon_bg_green");
            put("com.android.bbksoundrecorder", "icon_bg_blue");
            put("com.android.filemanager", "icon_bg_cyan");
            put("com.android.bbk.lockscreen3", "icon_bg_cyan");
            put("com.vivo.compass", "icon_bg_cyan");
            put("com.bbk.appstore", "icon_bg_fuchsia");
            put("com.android.dialer", "icon_bg_green");
            put("com.chaozh.iReader", "icon_bg_green");
            put("com.vivo.Tips", "icon_bg_green");
            put("com.bbk.iqoo.feedback", "icon_bg_green");
            put("com.tencent.mm", "icon_bg_blue");
            put("com.bbk.calendar", "icon_bg_blue");
            put("com.android.mms", "icon_bg_orange");
            put("com.android.bbkcalculator", "icon_bg_orange");
            put("com.android.notes", "icon_bg_orange");
            put("com.vivo.childrenmode", "icon_bg_orange");
            put("com.android.BBKClock", "icon_bg_orange");
            put("com.vivo.game", "icon_bg_orange");
            put("com.bbk.cloud", "icon_bg_orange");
            put("com.bbk.VoiceAssistant", "icon_bg_purple");
            put("com.vivo.browser", "icon_bg_purple");
            put("com.android.camera", "icon_bg_purple");
            put("com.vivo.space", "icon_bg_purple");
            put("com.android.bbkmusic", "icon_bg_red");
            put("com.android.contacts", "icon_bg_red");
            put("com.android.VideoPlayer", "icon_bg_red");
            put("com.bbk.theme", "icon_bg_orange");
        }
    };
    /**
     * Maps a package name to an app icon name; it lists the same 31 packages as iconBackgroundMap,
     * so every package with a background entry also has an icon entry.
     */
    public static final HashMap<String, String> iconAppMap = new HashMap<String, String>() {
        {
            put("com.vivo.gallery", "icon_app_gallery");
            put("com.vivo.weather", "icon_app_weather");
            put("com.vivo.email", "icon_app_email");
            put("com.iqoo.secure", "icon_app_secure");
            put("com.android.filemanager", "icon_app_filemanager");
            put("com.bbk.appstore", "icon_app_appstore");
            put("com.android.dialer", "icon_app_dialer");
            put("com.chaozh.iReader", "icon_app_ireader");
            put("com.tencent.mm", "icon_app_wechat");
            put("com.bbk.calendar", "icon_app_calendar");
            put("com.android.mms", "icon_app_mms");
            put("com.android.bbkcalculator", "icon_app_calculator");
            put("com.android.notes", "icon_app_notes");
            put("com.bbk.VoiceAssistant", "icon_app_vivoice");
            put("com.vivo.browser", "icon_app_browser");
            put("com.android.camera", "icon_app_camera");
            put("com.android.bbkmusic", "icon_app_music");
            put("com.android.contacts", "icon_app_contacts");
            put("com.bbk.theme", "icon_app_theme");
            put("com.vivo.space", "icon_app_vivospace");
            put("com.vivo.childrenmode", "icon_app_childrenmode");
            put("com.vivo.easyshare", "icon_app_easyshare");
            put("com.android.bbksoundrecorder", "icon_app_bbksoundrecorder");
            put("com.android.BBKClock", "icon_app_bbkclock");
            put("com.vivo.Tips", "icon_app_tips");
            put("com.android.VideoPlayer", "icon_app_videoplayer");
            put("com.vivo.game", "icon_app_game");
            put("com.bbk.iqoo.feedback", "icon_app_feedback");
            put("com.bbk.cloud", "icon_app_cloud");
            put("com.vivo.compass", "icon_app_compass");
            put("com.android.bbk.lockscreen3", "icon_app_lockscreen3");
        }
    };
    /**
     * Thirteen entries; two packages map to the four-letter string "null", not to a Java null, so
     * get() on those keys returns a non-null value.
     */
    public static final HashMap<String, String> iconAgentMap = new HashMap<String, String>() {
        {
            put("com.android.dialer", "icon_app_dialer");
            put("com.android.mms", "icon_app_mms");
            put("com.android.contacts", "icon_app_contacts");
            put("com.tencent.mm", "icon_app_wechat");
            put("com.vivo.gallery", "icon_app_gallery");
            put("com.android.camera", "icon_app_camera");
            put("com.iqoo.secure", "icon_app_secure");
            put("com.android.bbkmusic", "icon_app_music");
            put("com.android.bbkcalculator", "icon_app_calculator");
            put("com.bbk.calendar", "icon_app_calendar");
            put("com.bbk.VoiceAssistant", "icon_app_vivoice");
            put("com.vivo.agent", "null");
            put("com.vivo.simplelauncher", "null");
        }
    };
    /**
     * Private and holds a single package; read only by isDialerPackage.
     */
    private static final HashSet<String> dialerPackages = new HashSet();

    static {
        // Runs once at class load, after the field initialisers written above it, so the sets and
        // dreamComponentMap already exist when they are filled here.
        systemPackages.add("com.android.stk");
        dreamComponentMap.put("com.vivo.dream.manager/com.vivo.dream.manager.VivoDreamManagerApp", "com.iqoo.secure/com.vivo.widget.dream.VivoDreamManagerApp");
        dreamComponentMap.put("com.vivo.magic.manager/com.vivo.magic.manager.WidgetProvider", "com.iqoo.secure/com.vivo.widget.magic.WidgetProvider");
        dialerPackages.add("com.android.dialer");
    }

    /**
     * A null component counts as not a system component. Only the package part is compared, so any
     * class in a listed package matches.
     */
    public static boolean isSystemComponent(ComponentName c) {
        if (c == null) {
            return false;
        }
        return systemPackages.contains(c.getPackageName());
    }

    /**
     * True only for a non-empty name with an entry in iconBackgroundMap; since no value there is
     * null, this matches containsKey for non-empty names.
     */
    public static boolean hasIconBackground(String packageName) {
        if (!TextUtils.isEmpty(packageName) && iconBackgroundMap.get(packageName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for null or empty input but null for a non-empty package missing
     * from the map, so a non-null result is certain only after hasIconBackground returns true.
     */
    public static String getIconBackground(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        return iconBackgroundMap.get(packageName);
    }

    /**
     * Compares whole component names, package and class, by calling equals on the constants, so a
     * null argument returns false.
     */
    public static boolean isSpecialComponent(ComponentName c) {
        if (flashPlayerSettings.equals(c)) {
            return true;
        }
        if (baiduSearch.equals(c)) {
            return true;
        }
        return false;
    }

    /**
     * A null name is passed straight to HashSet.contains, which accepts null and returns false
     * here.
     */
    public static boolean isDialerPackage(String packageName) {
        return dialerPackages.contains(packageName);
    }
}

package com.vivo.simplelauncher.util;

import android.content.res.Configuration;
import android.os.Build;
import android.view.Window;

/**
 * Bar styles of the settings screens, which follow the day or night mode.
 */
public final class WindowStyleUtil {

    private WindowStyleUtil() {
    }

    /**
     * Light bars with dark icons by day when light is asked for, dark bars at night.
     */
    public static void applyWindowStyle(Window window, boolean light, Configuration config) {
        boolean night = config != null
                && (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean lightBars = light && !night;
        SimpleUtilities.setLightStatusBar(window, lightBars);
        SimpleUtilities.setNavigationBarStyle(window, lightBars, false);
    }

    /**
     * The generic privacy policy serves every device but the maker's own brand, which has its own
     * policy text.
     */
    public static boolean useGenericPolicy() {
        return !"vivo".equalsIgnoreCase(Build.BRAND);
    }
}

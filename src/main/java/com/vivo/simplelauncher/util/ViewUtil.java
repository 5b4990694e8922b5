package com.vivo.simplelauncher.util;

import android.os.Build;
import android.view.View;

/**
 * Small view settings applied from code.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Style 0 keeps the view's own colours when the system darkens the screen at night; any other
     * style lets it be darkened.
     */
    public static void setViewStyle(View view, int style) {
        if (view != null && Build.VERSION.SDK_INT >= 29) {
            view.setForceDarkAllowed(style != 0);
        }
    }

    public static void applyViewStyle(View view, int style) {
        setViewStyle(view, style);
    }

    public static void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }
}

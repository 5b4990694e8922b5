package com.vivo.simplelauncher.util.view;

import android.view.View;

/**
 * Sets up the launcher's decor view once it is attached.
 */
public final class DecorViewHelper {

    private DecorViewHelper() {
    }

    /**
     * Lays the content out under the status and navigation bars, keeping the bar flags already set.
     */
    public static void setupDecorView(View decorView) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}

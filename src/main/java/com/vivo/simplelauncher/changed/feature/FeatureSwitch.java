package com.vivo.simplelauncher.changed.feature;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.reflect.NavigationBarHelper;

/**
 * The device's navigation state: navigation keys (the button bar) or the gesture navigation bar,
 * with the height each takes at the bottom of the screen. The state is read again on
 * updateNavigationState and its aliases. A device without a navigation bar has neither.
 */
public class FeatureSwitch {
    // Settings.Secure navigation_mode value of gesture navigation; other values show the keys.
    private static final int NAV_MODE_GESTURE = 2;

    private static volatile FeatureSwitch instance;

    private boolean navKeyOn;
    private boolean navBarOn;
    private int navigationBarHeight;

    private FeatureSwitch() {
        updateNavigationState();
    }

    public static FeatureSwitch getInstance() {
        if (instance == null) {
            synchronized (FeatureSwitch.class) {
                if (instance == null) {
                    instance = new FeatureSwitch();
                }
            }
        }
        return instance;
    }

    public void updateNavigationState() {
        Context context = LauncherApplication.getInstance();
        boolean hasNavigationBar = NavigationBarHelper.isNavigationBarSupportedForDisplay(0)
                || NavigationBarHelper.isNavigationBarSupported();
        if (context == null || !hasNavigationBar) {
            navKeyOn = false;
            navBarOn = false;
            navigationBarHeight = 0;
            return;
        }
        boolean gesture = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == NAV_MODE_GESTURE;
        navKeyOn = !gesture;
        navBarOn = gesture;
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void syncNavState() {
        updateNavigationState();
    }

    public void refresh() {
        updateNavigationState();
    }

    public void enable() {
        updateNavigationState();
    }

    public boolean isNavKeyOn() {
        return navKeyOn;
    }

    public boolean isNavKeyEnabled() {
        return isNavKeyOn();
    }

    public boolean hasNavigationKeys() {
        return isNavKeyOn();
    }

    public int getNavKeyHeight() {
        return navKeyOn ? navigationBarHeight : 0;
    }

    public boolean isNavBarOn() {
        return navBarOn;
    }

    public boolean isNavBarEnabled() {
        return isNavBarOn();
    }

    public int getNavBarHeight() {
        return navBarOn ? navigationBarHeight : 0;
    }

    /**
     * True while either form of navigation takes room at the bottom of the screen.
     */
    public boolean isEnabled() {
        return navKeyOn || navBarOn;
    }

    public boolean isNavigationBarShown() {
        return isEnabled();
    }

    public int getNavigationBarHeight() {
        return getBottomInset();
    }

    public int getBottomInset() {
        return isEnabled() ? navigationBarHeight : 0;
    }

    public boolean isCurvedScreen() {
        return LauncherEnvironmentManager.getInstance().isCurvedScreen();
    }
}

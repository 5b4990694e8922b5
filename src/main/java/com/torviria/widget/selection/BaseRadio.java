/*
 * Declares the radio button contract: drawable swapping, background and frame recoloring, and
 * color reset. It has no tick color, check states or listener, and no default methods, so all
 * behavior comes from implementers.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface BaseRadio {
    void setFollowSystemColor(boolean followSystemColor);
    boolean isShowSysRadioBtn();

    void setVButtonDrawable(Drawable d);
    void setVButtonDrawable(Drawable d, boolean changeMask);
    void setVBackgroundDrawable(Drawable d);
    /**
     * This overload adds an update flag that the single-argument form lacks.
     */
    void setVBackgroundDrawable(Drawable d, boolean update);
    Drawable getDrawable(boolean isTrue);

    void setRadioBackgroundAndFrameColor(int colorBackground, int colorFrame);
    void setRadioBackgroundColor(int color);
    void setRadioFrameColor(int color);
    void resetDefaultColor(Context context, boolean autoColorBg, boolean autoColorFrame, boolean dayNightModeChanged);
    void disableAccessibilityNodeInfo(boolean disable);

    @Deprecated
    void changeRadioButtonColor(Context context, int col);
    @Deprecated
    void showDrawableSize();
}

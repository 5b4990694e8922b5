/*
 * Declares the contract for a check box widget. The widget has three check states plus an unknown
 * marker, lets callers swap its drawables, recolors its background, frame and tick, and reports
 * state changes through a nested listener. The interface has no default methods, so all behavior
 * comes from implementers.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public interface BaseCheckBox {
    /**
     * The three states are spaced ten apart and -1 lies outside them, so the unknown marker cannot
     * equal any real state.
     */
    int CHECK_UNKNOWN = -1;
    int CHECK_ALL     = 10;
    int CHECK_PART    = 20;
    int CHECK_NONE    = 30;
    void changeCheckBoxType(int typeId);
    int getCurrentTypeId();
    void setFollowSystemColor(boolean checked);
    boolean isShowSysCheckBox();

    int getCurrentCheckMultiStatus();
    boolean setCheckMultiStatus(int checkMultiStatus);

    interface OnCheckedMultiStatusChangeListener {
        void onStatusChanged(CompoundButton buttonView, int checkMultiStatus);
    }
    void setCheckMultiStatusChangeListener(OnCheckedMultiStatusChangeListener l);

    void setVButtonDrawable(Drawable d);
    void setVButtonDrawable(Drawable d, boolean changeMask);

    void setVBackgroundDrawable(Drawable d);
    Drawable getDrawable(boolean isTrue);

    /**
     * The annotation only silences a lint warning; it has no runtime effect.
     */
    @SuppressLint("RestrictedApi")
    void setCheckDrawable(Drawable onNormal, Drawable offNormal, Drawable onAnim, Drawable offAnim, Drawable partOnNormal, Drawable partOffNormal);
    void setCheckBackgroundAndFrameColor(int colorBackground, int colorFrame);
    void setCheckBackgroundAndTickColor(int colorBackground, int colorTick);
    void setCheckBackgroundFrameTickColor(int colorBackground, int colorFrame, int colorTick);
    void setCheckBackgroundColor(int color);
    void setCheckFrameColor(int color);
    void setCheckTickColor(int color);
    void resetDefaultColor(Context context, boolean autoColorBg, boolean autoColorFrame, boolean autoColorTick, boolean dayNightModeChanged);
    void disableAccessibilityNodeInfo(boolean disable);

    @Deprecated
    @SuppressLint("RestrictedApi")
    void changeCheckBoxColor(Context context, int col, int bgCol);
    Drawable getGlobalThemeScaleDrawable(int id);
    @Deprecated
    void showDrawableSize();
}

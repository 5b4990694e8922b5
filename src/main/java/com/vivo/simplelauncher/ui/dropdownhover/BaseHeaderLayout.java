/*
 * Base type for the headers of the pull-down-and-hold list: a FrameLayout whose subclasses expose
 * the holding image's bottom, a State, holding progress and frame updates, a zoom switch and named
 * sub-views to the scrolling container.
 */
package com.vivo.simplelauncher.ui.dropdownhover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 下拉悬停header的基类。
 */

public abstract class BaseHeaderLayout extends FrameLayout{

    public BaseHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setHoldingLayout(HoldingLayout holdingLayout);

    public abstract int getImageViewBottom();
    public abstract State getState();
    public abstract void setState(State state);
    public abstract void setHoldingProgress(int top, int remainder, boolean lockAnimation);
    public abstract void setHoldingFrame(int frame);
    public abstract void setZoomEffect(boolean enable);
    public abstract Map<String, Object> getSubViews();

    /**
     * Package-private, so only classes in this package can name these states.
     */
    enum State {
        SCROLL, NORMAL, HOLD
    }
}

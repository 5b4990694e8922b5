/*
 * Fades and slides the scrollbar thumb, the fast-scroll thumb and the fast-scroll popup in and out
 * for VFastScroller. Each kind of view has its own visibility flag, and each show or hide call
 * checks it first. A repeated request is therefore ignored instead of restarting a running
 * animation. Each animation runs on the passed view's ViewPropertyAnimator, with a fixed duration
 * and interpolator. The host view given to the constructor is used only to choose which side the
 * fast thumb slides out to when it hides.
 */
package com.torviria.widget.scrollbar;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.torviria.core.utils.VPathInterpolatorCompat;

/**
 * 用于显示/隐藏滚动条和快速滚动同事件同步的popup view 的动画
 */
public class DefaultAnimationHelper implements VFastScroller.AnimationHelper {
    // 滚动条显示/隐藏的持续时间(毫秒)
    private static final int THUMBVIEW_SHOWHIDE_DURATION_MILLIS = 150;
    // Fast 滚动条隐藏的动画持续时间(毫秒)
    private static final int FASTTHUMBVIEW_HIDE_DURATION_MILLIS = 200;
    /**
     * The fast thumb comes back in 150 ms, which is faster than its 200 ms hide.
     */
    private static final int FASTTHUMBVIEW_SHOW_DURATION_MILLIS = 150;
    /**
     * Each curve is a cubic path given by two control points. The plain thumb and the popup use
     * the same curve, while the fast thumb uses a steeper one.
     */
    private static final Interpolator THUMBVIEW_SHOWHIDE_INTERPOLATOR = VPathInterpolatorCompat.create(0.33f, 0, 0.67f, 1);
    private static final Interpolator FASTTHUMBVIEW_SHOWHIDE_INTERPOLATOR = VPathInterpolatorCompat.create(0.28f, 0.4f, 0.2f, 1);
    private static final Interpolator POPUPVIEW_SHOWHIDE_INTERPOLATOR = VPathInterpolatorCompat.create(0.33f, 0, 0.67f, 1);
    // Popup view 动画显示的持续时间(毫秒)
    private static final int POPUPVIEW_SHOWHIDE_DURATION_MILLIS = 200;
    // 自动隐藏滚动条的延迟(毫秒)
    private static final int AUTO_HIDE_SCROLLBAR_DELAY_MILLIS = 3000;
    /**
     * The host whose layout direction and width decide where the fast thumb goes when it hides.
     */
    private final View mView;
    private boolean mScrollbarAutoHideEnabled = true;
    /**
     * This starts false, so hideScrollbar does nothing until showScrollbar has run once.
     */
    private boolean mShowingScrollbar = false;
    /**
     * This starts true, so the fast thumb counts as visible. The first showFastScrollbar returns
     * at once, and only a hideFastScrollbar makes a later show animate.
     */
    private boolean mShowingFastScrollbar = true;
    /**
     * Both popup overloads share this one flag. A show through one overload is therefore undone by
     * a hide through either of them.
     */
    private boolean mShowingPopup;

    public DefaultAnimationHelper(View view) {
        mView = view;
    }

    @Override
    public int getScrollbarAutoHideDelayMillis() {
        return AUTO_HIDE_SCROLLBAR_DELAY_MILLIS;
    }

    @Override
    public boolean isScrollbarAutoHideEnabled() {
        return mScrollbarAutoHideEnabled;
    }

    /**
     * 设置滚动条是否自动隐藏，默认为true
     */
    public void setScrollbarAutoHideEnabled(boolean enabled) {
        mScrollbarAutoHideEnabled = enabled;
    }

    @Override
    public void hideFastScrollbar(View fastScrollbarView) {
        // Skipping an already hidden thumb keeps a second call from restarting the fade and slide
        // partway through.
        if (!mShowingFastScrollbar) {
            return;
        }
        mShowingFastScrollbar = false;
        // The fast thumb slides out toward the screen edge it touches, and that edge depends on
        // layout direction.
        boolean isRtl = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        float endX;
        int thumbWidth = Math.max(fastScrollbarView.getWidth(), fastScrollbarView.getWidth());
        if (isRtl) {
            // In right-to-left layout, a thumb whose left edge is 0 in its parent moves left by
            // its own width. Any other thumb only fades in place.
            endX = fastScrollbarView.getLeft() == 0 ? -thumbWidth : 0;
        } else {
            // In left-to-right layout, a thumb flush with the host's right edge slides out by its
            // width. With width 40, host width 1080 and right 1080, endX is 40, so the thumb
            // slides 40 px off the right edge as it fades.
            endX = fastScrollbarView.getRight() == mView.getWidth() ? thumbWidth : 0;
        }
        fastScrollbarView.animate().
                alpha(0).
                translationX(endX).
                setDuration(FASTTHUMBVIEW_HIDE_DURATION_MILLIS).
                setInterpolator(FASTTHUMBVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void hidePopup(View popupView) {
        if (!mShowingPopup) {
            return;
        }
        mShowingPopup = false;
        popupView.animate().
                alpha(0).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void hideScrollbar(View fastScrollbarView) {
        if (!mShowingScrollbar) {
            return;
        }
        mShowingScrollbar = false;
        // Translation is reset to 0 here as well, so the plain scrollbar only fades and undoes any
        // slide a fast-thumb hide left behind.
        fastScrollbarView.animate().alpha(0).
                translationX(0).
                setDuration(THUMBVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(THUMBVIEW_SHOWHIDE_INTERPOLATOR).
                start();

    }

    @Override
    public void showFastScrollbar(View fastScrollbarView) {
        if (mShowingFastScrollbar) {
            return;
        }
        mShowingFastScrollbar = true;
        // The thumb slides back from wherever hideFastScrollbar moved it to translation 0 while it
        // fades in.
        fastScrollbarView.animate().
                alpha(1).
                translationX(0).
                setDuration(FASTTHUMBVIEW_SHOW_DURATION_MILLIS).
                setInterpolator(FASTTHUMBVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void showPopup(View popupView) {
        if (mShowingPopup) {
            return;
        }
        mShowingPopup = true;
        popupView.animate().
                alpha(1).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void showScrollbar(View fastScrollbarView) {
        if (mShowingScrollbar) {
            return;
        }
        mShowingScrollbar = true;
        fastScrollbarView.animate().
                alpha(1).
                translationX(0).
                setDuration(THUMBVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(THUMBVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void hidePopup(View popupView, View highlightView) {
        if (!mShowingPopup) {
            return;
        }
        mShowingPopup = false;
        popupView.animate().
                alpha(0).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
        // The highlight view fades with the same timing and curve as the popup, so the two
        // disappear together.
        highlightView.animate().
                alpha(0).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }

    @Override
    public void showPopup(View popupView, View highlightView) {
        if (mShowingPopup) {
            return;
        }
        mShowingPopup = true;
        popupView.animate().
                alpha(1).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
        // The highlight view fades in alongside the popup with identical timing.
        highlightView.animate().
                alpha(1).
                setDuration(POPUPVIEW_SHOWHIDE_DURATION_MILLIS).
                setInterpolator(POPUPVIEW_SHOWHIDE_INTERPOLATOR).
                start();
    }
}

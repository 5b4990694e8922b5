/*
 * Shows a floating popup beside an index bar that labels the entry under the user's finger, and
 * keeps it placed, colored and timed as touches arrive. Touch callbacks store the index and
 * section, ask the ShowListener for a view, and either show the PopupWindow or move it. The
 * vertical offset of the shown popup is kept in popupOffsetY so that a release can animate from it
 * to the final spot. A Handler-posted DismissRunnable hides the popup after a delay, and each show
 * or move restarts that delay. Color hooks from the superclass tint the toast background and then
 * pick a matching text color.
 */
package com.torviria.widget.components.indexbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

/**
 * 快速滑动选择器
 */
public class VToastThumb extends VThumbSelector {
    /**
     * Holds popupContainer, sized to wrap its content; the container's single child is swapped by
     * refreshToastView.
     */
    private PopupWindow popupWindow = null;
    private FrameLayout popupContainer = null;
    private ShowListener showListener = null;
    private int touchIndex = 0;
    private int touchSection = 0;
    /**
     * Pixel gaps between the popup and the bar; both are replaced in the constructor by
     * density-scaled values (12dp and 40dp).
     */
    private int popupMarginX = 30;
    private int popupMarginY = 40;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * True only when the last refreshToastView got a non-null view from the listener; show and
     * move paths dismiss instead when it is false.
     */
    private boolean hasView = false;
    private Context context = null;
    /**
     * Vertical offset last passed to the popup, used as the start value of the release animation.
     */
    private int popupOffsetY;
    private boolean autoDismiss = true;  //是否设置自动消失
    private long autoDismissDelay = 2000; // 自动消失时间
    private Handler handler = new Handler();
    private DismissRunnable dismissTask = new DismissRunnable();
    private ToastTextView toastView = null;
    /**
     * Color resource used for the background tint under a global theme; set by ToastTextView's
     * constructor.
     */
    private int bgroundColorRes;
    private ValueAnimator positionAnimator;
    private PathInterpolator interpolator;

    /**
     * Order matters: toastView and popupContainer must exist before updateSystemColors and
     * updateThumbRadius, because their overrides tint toastView and round popupContainer.
     */
    public VToastThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        VReflectionUtils.setNightMode(this, 0);
        fadeEnabled = false;
        this.context = context;
        popupMarginX = (int) (context.getResources().getDisplayMetrics().density * 12.0f);
        popupMarginY = (int) (context.getResources().getDisplayMetrics().density * 40.0f);
        popupContainer = new FrameLayout(context);
        popupWindow = new PopupWindow(popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(StyleRes.Vigour_Widget_VToastThumb_PopupAnimation);
        toastView = new ToastTextView(context);
        popupContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toastView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        VReflectionUtils.setNightMode(toastView, 0);
        // The built-in text view also serves as the default listener, so the popup works without a
        // caller-supplied view.
        setShowListener(toastView);
        if (romVersion >= 13) {
            VTextWeightUtils.setTextWeight60(toastView);
        }
        updateSystemColors();
        updateThumbRadius();
    }

    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    @Override
    protected void setThumbRadius(int type) {
        super.setThumbRadius(type);
        // Guards against calls made before the constructor has created toastView, such as any from
        // the superclass constructor, when this class's fields are still null.
        if (toastView != null) {
            int outlineRadius;
            // Type 0 gives a 4dp corner, types 2 and 3 give 17dp, and any other type gives 13dp;
            // the rounding is applied to the container, not the text view.
            if (type == 0) {
                outlineRadius = VResUtils.dp2Px(4);
            } else if (type == 2 || type == 3) {
                outlineRadius = VResUtils.dp2Px(17);
            } else {
                outlineRadius = VResUtils.dp2Px(13);
            }
            applyRoundOutline(popupContainer, outlineRadius);
        }
    }

    @Override
    protected void setThumbSystemColorByDayModeRom14(int[] dayBgroundColor) {
        super.setThumbSystemColorByDayModeRom14(dayBgroundColor);
        // Day mode uses the third entry of the system palette as the toast background; SRC_ATOP
        // tints only the drawable's opaque pixels.
        int toastBgColor = dayBgroundColor[2];
        if (toastView != null && toastView.getBackground() != null) {
            toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            updateTextColor(toastBgColor, false);
        }
    }

    @Override
    protected void setThumbSystemColorNightModeRom14(int[] bgroundTrueDarkColor) {
        super.setThumbSystemColorNightModeRom14(bgroundTrueDarkColor);
        int toastBgColor = bgroundTrueDarkColor[1];
        if (toastView != null && toastView.getBackground() != null) {
            toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            // Night mode uses the second palette entry, and black text is chosen when the system
            // color is treated as black.
            updateTextColor(toastBgColor, VThemeIconUtils.isBlackSystemColor(bgroundTrueDarkColor));
        }
    }

    @Override
    protected void setThumbSystemColorRom13AndLess(float colorChangeRatio) {
        super.setThumbSystemColorRom13AndLess(colorChangeRatio);
        int toastBgColor = VThemeIconUtils.getSystemPrimaryColor();
        // A primary color of -1 is treated as unavailable, and the current tint is left unchanged.
        if (toastBgColor == -1) {
            return;
        }
        if (toastView != null && toastView.getBackground() != null) {
            toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            updateTextColor(toastBgColor, false);
        }
    }

    /**
     * 修改弹出窗口偏移量
     */
    private void computePopupOffset(int[] popOffsetXY, int touchY) {
        // Fills popOffsetXY with x and y offsets for showAsDropDown, which measures them from the
        // anchor's bottom-left corner.
        boolean mIsRTL = false;
        mIsRTL = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // X轴需要往左偏移
        if (mIsRTL) {
            popOffsetXY[0] = Math.abs(popupMarginX);
        } else {
            // measure(0, 0) passes UNSPECIFIED specs, so the container reports its natural size.
            // In LTR the popup is then pushed left by margin plus width, e.g. 36px margin and
            // 120px width give x = -156, so it sits left of the bar.
            popupContainer.measure(0, 0);
            popOffsetXY[0] = -Math.abs(popupMarginX) - popupContainer.getMeasuredWidth();
        }

        if (fadeEnabled) {
            // In fixed mode both branches give popupMarginY + topOffset - viewHeight, so the
            // popup's top sits that far below the bar's top whatever the touch is.
            if (viewHeight >= popupMarginY + topOffset) {
                popOffsetXY[1] = -(viewHeight - popupMarginY - topOffset);
            } else {
                popOffsetXY[1] = popupMarginY + topOffset - viewHeight;
            }
        } else if (touching) {
            int touchCenterY = (int) lastTouchY;
            //当触摸点小于第一个item中心位置，则选中第一个
            if (touchCenterY < getPaddingTop() + topOffset + itemHeight / 2) {
                touchCenterY = getPaddingTop() + topOffset + itemHeight / 2;
            }

            //当触摸点大于最后一个item中心位置，则选中最后一个
            if (touchCenterY > getPaddingTop() + topOffset + (getVisibleItemCount() - 1) * itemHeight + itemHeight / 2) {
                touchCenterY = getPaddingTop() + topOffset + (getVisibleItemCount() - 1) * itemHeight + itemHeight / 2;
            }
            touchY = touchCenterY;
            if (popupContainer != null) {
                popupContainer.measure(0, 0);
                // Centers the popup on touchY. With viewHeight 900, touchY 300 and a 100px popup,
                // y = -(900 - 300 + 50) = -650, so its top lands 250px below the bar's top.
                popOffsetXY[1] = -(viewHeight - touchY + popupContainer.getMeasuredHeight() / 2);
            } else {

                popOffsetXY[1] = -(viewHeight - touchY);
            }
        } else {
            // When the clamped touch branch is not taken, the caller's touchY is used unclamped.
            if (popupContainer != null) {
                popupContainer.measure(0, 0);
                popOffsetXY[1] = -(viewHeight - touchY + popupContainer.getMeasuredHeight() / 2);
            } else {
                popOffsetXY[1] = -(viewHeight - touchY);
            }
        }
    }

    private void refreshToastView() {
        // Cleared first so a null view from the listener leaves hasView false, and the callers
        // then take the dismiss path.
        hasView = false;
        if (showListener != null) {
            View inflateView = showListener.getToastView(this, touchIndex, touchSection);
            if (inflateView != null) {
                // The container holds at most one child; the old view is removed before the new
                // one is added.
                popupContainer.removeAllViews();
                popupContainer.addView(inflateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hasView = true;
            }
        }
    }

    private void showToast(int touchY) {
        int[] popupOffset = new int[2];
        refreshToastView();
        //计算偏移
        computePopupOffset(popupOffset, touchY);
        // Records the offset even when the popup is already visible, so a later release animation
        // starts from here.
        popupOffsetY = popupOffset[1];
        if (hasView) {
            // An already visible popup is not moved here; only its dismiss timer is restarted
            // below.
            if (!isToastShowing()) {
                // 位置
                popupWindow.showAsDropDown(this, popupOffset[0], popupOffset[1]);
                if (popupContainer != null) {
                    // The show animation plays on the container each time the popup is newly
                    // shown, on top of the window animation style set in the constructor.
                    Animation showAnimation = AnimationUtils.loadAnimation(context, AnimRes.torviria_indexbar_popup_view_show_rom14_0);
                    popupContainer.startAnimation(showAnimation);
                }
            }
            if (autoDismiss) {
                // Removing before posting keeps a single pending dismiss, so the delay always
                // counts from the latest show.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, autoDismissDelay);
            }
        } else {
            dismissToast();
        }
    }

    /**
     * Slides the popup's y offset from startY to endY over 250ms. Each frame goes through
     * updatePopupPosition, which also restarts the dismiss timer.
     */
    private void animateToastPosition(final int touchY, int startY, int endY) {
        if (interpolator == null) {
            interpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), AnimRes.torviria_indexbar_popup_translate_interpolar_rom14_0);
        }
        // A running slide is cancelled so two animators never fight over the popup position.
        if (positionAnimator != null) {
            positionAnimator.cancel();
        }
        positionAnimator = ValueAnimator.ofFloat(startY, endY);
        positionAnimator.setInterpolator(interpolator);
        positionAnimator.setDuration(250);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = ((float) animation.getAnimatedValue());
                int value = Math.round(animatedValue);
                updatePopupPosition(touchY, value);
            }
        });
        positionAnimator.start();
    }

    /**
     * The value -10000 means "keep the computed y offset"; any other value replaces it, which is
     * how animation frames set y directly while x is still recomputed.
     */
    private void updatePopupPosition(int touchY, int popupOffsetValue) {
        int[] popupOffset = new int[2];
        refreshToastView();
        //计算偏移
        computePopupOffset(popupOffset, touchY);
        if (popupOffsetValue != -10000) {
            popupOffset[1] = popupOffsetValue;
        }
        popupOffsetY = popupOffset[1];
        if (hasView) {
            // A popup that is not showing is left hidden; only showToast opens it.
            if (isToastShowing()) {
                // 位置
                popupWindow.update(this, popupOffset[0], popupOffset[1], -1, -1);
                if (autoDismiss) {
                    handler.removeCallbacks(dismissTask);
                    handler.postDelayed(dismissTask, autoDismissDelay);
                }
            }
        } else {
            dismissToast();
        }
    }

    private void dismissToast() {
        // Hides the popup only when auto-dismiss is off; with auto-dismiss on, the pending
        // DismissRunnable hides it instead.
        if (popupWindow.isShowing() && !autoDismiss) {
            popupWindow.dismiss();
        }
    }

    private boolean isToastShowing() {
        return popupWindow.isShowing();
    }

    private boolean isSameColor(Context context, int dayBgroundColor, int nightBgroundCompareColor) {
        return dayBgroundColor == nightBgroundCompareColor;
    }

    @Override
    protected void scrollToPosition(int pos) {
        super.scrollToPosition(pos);
        // With auto-dismiss on, a programmatic scroll cancels the timer and hides the popup at
        // once.
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed before super so the popup does not outlive its anchor's attachment. This
        // happens whether or not auto-dismiss is on.
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Size is recorded before super.onLayout and before repositioning, because
        // computePopupOffset reads viewHeight.
        viewHeight = bottom - top;
        viewWidth = right - left;
        super.onLayout(changed, left, top, right, bottom);
        // Re-anchors a visible popup to the active item's center after the bar is laid out or
        // resized.
        updatePopupPosition(getActiveCenterY(), -10000);
    }

    @Override
    protected void onTouchPositionChanged(MotionEvent event, int pos, int section, int positionOfY) {
        super.onTouchPositionChanged(event, pos, section, positionOfY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A negative position is ignored on down and move, so the popup keeps its last
                // content and place.
                if (pos < 0) {
                    return;
                }
                touchIndex = pos;
                touchSection = section;
                // The first valid touch opens the popup; later moves only reposition it and
                // refresh its content.
                if (!isToastShowing()) {
                    showToast(positionOfY);
                } else {
                    updatePopupPosition(positionOfY, -10000);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release with auto-dismiss on, the popup is shown if hidden, jumped into place
                // in fixed mode, or otherwise slid from its last y offset to the position computed
                // for the release point.
                if (autoDismiss) {
                    if (!isToastShowing()) {
                        showToast(positionOfY);
                    } else {
                        if (fadeEnabled) {
                            updatePopupPosition(positionOfY, -10000);
                        } else {
                            int[] popupOffset = new int[2];
                            computePopupOffset(popupOffset, positionOfY);
                            animateToastPosition(positionOfY, popupOffsetY, popupOffset[1]);
                        }
                    }
                } else {
                    // With auto-dismiss off, dismissToast hides the popup as soon as the finger
                    // lifts or the gesture is cancelled.
                    dismissToast();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetColorToDefault() {
        super.resetColorToDefault();
        // Background color is picked in this priority: global theme resource, explicit toast
        // color, custom theme main color (if set and not -1), then the default adjusted for night
        // mode.
        int toastBgColor = 0;
        if (toastView != null && toastView.getBackground() != null) {
            if (globalThemeApplied) {
                // 全局主题,设置全局主题颜色
                int color = VResUtils.getColor(context, bgroundColorRes);
                toastBgColor = color;
                toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            } else if (hasToastBgColor) {
                toastBgColor = this.toastBgColor;
                toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            } else if (VThemeIconUtils.themeMainColorSet && VThemeIconUtils.getThemeMainColor(context) != -1) {
                // 主题色,设置自定义主题颜色
                toastBgColor = VThemeIconUtils.getThemeMainColor(context);
                toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            } else {
                // 默认,设置默认色
                int defaultColor = VResUtils.getColor(context, ColorRes.torviria_vindexbar_tmbtoast_bground_color);
                toastBgColor = adjustNightColor(context, defaultColor);
                toastView.getBackground().setColorFilter(new PorterDuffColorFilter(toastBgColor, PorterDuff.Mode.SRC_ATOP));
            }
            updateTextColor(toastBgColor, false);
        }

    }

    /**
     * White text is used unless a global theme is applied, a black system color is flagged, or the
     * background equals the night-adjusted compare color.
     */
    private void updateTextColor(int toastBgColor, boolean backAndBlack) {
        // 修改背景色后的背景也要单独更新
        if (globalThemeApplied) {
            // 全局主题,设置全局主题颜色
            toastView.setTextColor(VResUtils.getColor(context, ColorRes.torviria_vindexbar_tmbtoast_text_color));
        } else if (backAndBlack) {
            // 系统色为黑色时, 设置黑色字体
            toastView.setTextColor(Color.parseColor("#000000"));
        } else {
            // Equality with the compare color selects the light text resource, which follows the
            // system's darkening.
            if (isSameColor(context, toastBgColor, adjustNightColor(context, VResUtils.getColor(context, ColorRes.torviria_vindexbar_tmbtoast_bground_color_compare)))) {
                // 根据背景色来阐述字体颜色，背景色等于默认色值，字体色随系统变暗，而不是反转
                toastView.setTextColor(VResUtils.getColor(context, ColorRes.vigour_tmbtoast_text_color_light));
            } else {
                // 根据背景色来阐述字体颜色，背景色不等于默认色值，反转成白色字体
                toastView.setTextColor(Color.parseColor("#ffffff"));

            }
        }
    }

    public void setToastDelayedTime(long delayTime) {
        // Any delay of 0 or less turns auto-dismiss off, which switches release handling to
        // immediate dismissal.
        if (delayTime > 0) {
            autoDismiss = true;
            autoDismissDelay = delayTime;
        } else {
            autoDismiss = false;
        }
    }

    public void setToastFixed(boolean toastFixed) {
        // Fixed mode keeps the popup at one vertical spot instead of following the touch.
        fadeEnabled = toastFixed;
    }

    /**
     * Runs on the handler after the delay and re-checks autoDismiss, so turning it off before the
     * delay ends keeps the popup open.
     */
    private class DismissRunnable implements Runnable {

        @Override
        public void run() {
            if (popupWindow.isShowing()) {
                if (autoDismiss) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * View提供给外部动态修改示例
     */
    private class ToastTextView extends TextView implements ShowListener {
        ToastTextView(Context context) {
            super(context, null, AttrRes.toastTextStyle);
            // Sets the outer field bgroundColorRes, which resetColorToDefault later uses for the
            // global-theme tint.
            bgroundColorRes = ColorRes.torviria_vindexbar_tmbtoast_bground_color;
            if (getBackground() != null) {
                getBackground().setColorFilter(new PorterDuffColorFilter(VResUtils.getColor(context, bgroundColorRes), PorterDuff.Mode.SRC_ATOP));
            }
            VReflectionUtils.setNightMode(this, 0);
        }

        @Override
        public View getToastView(VToastThumb vToastThumb, int alphabetTouch, int positionofSection) {
            // Only positions past the header entries and within the letter list get a view. With 2
            // headers and 26 letters, positions 2 to 27 qualify, and any other position returns
            // null so the popup is dismissed.
            if (alphabetTouch >= vToastThumb.getHeader().size() && alphabetTouch < vToastThumb.getAlphabetBackup().size() + vToastThumb.getHeader().size()) {
                try {
                    // The text comes from the section argument minus the header count; if the
                    // lookup throws, the error is logged and the view keeps its previous text.
                    setText(vToastThumb.getAlphabetBackup().get(positionofSection - vToastThumb.getHeader().size()).getDisplayText());
                } catch (Exception e) {
                    VLogUtils.e(VToastThumb.class.getSimpleName(), "getView exception=", e);
                }
                return this;
            }
            return null;
        }
    }

    /**
     * Supplies the popup content for a touch; returning null makes the popup hide instead of show.
     */
    public interface ShowListener {
        /**
         * override this method to return your own view, following 3 parameters are supplied for you reference
         *
         * @param vToastThumb // 当前对象
         * @param position    // 第几个
         */
        View getToastView(VToastThumb vToastThumb, int position, int section);

    }

}

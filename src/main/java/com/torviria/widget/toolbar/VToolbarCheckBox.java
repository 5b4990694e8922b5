/*
 * A check box placed in a VToolbar menu item. init reads the menu icon tint from the action button
 * style, may swap it for a global theme color, and uses it as the frame color. It also registers
 * the box as its own multi-status listener, so base class status changes are passed on to the
 * listener set through setCheckTypeChangedListener. setVCheckBoxSelectType stores the requested
 * type, applies it on a later message-queue pass, then calls a per-call listener after an
 * animation delay and logs how long each stage took. Layout requests are dropped unless they come
 * through requestLayoutInternal.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.selection.BaseCheckBox;
import com.torviria.widget.selection.VCheckBox;

public class VToolbarCheckBox extends VCheckBox implements BaseCheckBox.OnCheckedMultiStatusChangeListener {
    private static final String TAG = "VToolbarCheckBox";
    /**
     * Owning toolbar, possibly null; init checks it for null before asking whether the global
     * theme applies.
     */
    protected VToolbar mVToolbar;
    /**
     * Color resource id used for the frame, resolved once in init and read again on every
     * getCurrentCheckFrameColor call.
     */
    private int menuIconTintResId;
    /**
     * Last type passed to setVCheckBoxSelectType, -1 before any call; it is compared together with
     * the live status to skip repeated requests.
     */
    private int mselectType = -1;
    private Context mContext;
    /**
     * Set only by setCheckTypeChangedListener; it receives every status change reported by the
     * base class, unlike the per-call listener given to setVCheckBoxSelectType.
     */
    private OnCheckTypeChangedListener mOnCheckedMultiStatusChangeListener;

    public VToolbarCheckBox(VToolbar mVToolbar, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,mVToolbar);
    }

    public VToolbarCheckBox(Context context, VToolbar mVToolbar) {
        super(context);
        init(context,mVToolbar);
    }

    /**
     * Zero means no custom frame color, so a color whose int value is 0 falls back to the theme
     * tint.
     */
    private int mCustomCheckFrameColor = 0;

    /**
     * The status argument is ignored, so every status draws the same frame color: the custom one
     * if set, else the tint resource.
     */
    @Override
    protected int getCurrentCheckFrameColor(int currentMultiStatus) {
        return mCustomCheckFrameColor != 0 ? mCustomCheckFrameColor : VResUtils.getColor(getContext(), menuIconTintResId);
    }

    private int mCustomCheckBackgroundColor = 0;

    /**
     * Reads the base class status rather than mselectType, so right after setVCheckBoxSelectType
     * it still returns the old status until the posted change has run.
     */
    public int getVCheckBoxSelectType(){
        return getCurrentCheckMultiStatus();
    }

    public VToolbar getVToolbar() {
        return mVToolbar;
    }

    public void init(Context context, VToolbar mVToolbar) {
        mContext = context;
        this.mVToolbar = mVToolbar;
        // Passing null attrs means the values come only from the vActionButtonStyle theme
        // attribute; the bundled menu icon color is the fallback when no tint is set.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        menuIconTintResId = a.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        // Replaces the id with a global theme color only when a toolbar is present and applies the
        // global theme; otherwise the id from the style is kept.
        menuIconTintResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, menuIconTintResId, mVToolbar != null && mVToolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color", "vivo");
        a.recycle();
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        setCheckFrameColor(VResUtils.getColor(getContext(), menuIconTintResId));
        // Routes the base class status callbacks to onStatusChanged below, which passes them on.
        setCheckMultiStatusChangeListener(this);
        VViewUtils.setClickAnimByTouchListener(this);
        VViewUtils.setFocusable(this, false);
        VViewUtils.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * 设置VToolbar中MenuItem的VCheckBox类型，并增加动画延迟选项
     */
    public void setVCheckBoxSelectType(@VToolbar.VCheckboxSelectType int selectType, OnCheckTypeChangedListener changeListener) {
        // Repeating a type that is both stored and shown does nothing: no status change and no
        // callback, even if a different listener is passed.
        if(selectType == mselectType && selectType == getCurrentCheckMultiStatus()){
            return;
         }
                long pre = System.currentTimeMillis();
                // Stored before the posted change runs, so a second identical call made before
                // then is not skipped: the live status still differs, and a second pair of
                // runnables is posted.
                mselectType = selectType;
                StringBuffer sb = new StringBuffer().append("selectType = " + selectType + ";");
        // A zero delay still defers the status change until the current message has finished.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                long aft = System.currentTimeMillis();
                sb.append("run1-consume1 = " + (aft - pre) + ";");
                setCheckMultiStatus(selectType);
                long aft2 = System.currentTimeMillis();
                sb.append("setCheckMultiStatus-consume2 = " + (aft2 - aft) + ";");

                // Waits for the listener's animation delay, or 150 ms when no listener was passed,
                // so the callback fires after the check animation has had time to run; with a
                // delay of 300 the callback comes about 300 ms after setCheckMultiStatus.
                VToolbarCheckBox.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long aft3 = System.currentTimeMillis();
                        sb.append("run2-consume3 = " + (aft3 - aft2) + ";");
                        if(changeListener != null){
                            changeListener.onStatusChanged(VToolbarCheckBox.this, selectType);
                        }
                        long aft4 = System.currentTimeMillis();
                        sb.append("onStatusChanged-consume4 = " + (aft4 - aft3) + ";");
                        // One log line holds the type and four durations: the wait before the
                        // first run, the status change, the wait before the second run, and the
                        // callback.
                        VLogUtils.i(TAG, "setMenuItemVCheckBoxType-run: " + sb);
                    }
                }, changeListener == null ? 150 : changeListener.getCheckBoxAnimDelay());
            }
        }, 0);
    }

    @Override
    public void onStatusChanged(CompoundButton checkBox, int checkStatus) {
        if (mOnCheckedMultiStatusChangeListener != null) {
            mOnCheckedMultiStatusChangeListener.onStatusChanged(checkBox, checkStatus);
        }
    }

    /**
     * 设置自定义边框颜色，不再跟随系统颜色
     * */
    public void setCustomCheckFrameColor(int color) {
        // Turns off system color following first, so the custom frame color is not replaced when
        // the system color is applied.
        setFollowSystemColor(false);
        this.mCustomCheckFrameColor = color;
        setCheckFrameColor(color);
    }

    /**
     * 设置自定义背景颜色，不再跟随系统颜色
     * */
    public void setCustomCheckBackgroundColor(int color) {
        setFollowSystemColor(false);
        this.mCustomCheckBackgroundColor = color;
        setCheckBackgroundColor(color);
    }

    /**
     * Every layout request from the framework or the base class is discarded; code that needs this
     * box laid out again must call requestLayoutInternal.
     */
    @Override
    public void requestLayout() {
        // 忽略布局请求，需要时使用requestLayoutInternal
    }

    public void requestLayoutInternal() {
        super.requestLayout();
    }

    /**
     * Callback contract for setVCheckBoxSelectType and setCheckTypeChangedListener;
     * getCheckBoxAnimDelay is read only by setVCheckBoxSelectType, to schedule onStatusChanged.
     */
    public interface OnCheckTypeChangedListener {
        /**
         * menuItem CheckBox 状态改变回调
         * */
        void onStatusChanged(CompoundButton compoundButton, int checkStatus);
        /**
         * checked动画延迟时间，未设置监听时默认150
         * */
        long getCheckBoxAnimDelay();
    }

    /**
     * 设置MenuItem CheckBox 改变监听
     * */
    public void setCheckTypeChangedListener(OnCheckTypeChangedListener mOnCheckTypeChangedListener) {
        mOnCheckedMultiStatusChangeListener = mOnCheckTypeChangedListener;
    }

}

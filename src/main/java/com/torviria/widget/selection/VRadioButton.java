/*
 * Draws a themed radio button. Unless shouldUseSystemRadio chooses the platform icon, it builds
 * vector icons for the checked, unchecked and disabled states plus two transition animations. It
 * recolors them from the current backgroundColor and frameColor and installs them as one
 * AnimatedStateListDrawable. Construction reads the style attributes once and then registers with
 * VThemeIconUtils.setSystemColorOS4. The color callbacks at the bottom update the current colors
 * and call refreshDrawables, which runs loadDrawables and then applyStateDrawable. The radio*
 * fields keep the configured colors, which setViewDefaultColor restores, and onDraw and the
 * accessibility override handle icon-only layout and how the checked state is announced.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import res.Colors;
import res.Drawables;
import res.Strings;
import res.Styles;
import res.Styleables;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import view.ViewSupport;

/**
 * Implements the color callbacks of VThemeIconUtils.ISystemColorRom14. useSystemRadio is chosen
 * once during construction; when it is true, the public color setters and refreshDrawables do
 * nothing.
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Set by setVButtonDrawable; while true, onVisibilityChanged does not re-apply system colors.
     */
    private boolean hasVButtonDrawable;
    /**
     * Set by setVBackgroundDrawable; while true, applyStateDrawable keeps the view background
     * instead of clearing it.
     */
    private boolean hasVBackgroundDrawable;
    private Context context;
    /**
     * Resource id of a background color attribute that differs from the default, or 0; applyColors
     * re-reads from this id when it is nonzero and otherwise uses the theme.
     */
    private int backgroundResId;
    /**
     * Resource id of a frame color attribute that differs from the default, or 0, used by
     * applyColors in the same way as backgroundResId.
     */
    private int frameResId;
    /**
     * Last button drawable installed by this class and returned by getButtonDrawableAndSync; null
     * until one is installed.
     */
    private Drawable buttonDrawable;

    private boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();//是否跟随系统的颜色
    /**
     * backgroundColor and frameColor are what loadDrawables paints with; the callbacks compare new
     * colors against them so that unchanged colors skip a rebuild.
     */
    private int backgroundColor;//当前背景颜色
    private int frameColor;//当前边框颜色
    private int radioBackgroundColor;//背景颜色的初始值-支持动态修改
    private int radioFrameColor;//边框颜色的初始值-支持动态修改
    /**
     * These fields are null until the first loadDrawables call fills them from the style; each
     * later call replaces every one with a recolored version of itself.
     */
    Drawable checkedDrawable = null;
    Drawable uncheckedDrawable = null;
    Drawable checkedDisabledDrawable = null;
    Drawable uncheckedDisabledDrawable = null;
    Drawable checkedAnimDrawable = null;
    Drawable uncheckedAnimDrawable = null;
    /**
     * Style passed to loadDrawables; initFromAttributes sets it to the default style.
     */
    private int defaultStyleRes = 0;

    /**
     * 是否使用系统控件
     */
    private boolean useSystemRadio = false;

    /**
     * 用于每个app单独设置使用新的原生效果
     */
    private int compatType = COMPAT_AUTO;
    /**
     * Values for compatType, read from radio_compat_type and interpreted by shouldUseSystemRadio.
     */
    public static int COMPAT_AUTO = -1; //自动判断，如果rom版本大于等于rom13 用新的原生效果，小于rom13 用旧的模拟ios效果
    public static int COMPAT_LATEST = 10;  //使用新的原生效果
    public static int COMPAT_TO_ROM11 = 20; //使用老（ROM11理解版本）的模拟ios效果

    private boolean skipAccessibilityInfo = false;

    /**
     * compatType is stored before initFromAttributes runs, but a radio_compat_type value in the
     * default style replaces it there.
     */
    public VRadioButton(Context context, int compatType) {
        super(context, null, 0, Styles.VRadioButton_Default);
        this.compatType = compatType;
        initFromAttributes(context, context.obtainStyledAttributes(null, Styleables.VRadioButton_Style, 0,
                Styles.VRadioButton_Default));
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, Styles.VRadioButton_Default);
    }

    /**
     * Every attribute-based constructor ends here; the TypedArray goes to initFromAttributes,
     * which recycles it.
     */
    public VRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, context.obtainStyledAttributes(attrs, Styleables.VRadioButton_Style,
                defStyleAttr, defStyleRes));
    }

    /**
     * Expects icons in the order checked, unchecked, checked-disabled, unchecked-disabled, and
     * animatorIcons as checked-to-unchecked then unchecked-to-checked. Only the two enabled states
     * get ids 1 and 2, so transitions play only between enabled checked and enabled unchecked;
     * disabled states switch without animation.
     */
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable createStateDrawable(ArrayList<Drawable> icons, ArrayList<Drawable> animatorIcons) {
        AnimatedStateListDrawable stateListDrawable = new AnimatedStateListDrawable();
        if (icons != null && !icons.isEmpty()) {
            //按钮打开
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, icons.get(0), 1);
            //按钮关闭
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, icons.get(1), 2);

            // The window-focus and focus variants of the disabled states come before the plain
            // disabled fallbacks but use the same icons, so each disabled state shows one icon
            // whichever entry matches.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused}, icons.get(2));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused}, icons.get(3));

            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused}, icons.get(2));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused}, icons.get(3));

            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, icons.get(3));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, icons.get(2));
        }
        // Both animation entries are cast to AnimatedVectorDrawable, so this list must hold only
        // that type.
        if (animatorIcons != null && !animatorIcons.isEmpty()) {
            stateListDrawable.addTransition(1, 2,
                    (AnimatedVectorDrawable) animatorIcons.get(0), false);
            stateListDrawable.addTransition(2, 1,
                    (AnimatedVectorDrawable) animatorIcons.get(1), false);
        }

        return stateListDrawable;
    }

    /**
     * On the first call, when the fields are null, icons load from the style with fallback
     * resources, and the disabled icons become copies of the enabled ones with alpha 77. Later
     * calls recolor the existing drawables instead: checked icons use the RADIO_BOX_BACKGROUND key
     * and unchecked icons use RADIO_BOX_FRAME.
     */
    @SuppressLint("RestrictedApi")
    private void loadDrawables(Context context, int defaultStyleRes) {
        HashMap<String, Integer> colorMap = new HashMap<>();
        colorMap.put("RADIO_BOX_BACKGROUND", backgroundColor);

        checkedDrawable = (checkedDrawable == null) ?
                VSvgColorUtils.getVectorDrawableByStyle(context, defaultStyleRes,
                        Drawables.torviria_vradiobutton_on_normal_light_rom13_5) :
                VSvgColorUtils.getVectorDrawableAfterFillColor(checkedDrawable, colorMap);
        checkedDisabledDrawable = (checkedDisabledDrawable == null) ?
                VSvgColorUtils.copyDrawableAndSetAlpha(checkedDrawable, 77) :
                VSvgColorUtils.getVectorDrawableAfterFillColor(checkedDisabledDrawable, colorMap);
        // Clearing here keeps the background entry off the unchecked icons.
        colorMap.clear();

        colorMap.put("RADIO_BOX_FRAME", frameColor);
        uncheckedDrawable = (uncheckedDrawable == null) ?
                VSvgColorUtils.getVectorDrawableByStyle(context, defaultStyleRes,
                        Drawables.torviria_vradiobutton_off_normal_light_rom13_5) :
                VSvgColorUtils.getVectorDrawableAfterFillColor(uncheckedDrawable, colorMap);
        uncheckedDisabledDrawable = (uncheckedDisabledDrawable == null) ?
                VSvgColorUtils.copyDrawableAndSetAlpha(uncheckedDrawable, 77) :
                VSvgColorUtils.getVectorDrawableAfterFillColor(uncheckedDisabledDrawable, colorMap);

        if (checkedAnimDrawable == null) {
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes,
                    Drawables.torviria_vradiobutton_light_anim_on_rom13_5);
        } else {
            // colorMap still holds only the frame entry here, because the background entry was
            // cleared above. The checked animation is therefore recolored by path name with the
            // frame color.
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(checkedAnimDrawable, colorMap);

            //因均是动画，设置都到被两个图层所使用的path
            HashMap<String, Pair<Integer, Integer>> targetMap = new HashMap<>();
            // The pair holds frame then background color under the frame target; the unchecked
            // animation below uses the reverse order under the background target.
            targetMap.put("RADIO_BOX_FRAME", new Pair<>(frameColor, backgroundColor));
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(checkedAnimDrawable, targetMap);
        }

        if (uncheckedAnimDrawable == null) {
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes,
                    Drawables.torviria_vradiobutton_light_anim_off_rom13_5);
        } else {
            //因均是动画，设置都到被两个图层所使用的path
            colorMap.clear();
            // Reset so that only the background entry is applied by path name to the unchecked
            // animation.
            colorMap.put("RADIO_BOX_BACKGROUND", backgroundColor);
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(uncheckedAnimDrawable, colorMap);
            HashMap<String, Pair<Integer, Integer>> targetMap = new HashMap<>();
            targetMap.put("RADIO_BOX_BACKGROUND", new Pair<>(backgroundColor, frameColor));
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(uncheckedAnimDrawable, targetMap);
        }

    }

    /**
     * compatType is resolved first because shouldUseSystemRadio depends on it; each branch
     * recycles the TypedArray exactly once, before any drawable work.
     */
    private void initFromAttributes(Context context, TypedArray attrsOrigin) {
        this.context = context;
        defaultStyleRes = Styles.VRadioButton_Default;

        if (attrsOrigin.hasValue(Styleables.VRadioButton_Style_radio_compat_type)) {
            compatType = attrsOrigin.getInt(Styleables.VRadioButton_Style_radio_compat_type, COMPAT_AUTO);
        }
        useSystemRadio = shouldUseSystemRadio();
        if (!useSystemRadio) {
            VLogUtils.d("VRadioButton", "show VRadioButton");
            //读取资源
            if (attrsOrigin.hasValue(Styleables.VRadioButton_Style_radio_follow_sys_color)) {
                followSystemColor = attrsOrigin.getBoolean(Styleables.VRadioButton_Style_radio_follow_sys_color, followSystemColor);
            }
            int defaultColor = VResUtils.getColor(this.context, Colors.torviria_selection_radio_background_color_rom13_5);
            //背景颜色
            if (attrsOrigin.hasValue(Styleables.VRadioButton_Style_VRadioButton_Background)) {
                radioBackgroundColor = attrsOrigin.getColor(Styleables.VRadioButton_Style_VRadioButton_Background, defaultColor);
            }
            // Only an attribute that resolves to exactly the resource default is swapped for the
            // theme key, which falls back to the theme main color. Any other value keeps its
            // resource id so that applyColors can re-read it later.
            if (radioBackgroundColor == defaultColor) {
                radioBackgroundColor = VThemeIconUtils.getThemeColor(context, "torviria.radiobutton.background_color", VThemeIconUtils.getThemeMainColor(context));
            } else {
                backgroundResId = attrsOrigin.getResourceId(Styleables.VRadioButton_Style_VRadioButton_Background, 0);
            }
            backgroundColor = radioBackgroundColor;

            //边框颜色
            defaultColor = VResUtils.getColor(context, Colors.torviria_selection_radio_frame_color_rom13_5);
            if (attrsOrigin.hasValue(Styleables.VRadioButton_Style_VRadioButton_Frame)) {
                radioFrameColor = attrsOrigin.getColor(Styleables.VRadioButton_Style_VRadioButton_Frame, defaultColor);
            }
            // The frame follows the same rule, except that the theme fallback is the resource
            // default itself.
            if (radioFrameColor == defaultColor) {
                radioFrameColor = VThemeIconUtils.getThemeColor(this.context, "torviria.radiobutton.frame_color", defaultColor);
            } else {
                frameResId = attrsOrigin.getResourceId(Styleables.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            frameColor = radioFrameColor;

            // Recycled here because nothing below reads attributes. loadDrawables then
            // refreshDrawables run next, and the second pass recolors what the first one loaded.
            attrsOrigin.recycle();

            //加载后续需要使用到的不变动部分的Drawable
            loadDrawables(context, defaultStyleRes);

            //生成stateDrawable并设置
            refreshDrawables();

            //系统颜色设置
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        } else {
            VLogUtils.d("VRadioButton", "show SysRadioButton");

            attrsOrigin.recycle();

            // Falls back to the platform radio icon. If none is found, the inherited button
            // drawable stays, tint and background are still cleared, and buttonDrawable becomes
            // null.
            Drawable sysRadioDrawable = getSysRadioDrawable();
            if (sysRadioDrawable != null) {
                setButtonDrawable(sysRadioDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            buttonDrawable = sysRadioDrawable;
        }

    }

    /**
     * 将checkedDrawable uncheckedDrawable uncheckedAnimDrawable checkedAnimDrawable 设置给自己
     */
    private void applyStateDrawable() {
        ArrayList<Drawable> stateList = new ArrayList<>();
        ArrayList<Drawable> animatorStateList = new ArrayList<>();
        // Animations are used only when both exist; otherwise the state list is built without
        // transitions.
        if (uncheckedAnimDrawable != null && checkedAnimDrawable != null) {
            // The unchecked animation goes first because createStateDrawable uses index 0 for the
            // checked-to-unchecked transition.
            animatorStateList.add(uncheckedAnimDrawable);
            animatorStateList.add(checkedAnimDrawable);
        }

        AnimatedStateListDrawable stateListDrawable = null;
        // All four static icons are required; if any is null, nothing is installed and the
        // previous button drawable remains.
        if (checkedDrawable != null && uncheckedDrawable != null
                && checkedDisabledDrawable != null && uncheckedDisabledDrawable != null) {
            // This order matches what createStateDrawable expects: checked, unchecked,
            // checked-disabled, unchecked-disabled.
            stateList.add(checkedDrawable);
            stateList.add(uncheckedDrawable);
            stateList.add(checkedDisabledDrawable);
            stateList.add(uncheckedDisabledDrawable);

            //低于 N 时不设置transition，将animatorStateList 置为null
            stateListDrawable = (animatorStateList.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ?
                    createStateDrawable(stateList, null) : createStateDrawable(stateList, animatorStateList);
        }

        if (stateListDrawable != null) {
            setButtonDrawable(stateListDrawable);
            // Tint is cleared so the recolored icons show their own colors.
            setButtonTintList(null);
            if (!hasVBackgroundDrawable) {
                setBackground(null);
            }
            buttonDrawable = stateListDrawable;
        }
        stateList.clear();
        animatorStateList.clear();
    }

    /**
     * Returns true, meaning the platform drawable is used, when a global theme is applied, when
     * COMPAT_TO_ROM11 is set on a ROM below 13, or when compatType has any other value and the
     * merged ROM version is below 13. Example: COMPAT_TO_ROM11 gives true on 12.0 and false on
     * 13.0, and COMPAT_LATEST gives false unless a global theme is applied.
     */
    private boolean shouldUseSystemRadio() {
        String info = "";
        if (VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            info = "user has set GlobalTheme flag";
        } else if (compatType == COMPAT_TO_ROM11 || compatType == COMPAT_LATEST) {
            if (compatType == COMPAT_LATEST) {
                VLogUtils.d("VRadioButton", "user set COMPAT_LATEST");
                return false;
            } else {
                //老的模拟ios的效果
                if (VRomVersionUtils.getCurrentRomVersion() < 13.0F) {
                    info = "user set COMPAT_TO_ROM11";
                } else {
                    return false;
                }
            }
        } else if (VRomVersionUtils.getMergedRomVersion(context) < 13.0F) {
            info = "user set torviria.version.limit";
        } else {
            return false;
        }
        VLogUtils.d("VRadioButton", info);
        return true;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private Drawable getSysRadioDrawable() {
        // getIdentifier returns 0 for a missing name, so the second name is tried only after the
        // first fails; the result is null when neither exists.
        int unCheckedResId = context.getResources().getIdentifier(
                "vigour_btn_radio_light", "drawable", "vivo");
        if (unCheckedResId == 0) {
            unCheckedResId = context.getResources().getIdentifier(
                    "btn_radio", "drawable", "vivo");
        }
        return (unCheckedResId > 0) ? context.getDrawable(unCheckedResId) : null;
    }

    /**
     * 重新生成StateDrawable并设置
     */
    private void refreshDrawables() {
        // Two-step rebuild used by the color callbacks and setViewDefaultColor: recolor the
        // drawables, then install a new state list. Does nothing in system mode.
        if (!useSystemRadio) {
            loadDrawables(context, defaultStyleRes);
            applyStateDrawable();
        }
    }

    /**
     * 获取buttonDrawable，并设置按钮背景跟随系统
     */
    public Drawable getButtonDrawableAndSync(boolean followSystemColor) {
        // Returns the drawable last installed by this class, not one set through
        // setVButtonDrawable; in system mode the flag argument is ignored.
        if (!useSystemRadio) {
            setFollowSystemColor(followSystemColor);
        }
        return buttonDrawable;
    }

    /**
     * 应用颜色
     *
     * @param context          上下文
     * @param enableBackground 重新读取背景颜色资源
     * @param enableFrame      重新读取边框颜色资源
     * @param enableText       重新读取文字颜色资源
     */
    public void applyColors(Context context, boolean enableBackground, boolean enableFrame, boolean enableText) {
        // Re-reads the configured colors into the radio* fields, not the current ones.
        // backgroundColor and frameColor, which drive the icons, are written only in the
        // construction path and in the callback methods below. Resources are read with the given
        // context, while registration uses the stored one.
        if (enableBackground) {
            radioBackgroundColor = (backgroundResId != 0) ? VResUtils.getColor(context, backgroundResId) :
                    VThemeIconUtils.getThemeColor(context, "torviria.radiobutton.background_color", VThemeIconUtils.getThemeMainColor(context));
        }

        if (enableFrame) {
            radioFrameColor = (frameResId != 0) ? VResUtils.getColor(context, frameResId) :
                    VThemeIconUtils.getThemeColor(context, "torviria.radiobutton.frame_color",
                            VResUtils.getColor(context, Colors.torviria_selection_radio_frame_color_rom13_5));
        }

        if (enableText) {
            int textColor = VResUtils.getColor(context, Colors.torviria_selection_text_color_rom13_5);
            setTextColor(textColor);
        }
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With text present, the normal layout applies; with empty text, only the button icon is
        // drawn, at its intrinsic size and placed by gravity and layout direction.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
        } else {
            Drawable buttonDrawable = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonDrawable = getButtonDrawable();
            } else {
                // Before API M there is no public getter, so the private field is read by
                // reflection; any failure leaves buttonDrawable null and nothing is drawn.
                try {
                    Class<?> cls = Class.forName("android.widget.CompoundButton");
                    Field field = cls.getDeclaredField("mButtonDrawable");
                    field.setAccessible(true);
                    buttonDrawable = (Drawable) field.get(this);
                } catch (Exception e) {
                }
            }
            if (buttonDrawable != null) {
                final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                final int height = buttonDrawable.getIntrinsicHeight();

                int y = 0;

                // Other vertical gravities keep y at 0. Example: a view height of 100 and an icon
                // height of 48 with CENTER_VERTICAL give y = 26.
                switch (verticalGravity) {
                    case Gravity.BOTTOM:
                        y = getHeight() - height;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        y = (getHeight() - height) / 2;
                        break;
                }
                int eleft = 0;
                int eright = buttonDrawable.getIntrinsicWidth();
                // The check is exact equality, so only plain CENTER centers horizontally. Example:
                // width 200, icon width 48 and empty text measuring 0 give left 76 and right 124.
                // Otherwise RTL anchors the icon to the right edge, from 152 to 200.
                if(getGravity() == Gravity.CENTER){
                    eleft = (int) (getWidth() - eright - getPaint().measureText(getText().toString())) / 2;
                    eright = eleft + buttonDrawable.getIntrinsicWidth();
                }else {
                    int layoutDirection = getLayoutDirection();
                    if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
                        eleft = getWidth() - eright;
                        eright = getWidth();
                    }
                }

                buttonDrawable.setBounds(eleft, y, eright, y + height);
                // The background gets the same box as the icon.
                Drawable bgDrawable = getBackground();
                if (bgDrawable != null) {
                    bgDrawable.setBounds(eleft, y, eright, y + height);
                }
                buttonDrawable.draw(canvas);
            }
        }
    }

    /**
     * Collection item info set by super is removed. An enabled, checked button is reported as
     * neither clickable nor checkable and loses its select and click actions. An enabled,
     * unchecked button keeps its click action, relabeled with the select string.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if(skipAccessibilityInfo){
            return;
        }
        info.setCollectionItemInfo(null);
        // The state description strings are set only on API R and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            info.setStateDescription(VResUtils.getString(context, info.isChecked() ?
                    Strings.torviria_selection_select_state : Strings.torviria_selection_unselect_state));
        }
        if(info.isEnabled()){
            if(info.isChecked()){
                info.setClickable(false);
                info.setCheckable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }else{
                ViewSupport.replaceAccessibilityAction(this, accessibility.NodeInfoSupport.ActionSupport.CLICK, VResUtils.getString(context, Strings.torviria_selection_select_action), null);
            }
        }
    }

    /**
     * Each time the view becomes visible, re-registers with following forced on, but only in
     * custom mode, while following is enabled and no custom button drawable has been set.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!useSystemRadio && visibility == View.VISIBLE
                && followSystemColor && !hasVButtonDrawable) {
            VThemeIconUtils.setSystemColorOS4(context, true, this);
        }
    }

    /**
     * Stores the flag and then re-registers; ignored in system mode.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!useSystemRadio) {
            this.followSystemColor = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * Changes only the configured color; the drawn color changes when a callback or
     * setViewDefaultColor copies it into backgroundColor.
     */
    public void setRadioBackgroundColor(int color) {
        if (!useSystemRadio) {
            radioBackgroundColor = color;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * Changes only the configured frame color, in the same way as setRadioBackgroundColor.
     */
    public void setRadioFrameColor(int color) {
        if (!useSystemRadio) {
            radioFrameColor = color;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * Takes entries 2 and 11 of the array, which must hold at least 12 values; the rebuild runs
     * only when either differs from the current color.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] color) {
        int newBackgroundColor = color[2];
        int newFrameColor = color[11];

        if ((backgroundColor != newBackgroundColor) || (frameColor != newFrameColor)) {
            backgroundColor = newBackgroundColor;
            frameColor = newFrameColor;
            refreshDrawables();
        }
    }

    /**
     * Works like the day callback but with entries 1 and 7, so the array needs at least 8 values.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] color) {
        int newBackgroundColor = color[1];
        int newFrameColor = color[7];

        if ((backgroundColor != newBackgroundColor) || (frameColor != newFrameColor)) {
            backgroundColor = newBackgroundColor;
            frameColor = newFrameColor;
            refreshDrawables();
        }
    }

    /**
     * The background comes from the system primary color, while the frame is reset to the
     * configured radioFrameColor.
     */
    @Override
    public void setSystemColorRom13AndLess(float version) {
        int newBackgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        if ((this.backgroundColor != newBackgroundColor)
                || (this.frameColor != radioFrameColor)) {
            this.backgroundColor = newBackgroundColor;
            frameColor = radioFrameColor;
            refreshDrawables();
        }
    }

    /**
     * Marks a custom background so that applyStateDrawable stops clearing it; passing null clears
     * the mark.
     */
    public void setVBackgroundDrawable(Drawable backgroundDrawable) {
        super.setBackgroundDrawable(backgroundDrawable);
        hasVBackgroundDrawable = backgroundDrawable != null;
    }

    /**
     * Marks a custom button drawable so that onVisibilityChanged skips re-theming; passing null
     * clears the mark.
     */
    public void setVButtonDrawable(Drawable buttonDrawable) {
        super.setButtonDrawable(buttonDrawable);
        hasVButtonDrawable = buttonDrawable != null;
    }

    /**
     * 设置复位的颜色
     */
    @Override
    public void setViewDefaultColor() {
        // Restores the configured colors, rebuilding only when either one differs from the current
        // color.
        if (backgroundColor != radioBackgroundColor
                || frameColor != radioFrameColor) {
            backgroundColor = radioBackgroundColor;

            frameColor = radioFrameColor;
            refreshDrawables();
        }
    }

}

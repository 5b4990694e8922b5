/*
 * Shows a check box that either draws its own tinted vector check mark or falls back to a platform
 * check drawable. Construction reads style attributes in initAttributes and asks useSystemCheckBox
 * which path to take. On the custom path it resolves base colors, loads and tints the drawable set
 * for the type id with tintTypeDrawables, then builds an animated state list through
 * applyTypeDrawables and applyCheckDrawable. The check* fields hold base colors and the current*
 * fields hold the colors actually painted. The system-color callbacks at the end overwrite
 * current* and call refreshDrawables only when a color changed, while onDraw and the accessibility
 * override handle label-less layout and announcements.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import res.Colors;
import res.Drawables;
import res.Strings;
import res.Styleables;
import res.Styles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import v.r_2;

/***
 * VCheckBox 自定义控件，可配置类型参数，在低版本rom或Global主题下使用系统样式。
 * 用法除了原有标签使用，还需要在自定义属性里指定行为type_id，需要拿到控件drawable,可以调用getCheckDrawable方法。
 */
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {

    // 最新行为，跟随最新rom
    public static int COMPAT_LATEST = 10;

    // 兼容到rom11
    public static int COMPAT_TO_ROM11 = 20;

    // 默认public值，包含ROM版本兼容和Global企划
    public static int COMPAT_DEFAULT = -1;

    /**
     * Kept from initAttributes because resource, theme and drawable lookups made later (tinting,
     * color callbacks, accessibility strings) have no context argument of their own.
     */
    private Context context;

    /**
     * Non-zero only when the background attribute resolved to a color other than the library
     * default; refreshColors then re-reads this resource instead of falling back to the theme
     * color.
     */
    private int backgroundResId;

    /**
     * Same rule as backgroundResId, for the frame color attribute.
     */
    private int frameResId;

    /**
     * Same rule as backgroundResId, for the tick color attribute.
     */
    private int tickResId;

    /**
     * Passed to the vector-loading helpers as the style that supplies the initial colors of
     * freshly loaded drawables.
     */
    private int defaultStyleRes; //默认使用的defStyleRes

    /**
     * Selects one of the seven drawable sets, 0 through 6, in tintTypeDrawables and
     * applyTypeDrawables; any other value leaves the button drawable unchanged.
     */
    private int typeId = 0; //使用默认值

    //是否跟随系统色
    private boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Base colors from attributes, theme keys, refreshColors or the public setters;
     * setViewDefaultColor copies them back into the current* fields.
     */
    private int checkBackgroundColor;
    private int checkFrameColor;
    private int checkTickColor;

    /**
     * Colors the drawables were last tinted with; the system-color callbacks overwrite them, so
     * they can differ from the check* base colors.
     */
    private int currentBackgroundColor;
    private int currentFrameColor;

    /**
     * Also reset from a color resource by the day, night and rom13 callbacks before their change
     * check, so the base tick color is only painted via setViewDefaultColor.
     */
    private int currentTickColor;

    /**
     * Decided once in initAttributes; when true, every setter, refresh and tint method below
     * returns without doing anything.
     */
    private boolean useSysCheckBox = false; //是否启用系统控件

    /**
     * One of the public COMPAT_* values; the checkbox_compat_type attribute overrides whatever the
     * programmatic constructor stored here.
     */
    private int compatType = COMPAT_DEFAULT; //兼容类型
    /**
     * Checked in onInitializeAccessibilityNodeInfo; while false the state description and custom
     * action hint are added.
     */
    private boolean skipAccessibility = false; //是否跳过无障碍处理

    /**
     * Last drawable handed to setButtonDrawable by this class, either the built state list or the
     * platform drawable; getCheckDrawable returns it and it may be null.
     */
    private Drawable sysCheckDrawable; //当前使用的选择框drawable

    /**
     * Read once from the global theme check; it both forces the platform check box and, for type
     * 6, selects the global theme images.
     */
    private boolean globalThemeApplied = false;

    /**
     * Set by setVBackgroundDrawable; while true applyCheckDrawable leaves the view background in
     * place instead of clearing it.
     */
    private boolean hasCustomBackground;

    /**
     * Set by setVButtonDrawable; while true onVisibilityChanged skips the system color refresh.
     */
    private boolean hasCustomButtonDrawable;

    //各type_id对应的选中、未选中、禁用及转换动画drawable
    Drawable allNoneOnBackground = null;
    /**
     * Types 0 to 2 pair an on background with an off frame, so the off drawables are tinted with
     * the frame color.
     */
    Drawable allNoneOffFrame = null;
    Drawable allNoneOnDisabledBackground = null;
    Drawable allNoneOffDisabledFrame = null;
    Drawable allNoneOnAnim = null;
    Drawable allNoneOffAnim = null;
    Drawable allPartOnBackground = null;
    Drawable allPartOffFrame = null;
    Drawable allPartOnDisabledBackground = null;
    Drawable allPartOffDisabledFrame = null;
    Drawable allPartOnAnim = null;
    Drawable allPartOffAnim = null;
    Drawable partNoneOnBackground = null;
    Drawable partNoneOffFrame = null;
    Drawable partNoneOnDisabledBackground = null;
    Drawable partNoneOffDisabledFrame = null;
    Drawable partNoneOnAnim = null;
    Drawable partNoneOffAnim = null;
    /**
     * Picture types 3 to 5 use an off background instead of an off frame, so their off drawables
     * are tinted with the background color rather than the frame color.
     */
    Drawable allNonePictureOnBackground = null;
    Drawable allNonePictureOffBackground = null;
    Drawable allNonePictureOnDisabledBackground = null;
    Drawable allNonePictureOffDisabledBackground = null;
    Drawable allNonePictureOnAnim = null;
    Drawable allNonePictureOffAnim = null;
    Drawable allPartPictureOnBackground = null;
    Drawable allPartPictureOffBackground = null;
    Drawable allPartPictureOnDisabledBackground = null;
    Drawable allPartPictureOffDisabledBackground = null;
    Drawable allPartPictureOnAnim = null;
    Drawable allPartPictureOffAnim = null;
    Drawable partNonePictureOnBackground = null;
    Drawable partNonePictureOffBackground = null;
    Drawable partNonePictureOnDisabledBackground = null;
    Drawable partNonePictureOffDisabledBackground = null;
    Drawable partNonePictureOnAnim = null;
    Drawable partNonePictureOffAnim = null;
    /**
     * Type 6 set; with the global theme applied this type is replaced by the global theme images
     * in getSysCheckDrawable.
     */
    Drawable allNoneDialogOnBackground = null;
    Drawable allNoneDialogOffFrame = null;
    Drawable allNoneDialogOnDisabledBackground = null;
    Drawable allNoneDialogOffDisabledFrame = null;
    Drawable allNoneDialogOnAnim = null;
    Drawable allNoneDialogOffAnim = null;

    /**
     * Builds the view in code with the default style; compLevel is stored before initAttributes,
     * which still lets a checkbox_compat_type value from the default style replace it.
     */
    public VCheckBox(Context context, int typeId, int compLevel) {
        // Field initializers run after this super call returns, so compatType is assigned on the
        // next line only after the default COMPAT_DEFAULT has been set.
        super(context, null, 0, Styles.VCheckBox_Default);
        this.compatType = compLevel;
        int defaultStyleRes = Styles.VCheckBox_Default;
        initAttributes(context, typeId, defaultStyleRes, context.obtainStyledAttributes(null, Styleables.VCheckBox_Style, 0, defaultStyleRes));
    }

    /**
     * Inflation entry point; chains to the four-argument form with no default style attribute and
     * the library default style.
     */
    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, Styles.VCheckBox_Default);
    }

    /**
     * The type id comes from the type_id attribute, defaulting to 0; the same TypedArray is handed
     * on so initAttributes can read the remaining attributes and recycle it.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.VCheckBox_Style, defStyleAttr,
                defStyleRes);
        initAttributes(context, typedArray.getInt(Styleables.VCheckBox_Style_type_id, 0), defStyleRes, typedArray);
    }

    /**
     * 依据状态和转换动画，构建CheckDrawable
     *
     * @param list       状态集合，为空时不构建状态
     * @param transition 状态转换动画集合，为空，不用状态转换动画
     */
    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable buildAnimatedCheckDrawable(
            ArrayList<Drawable> list, ArrayList<Drawable> transition) {
        // Returned even when both lists are null or empty, in which case it has no states and
        // draws nothing.
        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        // A non-empty list must hold four entries in this order, or the get calls below throw
        // IndexOutOfBoundsException: checked enabled, unchecked enabled, checked disabled,
        // unchecked disabled.
        if (list != null && !list.isEmpty()) {
            Drawable cbSelectEnable = list.get(0);
            Drawable cbUnselectEnable = list.get(1);
            Drawable cbSelectDisable = list.get(2);
            Drawable cbUnselectDisable = list.get(3);
            // The two enabled states get ids 1 and 2 so the transitions below can refer to them;
            // the state list picks the first entry whose state set matches, so enabled states are
            // tested first.
            animatedStateListDrawable.addState(
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    cbSelectEnable, 1);
            animatedStateListDrawable.addState(
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    cbUnselectEnable, 2);
            // Every disabled variant, whether the window is unfocused or the view is focused, maps
            // to the same two disabled drawables; the last two entries catch any disabled state
            // the earlier ones did not match.
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                            -android.R.attr.state_window_focused},
                    cbSelectDisable);
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                            -android.R.attr.state_window_focused},
                    cbUnselectDisable);
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                            android.R.attr.state_focused},
                    cbSelectDisable);
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                            android.R.attr.state_focused},
                    cbUnselectDisable);
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
                    cbUnselectDisable);
            animatedStateListDrawable.addState(
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    cbSelectDisable);
        }
        // Index 0 plays when moving from state 1 (checked) to state 2 (unchecked) and index 1 the
        // reverse; both entries must be AnimatedVectorDrawable or the casts throw
        // ClassCastException.
        if (transition != null && !transition.isEmpty()) {
            animatedStateListDrawable.addTransition(
                    1,
                    2,
                    (AnimatedVectorDrawable) transition.get(0),
                    false);
            animatedStateListDrawable.addTransition(
                    2,
                    1,
                    (AnimatedVectorDrawable) transition.get(1),
                    false);
        }
        return animatedStateListDrawable;
    }


    /**
     * 依据type_id设置对应选中和未选中的CheckDrawable
     */
    private void applyTypeDrawables(int type_id) {
        Drawable checkOnBackground = null;
        Drawable checkOffFrame = null;
        Drawable checkOnBackgroundDisable = null;
        Drawable checkOffFrameDisable = null;
        Drawable checkAnimOn = null;
        Drawable checkAnimOff = null;
        switch (type_id) {
            case 0:
                // refreshDrawables reloads and tints the current typeId's set and then calls back
                // into this method, so the lazy load only fills the set when type_id equals
                // typeId.
                if (allNoneOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = allNoneOnBackground;
                checkOffFrame = allNoneOffFrame;
                checkOnBackgroundDisable = allNoneOnDisabledBackground;
                checkOffFrameDisable = allNoneOffDisabledFrame;
                checkAnimOn = allNoneOnAnim;
                checkAnimOff = allNoneOffAnim;
                break;
            case 1:
                if (allPartOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = allPartOnBackground;
                checkOffFrame = allPartOffFrame;
                checkOnBackgroundDisable = allPartOnDisabledBackground;
                checkOffFrameDisable = allPartOffDisabledFrame;
                checkAnimOn = allPartOnAnim;
                checkAnimOff = allPartOffAnim;
                break;
            case 2:
                if (partNoneOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = partNoneOnBackground;
                checkOffFrame = partNoneOffFrame;
                checkOnBackgroundDisable = partNoneOnDisabledBackground;
                checkOffFrameDisable = partNoneOffDisabledFrame;
                checkAnimOn = partNoneOnAnim;
                checkAnimOff = partNoneOffAnim;
                break;
            case 3:
                if (allNonePictureOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = allNonePictureOnBackground;
                checkOffFrame = allNonePictureOffBackground;
                checkOnBackgroundDisable = allNonePictureOnDisabledBackground;
                checkOffFrameDisable = allNonePictureOffDisabledBackground;
                checkAnimOn = allNonePictureOnAnim;
                checkAnimOff = allNonePictureOffAnim;
                break;
            case 4:
                if (allPartPictureOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = allPartPictureOnBackground;
                checkOffFrame = allPartPictureOffBackground;
                checkOnBackgroundDisable = allPartPictureOnDisabledBackground;
                checkOffFrameDisable = allPartPictureOffDisabledBackground;
                checkAnimOn = allPartPictureOnAnim;
                checkAnimOff = allPartPictureOffAnim;
                break;
            case 5:
                if (partNonePictureOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = partNonePictureOnBackground;
                checkOffFrame = partNonePictureOffBackground;
                checkOnBackgroundDisable = partNonePictureOnDisabledBackground;
                checkOffFrameDisable = partNonePictureOffDisabledBackground;
                checkAnimOn = partNonePictureOnAnim;
                checkAnimOff = partNonePictureOffAnim;
                break;
            case 6:
                if (allNoneDialogOnBackground == null) {
                    refreshDrawables();
                }
                checkOnBackground = allNoneDialogOnBackground;
                checkOffFrame = allNoneDialogOffFrame;
                checkOnBackgroundDisable = allNoneDialogOnDisabledBackground;
                checkOffFrameDisable = allNoneDialogOffDisabledFrame;
                checkAnimOn = allNoneDialogOnAnim;
                checkAnimOff = allNoneDialogOffAnim;
                break;
            default:
                return;
        }
        applyCheckDrawable(checkOnBackground, checkOffFrame, checkOnBackgroundDisable, checkOffFrameDisable, checkAnimOn, checkAnimOff);
    }

    /**
     * 加载global企划VCheckBox默认drawable
     */
    private StateListDrawable loadGlobalThemeCheckDrawable() {
        // Each resource is found by name through the global theme helper and scaled to 24 dp; a
        // failed decode throws from loadScaledDrawable, which getSysCheckDrawable catches.
        Drawable cbSelectEnable = loadScaledDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_normal_light", "drawable", "vivo"));
        Drawable cbSelectDisable = loadScaledDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_normal_light", "drawable", "vivo"));
        Drawable cbUnselectEnable = loadScaledDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_disable_light", "drawable", "vivo"));
        Drawable cbUnSelectDisable = loadScaledDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_disable_light", "drawable", "vivo"));


        if (cbSelectEnable != null && cbSelectDisable != null && cbUnselectEnable != null && cbUnSelectDisable != null) {
            // List position, not variable name, decides the slot: entries 0 to 3 become the
            // checked enabled, unchecked enabled, checked disabled and unchecked disabled states
            // of buildAnimatedCheckDrawable.
            ArrayList<Drawable> list = new ArrayList<>();
            list.add(cbSelectEnable);
            list.add(cbSelectDisable);
            list.add(cbUnselectEnable);
            list.add(cbUnSelectDisable);
            // No transitions are added, so the global images switch between states without
            // animation.
            return buildAnimatedCheckDrawable(list, null);
        }
        return null;
    }

    /**
     * 加载着色后预设Drawable
     *
     * @return 是否可以使用默认drawable
     */
    private boolean tintTypeDrawables() {
        boolean result = false;
        int styleId = defaultStyleRes;
        // Keys are names of paths inside the vector drawables; a color is applied only to paths
        // whose name is in the map, so the map is cleared and refilled between drawables with
        // different parts.
        HashMap<String, Integer> loadColorMap = new HashMap<>();
        switch (typeId) {
            case 0:
                // Computed before the assignments below, since they make the field non-null.
                result = allNoneOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                // Fresh loads take their colors from the default style; existing drawables are
                // refilled with the current background and tick colors.
                allNoneOnBackground = allNoneOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnBackground, loadColorMap);
                // The disabled variant starts as a copy of the enabled drawable at alpha 77; on
                // later passes it is recolored like the enabled one, so it keeps that alpha.
                allNoneOnDisabledBackground = allNoneOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnDisabledBackground, loadColorMap);

                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                allNoneOffFrame = allNoneOffFrame == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffFrame, loadColorMap);
                allNoneOffDisabledFrame = allNoneOffDisabledFrame == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOffFrame, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffDisabledFrame, loadColorMap);

                //已有动画时先按路径名填充颜色，再按目标名设置转换前后的颜色
                if (allNoneOnAnim == null) {
                    // A freshly loaded animation keeps the style's colors until the next pass
                    // reaches the else branch.
                    allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_anim_on_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                    allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOnAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    // Each pair gives the start and end color of the named animation target: the
                    // frame path animates from the frame color to the background color as the box
                    // becomes checked.
                    targetColorMap.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                    // Using the tick color at both ends keeps the tick from changing color during
                    // the animation.
                    targetColorMap.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                    allNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOnAnim, targetColorMap);
                }

                if (allNoneOffAnim == null) {
                    allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_anim_off_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOffAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    // The reverse animation runs the background path from the background color
                    // back to the frame color.
                    targetColorMap.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                    allNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOffAnim, targetColorMap);
                }
                break;
            case 1:
                // The all-part set uses one map for every drawable, including the off frame, and
                // adds a second tick path name, CHECK_BOX_TICK_1, painted with the same tick
                // color.
                result = allPartOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                loadColorMap.put("CHECK_BOX_TICK_1", currentTickColor);
                allPartOnBackground = allPartOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_part_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnBackground, loadColorMap);
                allPartOnDisabledBackground = allPartOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnDisabledBackground, loadColorMap);

                allPartOffFrame = allPartOffFrame == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_part_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffFrame, loadColorMap);
                allPartOffDisabledFrame = allPartOffDisabledFrame == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartOffFrame, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffDisabledFrame, loadColorMap);

                // The on animation for this type is recolored by path name only; no target start
                // and end colors are set.
                allPartOnAnim = allPartOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_part_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOnAnim, loadColorMap);

                if (allPartOffAnim == null) {
                    allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_part_anim_off_light_rom13_5);
                } else {
                    allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOffAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    // Only the tick target gets start and end colors here, both equal to the tick
                    // color.
                    targetColorMap.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                    allPartOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allPartOffAnim, targetColorMap);
                }
                break;
            case 2:
                result = partNoneOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                partNoneOnBackground = partNoneOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_part_none_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnBackground, loadColorMap);
                partNoneOnDisabledBackground = partNoneOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnDisabledBackground, loadColorMap);

                // The off frame of the part-none set contains only the frame path, so the map is
                // reduced to that one color.
                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                partNoneOffFrame = partNoneOffFrame == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_part_none_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffFrame, loadColorMap);
                partNoneOffDisabledFrame = partNoneOffDisabledFrame == null ? VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOffFrame, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffDisabledFrame, loadColorMap);

                if (partNoneOnAnim == null) {
                    partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_part_none_anim_on_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                    partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOnAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    targetColorMap.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                    partNoneOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOnAnim, targetColorMap);
                }

                if (partNoneOffAnim == null) {
                    partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_part_none_anim_off_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    // Both maps are built first and then applied in the same order as the other
                    // types: path names, then target start and end colors.
                    targetColorMap.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                    partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOffAnim, loadColorMap);
                    partNoneOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOffAnim, targetColorMap);
                }
                break;
            case 3:
                result = allNonePictureOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                allNonePictureOnBackground = allNonePictureOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnBackground, loadColorMap);
                allNonePictureOnDisabledBackground = allNonePictureOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnDisabledBackground, loadColorMap);

                // Picture types tint their off drawable with the background color rather than the
                // frame color.
                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                allNonePictureOffBackground = allNonePictureOffBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOffBackground, loadColorMap);
                // Unlike the on variant, the disabled off drawable is copied again at alpha 77
                // from the freshly tinted off background on every pass, so it always follows that
                // drawable's colors.
                allNonePictureOffDisabledBackground = VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOffBackground, 77);

                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                // Both picture animations are recolored by path name only, with background and
                // tick colors.
                allNonePictureOnAnim = allNonePictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOnAnim, loadColorMap);
                allNonePictureOffAnim = allNonePictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOffAnim, loadColorMap);
                break;
            case 4:
                result = allPartPictureOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                loadColorMap.put("CHECK_BOX_TICK_1", currentTickColor);
                allPartPictureOnBackground = allPartPictureOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnBackground, loadColorMap);
                allPartPictureOnDisabledBackground = allPartPictureOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnDisabledBackground, loadColorMap);

                // Same map as the on drawables, so the off background also receives the background
                // and tick colors.
                allPartPictureOffBackground = allPartPictureOffBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffBackground, loadColorMap);
                allPartPictureOffDisabledBackground = allPartPictureOffDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOffBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffDisabledBackground, loadColorMap);

                allPartPictureOnAnim = allPartPictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOnAnim, loadColorMap);

                allPartPictureOffAnim = allPartPictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOffAnim, loadColorMap);
                break;
            case 5:
                result = partNonePictureOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                partNonePictureOnBackground = partNonePictureOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnBackground, loadColorMap);
                partNonePictureOnDisabledBackground = partNonePictureOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnDisabledBackground, loadColorMap);

                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                partNonePictureOffBackground = partNonePictureOffBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOffBackground, loadColorMap);
                // Rebuilt from the off background on every pass, like the all-none picture set.
                partNonePictureOffDisabledBackground = VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOffBackground, 77);

                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                partNonePictureOnAnim = partNonePictureOnAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOnAnim, loadColorMap);
                partNonePictureOffAnim = partNonePictureOffAnim == null ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5) : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOffAnim, loadColorMap);
                break;
            case 6:
                // The dialog set mirrors the type 0 set: on drawables take background and tick
                // colors, off drawables take the frame color, and animations get target start and
                // end colors.
                result = allNoneDialogOnBackground == null;
                loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                allNoneDialogOnBackground = allNoneDialogOnBackground == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnBackground, loadColorMap);
                allNoneDialogOnDisabledBackground = allNoneDialogOnDisabledBackground == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOnBackground, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnDisabledBackground, loadColorMap);

                loadColorMap.clear();
                loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                allNoneDialogOffFrame = allNoneDialogOffFrame == null ? VSvgColorUtils.getVectorDrawableByStyle(context, styleId, Drawables.torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffFrame, loadColorMap);
                allNoneDialogOffDisabledFrame = allNoneDialogOffDisabledFrame == null ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOffFrame, 77) : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffDisabledFrame, loadColorMap);

                if (allNoneDialogOnAnim == null) {
                    allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_FRAME", currentFrameColor);
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOnAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    targetColorMap.put("CHECK_BOX_FRAME", new Pair<>(currentFrameColor, currentBackgroundColor));
                    targetColorMap.put("CHECK_BOX_TICK", new Pair<>(currentTickColor, currentTickColor));
                    allNoneDialogOnAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOnAnim, targetColorMap);
                }

                if (allNoneDialogOffAnim == null) {
                    allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableByStyle(context, defaultStyleRes, Drawables.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5);
                } else {
                    loadColorMap.clear();
                    loadColorMap.put("CHECK_BOX_BACKGROUND", currentBackgroundColor);
                    loadColorMap.put("CHECK_BOX_TICK", currentTickColor);
                    allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOffAnim, loadColorMap);
                    HashMap<String, Pair<Integer, Integer>> targetColorMap = new HashMap<>();
                    targetColorMap.put("CHECK_BOX_BACKGROUND", new Pair<>(currentBackgroundColor, currentFrameColor));
                    allNoneDialogOffAnim = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOffAnim, targetColorMap);
                }
                break;
            default:
                // An unsupported type loads nothing and reports false, so refreshDrawables makes
                // no second pass.
                return false;
        }
        loadColorMap.clear();
        return result;
    }

    //初始化属性和颜色
    private void initAttributes(Context context, int typeId, int defaultStyleRes, TypedArray array) {
        // The context, style and type are stored before any lookup below, because
        // useSystemCheckBox, the tint methods and the color callbacks all read these fields.
        this.context = context;
        this.defaultStyleRes = defaultStyleRes;
        this.typeId = typeId;

        //获取自定义样式兼容类型
        int compatTypeAttr = Styleables.VCheckBox_Style_checkbox_compat_type;
        if (array.hasValue(compatTypeAttr)) {
            compatType = array.getInt(compatTypeAttr, COMPAT_DEFAULT);
        }
        // Must be read before useSystemCheckBox, which returns true whenever the global theme is
        // applied.
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(this.context);

        //是否使用系统控件
        useSysCheckBox = useSystemCheckBox();
        if (!useSysCheckBox) {
            VLogUtils.d("VCheckBox", "show VCheckBox");
            int followSystemAttr = Styleables.VCheckBox_Style_checkbox_follow_sys_color;
            if (array.hasValue(followSystemAttr)) {
                // The attribute overrides the process-wide default read at field initialization,
                // only when present.
                followSystemColor = array.getBoolean(followSystemAttr, followSystemColor);
            }

            //背景色
            int bgColor = VResUtils.getColor(context, Colors.torviria_selection_checkbox_background_color_rom13_5);
            int backgroundAttr = Styleables.VCheckBox_Style_VCheckBox_Background;
            if (array.hasValue(backgroundAttr)) {
                checkBackgroundColor = array.getColor(backgroundAttr, bgColor);
            }
            // A color equal to the library default is treated as not customized and replaced by
            // the theme background color, falling back to the theme main color; any other color
            // keeps its resource id for refreshColors.
            if (checkBackgroundColor == bgColor) {
                checkBackgroundColor = VThemeIconUtils.getThemeColor(context,
                        "torviria.checkbox.background_color",
                        VThemeIconUtils.getThemeMainColor(this.context));
            } else {
                backgroundResId = array.getResourceId(backgroundAttr, 0);
            }
            currentBackgroundColor = checkBackgroundColor;

            //背景框颜色
            int frameColor = VResUtils.getColor(context, Colors.torviria_selection_checkbox_frame_color_rom13_5);
            int frameAttr = Styleables.VCheckBox_Style_VCheckBox_Frame;
            if (array.hasValue(frameAttr)) {
                checkFrameColor = array.getColor(frameAttr, frameColor);
            }
            // The frame color follows the same rule, but its theme fallback is the library default
            // frame color itself.
            if (checkFrameColor == frameColor) {
                checkFrameColor = VThemeIconUtils.getThemeColor(context,
                        "torviria.checkbox.frame_color",
                        frameColor);
            } else {
                frameResId = array.getResourceId(frameAttr, 0);
            }
            currentFrameColor = checkFrameColor;

            //勾选图标颜色
            int tickColor = VResUtils.getColor(context, Colors.torviria_selection_checkbox_tick_color_rom13_5);
            int tickAttr = Styleables.VCheckBox_Style_VCheckBox_Tick;
            if (array.hasValue(tickAttr)) {
                checkTickColor = array.getColor(tickAttr, tickColor);
            }
            // The tick color follows the same rule with the default tick color as fallback.
            if (checkTickColor == tickColor) {
                checkTickColor = VThemeIconUtils.getThemeColor(context,
                        "torviria.checkbox.tick_color",
                        tickColor);
            } else {
                tickResId = array.getResourceId(tickAttr, 0);
            }
            currentTickColor = checkTickColor;


            // Recycled only after the last attribute read; the TypedArray must not be used
            // afterwards.
            array.recycle();

            //对当前样式上色
            tintTypeDrawables();

            //刷新并应用当前样式的drawable
            refreshDrawables();

            //获取各属性颜色从系统初始颜色
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        } else {
            VLogUtils.d("VCheckBox", "ShowSysCheckBox");
            array.recycle();
            sysCheckDrawable = getSysCheckDrawable();
            if (sysCheckDrawable != null) {
                // When no platform drawable is found the CheckBox keeps the button drawable it got
                // from its style.
                setButtonDrawable(sysCheckDrawable);
            }
            // Tint and background are cleared so the platform drawable shows with its own colors.
            setButtonTintList(null);
            setBackground(null);
        }
    }

    /**
     * Returns the global theme drawable for the dialog type when the global theme is on, otherwise
     * the first drawable found by name in a system package, or null when neither name resolves.
     */
    private Drawable getSysCheckDrawable() {
        Drawable checkDrawable = null;
        //Global主题且为对话框样式，用global企划的图片
        if (globalThemeApplied && typeId == 6) {
            // Exceptions thrown while decoding or scaling the global images are logged and the
            // lookup falls through to the system drawable.
            try {
                checkDrawable = loadGlobalThemeCheckDrawable();
            } catch (Exception e) {
                VLogUtils.e("VCheckBox", "getSysCheckDrawable error = " + e.toString());
            }
        }
        //没有匹配到global企划，获取系统样式的drawable
        if (checkDrawable == null) {
            int checkDrawableId =
                    context.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            // getIdentifier returns 0 when the name is unknown, so the second name is only tried
            // when the first is missing.
            if (checkDrawableId == 0) {
                checkDrawableId =
                        context.getResources().getIdentifier("btn_check", "drawable", "vivo");
            }
            if (checkDrawableId > 0) {
                checkDrawable = context.getDrawable(checkDrawableId);
            }
        }
        return checkDrawable;
    }

    /**
     * 构建CheckDrawable
     */
    @SuppressLint("RestrictedApi")
    private void applyCheckDrawable(Drawable onBackground,
                                    Drawable offFrame,
                                    Drawable onBackgroundEnsable,
                                    Drawable offFrameEnsable,
                                    Drawable animOn,
                                    Drawable animOff) {
        AnimatedStateListDrawable drawable = null;
        ArrayList<Drawable> stateList = new ArrayList<>();
        ArrayList<Drawable> transition = new ArrayList<>();
        // animOff goes first because buildAnimatedCheckDrawable plays index 0 on the
        // checked-to-unchecked change.
        if (animOff != null && animOn != null) {
            transition.add(animOff);
            transition.add(animOn);
        }
        if (onBackground != null && offFrame != null && onBackgroundEnsable != null && offFrameEnsable != null) {
            stateList.add(onBackground);
            stateList.add(offFrame);
            stateList.add(onBackgroundEnsable);
            stateList.add(offFrameEnsable);
            // Transitions are attached only when both animations exist and the platform is Android
            // N (API 24) or later; otherwise the state list switches without animation.
            if (!transition.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                drawable = buildAnimatedCheckDrawable(stateList, transition);
            } else {
                drawable = buildAnimatedCheckDrawable(stateList, null);
            }
        }
        if (drawable != null) {
            // Called unconditionally, so this replaces any drawable previously set through
            // setVButtonDrawable each time the colors are refreshed.
            setButtonDrawable(drawable);
            setButtonTintList(null);
            if (!hasCustomBackground) {
                // The background is cleared unless setVBackgroundDrawable installed one.
                setBackground(null);
            }
            sysCheckDrawable = drawable;
        }
        // Only the local lists are emptied; the state list drawable already holds its own
        // references to the drawables.
        stateList.clear();
        transition.clear();
    }

    /**
     * 是否使用系统控件 (Global主题用户、rom13以下版本)
     */
    private boolean useSystemCheckBox() {
        String text;
        //如果用户有标识为Global模式
        if (globalThemeApplied) {
            text = "user has set GlobalTheme flag";
        } else if (compatType == COMPAT_TO_ROM11 || compatType == COMPAT_LATEST) {
            if (compatType == COMPAT_LATEST) {
                VLogUtils.d("VCheckBox", "user set COMPAT_LATEST");
                return false;
            }
            if (!(VRomVersionUtils.getCurrentRomVersion() < 13.0F)) {
                return false;
            }
            text = "user set COMPAT_TO_ROM11";
        } else {
            if (!(VRomVersionUtils.getMergedRomVersion(context) < 13.0F)) {
                return false;
            }
            text = "compat to mergedRom";
        }
        VLogUtils.d("VCheckBox", text);
        return true;
    }

    /**
     * Example for type 0 right after construction: tintTypeDrawables finds allNoneOnBackground set
     * and returns false, recolors once and applyTypeDrawables installs the set; on a first load it
     * returns true and the second call applies the colors.
     */
    private void refreshDrawables() {
        if (!useSysCheckBox) {
            if (tintTypeDrawables()) {
                tintTypeDrawables();
            }
            applyTypeDrawables(typeId);
        }
    }

    /**
     * 获取选择框，该方法获取check使用开启跟随还是关闭跟随系统颜色
     *
     * @return 获取系统控件或者打开了跟随颜色后的资源图
     */
    public Drawable getCheckDrawable(boolean isFollowColor) {
        if (!useSysCheckBox) {
            setFollowSystemColor(isFollowColor);
        }
        return sysCheckDrawable;
    }

    /**
     * @param resId 资源文件id
     * @return 缩放到24dp的资源Drawable
     */
    public Drawable loadScaledDrawable(int resId) {

        //缩放到24dp大小
        int w = VPixelUtils.dp2Px(24.0F);
        int h = w;

        // decodeResource returns null when resId is not a decodable bitmap, and bitmap.getWidth() then
        // throws; getSysCheckDrawable catches that.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        float scaleWidth = (float) w / bitmap.getWidth();
        float scaleHeight = (float) h / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // A new bitmap is created through the matrix with filtering on, so the result is exactly
        // the target size regardless of the source size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Drawable loadDrawable = new BitmapDrawable(context.getResources(), bitmap);

        return loadDrawable;
    }

    /**
     * Returns -1 when the platform check box is used, since no type set applies then.
     */
    public int getCurrentTypeId() {
        return useSysCheckBox ? -1 : typeId;
    }

    /**
     * Re-resolves the selected base colors with the given context, preferring the stored attribute
     * resource ids and otherwise the theme keys; the final dispatch uses the stored context rather
     * than the argument.
     */
    public void refreshColors(Context context, boolean updateBackgroundColor, boolean updateFrameColor, boolean updateTickColor, boolean updateTextColor) {
        if (updateBackgroundColor) {
            checkBackgroundColor = backgroundResId != 0 ? VResUtils.getColor(context, backgroundResId) :
                    VThemeIconUtils.getThemeColor(context,
                            "torviria.checkbox.background_color",
                            VThemeIconUtils.getThemeMainColor(context));
        }
        if (updateFrameColor) {
            checkFrameColor = frameResId != 0 ? VResUtils.getColor(context, frameResId) :
                    VThemeIconUtils.getThemeColor(context,
                            "torviria.checkbox.frame_color",
                            VResUtils.getColor(context, Colors.torviria_selection_checkbox_frame_color_rom13_5));
        }

        if (updateTickColor) {
            checkTickColor = tickResId != 0 ? VResUtils.getColor(context, tickResId) :
                    VThemeIconUtils.getThemeColor(context,
                            "torviria.checkbox.tick_color",
                            VResUtils.getColor(context, Colors.torviria_selection_checkbox_tick_color_rom13_5));
        }

        if (updateTextColor) {
            // The text color always comes from the library resource, not from any attribute.
            setTextColor(VResUtils.getColor(context, Colors.torviria_selection_text_color_rom13_5));
        }

        // The new base colors reach the drawables only through this dispatch, which is the path
        // that calls refreshDrawables.
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);

    }

    /**
     * 没有文字时，按gravity和布局方向自行绘制按钮drawable
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With label text the normal CheckBox drawing applies; the code below positions the button
        // by gravity only when the label is empty.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        Drawable buttonDrawable = null;
        if (Build.VERSION.SDK_INT >= 23) {
            buttonDrawable = getButtonDrawable();
        } else {
            // getButtonDrawable is only public from API 23; below that the private field is read
            // by reflection, and any failure leaves the drawable null so nothing is drawn.
            try {
                Field field = Class.forName("android.widget.CompoundButton")
                        .getDeclaredField("mButtonDrawable");
                // 取消Java语言访问检查
                field.setAccessible(true);
                buttonDrawable = (Drawable) field.get(this);
            } catch (Exception e) {
            }
        }

        if (buttonDrawable != null) {
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int height = buttonDrawable.getIntrinsicHeight();
            int left = 0;
            int right = buttonDrawable.getIntrinsicWidth();
            int top = 0;
            int bottom = height;

            // Top gravity keeps top at 0. Example: view height 100, drawable height 24 and
            // centered: top = 38, bottom = 62.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - height;
                    bottom = getHeight();
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - height) / 2;
                    bottom += top;
                    break;
            }

            // Only a gravity exactly equal to CENTER centers horizontally; the label is empty
            // here, so measureText adds 0 and a 100 wide view with a 24 wide drawable gives left
            // 38.
            if (getGravity() == Gravity.CENTER) {
                float dx = (getWidth() - buttonDrawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                left = (int) dx;
                right = left + buttonDrawable.getIntrinsicWidth();
            } else {
                int layoutDirection = getLayoutDirection();
                // In right-to-left layout the drawable sits against the right edge: width 100 and
                // drawable width 24 give left 76 and right 100.
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    left = getWidth() - right;
                }
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    right = getWidth();
                }
            }

            buttonDrawable.setBounds(left, top, right, bottom);

            // The background receives the same rectangle as the button drawable, so the two line
            // up.
            final Drawable background = getBackground();
            if (background != null) {
                background.setBounds(left, top, right, bottom);
            }

            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // On API 30 and above the checked state is announced with a select or unselect state
        // description string.
        if (!skipAccessibility) {
            if (Build.VERSION.SDK_INT >= 30) {
                info.setStateDescription(VResUtils.getString(context, info.isChecked() ? Strings.torviria_selection_select_state : Strings.torviria_selection_unselect_state));
            }
            // Only an enabled box gets the hint, and it names the opposite action of the current
            // state, so a checked box offers the unselect action.
            if (info.isEnabled()) {
                w.b_2.a_2 customAction = w.b_2.a_2.i;
                String hint = VResUtils.getString(context, info.isChecked() ? Strings.torviria_selection_unselect_action : Strings.torviria_selection_select_action);
                r_2.T(this, customAction, hint, null);
            }
        }

    }

    /**
     * 跟随系统颜色、非系统控件、未自定义按钮drawable时，可见后刷新系统颜色。
     *
     * @param changedView 当前view
     * @param visibility  可见性
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible re-runs the system color dispatch with following forced on, so colors
        // changed while hidden are picked up; a custom button drawable or the platform box skips
        // this.
        if (!useSysCheckBox && visibility == VISIBLE && followSystemColor && !hasCustomButtonDrawable) {
            VThemeIconUtils.setSystemColorOS4(context, true, this);
        }
    }

    /**
     * 设置背景色
     */
    public void setCheckBackgroundColor(int backgroundColor) {
        // Only the base color changes here; it is painted when the dispatch ends in
        // setViewDefaultColor, since the system color callbacks paint system colors instead.
        if (!useSysCheckBox) {
            this.checkBackgroundColor = backgroundColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * 设置背景框颜色
     */
    public void setCheckFrameColor(int frameColor) {
        if (!useSysCheckBox) {
            checkFrameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * 设置勾颜色
     */
    public void setCheckTickColor(int tickColor) {
        if (!useSysCheckBox) {
            this.checkTickColor = tickColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    /**
     * 设置是否跟随系统色
     */
    public void setFollowSystemColor(boolean isFollowColor) {
        if (!useSysCheckBox) {
            followSystemColor = isFollowColor;
            VThemeIconUtils.setSystemColorOS4(context, isFollowColor, this);
        }
    }

    /**
     * 设置背景，背景不为空时构建选择框不再把背景置空。
     */
    public void setVBackgroundDrawable(Drawable background) {
        // Use this instead of setBackground when the background must survive applyCheckDrawable; a
        // null background clears the flag so the next build removes the background again.
        super.setBackgroundDrawable(background);
        hasCustomBackground = background != null;
    }

    /**
     * 设置按钮drawable，不为空时可见后不再刷新系统颜色。
     */
    public void setVButtonDrawable(Drawable dr) {
        // A null drawable clears the flag so visibility changes refresh system colors again.
        super.setButtonDrawable(dr);
        hasCustomButtonDrawable = dr != null;
    }

    //-------------------------------------系统颜色实现-------------------------------------//
    @Override
    public void setSystemColorByDayModeRom14(int[] colorArr) {
        // Indices 11 and 2 of the system color array supply the frame and background colors; the
        // tick is reset to the library tick color.
        int otherColor = colorArr[11]; //其他框色
        int savePrimaryColor = colorArr[2];
        currentTickColor = VResUtils.getColor(context, Colors.torviria_selection_checkbox_tick_color_rom13_5);
        // Drawables are rebuilt only when a color differs; a base tick color different from the
        // library tick color makes the tick comparison true, so refreshDrawables runs on each
        // call.
        if (currentBackgroundColor != savePrimaryColor || currentFrameColor != otherColor || currentTickColor != checkTickColor) {
            currentBackgroundColor = savePrimaryColor;
            currentFrameColor = otherColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colorArr) {
        int primaryColor = colorArr[1]; //primaryColor
        int otherColor = colorArr[7]; //其他框色
        // A black system palette switches the tick to the night tick color; indices 1 and 7 supply
        // the background and frame colors.
        boolean isBlack = VThemeIconUtils.isBlackSystemColor(colorArr);
        int nowColor = isBlack ? Colors.torviria_selection_checkbox_tick_color_night_rom14_0 : Colors.torviria_selection_checkbox_tick_color_rom13_5;
        currentTickColor = VResUtils.getColor(context, nowColor);
        if (currentBackgroundColor != primaryColor || currentFrameColor != otherColor || currentTickColor != checkTickColor) {
            currentBackgroundColor = primaryColor;
            currentFrameColor = otherColor;
            refreshDrawables();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        // Below rom 14 only the background follows the system primary color; the frame reverts to
        // the base frame color and the tick to the library tick color.
        int originColor = VThemeIconUtils.getSystemPrimaryColor(); //原始颜色
        currentTickColor = VResUtils.getColor(context, Colors.torviria_selection_checkbox_tick_color_rom13_5);
        if (currentBackgroundColor != originColor || currentFrameColor != checkFrameColor || currentTickColor != checkTickColor) {
            currentBackgroundColor = originColor;
            currentFrameColor = checkFrameColor;
            refreshDrawables();
        }
    }

    @Override
    public void setViewDefaultColor() {
        // Restores all three base colors and rebuilds only when one of them differs from what is
        // painted.
        if (currentBackgroundColor != checkBackgroundColor || currentFrameColor != checkFrameColor || currentTickColor != checkTickColor) {
            currentBackgroundColor = checkBackgroundColor;
            currentFrameColor = checkFrameColor;
            currentTickColor = checkTickColor;
            refreshDrawables();
        }
    }

}

/*
 * Static helpers that choose dimension, color and typeface settings for a toolbar from a rom
 * version, a responsive device type, a land style flag and integer type codes. Most methods return
 * resource ids for the caller to resolve. Some resolve pixels themselves through VResUtils, or
 * apply weights directly to a TextView. No fields are kept, so results depend only on the
 * arguments plus device and rom queries. The text weight and text size methods read the current
 * rom version from VRomVersionUtils instead of their romVersion argument, and
 * getTitleMarginDimenPx reads a VToolbar's own state and reuses
 * romMergePaddingStartEndResId_VToolBar.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.responsive.ResponsiveState;

/**
 * @className: VToolbarUtils
 * @description: Toolbar内部相关逻辑工具类
 */
public class VToolbarUtils extends VToolbarBaseUtils {

    /**
     * Picks the toolbar height dimension in a fixed order. The inType codes 3849, 3856 and 3857
     * come first, then land style, then device type 2, then flip fold, then falling rom
     * thresholds. For example, romVersion 12.5 on a non-tablet, non-flip device outside land style
     * returns the rom12 id; titleLevel only matters when romVersion is in [11, 12).
     */
    public static int romMergeTitleHeightDimenResId(Context context, float romVersion, int titleLevel, ResponsiveState responsiveState, boolean isLandStyle, int inType) {
        int levelHeightResId;
        // Stays -1 when inType matches none of the three codes, so the availability check below
        // decides whether the device and rom rules run.
        int resId = -1;
        // Explicit internal height types take precedence over the rom/device based defaults
        if (inType == 3849) {
            resId = R.dimen.torviria_vtoolbar_default_height_rom13_5;
        } else if (inType == 3856) {
            resId = R.dimen.torviria_vtoolbar_default_height_type_60dp_rom14;
        } else if (inType == 3857) {
            resId = R.dimen.torviria_vtoolbar_default_height_type_56dp_rom14;
        }
        if (VResUtils.isAvailableResId(resId)) {
            return resId;
        }
        if (isLandStyle) {
            return R.dimen.torviria_vtoolbar_landstyle_vtoolbar_height_rom13_5;
        }
        if (responsiveState.mDeviceType == 2) {
            return R.dimen.torviria_vtoolbar_padtablet_default_height_rom14_0;
        }
        if (VDeviceUtils.isFlipFold(context)) {
            return R.dimen.torviria_vtoolbar_xflip_fold_default_height_rom13_5;
        }
        // Thresholds go from highest to lowest so the first match wins; 13.5 returns the rom13_5
        // id and never reaches the 12.0 branch.
        if (romVersion >= 13.0f) {
            return R.dimen.torviria_vtoolbar_default_height_rom13_5;
        }
        if (romVersion >= 12.0f) {
            return R.dimen.torviria_vtoolbar_default_height_rom12;
        }
        if (romVersion >= 11.0f) {
            if (titleLevel == 1) {
                levelHeightResId = R.dimen.torviria_vtoolbar_default_height_level_first_rom11_0;
            } else {
                levelHeightResId = R.dimen.torviria_vtoolbar_default_height_level_second_rom11_0;
            }
            return levelHeightResId;
        } else if (romVersion >= 9.0f) {
            return R.dimen.torviria_vtoolbar_default_height_rom9;
        } else {
            return R.dimen.torviria_vtoolbar_default_height_rom4_5;
        }
    }

    /**
     * Returns pixels, not an id: the first-title offset when isFirstTitle is true, otherwise the
     * general title offset; romVersion does not affect the result.
     */
    public static int romMergeTitleDeltaTop(Context context, float romVersion, boolean isFirstTitle) {
        return VResUtils.getDimensionPixelSize(context, !isFirstTitle ? R.dimen.torviria_vtoolbar_titieview_delta_veroffset_rom13_5 : R.dimen.torviria_vtoolbar_titieview_first_delta_veroffset_rom13_5);
    }

    /**
     * Returns a plain count rather than pixels or a resource id: 4 in land style, 0 otherwise.
     */
    public static int romMergePaddingStartLandStyle_30dpStep(Context context, float romVersion, boolean isLandStyle) {
        return isLandStyle ? 4 : 0;
    }

    /**
     * Resolves the title view start inset to pixels, with a separate dimension for land style.
     */
    public static int romMergeNoNavigationInsert_TitleView(float romVersion, Context context, boolean isLandStyle) {
        return VResUtils.getDimensionPixelSize(context, isLandStyle ? R.dimen.torviria_vtoolbar_titleview_nonavigation_inset_start_landstyle_rom13_5 : R.dimen.torviria_vtoolbar_titleview_nonavigation_inset_start_rom13_5);
    }

    /**
     * Returns {start, end} title margins in pixels, both equal for every type. Anything other than
     * a VToolbar, and any margin type code not listed, yields {0, 0}. Type 56 adds 16dp to the
     * toolbar's own rom padding, while the other codes map to fixed values, e.g. 48 gives 24dp and
     * 53 gives 40dp per side.
     */
    public static int[] getTitleMarginDimenPx(ViewGroup viewGroup) {
        int[] titleMarginStart_end = new int[]{0, 0};
        if (!(viewGroup instanceof VToolbar)) {
            return titleMarginStart_end;
        }
        VToolbar vToolbar = (VToolbar) viewGroup;
        Context context = vToolbar.getContext();
        int titleMarginDimenType = vToolbar.getTitleMarginDimenType();
        if (titleMarginDimenType == 56) {
            // Resolves the same start/end padding ids the toolbar layout uses, so type 56 margins
            // follow tablet, flip fold and rom differences.
            int[] paddingResIds = romMergePaddingStartEndResId_VToolBar(vToolbar.getRomVersion(), vToolbar.getResponsiveState(), viewGroup.getContext());
            titleMarginStart_end[0] = VResUtils.getDimensionPixelSize(context, paddingResIds[0]) + VResUtils.dp2Px(16);
            titleMarginStart_end[1] = VResUtils.getDimensionPixelSize(context, paddingResIds[1]) + VResUtils.dp2Px(16);
        } else if (titleMarginDimenType == 54) {
            titleMarginStart_end[0] = VResUtils.dp2Px(16);
            titleMarginStart_end[1] = VResUtils.dp2Px(16);
        } else if (titleMarginDimenType == 48) {
            titleMarginStart_end[0] = VResUtils.dp2Px(24);
            titleMarginStart_end[1] = VResUtils.dp2Px(24);
        } else if (titleMarginDimenType == 49) {
            titleMarginStart_end[0] = VResUtils.dp2Px(28);
            titleMarginStart_end[1] = VResUtils.dp2Px(28);
        } else if (titleMarginDimenType == 52) {
            titleMarginStart_end[0] = VResUtils.dp2Px(30);
            titleMarginStart_end[1] = VResUtils.dp2Px(30);
        } else if (titleMarginDimenType == 50) {
            titleMarginStart_end[0] = VResUtils.dp2Px(32);
            titleMarginStart_end[1] = VResUtils.dp2Px(32);
        } else if (titleMarginDimenType == 51) {
            titleMarginStart_end[0] = VResUtils.dp2Px(38);
            titleMarginStart_end[1] = VResUtils.dp2Px(38);
        } else if (titleMarginDimenType == 53) {
            titleMarginStart_end[0] = VResUtils.dp2Px(40);
            titleMarginStart_end[1] = VResUtils.dp2Px(40);
        }
        return titleMarginStart_end;
    }

    /**
     * Returns {start, end} padding dimension ids, where 0 means no resource. Tablet and flip fold
     * take precedence over the rom version. By rom: 11 and above, or [2.6, 3.0), use the standard
     * ids; [3.0, 11) and below 2.6 give {0, 0}. For example, 10.0 gives {0, 0} and 2.8 gives the
     * standard pair.
     */
    public static int[] romMergePaddingStartEndResId_VToolBar(float romVersion, ResponsiveState responsiveState, Context context) {
        if (responsiveState.mDeviceType == 2) {
            return new int[]{R.dimen.torviria_vtoolbar_padtablet_padding_start_rom13_5, R.dimen.torviria_vtoolbar_padtablet_padding_end_rom13_5};
        } else if (VDeviceUtils.isFlipFold(context)) {
            return new int[]{R.dimen.torviria_vtoolbar_xflip_fold_padding_start_rom13_5, R.dimen.torviria_vtoolbar_xflip_fold_padding_end_rom13_5};
        } else if (romVersion >= 11.0f) {
            return new int[]{R.dimen.torviria_vtoolbar_padding_start_rom13_5, R.dimen.torviria_vtoolbar_padding_end_rom13_5};
        } else if (romVersion >= 3.0d) {
            return new int[]{0, 0};
        } else {
            if (romVersion >= 2.6d) {
                return new int[]{R.dimen.torviria_vtoolbar_padding_start_rom13_5, R.dimen.torviria_vtoolbar_padding_end_rom13_5};
            }
            return new int[]{0, 0};
        }
    }

    /**
     * If the default font check fails, the title is simply set bold. Otherwise the current rom
     * decides: 14 and above apply weight 70, 13 to below 14 use the HanYiLiLiang typeface when it
     * loads (bold when null), and lower roms use bold.
     */
    public static void romMergeTextWeight_FirstTitle(TextView textView, float romVersion) {
        if (!VTextWeightUtils.verifyDefaultFont()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        // The device rom version is used here, so the romVersion parameter has no effect on the
        // outcome.
        float currentRomVersion = VRomVersionUtils.getCurrentRomVersion();
        Typeface typeface = Typeface.DEFAULT_BOLD;
        if (currentRomVersion >= 14.0f) {
            VTextWeightUtils.setTextWeightRom14(textView, 70);
            return;
        }
        if (currentRomVersion >= 13.0f) {
            Typeface hanYiLiLiang = VTextWeightUtils.getHanYiLiLiang(textView.getContext());
            typeface = hanYiLiLiang == null ? Typeface.DEFAULT_BOLD : hanYiLiLiang;
        }
        textView.setTypeface(typeface);
    }

    /**
     * Uses the current device rom version: weight 60 from rom 14 on, otherwise the fixed 75 weight
     * helper.
     */
    public static void romMergeTextWeight_SecondTitle(TextView textView, float romVersion) {
        float currentRomVersion = VRomVersionUtils.getCurrentRomVersion();
        if (currentRomVersion >= 14.0d) {
            VTextWeightUtils.setTextWeightRom14(textView, 60);
        } else {
            VTextWeightUtils.setTextWeight75(textView);
        }
    }

    /**
     * Menu text always gets the 75 weight, whatever the rom version.
     */
    public static void romMergeTextWeight_MenuText(TextView textView, float romVersion) {
        VTextWeightUtils.setTextWeight75(textView);
    }

    /**
     * Decides whether the title is centered. Device type 2 never centers, and unlike the other
     * device-type checks here a null state is allowed and skips that test. A first-level title
     * centers only when romVersion is at most 4.5. Other titles center outside land style when
     * romVersion is below 11 or in [13, 14). So 10.0 and 13.5 give true, while 12.0 and 14.0 give
     * false.
     */
    public static boolean romMergeTitleCenter(float romVersion, int titleLevel, boolean isLandStyle, ResponsiveState responsiveState) {
        if (responsiveState != null && responsiveState.mDeviceType == 2) {
            return false;
        } else {
            if (titleLevel == 1) {
                return !(romVersion > 4.5f);
            }
            return !isLandStyle && !(romVersion >= 14.0f)
                    && ((romVersion <= 13.5f && romVersion >= 13.0f) || !(11.0d <= romVersion) || !(romVersion < 13.0f));
        }
    }

    /**
     * Chooses only by the current device rom version, with 14 as the single threshold.
     */
    public static int romMergeTextSizeResId_FirstTitle(float romVersion) {
        if (VRomVersionUtils.getCurrentRomVersion() >= 14.0f) {
            return R.dimen.torviria_vtoolbar_first_title_text_size_rom14_0;
        }
        return R.dimen.torviria_vtoolbar_first_title_text_size_rom13_5;
    }

    /**
     * The subtitle flag matters only from rom 14 on; below that each of the land and normal styles
     * has one size id.
     */
    public static int romMergeTextSizeResId_SecondTitle(float romVersion, boolean hasSubtitle, boolean isLandStyle) {
        float currentRomVersion = VRomVersionUtils.getCurrentRomVersion();
        if (isLandStyle) {
            if (currentRomVersion >= 14.0f) {
                if (hasSubtitle) {
                    return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_with_subtitle_rom14_0;
                }
                return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom14_0;
            }
            return R.dimen.torviria_vtoolbar_landstyle_second_title_textSize_rom13_5;
        } else if (currentRomVersion >= 14.0f) {
            if (hasSubtitle) {
                return R.dimen.torviria_vtoolbar_second_title_text_size_with_subtitle_rom14_0;
            }
            return R.dimen.torviria_vtoolbar_second_title_text_size_rom14_0;
        } else {
            return R.dimen.torviria_vtoolbar_second_title_text_size_rom13_5;
        }
    }

    /**
     * Returns one id regardless of the rom version.
     */
    public static int romMergeTextSizeResId_menuItemTitle(float romVersion) {
        return R.dimen.torviria_vtoolbar_button_text_size_rom13_5;
    }

    /**
     * Resolves the navigation-to-title gap in pixels, choosing the land style dimension when
     * isLandStyle is set.
     */
    public static int romMergeMarginBetweenTitleAndNavigation(Context context, float romVersion, boolean isLandStyle) {
        return VResUtils.getDimensionPixelSize(context, isLandStyle ? R.dimen.torviria_vtoolbar_margin_between_navigation_and_title_landstyle_rom13_5 : R.dimen.torviria_vtoolbar_margin_between_navigation_and_title_rom13_5);
    }

    /**
     * Uses the rom13_5 height when isOS4_0 holds for romVersion, otherwise the rom15_0 height.
     */
    public static int romMergeDividerHeight(Context context, float romVersion) {
        return VResUtils.getDimensionPixelSize(context, VRomVersionUtils.isOS4_0(romVersion) ? R.dimen.torviria_vtoolbar_horizontal_divider_height_rom13_5 : R.dimen.torviria_vtoolbar_horizontal_divider_height_rom15_0);
    }

    /**
     * Matches style against toolbar style resource ids; any unlisted style keeps the rom13_5
     * default color. Each listed style picks its rom13_5 variant when isOS4_0 holds and its
     * rom15_0 variant otherwise, even though the first branch writes the condition negated.
     */
    public static int romMergeDividerColorResId(Context context, float romVersion, int style) {
        int colorResId = R.color.torviria_vtoolbar_divider_color_rom13_5;
        if (style == R.style.Torviria_VToolBar_BlackStyle || style == R.style.Torviria_VToolBar) {
            colorResId = !VRomVersionUtils.isOS4_0(romVersion) ? R.color.torviria_vtoolbar_divider_color_rom15_0 : R.color.torviria_vtoolbar_divider_color_rom13_5;
        } else if (style == R.style.Torviria_VToolBar_BlackStyle_NoNight) {
            colorResId = VRomVersionUtils.isOS4_0(romVersion) ? R.color.torviria_vtoolbar_divider_color_black_style_nonight_rom13_5 : R.color.torviria_vtoolbar_divider_color_black_style_nonight_rom15_0;
        } else if (style == R.style.Torviria_VToolBar_WhiteStyle) {
            colorResId = VRomVersionUtils.isOS4_0(romVersion) ? R.color.torviria_vtoolbar_divider_color_white_style_rom13_5 : R.color.torviria_vtoolbar_divider_color_white_style_rom15_0;
        } else if (style == R.style.Torviria_VToolBar_WhiteStyle_NoNight) {
            colorResId = VRomVersionUtils.isOS4_0(romVersion) ? R.color.torviria_vtoolbar_divider_color_white_style_nonight_rom13_5 : R.color.torviria_vtoolbar_divider_color_white_style_nonight_rom15_0;
        }
        return colorResId;
    }

    /**
     * Device type 2 wins over land style, so a tablet in land style still gets the tablet margin
     * id.
     */
    public static int romMergeMarginStartResId_VToolBarMenuItem(float romVersion, ResponsiveState responsiveState, boolean isLandStyle) {
        if (responsiveState.mDeviceType == 2) {
            return R.dimen.torviria_vtoolbar_padtablet_menu_item_margin_rom13_5;
        }
        if (isLandStyle) {
            return R.dimen.torviria_vtoolbar_landstyle_menu_item_margin_rom13_5;
        }
        return R.dimen.torviria_vtoolbar_menu_item_margin_rom13_5;
    }

    /**
     * Returns {minimum width, minimum height} in pixels.
     */
    public static int[] romMergeMinWidthHeightPx_VToolBarMenuItem(float romVersion, Context context) {
        return new int[]{VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_width_rom13_5), VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_height_rom13_5)};
    }

    /**
     * Left and right share the start/end padding dimension, and top and bottom share the
     * top/bottom one.
     */
    public static Rect romMergePaddingPx_VToolBarMenuItem(float romVersion, Context context) {
        Rect rect = new Rect();
        rect.left = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_text_padding_start_end_rom13_5);
        rect.right = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_text_padding_start_end_rom13_5);
        rect.top = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_text_padding_top_bottom_rom13_5);
        rect.bottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_item_text_padding_top_bottom_rom13_5);
        return rect;
    }

    /**
     * Returns the {circle color, point color} resource ids of the loading view for the given style type.
     */
    public static int[] romMergeLoadingCirclePoint(Context context, float romVersion, int styleType) {
        // Computed once so both entries of each pair choose the same rom14_0 or rom15_0 variant.
        // Style codes 0, 2, -1 and 1 map to black, black no-night, white and white no-night
        // colors, and any other code returns {0, 0}.
        boolean isOS4_0 = VRomVersionUtils.isOS4_0(romVersion);
        if (styleType == 0) {
            return new int[]{isOS4_0 ? R.color.torviria_vtoolbar_circle_color_black_style_rom14_0 : R.color.torviria_vtoolbar_circle_color_black_style_rom15_0, isOS4_0 ? R.color.torviria_vtoolbar_point_color_black_style_rom14_0 : R.color.torviria_vtoolbar_point_color_black_style_rom15_0};
        } else if (styleType == 2) {
            return new int[]{isOS4_0 ? R.color.torviria_vtoolbar_circle_color_black_style_nonight_rom14_0 : R.color.torviria_vtoolbar_circle_color_black_style_nonight_rom15_0, isOS4_0 ? R.color.torviria_vtoolbar_point_color_black_style_nonight_rom14_0 : R.color.torviria_vtoolbar_point_color_black_style_nonight_rom15_0};
        } else if (styleType == -1) {
            return new int[]{isOS4_0 ? R.color.torviria_vtoolbar_circle_color_white_style_rom14_0 : R.color.torviria_vtoolbar_circle_color_white_style_rom15_0, isOS4_0 ? R.color.torviria_vtoolbar_point_color_white_style_rom14_0 : R.color.torviria_vtoolbar_point_color_white_style_rom15_0};
        } else if (styleType == 1) {
            return new int[]{isOS4_0 ? R.color.torviria_vtoolbar_circle_color_white_style_nonight_rom14_0 : R.color.torviria_vtoolbar_circle_color_white_style_nonight_rom15_0, isOS4_0 ? R.color.torviria_vtoolbar_point_color_white_style_nonight_rom14_0 : R.color.torviria_vtoolbar_point_color_white_style_nonight_rom15_0};
        } else {
            return new int[]{0, 0};
        }
    }
}

/*
 * Static helpers for a toolbar widget. They pick dimension, color and background resource ids from
 * the OS version, device type and style, compute margins and offsets, move child views between
 * parents, and find menu items. Menu lookups walk from the VToolbar to its first VToolbarInternal
 * child, then to that child's first VActionMenuViewInternal, and read the item object that each
 * menu child view keeps under a view tag. The color helpers swap a 13.5 resource id for its 15.0
 * variant only when the id is one they know, so any other id comes back unchanged. The class keeps
 * no state of its own.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.VActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.responsive.ResponsiveCalculate;
import com.torviria.widget.responsive.ResponsiveState;

import java.util.ArrayList;
import java.util.List;

public class VToolbarBaseUtils {
    /**
     * Version thresholds that the float version arguments are compared against; 13.5 and 14.0
     * split the styling generations.
     */
    public static final float OS_13_5_START = 13.5F;
    public static final float OS_14_START = 14.0F;
    /**
     * Only isLandStyle decides the result; the version argument is not read.
     */
    public static int romMergeTextSizeResId_SecondSubTitle(float version, boolean isLandStyle) {
        if(isLandStyle){
            return R.dimen.torviria_vtoolbar_landstyle_second_subtitle_textSize_rom13_5;
        }else{
            return R.dimen.torviria_vtoolbar_subtitle_text_size_rom13_5;
        }
    }

    /** 合并：获取 主副 titile 的垂直方向的偏移量 */
    public static int romMergeTitleAndSubtitle_verOffset(Context context, float version, boolean isFirstTitle, boolean isDefaultSubTitle){
        // A default subtitle shifts the text by 2dp. Otherwise the first title gets no shift and
        // the second title shifts by 1dp.
        if(isDefaultSubTitle){
            return VResUtils.dp2Px(2);
        }else{
            if(isFirstTitle){
                return VResUtils.dp2Px(0);
            }else{
                return VResUtils.dp2Px(1);
            }
        }
    }

    /** 合并：获取 主副 Titile之间的垂直方向的间距 */
    public static int romMergeTitleAndSubtitle_verMargin(Context context, float version, boolean isFirstTitle, boolean isHasSubTitle){
        // With no subtitle there is nothing to separate, so the gap is zero.
        if(!isHasSubTitle){
            return 0;
        }
        // The version comes from the running ROM, not from the version argument. Only the
        // first-title case has a 14.0 variant; the second-title case always uses the 13.5
        // dimension.
        float realVersion = VRomVersionUtils.getCurrentRomVersion();
        return VResUtils.getDimensionPixelSize(context,  isFirstTitle ? (realVersion >= OS_14_START ? R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom14_0 : R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom13_5) : R.dimen.torviria_vtoolbar_second_title_and_subtitle_offset_rom13_5);
    }


    /** 合并：添加 child */
    public static void addChild(View parent, View child, int index, ViewGroup.LayoutParams params) {
        // A parent that is not a ViewGroup cannot hold children, so the call does nothing.
        if(!(parent instanceof ViewGroup)){
            return;
        }

        // A child already under this parent is left where it is, so index and params are ignored
        // in that case.
        if (child.getParent() == parent) {
            return;
        }

        // Detaches the child from any other parent first, because ViewGroup.addView throws
        // IllegalStateException for a view that still has a parent.
        removeChild(child);

        ((ViewGroup) parent).addView(child, index, params);
    }

    /** 合并：去除 child */
    public static void removeChild(View child) {
        // A null child, or one whose parent is not a ViewGroup, is left alone.
        if(child == null){
            return;
        }
        ViewParent parent = child.getParent();
        if(!(parent instanceof ViewGroup)){
            return;
        }
        ((ViewGroup) parent).removeView(child);
    }

    /** 合并：去除 child，并在原来 child 的位置加入新的 child */
    public static void replaceChild(View parent, View oldChild, View newChild, ViewGroup.LayoutParams params) {
        if(!(parent instanceof ViewGroup)){
            return;
        }
        // The index is read before removal. If oldChild is not under parent, indexOfChild returns
        // -1, which is clamped to 0, so newChild goes first. For example, an oldChild at index 3
        // is removed and newChild is inserted at 3. If newChild is already a child of parent,
        // addChild returns early and it does not move.
        int index = Math.max(0, ((ViewGroup)parent).indexOfChild(oldChild));
        removeChild(oldChild);
        addChild(parent, newChild, index, params);
    }

    /** 合并：设置 view 的 AccessibilityDelegate，来去除该view的点击行为 */
    public static void removeViewAccessibilityButton(View titleTextView) {
        if(titleTextView == null){
            return;
        }
        // Replaces any existing delegate. After super fills the node, the clickable flags and
        // click and long-click actions are stripped, so accessibility services stop announcing the
        // view as actionable. Only the reported node info changes; touch handling is untouched.
        titleTextView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
            }
        });
    }

    /** 合并： subtitle 的颜色 */
    public static int romMergeSubTitle_textcolorResId(Context context, float version, int colorResId){
        // Each of the four known 13.5 subtitle ids maps to its 15.0 twin only when version is
        // above 14.0; at exactly 14.0 the 13.5 id is kept. For example, the base id with version
        // 15.0 becomes the rom15_0 id, and with 14.0 it stays as is.
        if(colorResId == R.color.torviria_vtoolbar_subtitle_text_color_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_subtitle_text_color_rom13_5 : R.color.torviria_vtoolbar_subtitle_text_color_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_subtitle_text_color_black_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_subtitle_text_color_black_style_nonight_rom13_5: R.color.torviria_vtoolbar_subtitle_text_color_black_style_nonight_rom15_0;
        }
        else if(colorResId == R.color.torviria_vtoolbar_subtitle_text_color_white_style_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_subtitle_text_color_white_style_rom13_5 : R.color.torviria_vtoolbar_subtitle_text_color_white_style_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom13_5 : R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom15_0;
        }
        return colorResId;
    }

    /** 合并： 菜单icon的颜色 */
    public static int romMergeMenu_iconcolorResId(Context context, float version, int colorResId){
        // Same mapping as the subtitle colors, applied to the four menu icon color ids.
        if(colorResId == R.color.torviria_vtoolbar_menu_icon_color_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_menu_icon_color_rom13_5 : R.color.torviria_vtoolbar_menu_icon_color_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom13_5 : R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom15_0;
        }
        else if(colorResId == R.color.torviria_vtoolbar_menu_icon_color_white_style_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_menu_icon_color_white_style_rom13_5 : R.color.torviria_vtoolbar_menu_icon_color_white_style_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_menu_icon_color_white_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_menu_icon_color_white_style_nonight_rom13_5 : R.color.torviria_vtoolbar_menu_icon_color_white_style_nonight_rom15_0;
        }
        return colorResId;
    }

    /** 合并： 内部toolbar(inner toolbar )的 marginStart 与 marginEnd */
    public static int[] romMergeVToolbarInternal_marginStartEnd(float version, Context context, int offset, boolean isLandStyle){
        // The end margin depends on the land style, the start margin does not. Both get the same
        // dp offset; for example, offset 4 adds 4dp converted to pixels to each value.
        int marginStart = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_internaltoolbar_marginstart_base_rom13_5);
        int marginEnd = VResUtils.getDimensionPixelSize(context, isLandStyle ? R.dimen.torviria_vtoolbar_internaltoolbar_marginend_base_landstyle_rom13_5 : R.dimen.torviria_vtoolbar_internaltoolbar_marginend_base_rom13_5);
        int dpOffset = VResUtils.dp2Px(offset);
        return new int[]{marginStart + dpOffset,  marginEnd + dpOffset};
    }

    /** 合并：menuItem 距离暗面的最小距离(缩进)值的 resId */
    public static int romMergeMarginStartResId_MenuMarginParent(float version, ResponsiveState responsive, boolean isLandStyle){
        // 设备类型 2：平板
        if(responsive.mDeviceType == 2){
            // The tablet check comes first, so on tablets isLandStyle has no effect.
            return R.dimen.torviria_vtoolbar_padtablet_menu_item_margin_parent_rom13_5;
        }else if(isLandStyle){
            return R.dimen.torviria_vtoolbar_landstyle_menu_item_margin_parent_rom13_5;
        }
        return R.dimen.torviria_vtoolbar_menu_item_margin_parent_rom13_5;
    }

    /** 合并： 标题 title 的颜色 */
    public static int romMergeTitle_textcolorResId(Context context, float version, int colorResId){
        // Same version mapping as the subtitle colors, applied to the four title color ids.
        if(colorResId == R.color.torviria_vtoolbar_title_text_color_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_title_text_color_rom13_5 : R.color.torviria_vtoolbar_title_text_color_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom13_5 : R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom15_0;
        }
        else if(colorResId == R.color.torviria_vtoolbar_title_text_color_white_style_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_title_text_color_white_style_rom13_5 : R.color.torviria_vtoolbar_title_text_color_white_style_rom15_0;
        }else if(colorResId == R.color.torviria_vtoolbar_title_text_color_white_style_nonight_rom13_5){
            colorResId = version <= OS_14_START ? R.color.torviria_vtoolbar_title_text_color_white_style_nonight_rom13_5 : R.color.torviria_vtoolbar_title_text_color_white_style_nonight_rom15_0;
        }
        return colorResId;

    }

    /** 合并：menuView 的 item 的颜色值  */
    public static int romMergeTextColorValue_MenuItem_BgNo(Context context, float version, boolean isDarkMode, ResponsiveState responsive, int themeIconMainColor){
        // Dark mode wins over every other argument and uses the global title-button color. With no
        // responsive state there is no device type to check, so the theme main color resource is
        // used. Because isDarkMode is false past this point, the blue-mode branch resolves to the
        // theme's menu text color.
        if(isDarkMode){
            return VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(context, VGlobalThemeUtils.getGlobalIdentifier(context, "window_Title_Color_light", "color", "vivo"), true, "title_btn_text_defualt_normal_light"));
        }
        if(responsive == null){
            return VResUtils.getColor(context, themeIconMainColor);
        }
        if(isMenuTextColorForBlueMode(version, responsive)){
            return getMenuTextColorForBlueMode(context, isDarkMode);
        }else{
            return VResUtils.getColor(context, themeIconMainColor);
        }
    }
    /**
     * A solid background always takes the theme main color resource, whatever the other arguments
     * are.
     */
    public static int romMergeTextColorValue_MenuItem_BgSolid(Context context, float version, boolean isDarkMode, ResponsiveState responsive, int themeIconMainColor){
        return VResUtils.getColor(context, themeIconMainColor);
    }
    /**
     * A stroked background always uses the blue-mode menu text color, which still depends on
     * isDarkMode.
     */
    public static int romMergeTextColorValue_MenuItem_BgStroke(Context context, float version, boolean isDarkMode, ResponsiveState responsive){
        return getMenuTextColorForBlueMode(context, isDarkMode);
    }

    /** 合并：是否使用 deepblue 的亮颜色模式 */
    public static boolean isMenuTextColorForBlueMode(float version, ResponsiveState responsive){
        // Blue mode holds on tablets (device type 2) and on any version from 14.0 up. The
        // responsive argument must not be null.
        if(responsive.mDeviceType == 2){
            return true;
        }
        if(version >= OS_14_START){
            return true;
        }
        return false;
    }
    /** 合并：获取 deepblue 主题的菜单文字 颜色值 */
    public static int getMenuTextColorForBlueMode(Context context, boolean isDarkMode){
        // Dark mode resolves the title color through the global theme lookups. Light mode reads
        // the named theme color and falls back to the theme main color.
        return isDarkMode ? VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(context, VGlobalThemeUtils.getGlobalIdentifier(context, "window_Title_Color_light", "color", "vivo"), true, "title_btn_text_defualt_normal_light")) : VThemeIconUtils.getThemeColor(context, "torviria.toolbar.menu_text_color", VThemeIconUtils.getThemeMainColor(context));
    }
    public static View getMenuItemView(VToolbar toolbar, int itemId){
        // Returns null when the toolbar has no internal action menu view, so callers must handle a
        // missing view as well as a missing item.
        VActionMenuViewInternal actionMenuView = getActionMenuViewInternal(toolbar);
        if(actionMenuView == null){
            return null;
        }
        return getViewFromMenuItemImpl(getMenuItemImpl(actionMenuView,itemId));
    }

    public static View getMenuItemView(VActionMenuViewInternal actionMenuView, int itemId){
        return getViewFromMenuItemImpl(getMenuItemImpl(actionMenuView,itemId));
    }

    private static View getViewFromMenuItemImpl(d.a_2 menuItem){
        if(menuItem == null){
            return null;
        }
        // When the first lookup on the item returns null, the item's action view is used instead.
        View view = menuItem.i();
        if(view != null){
            return view;
        }
        return menuItem.getActionView();
    }
    public static d.a_2 getMenuItemImpl(VToolbar toolbar, int itemId){
        VActionMenuViewInternal actionMenuView = getActionMenuViewInternal(toolbar);
        if(actionMenuView == null){
            return null;
        }
        return getMenuItemImpl(actionMenuView,itemId);
    }

    public static d.a_2 getMenuItemImpl(VActionMenuViewInternal actionMenuView, int itemId){
        // Scans direct children in order and returns the first whose tagged item has the id. A
        // later child with the same id is never reached, and children without a tagged item are
        // skipped.
        for(int i = 0; i< actionMenuView.getChildCount(); i++){
            final d.a_2 menuItemImpl = getMenuItemImpl(actionMenuView.getChildAt(i));
            if(menuItemImpl != null  && menuItemImpl.getItemId() == itemId){
                return menuItemImpl;
            }
        }
        return null;
    }
    public static List<d.a_2> getCurrentMenuItems(VActionMenuViewInternal actionMenuView){
        List<d.a_2> menuItems = new ArrayList<>();
        // Keeps the children's order. With no tagged children the list is empty, not null.
        for(int i = 0; i< actionMenuView.getChildCount(); i++){
            d.a_2 menuItemImpl = getMenuItemImpl(actionMenuView.getChildAt(i));
            if(menuItemImpl != null ){
                menuItems.add(menuItemImpl);
            }
        }
        return menuItems;
    }

    public static d.a_2 getMenuItemImpl(View view){
        if(view == null){
            return null;
        }
        // The item object is stored as a view tag under this key. A tag of any other type counts
        // as no item.
        final Object tag = view.getTag(R.id.torviria_vtoolbar_vmenuItemview_itemdata_rom14_0);
        if(tag instanceof d.a_2){
            return (d.a_2) tag;
        }
        return null;
    }
    public static VActionMenuViewInternal getActionMenuViewInternal(VToolbar toolbar){
        VToolbarInternal toolbarInternal = null;
        // Only direct children are searched, and only the first VToolbarInternal is used, even if
        // another holds the menu view.
        for(int i = 0; i< toolbar.getChildCount(); i++){
            if(toolbar.getChildAt(i) instanceof VToolbarInternal){
                toolbarInternal = (VToolbarInternal) toolbar.getChildAt(i);
                break;
            }
        }
        if(toolbarInternal == null){
            return null;
        }
        for(int i = 0; i< toolbarInternal.getChildCount(); i++){
            if(toolbarInternal.getChildAt(i) instanceof VActionMenuViewInternal){
                return (VActionMenuViewInternal)toolbarInternal.getChildAt(i);
            }
        }
        return null;
    }
    /** 菜单项背景：模式 2 为描边，模式 3 为填充，其余模式无背景 */
    public static c.a_2 getMenuItemViewModeBg(Context context, float version, boolean isDarkMode, ResponsiveState responsive, @VToolbar.MenuViewUIMode int menuItemViewUIMode, ColorStateList normalItemTextColorStateList, Rect padding) {
        // Only mode 2 (stroke) and mode 3 (fill) get a background; every other mode returns null.
        if(menuItemViewUIMode != 2 && menuItemViewUIMode != 3){
            return null;
        }

        GradientDrawable bg = new GradientDrawable();
        // A radius this large makes the ends fully round on item-sized bounds, giving a pill
        // shape.
        bg.setCornerRadius(VResUtils.dp2Px(100));
        // MATCH_PARENT is -1, so the drawable reports -1 for its intrinsic width and height, which
        // Drawable uses to mean no intrinsic size; its bounds come from the view.
        bg.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(menuItemViewUIMode == 2){
            // Mode 2 draws a 1.8dp outline in the item text colors, and mode 3 fills with those
            // same colors. A ColorStateList lets the background follow the view's state, such as
            // pressed or disabled.
            bg.setStroke(VResUtils.dp2Px(1.8f), normalItemTextColorStateList);
        }else{
            bg.setColor(normalItemTextColorStateList);
        }
        return new c.a_2(bg, padding, menuItemViewUIMode);
    }
    /** 合并：是否可以使用横屏样式 */
    public static boolean romMergeLandStyle_canUseLandStyle(float version, boolean isLandStyleEnable, ResponsiveState responsive){
        // The checks run in order and any failure returns false. A null state, the style being
        // turned off, device types 2 and 8, device type 16 on display id 1, and multi-window each
        // rule out land style. After that, the orientation derived from the rotation must be
        // landscape.
        if(responsive == null){
            return false;
        }
        if( !isLandStyleEnable){
            return false;
        }
        if( responsive.getDeviceType() == 2){
            return false;
        }
        if( responsive.getDeviceType() == 8){
            return false;
        }
        if(responsive.getDeviceType() == 16 && responsive.mDisplay.getDisplayId() == 1){
            return false;
        }
        if(ResponsiveCalculate.isMultWindow(responsive.mWindowStatus)){
            return false;
        }
        int orientation = ResponsiveCalculate.getOrientationByRotation(responsive.mRotation);
        if( orientation != Configuration.ORIENTATION_LANDSCAPE){
            return false;
        }
        return true;
    }
    /** 合并：获取 logo 的宽高，未指定时使用默认尺寸 */
    public static int romMergeLogoViewWidthHeight(Context context, int logoWidthHeight, ResponsiveState responsive){
        int wh;
        // A non-zero size passed in wins. Zero means "use the default", and only in that case is
        // responsive read, so it must not be null then.
        if(logoWidthHeight != 0){
            wh = logoWidthHeight;
        }else{
            if(responsive.mDeviceType == 2){
                wh = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_padtablet_logo_widthheight_rom13_5);
            }else {
                wh = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_logo_widthheight_rom13_5);
            }
        }
        return wh;
    }
    //******************************* drawable *******************************//
    public static int getDrawableWidth(Drawable mLogoIconDrawable) {
        // A BitmapDrawable reports its minimum width; any other drawable reports its intrinsic
        // width, which can be -1. A null drawable throws NullPointerException.
        return mLogoIconDrawable instanceof BitmapDrawable ? mLogoIconDrawable.getMinimumWidth() : mLogoIconDrawable.getIntrinsicWidth();
    }

    public static int getDrawableHeight(Drawable mLogoIconDrawable) {
        // Same rule as getDrawableWidth, applied to height.
        return mLogoIconDrawable instanceof BitmapDrawable ? mLogoIconDrawable.getMinimumHeight() : mLogoIconDrawable.getIntrinsicHeight();
    }
    //******************************* drawable *******************************//
    
    /** 合并：是否可以设置 标题横线效果  */
    public static boolean romMergeTitleHighLight(float version, int deviceType){
        // For device type 1, only versions 13.0 through 13.5 inclusive qualify. Other device types
        // also qualify from 14.0 up. For example, 14.0 gives false for type 1 and true for others,
        // and 13.8 gives false for both.
        if(deviceType == 1){
            return version < OS_14_START && version <= OS_13_5_START && version >= 13.0F;
        }else{
            return version >= OS_14_START || (version <= OS_13_5_START && version >= 13.0F);
        }
    }
    /** 合并：获取与 背景相匹配的背景 */
    public static int romMergeBgDrawableResId(Context context, float version, boolean isHasBg, boolean isDarkModeForceLight, boolean isDarkModeBg, int windowBackground, ResponsiveState responsive){
        // Zero means no background resource.
        if(!isHasBg){
            return 0;
        }
        int bgColor = 0;
        // Tablets pick a fixed color per style and ignore the dark-mode flags and the version. A
        // style outside the four known ones returns 0.
        if(responsive.mDeviceType == 2){
            if(windowBackground == R.style.Torviria_VToolBar_BlackStyle || windowBackground == R.style.Torviria_VToolBar) {
                bgColor = R.color.torviria_vtoolbar_padtablet_background_color_black_style_rom13_5;
            } else if(windowBackground == R.style.Torviria_VToolBar_BlackStyle_NoNight) {
                bgColor = R.color.torviria_vtoolbar_padtablet_background_color_black_style_nonight_rom13_5;
            }  else if(windowBackground == R.style.Torviria_VToolBar_WhiteStyle) {
                bgColor = R.color.torviria_vtoolbar_padtablet_background_color_white_style_rom13_5;
            } else if(windowBackground == R.style.Torviria_VToolBar_WhiteStyle_NoNight) {
                bgColor = R.color.torviria_vtoolbar_padtablet_background_color_white_style_nonight_rom13_5;
            }
            return bgColor;
        }
        // Resource ids are looked up through the global theme. When a lookup yields no usable id,
        // the library's own 15.0 colors are used instead, keeping bgColor a valid resource.
        int vigourTitleBarBgLight = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_activity_title_bar_bg_light", "drawable", "vivo");
        int vigourTitleBarBgDark = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_activity_title_bar_bg_dark", "drawable", "vivo");
        if(!VResUtils.isAvailableResId(vigourTitleBarBgLight)){
            vigourTitleBarBgLight = R.color.torviria_vtoolbar_background_color_black_style_nonight_rom15_0;
        }
        if(!VResUtils.isAvailableResId(vigourTitleBarBgDark)){
            vigourTitleBarBgDark = R.color.torviria_vtoolbar_background_color_white_style_nonight_rom15_0;
        }
        // Before OS 4.0, the plain styles use the library's 15.0 colors. On 4.0 they follow
        // isDarkModeBg: the black style maps dark to the dark background, and the white style
        // inverts this. isDarkModeForceLight overrides both. The NoNight styles ignore
        // isDarkModeBg, and any other style returns 0.
        if(windowBackground == R.style.Torviria_VToolBar_BlackStyle  || windowBackground == R.style.Torviria_VToolBar) {
            if (isDarkModeForceLight) {
                bgColor = vigourTitleBarBgLight;
            } else if (!VRomVersionUtils.isOS4_0(version)) {
                bgColor = R.color.torviria_vtoolbar_background_color_black_style_rom15_0;
            } else {
                bgColor = isDarkModeBg ? vigourTitleBarBgDark : vigourTitleBarBgLight;
            }
        } else if(windowBackground == R.style.Torviria_VToolBar_BlackStyle_NoNight) {
            if (isDarkModeForceLight || VRomVersionUtils.isOS4_0(version)) {
                bgColor = vigourTitleBarBgLight;
            } else {
                bgColor = R.color.torviria_vtoolbar_background_color_black_style_nonight_rom15_0;
            }
        } else if(windowBackground == R.style.Torviria_VToolBar_WhiteStyle) {
            if (isDarkModeForceLight) {
                bgColor = vigourTitleBarBgDark;
            } else if (!VRomVersionUtils.isOS4_0(version)) {
                bgColor = R.color.torviria_vtoolbar_background_color_white_style_rom15_0;
            } else {
                bgColor = isDarkModeBg ? vigourTitleBarBgLight : vigourTitleBarBgDark;
            }
        } else if(windowBackground == R.style.Torviria_VToolBar_WhiteStyle_NoNight) {
            if (isDarkModeForceLight || VRomVersionUtils.isOS4_0(version)) {
                bgColor = vigourTitleBarBgDark;
            } else {
                bgColor = R.color.torviria_vtoolbar_background_color_white_style_nonight_rom15_0;
            }
        }
        return bgColor;
    }

    /** 刷新系统颜色 */
    public static void refreshSystemColor(Context context, VToolbar toolbar, VThemeIconUtils.ISystemColorRom14 iSystemColorRom14){
        // A null toolbar means nothing to refresh.
        if(toolbar == null){
            return;
        }
        // Passes the toolbar's follow-system-color flag and material UI mode, so the callback sees
        // the toolbar's current settings.
        VThemeIconUtils.setSystemColorOS4(context, toolbar.isFollowSystemColor(), iSystemColorRom14, toolbar.getMaterialUIMode());
    }

}

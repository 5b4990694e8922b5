/*
 * Provides the edit-mode bar for a VToolbar: a centered title TextView flanked by two
 * VEditLayoutButton children, plus accessibility and theme-color handling. The constructor runs in
 * a fixed order: container setup, then style reading (which resolves mTitleTextColorResId), then
 * child creation, which uses that id for the title color. On each layout pass, onLayout measures
 * both buttons into equal halves, places them at the start and end edges (swapped in RTL), and
 * centers the title inside the width left after reserving the wider button on both sides.
 * Recoloring goes through VToolbarBaseUtils.refreshSystemColor, which is triggered on visibility
 * changes, night-mode changes and explicit theme reloads, and calls back into the
 * ISystemColorRom14 methods here. Every title color change ends in setCenterTitleTextColorFinal.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * Owned by a VToolbar, which it queries for global-theme, night-mode and default-title-color
 * settings; it is never used standalone because the constructor needs the parent.
 */
public class VEditLayout extends ViewGroup implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VEditLayout";
    private final boolean showHighlightLine = false;
    private TextView mCenterTitle;
    private VEditLayoutButton mLeftButton;
    private VEditLayoutButton mRightButton;
    /**
     * Alpha of the line color captured by updateSecondTitleHorLineColor;
     * setSecondTitleHorLineAlpha scales this value into mCurAlphaSecondTitleHorLine.
     */
    private int mOriginAlphaSecondTitleHorLine;
    private int mCurAlphaSecondTitleHorLine;
    private int mSecondTitleHorLineHeight;
    private Paint mPaint;
    private androidx.appcompat.widget.b_2 mTitleCallBack;
    /**
     * Title color resource id, 0 until loadThemeColorFromAttrs runs in initDefStyle; the day,
     * night and default color callbacks all resolve this id again.
     */
    private int mSecondTitleHorLineColor, mTitleTextColorResId = 0;
    /**
     * Vertical offsets read from dimensions: mDeltaTopBtn is added to the centered top of both
     * buttons in layout.
     */
    private int mDeltaTopTitle, mDeltaTopBtn;
    /**
     * Initial value comes from a boolean resource; setSecondTitleHorLineVisibility toggles it.
     */
    private boolean drawInEdit;
    private boolean isApplyGlobalTheme = false;
    private final Context mContext;
    private final VToolbar mVToolbar;
    /**
     * Holds only the night-mode bits of uiMode, so onConfigurationChanged can tell a real
     * day/night switch from other configuration changes.
     */
    private int mCurrentUiMode;

    /**
     * parent must be non-null because it is dereferenced at once. isApplyGlobalTheme is set before
     * initDefStyle because loadThemeColorFromAttrs reads it, and initDefStyle must run before
     * child creation so the title gets a resolved color id instead of 0.
     */
    public VEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, VToolbar parent) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        isApplyGlobalTheme = parent.isApplyGlobalTheme();
        mVToolbar = parent;
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initEditlayoutParams();
        initDefStyle(attrs);
        ensureChildViews_initStep0();
    }

    /**
     * Acts only on a visible view. A boolean tag under a fixed id marks that the text weight has
     * been applied; an unset tag counts as false, so the weight is set once per view instance.
     */
    private static void ensureCenterTitle_initStep1(TextView target) {
        if (VViewUtils.isVisibility(target)) {
            int key = R.id.torviria_vtoolbar_optimize_viewcomsume_isinit_rom14_0;
            // apply the title text weight only once per view
            if (!VStringUtils.safeUnboxBoolean(VViewUtils.getTag(target, key), false)) {
                VViewUtils.setTag(target, key, true);
                VTextWeightUtils.setTextWeight75(target);
            }
        }
    }

    /**
     * Children are added in the order title, left button, right button; all use WRAP_CONTENT,
     * which the measure methods turn into AT_MOST specs.
     */
    private void ensureChildViews_initStep0() {
        Context context = mContext;
        int marginTopBottom = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);

        //center TextView - init
        mCenterTitle = new TextView(mContext, null, R.attr.vToolBarEditCenterTitleStyle);
        mCenterTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        mCenterTitle.setGravity(Gravity.CENTER);
        VViewUtils.setTextColor(mCenterTitle, VResUtils.getColor(context, mTitleTextColorResId));
        // The same dimension is used as top and bottom padding, so the title's text stays
        // vertically centered within its own padded box.
        mCenterTitle.setPadding(mCenterTitle.getPaddingLeft(), marginTopBottom, getPaddingRight(), marginTopBottom);
        mCenterTitle.setMaxLines(VResUtils.getInteger(context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        // Sets the title's ellipsize mode from the current locale; onConfigurationChanged repeats
        // this on every configuration change.
        refreshLanguage(mCenterTitle);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mCenterTitle, layoutParams);

        //left Button - init
        mLeftButton = new VEditLayoutButton(context, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mLeftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        mLeftButton.setScaleType(VEditLayoutButton.ScaleType.FIT_START_CENTER_NOSCALE);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mLeftButton, layoutParams);

        //right Button - init
        mRightButton = new VEditLayoutButton(context, null, R.attr.vToolBarEditButtonStyle, 0, mVToolbar);
        mRightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        // Width and height come from the same dimension, so the right button's loading drawable
        // starts out square.
        mRightButton.setImageDrawableWidth(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setImageDrawableHeight(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0));
        mRightButton.setScaleType(VEditLayoutButton.ScaleType.FIT_END_CENTER_NOSCALE);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mRightButton, layoutParams);
    }

    /**
     * Reads the line height and the title color attributes from the edit title style. refresh is
     * false, so no system-color refresh runs during construction, before the child views exist.
     */
    private void initDefStyle(AttributeSet attrs) {
        drawInEdit = VResUtils.getBoolean(mContext, R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        mSecondTitleHorLineHeight = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);

        TypedArray attributes = mContext.obtainStyledAttributes(attrs, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        loadThemeColorFromAttrs(attributes, false);
        // This method obtained the array, so it recycles it here; loadThemeColorFromAttrs only
        // recycles arrays it obtained itself.
        attributes.recycle();
    }

    /**
     * The bar starts hidden (GONE) and fills its parent (-1 is MATCH_PARENT). It is focusable so
     * screen readers can land on the container, and setWillNotDraw(false) lets onDraw run on this
     * ViewGroup.
     */
    private void initEditlayoutParams() {
        mDeltaTopTitle = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5); // margin top
        mDeltaTopBtn = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5); // margin top
        setVisibility(GONE);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setFocusable(true);
        setWillNotDraw(false);
        setId(View.NO_ID);
        setBackground(null);
    }

    /**
     * Clamps the width: a title that fits contentWidth is widened to at least its min width, and a
     * wider one is cut to contentWidth (measured 300, contentWidth 200 gives 200). Vertically it
     * is centered, then moved down by the title offset: parentHeight 100, height 40, offset 4
     * gives top 34, bottom 74.
     */
    private void layoutChildCenter(TextView target, int contentWidth, int start, int end, int parentHeight) {
        int width = target.getMeasuredWidth();
        int height = target.getMeasuredHeight();
        int top = (parentHeight - height) / 2;
        int minWidth = target.getMinWidth();
        width = width <= contentWidth ? Math.max(width, minWidth) : contentWidth;
        int offsetTopBottom = VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        mCenterTitle.layout(start, top + offsetTopBottom, start + width, top + height + offsetTopBottom);
    }

    /**
     * Anchors the view at start, centers it vertically and moves it down by mDeltaTopBtn. It
     * returns the measured width so onLayout can reserve that space on both sides.
     */
    private int layoutChildLeft(TextView target, int start, int end, int parentHeight) {
        int height = target.getMeasuredHeight();
        int width = target.getMeasuredWidth();
        int top = (parentHeight - height) / 2;
        top += mDeltaTopBtn;
        target.layout(start, top, start + width, top + height);
        return width;
    }

    /**
     * Same as layoutChildLeft, but the right edge is pinned to end.
     */
    private int layoutChildRight(TextView target, int start, int end, int parentHeight) {
        int height = target.getMeasuredHeight();
        int width = target.getMeasuredWidth();
        int top = (parentHeight - height) / 2;
        top += mDeltaTopBtn;
        target.layout(end - width, top, end, top + height);
        return width;
    }

    /**
     * Each button's parent width is half of what remains after the title's min width: contentWidth
     * 1000 and min width 200 give 400. With an EXACTLY parent spec and a WRAP_CONTENT child,
     * getChildMeasureSpec gives AT_MOST 400 minus the button's horizontal padding. Both buttons
     * share the height spec built from parentHeight.
     */
    private void measureBtnMargins(int parentWidth, int parentHeight) {
        //calculate center title width
        int btnWidth = (parentWidth - mCenterTitle.getMinWidth()) / 2;

        LayoutParams layoutParams = mLeftButton.getLayoutParams();
        int heightMeasureSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY), 0,
                layoutParams.height);
        int leftPadding = mLeftButton.getViewPaddingLeftRight();
        int widthMeasureSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(btnWidth, MeasureSpec.EXACTLY), leftPadding,
                layoutParams.width);
        mLeftButton.measure(widthMeasureSpec, heightMeasureSpec);

        int rightPadding = mRightButton.getViewPaddingLeftRight();
        widthMeasureSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(btnWidth, MeasureSpec.EXACTLY), rightPadding,
                layoutParams.width);
        mRightButton.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * With an EXACTLY parentWidth spec and a WRAP_CONTENT title, the title is measured AT_MOST
     * parentWidth, so it never gets wider than the space between the reserved button areas.
     */
    private void measureCenterTitleMargins(int parentWidth, int maxMargin, int parentHeight) {
        LayoutParams layoutParams = mCenterTitle.getLayoutParams();
        int widthMeasureSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), 0,
                layoutParams.width);
        int heightMeasureSpec = ViewGroup.getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY), 0,
                layoutParams.height);
        mCenterTitle.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Simplified Chinese ends truncated titles with an ellipsis at the end; every other language
     * truncates in the middle. A null view is ignored.
     */
    private static void refreshLanguage(TextView appearFlyContentTextView) {
        if (appearFlyContentTextView == null) {
            return;
        }
        appearFlyContentTextView.setEllipsize(VResUtils.isLanguageChinaSimple(appearFlyContentTextView.getContext()) ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * Merges the title into the container for screen readers: the container keeps focus and takes
     * the title's description, while the title itself is not focusable and is hidden from
     * accessibility. It must run again after any change to the title text or description.
     */
    private void refreshTalkback() {
        //外层容器 打开焦点
        VViewUtils.setFocusable(this, true);
        //内层 控件 关闭焦点
        VViewUtils.setFocusable(mCenterTitle, false);
        VViewUtils.setFocusable(mCenterTitle, false);
        //内层 控件 屏蔽
        VViewUtils.setImportantForAccessibility(mCenterTitle, IMPORTANT_FOR_ACCESSIBILITY_NO);
        //外层容器
        VViewUtils.setContentDescription(this, VViewUtils.getTalkbackContentDes(mCenterTitle));
    }

    /**
     * Empty text hides the button (GONE); otherwise it is made visible before the text is set.
     */
    private static void setBtnText(TextView btn, CharSequence text) {
        VViewUtils.setVisibility(btn, VStringUtils.isEmpty("" + text) ? GONE : VISIBLE);
        btn.setText(text);
    }

    /**
     * Single place where the title color is applied; the public setter and all theme callbacks go
     * through it.
     */
    private void setCenterTitleTextColorFinal(ColorStateList textColor) {
        mCenterTitle.setTextColor(textColor);
    }

    /**
     * Replaces the right button's content with text, using the button's own animation.
     */
    public void finishRightButtonLoading(CharSequence text) {
        mRightButton.setTextByAnim(text);
    }

    public TextView getCenterTitle() {
        return mCenterTitle;
    }

    public CharSequence getCenterTitleViewText() {
        return mCenterTitle.getText();
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public CharSequence getLeftButtonText() {
        return mLeftButton.getText();
    }

    @VToolbar.EditButtonViewUIMode
    public int getLeftButtonViewUIMode() {
        return mLeftButton.getCurEditButtonViewMode();
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public CharSequence getRightButtonText() {
        return mRightButton.getText();
    }

    @VToolbar.EditButtonViewUIMode
    public int getRightButtonViewUIMode() {
        return mRightButton.getCurEditButtonViewMode();
    }

    /**
     * Loading state is read straight from whether the right button's drawable animation is
     * running.
     */
    public boolean isRightButtonLoading() {
        return mRightButton.isDrawableAnimationRunning();
    }

    /**
     * A null attr means the default edit title style is read and the array is recycled here; a
     * caller's array is left for the caller to recycle. A missing textColor falls back to the
     * default title color resource, and the id may then be swapped for a global-theme one. With
     * refresh true, refreshSystemColor reapplies the colors through the callbacks below.
     */
    public void loadThemeColorFromAttrs(TypedArray attr, boolean refresh) {
        TypedArray attributes = attr;
        if (attr == null)
            attributes = mContext.obtainStyledAttributes(null, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);

        mTitleTextColorResId = attributes.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5);
        //仅作为资源id支持global theme
        mTitleTextColorResId = VGlobalThemeUtils.getGlobalIdentifier(mContext, mTitleTextColorResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");
        if (attr == null) attributes.recycle();

        if (refresh) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    /**
     * The font level cap is applied again on every attach. Turning off child clipping lets
     * translated buttons and the title draw outside their own bounds.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTitleFontLevelLimit();
        setClipChildren(false);
    }

    /**
     * Ellipsize is re-evaluated on every change, since the language may have changed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshLanguage(mCenterTitle);

        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Recolors only when the toolbar follows configuration night mode and the night bits
        // differ from those last seen.
        if (mVToolbar.isNightModeFollowwConfigurationChange() && mCurrentUiMode != newUiMode) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
        // Updated even when no recolor happened, so the next comparison is against the latest
        // night bits.
        mCurrentUiMode = newUiMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitleTextLine(canvas);
    }

    /**
     * Buttons are measured here, at layout time, from the padded content size. Example with no
     * padding: width 1080, buttons 200 and 150 wide gives maxMargin 200 and a title limit of 680;
     * a title measured at 500 spans 290 to 790.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int rightBoundary = viewWidth - paddingRight;
        int contentWidth = viewWidth - paddingLeft - paddingRight;
        int contentHeight = viewHeight - paddingTop - paddingBottom;

        measureBtnMargins(contentWidth, contentHeight);

        TextView startButtonView = mLeftButton;
        TextView endButtonView = mRightButton;
        // In RTL the right button is placed at the left edge and the left button at the right
        // edge.
        if (VDisplayUtils.isRtl(mContext)) {
            startButtonView = mRightButton;
            endButtonView = mLeftButton;
        }
        // Buttons are centered against the full view height, not contentHeight, while their width
        // reservation uses the wider of the two.
        int maxMargin = Math.max(layoutChildLeft(startButtonView, paddingLeft, rightBoundary, viewHeight), layoutChildRight(endButtonView, paddingLeft, rightBoundary, viewHeight));

        // Reserving the wider button's width on both sides keeps the title centered on the whole
        // bar even when the buttons differ in width.
        int parentMaxWidth = getWidth() - 2 * maxMargin;
        measureCenterTitleMargins(parentMaxWidth, contentWidth, contentHeight);
        int centerTitleWidth = mCenterTitle.getMeasuredWidth();
        int centerTitleViewStart = (viewWidth - centerTitleWidth) / 2;
        int centerTitleViewEnd = (viewWidth + centerTitleWidth) / 2;
        layoutChildCenter(mCenterTitle, parentMaxWidth, centerTitleViewStart, centerTitleViewEnd, viewHeight);
    }

    /**
     * Recolors on every visibility change of this view or an ancestor; the null check skips the
     * refresh while mVToolbar is not yet assigned.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mVToolbar != null) {
            VToolbarBaseUtils.refreshSystemColor(mContext, mVToolbar, this);
        }
    }

    public void restartRightButtonLoading() {
        mRightButton.restartDrawableAnimationRunning();
    }

    public void setCenterTitleContentDescription(String contentDescription) {
        mCenterTitle.setContentDescription(contentDescription);
        refreshTalkback();
    }

    public void setCenterTitleShadowLayer(float dx, float dy, float radius, int color) {
        mCenterTitle.setShadowLayer(dx, dy, radius, color);
    }

    /**
     * Visibility is set first so that ensureCenterTitle_initStep1 applies the text weight only
     * when the new text is non-empty. refreshTalkback then copies the new text into the
     * container's description.
     */
    public void setCenterTitleText(CharSequence text) {
        VViewUtils.setVisibility(mCenterTitle, VStringUtils.isEmpty("" + text) ? GONE : VISIBLE);
        ensureCenterTitle_initStep1(mCenterTitle);
        mCenterTitle.setText(text);
        refreshTalkback();
    }

    public void setCenterTitleTextAppearance(int resId) {
        mCenterTitle.setTextAppearance(mContext, resId);
    }

    public void setCenterTitleTextColor(int color) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }

    public void setCenterTitleViewAplha(float alpha) {
        VViewUtils.setViewAlpha(mCenterTitle, alpha);
    }

    public void setFontScaleLevel_CenterButton(int level) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mCenterTitle, level);
    }

    public void setFontScaleLevel_LeftButton(int level) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mLeftButton, level);
    }

    public void setFontScaleLevel_RightButton(int level) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mRightButton, level);
    }

    public void setLeftButtonAlpha(float alpha) {
        mLeftButton.setAlpha(alpha);
    }

    public void setLeftButtonBackground(int resid) {
        mLeftButton.setButtonBackground(resid);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        mLeftButton.setContentDescription(contentDescription);
    }

    public void setLeftButtonEnable(boolean enable) {
        mLeftButton.setEnabled(enable);
    }

    /**
     * A value of -1 or below leaves that property unchanged; sizes are in dp and converted to
     * pixels. The minimum size is lowered to at most the new size so it cannot override setWidth
     * or setHeight. marginStart clears this layout's start padding and moves the button by
     * translation instead.
     */
    public void setLeftButtonStyle(int backgroundResId, int width, int height, int marginStart) {
        mLeftButton.setButtonBackground(backgroundResId);
        mLeftButton.setGravity(Gravity.CENTER);
        mLeftButton.setPaddingRelative(0, 0, 0, 0);

        if (width > -1) {
            int minWidth = Math.min(mLeftButton.getMinimumWidth(), VPixelUtils.dp2Px(width));
            VViewUtils.setMinimumWidth(mLeftButton, minWidth);
            mLeftButton.setWidth(VPixelUtils.dp2Px(width));
        }
        if (height > -1) {
            int minHeight = Math.min(mLeftButton.getMinimumHeight(), VPixelUtils.dp2Px(height));
            VViewUtils.setMinimumHeight(mLeftButton, minHeight);
            mLeftButton.setHeight(VPixelUtils.dp2Px(height));
        }
        if (marginStart > -1) {
            setPaddingRelative(0, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            mLeftButton.setTranslationX(VPixelUtils.dp2Px(marginStart));
        }
    }

    public void setLeftButtonText(CharSequence title) {
        setBtnText(mLeftButton, title);
    }

    public void setLeftButtonTextAppearance(int resId) {
        mLeftButton.setButtonAppearance(resId);
    }

    /**
     * Expands one color into a state list for the button's states; refresh false is passed through
     * to the button.
     */
    public void setLeftButtonTextColor(int textColor) {
        ColorStateList colorStateList = VViewUtils.generateStateListColorsByColor(textColor);
        setLeftButtonTextColor(colorStateList, false);
    }

    public void setLeftButtonViewUIMode(@VToolbar.EditButtonViewUIMode int mode) {
        mLeftButton.setButtonViewUIMode(mode);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setMaxEms(int maxEms) {
        mCenterTitle.setMaxEms(maxEms);
    }

    /**
     * Values of zero or below are ignored, so the title keeps its current line limit.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            mCenterTitle.setMaxLines(maxLines);
        }
    }

    /**
     * Uses a neutral dynamic palette color in day mode; the night variant below falls back to the
     * title color resource.
     */
    @Override
    public void setMyDynamicColor() {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(VThemeIconUtils.getMyDynamicColorByType(mContext, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10)));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(mContext, mTitleTextColorResId)));
    }

    public void setRightButtonAlpha(float alpha) {
        mRightButton.setAlpha(alpha);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setRightButtonContentDescription(String contentDescription) {
        mRightButton.setContentDescription(contentDescription);
    }

    public void setRightButtonEnable(boolean enable) {
        mRightButton.setEnabled(enable);
    }

    public void setRightButtonLoadingDrawableHeight(int height) {
        mRightButton.setImageDrawableHeight(height);
    }

    public void setRightButtonLoadingDrawableWidth(int width) {
        mRightButton.setImageDrawableWidth(width);
    }

    public void setRightButtonLoadingScaleType(VEditLayoutButton.ScaleType scaleType) {
        mRightButton.setScaleType(scaleType);
    }

    public void setRightButtonStyle(int backgroundResId, int width, int height, int marginEnd) {
        mRightButton.setButtonBackground(backgroundResId);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setPaddingRelative(0, 0, 0, 0);

        if (width > -1) {
            int minWidth = Math.min(mRightButton.getMinimumWidth(), VPixelUtils.dp2Px(width));
            VViewUtils.setMinimumWidth(mRightButton, minWidth);
            mRightButton.setWidth(VPixelUtils.dp2Px(width));
        }
        if (height > -1) {
            int minHeight = Math.min(mRightButton.getMinimumHeight(), VPixelUtils.dp2Px(height));
            VViewUtils.setMinimumHeight(mRightButton, minHeight);
            mRightButton.setHeight(VPixelUtils.dp2Px(height));
        }
        if (marginEnd > -1) {
            setPaddingRelative(getPaddingStart(), getPaddingTop(), 0, getPaddingBottom());
            mRightButton.setTranslationX(-VPixelUtils.dp2Px(marginEnd));
        }
    }

    public void setRightButtonText(CharSequence title) {
        setBtnText(mRightButton, title);
    }

    public void setRightButtonTextAppearance(int resId) {
        mRightButton.setButtonAppearance(resId);
    }

    public void setRightButtonTextColor(int textColor) {
        ColorStateList colorStateList = VViewUtils.generateStateListColorsByColor(textColor);
        setRightButtonTextColor(colorStateList, false);
    }

    public void setRightButtonViewUIMode(@VToolbar.EditButtonViewUIMode int uiMode) {
        mRightButton.setButtonViewUIMode(uiMode);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    /**
     * Values outside 0..1 are ignored. The fraction scales the captured original alpha: 0.5 with
     * an original of 200 gives 100. A redraw is requested only when the rounded value changes.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if (alpha < 0 || alpha > 1) {
            return;
        }
        int value = Math.round(alpha * mOriginAlphaSecondTitleHorLine);
        if (mCurAlphaSecondTitleHorLine == value) {
            return;
        }
        mCurAlphaSecondTitleHorLine = value;
        invalidate();
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setSecondTitleHorLineColor(int color) {
        if (mSecondTitleHorLineColor == color) {
            return;
        }

        mSecondTitleHorLineColor = color;
        invalidate();
    }

    /**
     * Redraws only when the flag actually flips.
     */
    public void setSecondTitleHorLineVisibility(boolean draw) {
        if (drawInEdit == draw) return;
        drawInEdit = draw;
        invalidate();
    }

    /**
     * The day, night and pre-14 callbacks all apply the resolved title color resource, and only
     * while the toolbar keeps its default title color, so a color set by the app is not
     * overwritten.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] mThemeColors14) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(mContext, mTitleTextColorResId)));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] mThemeColors14) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(mContext, mTitleTextColorResId)));
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float colorFloat) {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(mContext, mTitleTextColorResId)));
        }
    }

    /**
     * Runs 100 ms later. The preferred view is tried first, then the others in a fixed order, and
     * a view qualifies only if it is visible with non-empty text or description. The title is
     * reached through this container because refreshTalkback hides the title itself from
     * accessibility. Nothing is sent if no view qualifies.
     */
    public void setTalkbackAutoFoucusTitleView(boolean isFocusCenterTitle) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                View contentView = null;
                if (isFocusCenterTitle) {
                    //聚焦第2标题
                    if (VViewUtils.isVisibility(mCenterTitle) && !VStringUtils.isEmpty("" + mCenterTitle.getText())) {
                        contentView = VEditLayout.this;
                    } else if (VViewUtils.isVisibility(mLeftButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(mLeftButton))) {
                        contentView = mLeftButton;
                    } else if (VViewUtils.isVisibility(mRightButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(mRightButton))) {
                        contentView = mRightButton;
                    }
                } else {
                    //聚焦左侧按钮
                    if (VViewUtils.isVisibility(mLeftButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(mLeftButton))) {
                        contentView = mLeftButton;
                    } else if (VViewUtils.isVisibility(mCenterTitle) && !VStringUtils.isEmpty("" + mCenterTitle.getText())) {
                        contentView = VEditLayout.this;
                    } else if (VViewUtils.isVisibility(mRightButton) && !VStringUtils.isEmpty("" + VViewUtils.getTalkbackContentDes(mRightButton))) {
                        contentView = mRightButton;
                    }
                }
                if (contentView == null) return;
                contentView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100);
    }

    @Override
    public void setViewDefaultColor() {
        if (mVToolbar.isTitleColorUseDefault()) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(VResUtils.getColor(mContext, mTitleTextColorResId)));
        }
    }

    public void setTitleCallBack(androidx.appcompat.widget.b_2 titleCallBack) {
    }

    /**
     * Passing the drawable the button already shows clears the text and restarts its animation
     * instead of setting it again; passing null when none is shown does nothing. A different
     * drawable is set through the button's animated setter.
     */
    public void startRightButtonLoading(Drawable drawable) {
        //文本和动画都仅设置其中之一，而不是同时修改
        if (mRightButton.getImageDrawable() == drawable) {
            if (drawable == null) return;
            //drawable动画设置一次就行，不需要重复设置
            mRightButton.setText("");
            restartRightButtonLoading();
        } else {
            mRightButton.setImageDrawableByAnim(drawable);
        }
    }

    public void stopRightButtonLoading() {
        mRightButton.stopDrawableLoading();
    }

    /**
     * The title moves by half of the button's shift: dx 40 moves the button 40 and the title 20.
     */
    public void translateXForLeftSide(float dx) {
        mLeftButton.setTranslationX(dx);
        mCenterTitle.setTranslationX(dx / 2);
    }


    /**
     * Sets both the original and current alpha from the color's alpha channel (a color with alpha
     * 128 gives 128) and, unlike setSecondTitleHorLineColor, requests no redraw.
     */
    public void updateSecondTitleHorLineColor(int color) {
        mSecondTitleHorLineColor = color;
        mOriginAlphaSecondTitleHorLine = mCurAlphaSecondTitleHorLine = Color.alpha(color);
    }

    /**
     * The title font level is capped at 6, or at 5 when isMaxDisplay reports true for level 6.
     */
    public void updateTitleFontLevelLimit() {
        int iMaxIndex = 6;
        if (VFontSizeLimitUtils.isMaxDisplay(mContext, 6)) {
            iMaxIndex = 5;
        }
        setFontScaleLevel_CenterButton(iMaxIndex);
    }

    /**
     * The refresh flag is passed on unchanged to the button's color setter; the int overload above
     * always passes false.
     */
    public void setLeftButtonTextColor(ColorStateList textColor, boolean refresh) {
        mLeftButton.setButtonTextColor(textColor, refresh);
    }

    public void setRightButtonTextColor(ColorStateList textColor, boolean refresh) {
        mRightButton.setButtonTextColor(textColor, refresh);
    }

    private void drawTitleTextLine(Canvas canvas) {
    }
}

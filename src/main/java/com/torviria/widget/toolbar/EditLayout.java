/*
 * Builds the toolbar's edit-mode bar, a ViewGroup that creates a left button, a centered title and
 * a right button as TextViews, in that child order. Construction runs initSelf and then
 * readAttributes. readAttributes loads the line resources and the title color id, creates the
 * children, styles them and sets accessibility delegates, in that order because each step reads
 * what the one before it set. Children are measured inside onLayout, not onMeasure: the buttons
 * first, forced to equal width, then the title into the width left between them. onDraw can add a
 * horizontal line under the title, whose color, alpha and visibility are kept in fields that the
 * setters update.
 */
package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.Objects;

import view.AccessibilityHelper;

/**
 * <p/>
 * ClassName:EditLayout
 * <p/>
 * <p/>
 * Function: 编辑模式按钮布局类
 */
public class EditLayout extends ViewGroup {
    /**
     * Thickness in pixels of the line under the title, read from a dimension resource;
     * drawSecondTitleHorLine adds it to the line's top y.
     */
    private int horLineHeight;
    /**
     * Reused for every line draw; its color and alpha are set again each time before drawing.
     */
    private Paint paint;
    private int secondTitleHorLineColor;
    /**
     * horLineAlpha is the alpha actually drawn. maxHorLineAlpha is the alpha channel of the last
     * color given to setSecondTitleHorLineColorAndAlpha, and setSecondTitleHorLineAlpha scales
     * against it. Both start at 0, so the line draws fully transparent until that setter runs.
     */
    private int horLineAlpha, maxHorLineAlpha;
    private boolean secondTitleHorLineVisible;
    /**
     * Lists kept for the buttons so refreshButtonColors can reapply them; setupButtonStyles,
     * applyThemeButtonColors and the keep=true path of the color setters replace them.
     */
    private ColorStateList rightButtonColors, leftButtonColors;
    private TextView leftButton, rightButton, centerTitle;
    /**
     * Second condition for drawing the line, next to secondTitleHorLineVisible; no shown code
     * changes it.
     */
    private boolean drawEnabled = true;
    /**
     * Resource id of the title color taken from the styled attributes; 0 when none was found, and
     * applyCenterTitleColor checks it before use.
     */
    private int centerTitleColorRes = 0;
    /**
     * When true, setupButtonStyles gives the buttons the title color instead of the theme lookup;
     * it is also passed to the global-identifier lookup of the title color.
     */
    private boolean applyGlobalTheme = false;
    private Context context;

    /**
     * Inflation constructor; uses no style attribute and takes the global-theme flag from
     * VGlobalThemeUtils.
     */
    public EditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public EditLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0, VGlobalThemeUtils.isApplyGlobalTheme(context));
    }

    /**
     * initSelf runs before readAttributes, so the bar is already GONE with full-size params before
     * any child exists.
     */
    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean applyGlobalTheme) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.applyGlobalTheme = applyGlobalTheme;
        this.context = context;
        initSelf();
        readAttributes(context, attrs);
    }

    /**
     * Draws a filled rectangle horLineHeight tall under the title text, centered on the text width
     * inside the title's left edge and measured width; it runs only while the line is visible and
     * drawing is enabled.
     */
    private void drawSecondTitleHorLine(Canvas canvas) {
        if (secondTitleHorLineVisible && drawEnabled) {
            int lines = centerTitle.getMaxLines();
            int width = centerTitle.getMeasuredWidth();
            // Objects.toString turns a null text into an empty string, so measureText returns 0
            // width instead of failing.
            String text = Objects.toString(centerTitle.getText(), "");
            float textWidth = centerTitle.getPaint().measureText(text, 0, text.length());
            // When the title may wrap and its text is wider than the view, the text spans lines or
            // is ellipsized, so a single underline would not match it and nothing is drawn.
            if (lines > 1 && textWidth > width) {
                return;
            }
            Paint.FontMetrics fontMetrics = centerTitle.getPaint().getFontMetrics();
            // Example: title left 300, measured width 480 and text width 200 give startX 300 + 140
            // = 440 and an end x of 640.
            float startX = (int) (centerTitle.getLeft() + (width - textWidth) / 2);
            int startY = (int) (centerTitle.getBottom() - fontMetrics.bottom);
            int stopY = startY + horLineHeight;
            paint.setColor(secondTitleHorLineColor);
            // setAlpha after setColor overrides the color's own alpha, so the drawn alpha is
            // always horLineAlpha.
            paint.setAlpha(horLineAlpha);
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            canvas.drawRect(startX, startY, (int) (textWidth + startX), stopY, paint);
        }
    }

    /**
     * Adds left button, title and right button in that order, so child indexes 0, 1 and 2 match
     * them. Buttons get symmetric horizontal padding, two lines with end ellipsis and minimum
     * touch sizes. The title is centered, takes its max lines from an integer resource and uses
     * the same minimum width dimension as the buttons. measureButtons reserves that minimum width
     * before it splits space between the buttons.
     */
    private void createChildViews() {
        final Context context = this.context;
        int paddingH = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_start_padding_rom13_5);
        int marginH = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_center_margin_startend_rom13_5);
        int minWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_text_touch_area_min_width_rom13_5);
        int minHeight = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_touch_area_min_height_rom13_5);
        int minCenterWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_text_touch_area_min_width_rom13_5);

        leftButton = new AppCompatTextView(context, null, R.attr.vToolBarEditButtonStyle);
        leftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        leftButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        leftButton.setPadding(paddingH, 0, paddingH, 0);
        leftButton.setMaxLines(2);
        leftButton.setEllipsize(TextUtils.TruncateAt.END);
        leftButton.setMinHeight(minHeight);
        leftButton.setMinWidth(minWidth);
        LayoutParams leftButtonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(leftButton, leftButtonLp);

        centerTitle = new AppCompatTextView(context, null, R.attr.vToolBarEditCenterTitleStyle);
        centerTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        centerTitle.setGravity(Gravity.CENTER);
        centerTitle.setMaxLines(VResUtils.getInteger(context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        centerTitle.setMinWidth(minCenterWidth);
        LayoutParams centerTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(centerTitle, centerTitleLp);

        rightButton = new AppCompatTextView(context, null, R.attr.vToolBarEditButtonStyle);
        rightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        rightButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightButton.setPadding(paddingH, 0, paddingH, 0);
        rightButton.setMaxLines(2);
        rightButton.setEllipsize(TextUtils.TruncateAt.END);
        rightButton.setMinHeight(minHeight);
        rightButton.setMinWidth(minWidth);
        LayoutParams rightButtonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rightButton, rightButtonLp);
    }

    /**
     * Must run after createChildViews and after centerTitleColorRes is read, since it colors all
     * three children. The title always gets the color from centerTitleColorRes. The buttons reuse
     * that color when applyGlobalTheme is set; otherwise they take the theme button color, falling
     * back to the theme main color. It ends by replacing the END ellipsis set at creation with the
     * locale-based one.
     */
    private void setupButtonStyles() {
        VLogUtils.i("EditLayout", "ensureFinishedInflate: ");
        int buttonColor = VResUtils.getColor(context, centerTitleColorRes);
        VViewUtils.setTextColor(centerTitle, buttonColor);
        if (!applyGlobalTheme) {
            final Context context = this.context;
            buttonColor = VThemeIconUtils.getThemeColor(context, "torviria.toolbar.edit_button_text_color", VThemeIconUtils.getThemeMainColor(context));
        }
        leftButtonColors = VViewUtils.generateStateListColorsByColor(buttonColor);
        rightButtonColors = VViewUtils.generateStateListColorsByColor(buttonColor);
        VViewUtils.setTextColor(leftButton, leftButtonColors);
        VViewUtils.setTextColor(rightButton, rightButtonColors);
        VTextWeightUtils.setTextWeight75(leftButton);
        VTextWeightUtils.setTextWeight75(centerTitle);
        VTextWeightUtils.setTextWeight75(rightButton);
        VViewUtils.setClickAnimByTouchListener(leftButton);
        VViewUtils.setClickAnimByTouchListener(rightButton);
        updateCenterTitleEllipsize();
    }

    /**
     * The buttons and the bar take focus while the title stays passive; its text reaches
     * accessibility through AccessibilityHelper in setCenterTitleText. Both buttons report the
     * Button class name, so services announce them as buttons even though they are TextViews.
     */
    private void setupAccessibilityDelegates() {
        setFocusable(true);
        centerTitle.setFocusable(false);
        centerTitle.setClickable(false);
        leftButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
        rightButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Line visibility starts from a boolean resource; setSecondTitleHorLineVisibility can
        // change it later.
        secondTitleHorLineVisible = getResources().getBoolean(R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        horLineHeight = context.getResources().getDimensionPixelOffset(R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        // ViewGroup skips onDraw by default; clearing this flag is what lets the underline be
        // drawn.
        setWillNotDraw(false);

        // -1 is View.NO_ID, so the bar carries no id of its own.
        setId(-1);
        // Reads android:textColor through the VActionMenuItemView styleable, with defaults from
        // the vToolBarEditCenterTitleStyle theme attribute, and keeps only the resource id.
        TypedArray centerTitleArra = this.context.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, R.attr.vToolBarEditCenterTitleStyle, 0);
        // The id is then passed with applyGlobalTheme through
        // VGlobalThemeUtils.getGlobalIdentifier, and the returned id replaces it.
        centerTitleColorRes = centerTitleArra.getResourceId(R.styleable.VActionMenuItemView_android_textColor, 0);
        // 获取全局的资源
        centerTitleColorRes = VGlobalThemeUtils.getGlobalIdentifier(this.context, centerTitleColorRes, applyGlobalTheme, "window_Title_Color_light", "color", "vivo");
        centerTitleArra.recycle();

        // Order matters: the children must exist before they are styled, and styling needs the
        // centerTitleColorRes set above.
        createChildViews();
        setupButtonStyles();
        setupAccessibilityDelegates();
    }

    private void initSelf() {
        // The bar starts hidden and stays so until a caller sets it visible.
        setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Places the title with its left edge at left, centered vertically in bottom; the top it uses
     * is recomputed. Its width is clamped to halfSpace, which here holds the bar width minus both
     * buttons, and raised to the title's min width when smaller. Example: bar width 1080 with two
     * 300-pixel buttons leaves 480, so the title spans left to left + 480.
     */
    private void layoutCenterTitle(TextView view, int left, int top, int bottom) {
        int width = centerTitle.getMeasuredWidth();
        int height = centerTitle.getMeasuredHeight();
        top = (bottom - height) / 2;
        int minWidth = centerTitle.getMinWidth();
        int halfSpace = getWidth() - leftButton.getMeasuredWidth() - rightButton.getMeasuredWidth();

        if (width > halfSpace) {
            width = halfSpace;
        } else if (width < minWidth) {
            width = minWidth;
        }
        centerTitle.layout(left, top, left + width, top + height);
    }

    /**
     * Centers the view vertically within bottom, using a recomputed top, places it from left, and
     * returns its width so onLayout can offset the title.
     */
    private int layoutStartView(TextView view, int left, int top, int bottom) {
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        top = (bottom - height) / 2;
        view.layout(left, top, left + width, top + height);
        return width;
    }

    /**
     * Right-aligns the view so it ends at right, centered vertically in bottom, and returns its
     * width for onLayout.
     */
    private int layoutEndView(TextView view, int left, int right, int bottom) {
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        int top = (bottom - height) / 2;
        view.layout(right - width, top, right, top + height);
        return width;
    }

    /**
     * Each button gets at most half of widthSize after the title's min width is reserved, because
     * getChildMeasureSpec turns the EXACTLY spec plus WRAP_CONTENT into AT_MOST. Example:
     * widthSize 1000 and title min width 200 give halfSpace 400. Height is limited to heightSize
     * the same way.
     */
    private void measureButtons(int widthSize, int heightSize) {
        int halfSpace = (widthSize - centerTitle.getMinWidth()) / 2;
        LayoutParams lp = leftButton.getLayoutParams();
        int startWidthMeasureSpec = MeasureSpec.makeMeasureSpec(halfSpace, MeasureSpec.EXACTLY);
        startWidthMeasureSpec = getChildMeasureSpec(startWidthMeasureSpec, 0, lp.width);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);

        leftButton.measure(startWidthMeasureSpec, heightMeasureSpec);
        rightButton.measure(startWidthMeasureSpec, heightMeasureSpec);
        // Matching the narrower button to the wider one keeps the title centered between equal
        // buttons. Passing a positive width as the child dimension makes getChildMeasureSpec
        // return EXACTLY that width. Equal widths mean neither branch runs.
        int leftW = leftButton.getMeasuredWidth();
        int rightW = rightButton.getMeasuredWidth();
        // 较窄的按钮按较宽按钮的宽度重新测量
        if (leftW > rightW) {
            lp = rightButton.getLayoutParams();
            int widthMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(leftW, MeasureSpec.EXACTLY), 0, leftW);
            heightMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY), 0, lp.height);
            rightButton.measure(widthMeasureSpec, heightMeasureSpec);
        } else if (leftW < rightW) {
            lp = leftButton.getLayoutParams();
            int widthMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(rightW, MeasureSpec.EXACTLY), 0, rightW);
            heightMeasureSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY), 0, lp.height);
            leftButton.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The width comes from getWidth minus both buttons' measured widths, so it needs the buttons
     * measured first and a laid-out size, as onLayout provides. A positive width passed as the
     * child dimension gives an EXACTLY spec.
     */
    private void measureCenterTitle(int widthSize, int heightSize) {
        int useWidth = getWidth() - leftButton.getMeasuredWidth() - rightButton.getMeasuredWidth();
        LayoutParams lp = centerTitle.getLayoutParams();
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(useWidth, MeasureSpec.EXACTLY);
        widthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, useWidth);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
        centerTitle.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置省略号样式
     * 中文：尾部省略号样式｜ 其余：中间省略号
     */
    private void updateCenterTitleEllipsize() {
        // Called during setup and on every configuration change, so a language switch updates the
        // truncation.
        centerTitle.setEllipsize(VResUtils.isLanguageChinaSimple(context) ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public CharSequence getCenterTitleViewText() {
        return centerTitle.getText();
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getText();
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public CharSequence getRightButtonText() {
        return rightButton.getText();
    }

    /**
     * Restores the stored lists, undoing colors applied without keep, such as those from
     * setLeftButtonTextColor or setTwoButtonsTextColorStateList.
     */
    void refreshButtonColors() {
        VViewUtils.setTextColor(leftButton, leftButtonColors);
        VViewUtils.setTextColor(rightButton, rightButtonColors);
    }

    /**
     * With keep true the list becomes the one refreshButtonColors restores; with false it shows
     * only until the next refresh or restyle.
     */
    public void setLeftButtonColors(ColorStateList colors, boolean keep) {
        leftButton.setTextColor(colors);

        if (keep) {
            leftButtonColors = colors;
        }
    }

    public void setRightButtonColors(ColorStateList colors, boolean keep) {
        rightButton.setTextColor(colors);

        if (keep) {
            rightButtonColors = colors;
        }
    }

    /**
     * Reapplies the ellipsis choice so a language change switches between end and middle
     * truncation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCenterTitleEllipsize();
    }

    /**
     * onDraw runs before the children are dispatched, so the title and buttons paint over the line
     * where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSecondTitleHorLine(canvas);
    }

    /**
     * Buttons are measured against the padded size, placed at the padded edges and centered
     * vertically in the full height. The title is then measured and placed starting after the left
     * button. Example: width 1080, no padding and buttons of 300 put the left button at 0..300,
     * the right at 780..1080 and the title at 300 with width 480.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int rightOffset = measuredWidth - paddingRight;

        int widthSize = measuredWidth - paddingLeft - paddingRight;
        int heightSize = measuredHeight - paddingTop - paddingBottom;

        measureButtons(widthSize, heightSize);

        l = paddingLeft;
        int leftWidth = layoutStartView(leftButton, l, rightOffset, measuredHeight);
        int rightWidth = layoutEndView(rightButton, l, rightOffset, measuredHeight);

        measureCenterTitle(widthSize, heightSize);
        l = paddingLeft + leftWidth;
        r = rightOffset - rightWidth;
        layoutCenterTitle(centerTitle, l, r, measuredHeight);
    }

    /**
     * Sizes only the bar itself from the specs; the children are measured in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 应用两个按钮颜色
     */
    void applyThemeButtonColors() {
        // Unlike setupButtonStyles, this uses the theme button color whatever applyGlobalTheme
        // says, and stores the lists so refreshButtonColors keeps them.
        final Context context = this.context;
        int buttonColor = VThemeIconUtils.getThemeColor(context, "torviria.toolbar.edit_button_text_color", VThemeIconUtils.getThemeMainColor(context));
        leftButtonColors = VViewUtils.generateStateListColorsByColor(buttonColor);
        rightButtonColors = VViewUtils.generateStateListColorsByColor(buttonColor);
        VViewUtils.setTextColor(leftButton, leftButtonColors);
        VViewUtils.setTextColor(rightButton, rightButtonColors);
    }

    /**
     * Takes the color's alpha channel as the new ceiling and resets the drawn alpha to it; no
     * invalidate, so the change shows on the next redraw. Example: a color with alpha 0x80 sets
     * both alphas to 128.
     */
    public void setSecondTitleHorLineColorAndAlpha(int color) {
        this.secondTitleHorLineColor = color;
        this.maxHorLineAlpha = Color.alpha(color);
        this.horLineAlpha = maxHorLineAlpha;
    }

    void applyCenterTitleColor() {
        // Skips when no usable title color id was read, leaving the current color.
        if (VResUtils.isAvailableResId(this.centerTitleColorRes)) {
            centerTitle.setTextColor(VResUtils.getColor(this.context, this.centerTitleColorRes));
        }
    }

    /**
     * The bar's accessibility title is updated through AccessibilityHelper too; setCenterTitleText
     * does the same with the text.
     */
    public void setCenterTitleContentDescription(String content) {
        centerTitle.setContentDescription(content);
        AccessibilityHelper.updateAccessibilityTitle(this, content);
    }

    public void setCenterTitleText(CharSequence text) {
        centerTitle.setText(text);
        AccessibilityHelper.updateAccessibilityTitle(this, text);
    }

    public void setCenterTitleTextAppearance(int textAppearance) {
        centerTitle.setTextAppearance(context, textAppearance);
    }

    public void setCenterTitleTextColor(int color) {
        centerTitle.setTextColor(color);
    }

    public void setFontScaleLevel_CenterButton(int fontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, centerTitle, fontScaleLevel);
    }

    public void setFontScaleLevel_LeftButton(int fontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, leftButton, fontScaleLevel);
    }

    public void setFontScaleLevel_RightButton(int fontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, rightButton, fontScaleLevel);
    }

    public void setLeftButtonAlpha(float alpha) {
        leftButton.setAlpha(alpha);
    }

    public void setLeftButtonBackground(int resId) {
        leftButton.setBackgroundResource(resId);
    }

    public void setLeftButtonClickListener(View.OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        leftButton.setContentDescription(contentDescription);
    }

    public void setLeftButtonEnable(boolean enable) {
        leftButton.setEnabled(enable);
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setLeftButtonTextAppearance(int textAppearance) {
        leftButton.setTextAppearance(context, textAppearance);
    }

    /**
     * Applied without keep, so refreshButtonColors brings back the stored list.
     */
    public void setLeftButtonTextColor(int color) {
        ColorStateList colors = VViewUtils.generateStateListColorsByColor(color);
        setLeftButtonColors(colors, false);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setMaxEms(int maxEms) {
        this.centerTitle.setMaxEms(maxEms);
    }

    /**
     * Non-positive counts are ignored. The count also decides whether the underline is skipped for
     * wide text.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            this.centerTitle.setMaxLines(maxLines);
        }
    }

    public void setRightButtonAlpha(float alpha) {
        rightButton.setAlpha(alpha);
    }

    public void setRightButtonClickListener(View.OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    public void setRightButtonContentDescription(String contentDescription) {
        rightButton.setContentDescription(contentDescription);
    }

    public void setRightButtonEnable(boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightButtonTextAppearance(int textAppearance) {
        rightButton.setTextAppearance(context, textAppearance);
    }

    /**
     * Applied without keep, so refreshButtonColors brings back the stored list.
     */
    public void setRightButtonTextColor(int color) {
        ColorStateList colors = VViewUtils.generateStateListColorsByColor(color);
        setRightButtonColors(colors, false);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * Scales the fraction by maxHorLineAlpha and rounds; values outside 0..1 are ignored, and an
     * unchanged result skips invalidate. Example: 0.5 with a ceiling of 128 gives 64. Before
     * setSecondTitleHorLineColorAndAlpha runs the ceiling is 0, so every fraction gives 0.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if (alpha < 0 || alpha > 1) {
            return;
        }
        int newAlpha = Math.round(alpha * maxHorLineAlpha);
        if (horLineAlpha == newAlpha) {
            return;
        }
        horLineAlpha = newAlpha;
        invalidate();
    }

    /**
     * Only the color changes; when drawn, its alpha channel is replaced by horLineAlpha.
     */
    public void setSecondTitleHorLineColor(@ColorInt int color) {
        if (secondTitleHorLineColor == color) {
            return;
        }
        secondTitleHorLineColor = color;
        invalidate();
    }

    /**
     * Redraws only on a real change; drawing also needs drawEnabled.
     */
    public void setSecondTitleHorLineVisibility(boolean visibility) {
        if (secondTitleHorLineVisible == visibility) {
            return;
        }
        secondTitleHorLineVisible = visibility;
        invalidate();
    }

    /**
     * Puts one list built from the color on both buttons without storing it, so
     * refreshButtonColors reverts it.
     */
    void setTwoButtonsTextColorStateList(int defaultColor) {
        ColorStateList colors = VViewUtils.generateStateListColorsByColor(defaultColor);
        VViewUtils.setTextColor(leftButton, colors);
        VViewUtils.setTextColor(rightButton, colors);
    }
}

/*
 * A full-screen privacy consent view. It inflates one layout with an app header held twice: a top
 * copy in appContent and a centred copy in appCenter, shown while the start animation is enabled.
 * The layout also holds a scrolling privacy statement, optional checkboxes and a negative and
 * positive button pair, whose clicks and checkbox toggles go to a ComplianceCallback. Most header
 * setters write to both copies so either can be shown. The ResponsiveHelper bound in the
 * constructor sends ResponsiveState updates to onBindResponsive and onResponsiveLayout, which both
 * run updateResponsiveState to set padding, margins and text sizes and then size the
 * navigation-bar spacer.
 */
package com.torviria.widget.privacycompliance;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNavigationBarUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;

import callback.ComplianceCallback;

import checkbox.CheckBoxBuilder;

import responsive.ResponsiveHelper;
import responsive.ResponsiveLayout;
import responsive.ResponsiveState;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleableRes;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class VPrivacyComplianceView extends FrameLayout implements ResponsiveLayout {
    /**
     * Tag for most log lines written by this view.
     */
    private static final String PRIVACY_COMPLIANCE_TAG = "VPrivacyComplianceView";
    private Context context;
    /**
     * Bottom padding in px for appCenter while the start animation is enabled. It is read from the
     * start_anim_bottom attribute, with a 40dp default, before initViews uses it.
     */
    private int startAnimBottom = 0;
    //主界面
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private ScrollView scrollView;
    private LinearLayout appContent;
    private ImageView appIcon, appImg;
    private TextView appName, appSlogan;
    private ImageView appIconCenter, appImgCenter;
    private TextView appNameCenter, appSloganCenter;
    private LinearLayout operationArea ,checkboxArea;
    private LinearLayout privacyContent,buttonArea ;
    private TextView privacyState;
    private LinearLayout privacyStateContent;
    private VButton negativeButton, positiveButton;
    /**
     * May stay null; every listener checks it before calling.
     */
    private ComplianceCallback callback;
    /**
     * resources and fontScale are scratch state for applyMarginScale: fontScale keeps the user's
     * scale while the configuration is forced to 1.0.
     */
    private Resources resources;
    private float fontScale = 1.0f;
    private boolean autoNightMode = false;
    /**
     * Read only in initViews, so changing it later has no effect on the buttons.
     */
    private boolean followColor = true;
    private ResponsiveHelper responsiveHelper = new ResponsiveHelper();
    /**
     * Holds the boxes built by the last addCheckBoxes call; it is cleared together with
     * checkboxArea.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Defaults to true from the attribute; when false, refreshMarginBottom gives the bottom spacer
     * zero height.
     */
    private boolean observerNavigationBar;
    private TextView emptyBarrier;
    /**
     * When false, the app name and slogan sizes are read at font scale 1.0, so the user's font
     * scale does not enlarge them.
     */
    private boolean adapterTextSize;
    private LinearLayout appCustomContent, appCustomContentCenter;
    //中心弹窗开场动画
    private LinearLayout appCenter, accessibilityAppContent;
    /**
     * Static and shared by every instance, and read only in initViews, so it must be set before a
     * view is constructed to affect that view.
     */
    public static boolean startAnimEnabled = true;
    private AnimatorSet animatorSet;
    /**
     * Spacer whose height is the navigation bar gap, set by refreshMarginBottom.
     */
    private View bottomSpace;

    public VPrivacyComplianceView(Context context, AttributeSet attributeSet) {
        // Delegates with defStyleAttr 0.
        this(context, attributeSet, 0);
    }

    public VPrivacyComplianceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet);
        this.context = context;
        // Attributes are read before initViews because initViews applies startAnimBottom to
        // appCenter.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableRes.privacy_compliance_view);
        startAnimBottom = typedArray.getDimensionPixelSize(StyleableRes.privacy_compliance_view_start_anim_bottom, VPixelUtils.dp2Px(40.0f));
        this.observerNavigationBar = typedArray.getBoolean(StyleableRes.privacy_compliance_view_is_observer_navigationBar, true);
        this.adapterTextSize = typedArray.getBoolean(StyleableRes.privacy_compliance_view_is_adapter_text_size, true);
        typedArray.recycle();
        initViews();
        // Bound only after initViews, so any layout update the helper delivers finds the views
        // already looked up.
        this.responsiveHelper.bind(this);
        VReflectionUtils.setNightMode(this.appIcon, 0);
        VReflectionUtils.setNightMode(this.appIconCenter, 0);

        try {
            // Real metrics include the system bars, so screenHeight is the full display height
            // used by the multi-window check; it stays 0 if this lookup throws.
            Display defaultDisplay = getResponsiveSubject().getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;

        } catch (Exception e) {
            VLogUtils.e(PRIVACY_COMPLIANCE_TAG, "get DisplayMetrics error:", e);
        }
    }

    /**
     * Calls a static method by class and method name through reflection. setAccessible lets
     * non-public methods run, and the receiver is null because the method is static. Any failure,
     * such as a missing class or method or an exception thrown by the method, is caught and only
     * logged, so callers carry on.
     */
    public static void invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... methodParams) {
        try {
            Method declaredMethod = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null, methodParams);
        } catch (Exception e) {
            VLogUtils.e("callSpringEffect error:" + e);
        }
    }

    /**
     * Returns a framework dimen from the android package in px. It returns 0 when context is null
     * or the name is unknown, because getIdentifier then returns 0. Used for status_bar_height and
     * navigation_bar_height.
     */
    private int getDimenByName(String key) {
        if (this.context != null) {
            Resources resources = this.context.getResources();
            int identifier = resources.getIdentifier(key, "dimen", "android");
            if (identifier > 0) {
                return resources.getDimensionPixelSize(identifier);
            }
        }
        return 0;
    }

    private void initViews() {
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "init");
        // Inflated with no parent and then added, so the root's layout attributes from XML are not
        // applied and FrameLayout gives it default params.
        View rootView = LayoutInflater.from(this.context).inflate(LayoutRes.torviria_layout_privacycompliance_rom14, null);
        addView(rootView);
        this.rootLayout = (RelativeLayout) rootView.findViewById(IdRes.privacy_compliance_root);
        this.contentLayout = (RelativeLayout) rootView.findViewById(IdRes.privacy_compliance_content);
        this.scrollView = (ScrollView) rootView.findViewById(IdRes.scrollerContent);
        this.appContent = (LinearLayout) rootView.findViewById(IdRes.appContent);
        this.appIcon = (ImageView) rootView.findViewById(IdRes.appIcon);
        this.appName = (TextView) rootView.findViewById(IdRes.appName);
        this.appSlogan = (TextView) rootView.findViewById(IdRes.appSlogan);
        this.operationArea = (LinearLayout) rootView.findViewById(IdRes.operationArea);
        this.privacyContent = (LinearLayout) rootView.findViewById(IdRes.privacyContent);
        this.privacyState = (TextView) rootView.findViewById(IdRes.privacyState);
        this.checkboxArea = (LinearLayout) rootView.findViewById(IdRes.checkboxArea);
        this.buttonArea = (LinearLayout) rootView.findViewById(IdRes.buttonArea);
        this.negativeButton = (VButton) rootView.findViewById(IdRes.negativeButton);
        this.positiveButton = (VButton) rootView.findViewById(IdRes.positiveButton);
        this.appCenter = (LinearLayout) rootView.findViewById(IdRes.appCenter);
        this.appIconCenter = (ImageView) rootView.findViewById(IdRes.appIconCenter);
        this.appNameCenter = (TextView) rootView.findViewById(IdRes.appNameCenter);
        this.appSloganCenter = (TextView) rootView.findViewById(IdRes.appSloganCenter);
        this.privacyStateContent = (LinearLayout) rootView.findViewById(IdRes.privacyStateContent);
        this.accessibilityAppContent = (LinearLayout) rootView.findViewById(IdRes.accessibility_app_content);
        this.emptyBarrier = (TextView) rootView.findViewById(IdRes.empty_barrier);
        this.appImg = (ImageView) rootView.findViewById(IdRes.appImag);
        this.appImgCenter = (ImageView) rootView.findViewById(IdRes.appImagCenter);
        this.appCustomContent = (LinearLayout) rootView.findViewById(IdRes.appCustomContent);
        this.appCustomContentCenter = (LinearLayout) rootView.findViewById(IdRes.appCustomContentCenter);
        bottomSpace = rootView.findViewById(IdRes.bottom_space_navigationbar);
        // Start-animation state: content at alpha 0, appContent INVISIBLE (4) so the top header
        // still holds its space, and the centred header VISIBLE (0), lifted by startAnimBottom.
        if (startAnimEnabled) {
            this.privacyContent.setAlpha(0.0f);
            this.buttonArea.setAlpha(0.0f);
            this.operationArea.setAlpha(0.0f);
            this.appContent.setVisibility(4);
            this.appCenter.setVisibility(0);
            this.appCenter.setPadding(0, 0, 0, this.startAnimBottom);
        }
        // The positive button follows both colour and fillet; the negative one follows only the
        // fillet and takes its stroke colour from a resource.
        this.positiveButton.setFollowColor(this.followColor);
        this.positiveButton.setFollowFillet(this.followColor);
        this.negativeButton.setFollowFillet(this.followColor);
        this.negativeButton.setFollowColor(false);
        // Weight 70 for the names, 60 for the slogans and the statement.
        VTextWeightUtils.setTextWeightCustom(this.appName, 70);
        VTextWeightUtils.setTextWeightCustom(this.appSlogan, 60);
        VTextWeightUtils.setTextWeightCustom(this.privacyState, 60);
        VTextWeightUtils.setTextWeightCustom(this.appNameCenter, 70);
        VTextWeightUtils.setTextWeightCustom(this.appSloganCenter, 60);
        this.negativeButton.setStrokeColor(getResources().getColor(ColorRes.origin_privacy_view_negative_button_color_rom13_5));
        // Both button listeners ignore clicks while callback is null.
        this.negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VPrivacyComplianceView.this.callback != null) {
                    VPrivacyComplianceView.this.callback.onNegativeButtonClick();
                }
            }
        });
        this.positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VPrivacyComplianceView.this.callback != null) {
                    VPrivacyComplianceView.this.callback.onPositiveButtonClick();
                }
            }
        });
        // ROM versions below 13.0 get a 1dp stroke and weight 40. Their 15 text size is in unit 1
        // (dp), so the user's font scale does not change it.
        if (VRomVersionUtils.getMergedRomVersion(this.context) < 13.0f) {
            this.buttonArea.setMinimumWidth(VPixelUtils.dp2Px(40.0f));
            this.positiveButton.setStrokeColor(Color.parseColor("#456FFF"));
            this.positiveButton.setStrokeWidth(VPixelUtils.dp2Px(1.0f));
            this.positiveButton.getButtonTextView().setTextSize(1, 15.0f);
            VTextWeightUtils.setTextWeightCustom(this.positiveButton.getButtonTextView(), 40);
            this.negativeButton.setStrokeColor(Color.parseColor("#456FFF"));
            this.negativeButton.setStrokeWidth(VPixelUtils.dp2Px(1.0f));
            this.negativeButton.getButtonTextView().setTextSize(1, 15.0f);
            VTextWeightUtils.setTextWeightCustom(this.negativeButton.getButtonTextView(), 40);
        }
        //通过反射为滚动区域设置回弹与惯性滑动效果，类不存在时仅记录日志
        Class[] parameterTypes = {Context.class, View.class, Boolean.TYPE};
        Object[] methodParams = {this.context, this.scrollView, Boolean.valueOf(true)};
        invokeStaticMethod("com.vivo.springkit.nestedScroll.SpringEffectHelper", "setSpringEffect", parameterTypes, methodParams);
        invokeStaticMethod("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect", new Class[]{Context.class, View.class, Boolean.TYPE}, this.context, this.scrollView, true);
        // Overscroll mode 1 is OVER_SCROLL_IF_CONTENT_SCROLLS.
        this.scrollView.setOverScrollMode(1);
    }

    /**
     * Runs refreshMarginBottom first, then may set a bottom margin on buttonArea. The condition
     * works like this: with gesture navigation it always returns. Without gestures, it returns
     * only when the status is one of 256, 240, 128, 64, 32 or 16 and the layout mode is not 2. In
     * every other case the margin below overwrites the one updateResponsiveState set.
     */
    private void refreshButtonMargin(ResponsiveState responsiveState) {
        refreshMarginBottom(responsiveState.mWindowStatus);
        //手势导航底部间距
        int windowStatus = responsiveState.mWindowStatus;
        if ((hasNavGesture() || (windowStatus == 256 || windowStatus == 240 || windowStatus == 128 || windowStatus == 64 || windowStatus == 32 || windowStatus == 16)) &&
                ((hasNavGesture() || responsiveState.mLayoutMode != 2))) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.buttonArea.getLayoutParams();
        // Worked example: a 96px button margin with a 48px navigation bar gives 48px. A bar taller
        // than the margin clamps the result at 0.
        layoutParams.bottomMargin = Math.max(getResources().getDimensionPixelOffset(DimenRes.origin_privacy_view_button_bottomMargin_rom13_5) - getDimenByName("navigation_bar_height"), 0);
        this.buttonArea.setLayoutParams(layoutParams);
    }

    /**
     * Only vertical margins are multiplied by scale; horizontal margins and button heights use the
     * plain dimensions. The int cast truncates: a 40px top margin at scale = 0.625 gives 25px.
     */
    private void applyMarginScale(float scale) {
        // Both sides get the same content margin, and the barrier stretches with width -1
        // (MATCH_PARENT).
        this.contentLayout.setPadding(this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5), 0, this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5), 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.emptyBarrier.getLayoutParams();
        layoutParams.leftMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5);
        layoutParams.rightMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5);
        layoutParams.width = -1;
        this.emptyBarrier.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
        scrollViewParams.topMargin = (int) (this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_topMargin_rom13_5) * scale);
        this.scrollView.setLayoutParams(scrollViewParams);
        RelativeLayout.LayoutParams operationAreaParams = (RelativeLayout.LayoutParams) this.operationArea.getLayoutParams();
        operationAreaParams.topMargin = (int) (this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_operation_topMargin_rom13_5) * scale);
        this.operationArea.setLayoutParams(operationAreaParams);
        LinearLayout.LayoutParams appNameParams = (LinearLayout.LayoutParams) this.appName.getLayoutParams();
        appNameParams.topMargin = (int) (this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_appName_topMargin_rom13_5) * scale);
        this.appName.setLayoutParams(appNameParams);
        // This is the same LayoutParams object as scrollViewParams, so the top and bottom margins
        // end up on one object.
        RelativeLayout.LayoutParams scrollViewBottomParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
        scrollViewBottomParams.bottomMargin = (int) (this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_topMargin_rom13_5) * scale);
        this.scrollView.setLayoutParams(scrollViewBottomParams);
        RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) this.buttonArea.getLayoutParams();
        buttonAreaParams.bottomMargin = (int) (this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_bottomMargin_rom13_5) * scale);
        buttonAreaParams.leftMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_start_end_margin_rom13_5);
        buttonAreaParams.rightMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_start_end_margin_rom13_5);
        this.buttonArea.setLayoutParams(buttonAreaParams);
        // Minimum heights and horizontal margins are not scaled.
        this.positiveButton.setMinHeight(this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_minHeight_rom13_5));
        this.negativeButton.setMinHeight(this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_minHeight_rom13_5));
        LinearLayout.LayoutParams negativeButtonParams = (LinearLayout.LayoutParams) this.negativeButton.getLayoutParams();
        negativeButtonParams.rightMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_space_rom13_5);
        this.negativeButton.setLayoutParams(negativeButtonParams);
        //不适配字体大小时，临时以 fontScale 1.0 读取标题字号，之后再恢复
        if (!this.adapterTextSize) {
            Configuration configuration = this.context.getResources().getConfiguration();
            Resources resources = getResources();
            this.resources = resources;
            // Stores the user's font scale so it can be put back after the title sizes are read.
            this.fontScale = configuration.fontScale;
            if (configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        // With adapterTextSize false, this.resources is the same object getResources returns, now
        // at fontScale 1.0. So an sp-based dimen of 20sp reads as 20sp even when the user's scale
        // is 1.3, instead of as 26sp.
        this.appName.setTextSize(0, (this.adapterTextSize ? getResources() : this.resources).getDimension(DimenRes.origin_privacy_view_appName_text_size_rom13_5));
        this.appNameCenter.setTextSize(0, (this.adapterTextSize ? getResources() : this.resources).getDimension(DimenRes.origin_privacy_view_appName_text_size_rom13_5));
        this.appSlogan.setTextSize(0, (this.adapterTextSize ? getResources() : this.resources).getDimension(DimenRes.origin_privacy_view_appSlogan_text_size_rom13_5));
        this.appSloganCenter.setTextSize(0, (this.adapterTextSize ? getResources() : this.resources).getDimension(DimenRes.origin_privacy_view_appSlogan_text_size_rom13_5));
        if (!this.adapterTextSize) {
            Configuration configuration = this.context.getResources().getConfiguration();
            Resources resources = getResources();
            this.resources = resources;
            // Since the scale was forced to 1.0 above, this check passes and the stored scale is
            // restored.
            if (configuration.fontScale == 1.0f) {
                configuration.fontScale = this.fontScale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        // Read after the restore, so the statement text follows the user's font scale.
        this.privacyState.setTextSize(0, getResources().getDimension(DimenRes.origin_privacy_view_appSlogan_text_size_rom13_5));
    }

    /**
     * Picks layout values from mWindowStatus in two independent checks, then always calls
     * refreshButtonMargin. First check: 128, 64 and 32 get compact padding, while 16 and 256 get
     * applyMarginScale. Second check: 8, 4 and 2 get fixed margins that include the status bar,
     * while 1 gets applyMarginScale. A status in neither set changes nothing here. Only status 256
     * uses scale 0.625; the others use 1.0.
     */
    private void updateResponsiveState(ResponsiveState responsiveState) {
        float scale = 1.0f;
        if (responsiveState.mWindowStatus == 256) {
            scale = 0.625f;
        }
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "responsiveState.mWindowStatus=" + responsiveState.mWindowStatus);
        int i = responsiveState.mWindowStatus;
        if (!(i == 128 || i == 64 || i == 32)) {
            int i2 = responsiveState.mWindowStatus;
            if (i2 == 16 || i2 == 256) {
                applyMarginScale(scale);
            }
        } else {
            // 18dp padding on both sides, with zero button margins, so the buttons span the full
            // content width.
            this.contentLayout.setPadding(VPixelUtils.dp2Px(18.0f), 0, VPixelUtils.dp2Px(18.0f), 0);
            RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) this.buttonArea.getLayoutParams();
            buttonAreaParams.leftMargin = 0;
            buttonAreaParams.rightMargin = 0;
            this.buttonArea.setLayoutParams(buttonAreaParams);
            int layoutMode = responsiveState.mLayoutMode;
            // Only layout modes 1 and 4 move the scroll view's top margin.
            if (layoutMode == 1 || layoutMode == 4) {
                RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
                scrollViewParams.topMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_appContent_topmargin_rom13_5);
                this.scrollView.setLayoutParams(scrollViewParams);
            }
            if (this.emptyBarrier != null) {
                // Barrier width is 132 × 2 + 16 = 280dp, or 185 × 2 + 50 = 420dp in layout mode 2.
                // Its side margins are zeroed, so this width alone sets its size.
                int barrierWidth = VPixelUtils.dp2Px(132.0f) * 2 + VPixelUtils.dp2Px(16.0f);
                if (responsiveState.mLayoutMode == 2) {
                    barrierWidth = VPixelUtils.dp2Px(185.0f) * 2 + VPixelUtils.dp2Px(50.0f);
                }
                RelativeLayout.LayoutParams barrierParams = (RelativeLayout.LayoutParams) this.emptyBarrier.getLayoutParams();
                barrierParams.leftMargin = 0;
                barrierParams.rightMargin = 0;
                barrierParams.width = barrierWidth;
                this.emptyBarrier.setLayoutParams(barrierParams);
            }
        }
        int i4 = responsiveState.mWindowStatus;
        if (!(i4 == 8 || i4 == 4 || i4 == 2)) {
            int i5 = responsiveState.mWindowStatus;
            if (i5 == 1) {
                applyMarginScale(scale);
            }
        } else {
            this.contentLayout.setPadding(this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5), 0, this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5), 0);
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
            // The top margin adds the status bar height so the content starts below the bar; that
            // part is 0 if the name does not resolve.
            scrollViewParams.topMargin = getDimenByName("status_bar_height") + this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_appContent_topmargin_rom13_5);
            this.scrollView.setLayoutParams(scrollViewParams);
            RelativeLayout.LayoutParams operationAreaParams = (RelativeLayout.LayoutParams) this.operationArea.getLayoutParams();
            operationAreaParams.topMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_operationArea_topmargin_rom13_5);
            this.operationArea.setLayoutParams(operationAreaParams);
            RelativeLayout.LayoutParams scrollViewBottomParams = (RelativeLayout.LayoutParams) this.scrollView.getLayoutParams();
            scrollViewBottomParams.bottomMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_scrollView_bottommargin_rom13_5);
            this.scrollView.setLayoutParams(scrollViewBottomParams);
            RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) this.buttonArea.getLayoutParams();
            buttonAreaParams.bottomMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_buttonView_bottommargin_rom13_5);
            buttonAreaParams.leftMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_start_end_margin_rom13_5);
            buttonAreaParams.rightMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_button_start_end_margin_rom13_5);
            this.buttonArea.setLayoutParams(buttonAreaParams);
            if (this.emptyBarrier != null) {
                RelativeLayout.LayoutParams barrierParams = (RelativeLayout.LayoutParams) this.emptyBarrier.getLayoutParams();
                barrierParams.leftMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5);
                barrierParams.rightMargin = this.context.getResources().getDimensionPixelSize(DimenRes.origin_privacy_view_content_margin_rom13_5);
                barrierParams.width = -1;
                this.emptyBarrier.setLayoutParams(barrierParams);
            }
        }
        // Runs last, so the navigation-bar margin it may set wins over the margins above.
        refreshButtonMargin(responsiveState);
    }

    /**
     * Reads the secure setting navigation_gesture_on, where non-zero means gestures are on. When
     * the read throws, true is kept, so the view treats the device as gesture-navigated and drops
     * the bottom gap.
     */
    private boolean hasNavGesture() {
        boolean gestureOn = true;
        try {
            gestureOn = Settings.Secure.getInt(this.context.getContentResolver(), "navigation_gesture_on") != 0;
        } catch (Exception e) {
            VLogUtils.e("isNavGesture error=" + e);
        }
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "isNavGesture hasNavGesture=" + gestureOn);
        return gestureOn;
    }

    /**
     * Full real display height in px, set in the constructor; 0 if that lookup failed.
     */
    private int screenHeight;


    /**
     * Sizes bottomSpace. It gets zero height with gesture navigation or when observerNavigationBar
     * is false. Otherwise it gets the navigation bar height in portrait, or in landscape when
     * windowStatus is 8 or 4; in every other case it gets 0.
     */
    private void refreshMarginBottom(int windowStatus) {
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "refreshMarginBottom isObserverNavigationBar=" + observerNavigationBar);
        boolean navGesture = hasNavGesture();
        if (navGesture || !observerNavigationBar) {
            //手势导航底部间距
            VViewUtils.setHeight(bottomSpace, 0);
            return;
        }

        int height = 0;
        //手机多窗横屏不需要间距
        Activity activity = VViewUtils.getActivityFromContext(this.context);
        boolean magicrMultiWindow = VDeviceUtils.isInMultiWindowMode(activity);

        boolean isScreenOrientationPortrait = VDisplayUtils.isScreenOrientationPortrait(context);

        boolean screenOriatationPortrait = isScreenOrientationPortrait ||
                ((windowStatus == 8 || windowStatus == 4) && !isScreenOrientationPortrait);
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "refreshMarginBottom screenOriatationPortrait=" + screenOriatationPortrait);
        if (screenOriatationPortrait) {
            height = VNavigationBarUtils.getNavigationBarHeight(VViewUtils.getActivityFromContext(activity));
            VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "refreshMarginBottom navigationBarHeight=" + height);
        }
        VViewUtils.setHeight(bottomSpace, height);
        // In multi-window mode, the spacer's position is checked after the next layout. Worked
        // example: screenHeight 2400 gives a threshold of 1920, so a spacer at y = 1500 is
        // collapsed to 0 and one at y = 2300 keeps its height. If screenHeight stayed 0, no
        // non-negative y passes the check.
        if (magicrMultiWindow) {
            bottomSpace.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = {0, 0};
                    bottomSpace.getLocationOnScreen(location);
                    VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "refreshMarginBottom getLocationOnScreen=" + location[1]);
                    if (location[1] < screenHeight * 0.8) {
                        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "reset navigationBarHeight MarginBottom");
                        VViewUtils.setHeight(bottomSpace, 0);
                    }
                    // Removes itself so it runs once; each refreshMarginBottom call in
                    // multi-window mode adds a new listener.
                    bottomSpace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean z) {
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "onResponsiveLayout");
        updateResponsiveState(responsiveState);
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        VLogUtils.d(PRIVACY_COMPLIANCE_TAG, "onBindResponsive");
        updateResponsiveState(responsiveState);
    }

    public LinearLayout getAppContent() {
        return this.appContent;
    }

    public LinearLayout getAppCustomContent() {
        return this.appCustomContent;
    }

    public LinearLayout getAppCustomContentCenter() {
        return this.appCustomContentCenter;
    }

    public ImageView getAppImg() {
        return this.appImg;
    }

    public ImageView getAppImgCenter() {
        return this.appImgCenter;
    }

    public TextView getAppName() {
        return this.appName;
    }

    public TextView getAppNameCenter() {
        return this.appNameCenter;
    }

    public TextView getAppSlogan() {
        return this.appSlogan;
    }

    public TextView getAppSloganCenter() {
        return this.appSloganCenter;
    }

    public LinearLayout getButtonArea() {
        return this.buttonArea;
    }

    public VButton getNegativeButton() {
        return this.negativeButton;
    }

    public VButton getPositiveButton() {
        return this.positiveButton;
    }

    public TextView getPrivacyStateView() {
        return this.privacyState;
    }

    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(this.context);
    }

    @Override
    public RelativeLayout getRootView() {
        return this.rootLayout;
    }

    public ScrollView getScrollView() {
        return this.scrollView;
    }

    public void cancelAnimator() {
        // Does nothing while animatorSet is null.
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
    }

    /**
     * checkedIndex is the index of the box to pre-check; -1 or any index outside the list checks none.
     * Earlier boxes are removed first. setChecked here does not fire a click, so the callback is
     * not told about the pre-checked box.
     */
    public void addCheckBoxes(final int checkedIndex, String... labels) {
        int index = 0;
        // Shows the area (0 is VISIBLE), then drops the boxes from any earlier call.
        setCheckBoxVisible(0);
        this.checkboxArea.removeAllViews();
        this.checkBoxes.clear();
        while (index < labels.length) {
            final String label = labels[index];
            LinearLayout linearLayout = new LinearLayout(this.context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            // Gravity 8388611 is Gravity.START; every row after the first gets an 8dp top gap.
            layoutParams.gravity = 8388611;
            if (index != 0) {
                layoutParams.topMargin = VPixelUtils.dp2Px(8.0f);
            }
            CheckBox checkBox = (CheckBox) CheckBoxBuilder.from(this.context).build();
            checkBox.setPaddingRelative(VPixelUtils.dp2Px(6.0f), 0, 0, 0);
            // Gravity 16 is CENTER_VERTICAL; the text size is read in px (unit 0).
            checkBox.setGravity(16);
            checkBox.setTextSize(0, getResources().getDimension(DimenRes.origin_privacy_view_appSlogan_text_size_rom13_5));
            VTextWeightUtils.setTextWeight60(checkBox);
            checkBox.setTextColor(getResources().getColor(ColorRes.origin_privacy_view_checkbox_hint_color_rom13_5));
            checkBox.setText(label);
            this.checkBoxes.add(checkBox);
            linearLayout.addView(checkBox, new LinearLayout.LayoutParams(-2, -2));
            final CheckBox checkBox2 = checkBox;
            // A click on the row toggles the box and reports the new state.
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox2.setChecked(!checkBox2.isChecked());
                    if (VPrivacyComplianceView.this.callback != null) {
                        VPrivacyComplianceView.this.callback.onCheckBoxClick(label, checkBox2.isChecked());
                    }
                }
            });
            final CheckBox checkBox3 = checkBox;
            // The checkbox toggles itself when clicked, so its own listener only reports.
            // Duplicate labels report identical strings, so the callback cannot tell those boxes
            // apart.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VPrivacyComplianceView.this.callback != null) {
                        VPrivacyComplianceView.this.callback.onCheckBoxClick(label, checkBox3.isChecked());
                    }
                }
            });
            if (checkedIndex == index) {
                checkBox.setChecked(true);
            }
            this.checkboxArea.addView(linearLayout, layoutParams);
            index++;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.responsiveHelper.onConfigurationChanged(configuration);
        if (this.autoNightMode) {
            this.rootLayout.setBackgroundColor(getResources().getColor(ColorRes.origin_privacy_view_background_color_rom13_5));
            this.appName.setTextColor(getResources().getColor(ColorRes.origin_privacy_view_app_name_color_rom13_5));
            this.appSlogan.setTextColor(getResources().getColor(ColorRes.origin_privacy_view_app_slogan_color_rom13_5));
            this.privacyState.setTextColor(getResources().getColor(ColorRes.origin_privacy_view_state_color_rom13_5));
            this.buttonArea.setBackgroundColor(getResources().getColor(ColorRes.origin_privacy_view_background_color_rom13_5));
            this.negativeButton.setStrokeColor(getResources().getColor(ColorRes.origin_privacy_view_negative_button_color_rom13_5));
        }
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // Any state other than VISIBLE (0) cancels the start animator.
        if (visibility != 0) {
            cancelAnimator();
        }
    }

    /**
     * Only the centred container gets the view; views added here pile up and are never removed.
     */
    public void setAppCustomContentCenterView(View view) {
        setAppCustomContentVisibility(true);
        this.appCustomContentCenter.addView(view);
    }

    /**
     * The layout is inflated twice because a view can have only one parent, so each container gets
     * its own copy.
     */
    public void setAppCustomContentView(int layoutResId) {
        setAppCustomContentVisibility(true);
        this.appCustomContent.addView(LayoutInflater.from(this.context).inflate(layoutResId, null));
        this.appCustomContentCenter.addView(LayoutInflater.from(this.context).inflate(layoutResId, null));
    }

    /**
     * Only the top container gets the view.
     */
    public void setAppCustomContentView(View view) {
        setAppCustomContentVisibility(true);
        this.appCustomContent.addView(view);
    }

    /**
     * Switches between the custom content and the icon, name and slogan in both copies; 8 is GONE.
     */
    public void setAppCustomContentVisibility(boolean showCustomContent) {
        this.appCustomContent.setVisibility(showCustomContent ? 0 : 8);
        this.appCustomContentCenter.setVisibility(showCustomContent ? 0 : 8);
        this.appIcon.setVisibility(showCustomContent ? 8 : 0);
        this.appIconCenter.setVisibility(showCustomContent ? 8 : 0);
        this.appName.setVisibility(showCustomContent ? 8 : 0);
        this.appNameCenter.setVisibility(showCustomContent ? 8 : 0);
        this.appSlogan.setVisibility(showCustomContent ? 8 : 0);
        this.appSloganCenter.setVisibility(showCustomContent ? 8 : 0);
    }

    public void setAppIcon(int resId) {
        this.appIcon.setImageResource(resId);
        this.appIconCenter.setImageResource(resId);
    }

    public void setAppIcon(Bitmap bitmap) {
        this.appIcon.setImageBitmap(bitmap);
        this.appIconCenter.setImageBitmap(bitmap);
    }

    public void setAppIcon(Drawable drawable) {
        this.appIcon.setImageDrawable(drawable);
        this.appIconCenter.setImageDrawable(drawable);
    }

    /**
     * Accepts an Integer resource id, a Drawable or a Bitmap. Any other type leaves the images
     * unchanged, but the visibility switch below still runs and hides the icon, name and slogan in
     * both copies.
     */
    public void setAppImg(Object image) {
        if (image instanceof Integer) {
            this.appImg.setImageResource(((Integer) image).intValue());
            this.appImgCenter.setImageResource(((Integer) image).intValue());
        } else if (image instanceof Drawable) {
            this.appImg.setImageDrawable((Drawable) image);
            this.appImgCenter.setImageDrawable((Drawable) image);
        } else if (image instanceof Bitmap) {
            this.appImg.setImageBitmap((Bitmap) image);
            this.appImgCenter.setImageBitmap((Bitmap) image);
        }
        this.appImg.setVisibility(0);
        this.appImgCenter.setVisibility(0);
        this.appIcon.setVisibility(8);
        this.appIconCenter.setVisibility(8);
        this.appName.setVisibility(8);
        this.appNameCenter.setVisibility(8);
        this.appSlogan.setVisibility(8);
        this.appSloganCenter.setVisibility(8);
    }

    /**
     * Only the top copy gets a content description.
     */
    public void setAppName(CharSequence name) {
        this.appName.setText(name);
        this.appName.setContentDescription(name);
        this.appNameCenter.setText(name);
    }

    /**
     * Each call appends another view to the operation area.
     */
    public void setAppOperate(View view) {
        this.operationArea.setVisibility(0);
        this.operationArea.addView(view);
    }

    /**
     * Sets the slogan and shows it in both copies.
     */
    public void setAppSlogan(CharSequence slogan) {
        this.appSlogan.setText(slogan);
        this.appSlogan.setVisibility(0);
        this.appSlogan.setContentDescription(slogan);
        this.appSloganCenter.setText(slogan);
        this.appSloganCenter.setVisibility(0);
    }

    public void setAutoNightMode(int mode) {
        boolean enabled = true;
        // Any mode above 0 turns on colour refresh in onConfigurationChanged.
        if (mode <= 0) {
            enabled = false;
        }
        this.autoNightMode = enabled;
    }

    /**
     * Takes the View visibility constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE.
     */
    public void setCheckBoxVisible(int visibility) {
        this.checkboxArea.setVisibility(visibility);
    }

    public void setCheckbox(String... labels) {
        // Index -1 leaves every box unchecked.
        addCheckBoxes(-1, labels);
    }

    public void setNegativeButtonText(String text) {
        this.negativeButton.setText(text);
    }

    /**
     * The platform call is made only above API 27, and its failures are only logged. autoNightMode
     * follows mode in every case.
     */
    public void setNightMode(int mode) {
        if (Build.VERSION.SDK_INT > 27) {
            try {
                super.setNightMode(mode);
            } catch (Exception e) {
                VLogUtils.e(PRIVACY_COMPLIANCE_TAG, "setNightMode error:", e);
            }
        }
        this.autoNightMode = mode > 0;
    }

    public void setObserverNavigationBar(boolean observe) {
        // Takes effect the next time a responsive update runs refreshMarginBottom.
        this.observerNavigationBar = observe;
    }

    public void setPositiveButtonColor(int color) {
        // Text and stroke share one colour.
        this.positiveButton.setTextColor(color);
        this.positiveButton.setStrokeColor(color);
    }

    public void setPositiveButtonText(String text) {
        this.positiveButton.setText(text);
    }

    /**
     * text must not be null, because toString is called on it. LinkMovementMethod makes
     * link spans in the text respond to taps.
     */
    public void setPrivacyState(CharSequence text) {
        this.privacyState.setText(text);
        this.privacyState.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyState.setContentDescription(text.toString());
        this.privacyState.setVisibility(0);
    }

    public void setPrivacyStateView(View view) {
        // Does nothing if the container was not found; each call appends another view.
        if (this.privacyStateContent != null) {
            this.privacyStateContent.addView(view);
            this.privacyStateContent.setVisibility(0);
        }
    }

    public void setStartAnimBottom(int startAnimBottom) {
        // Applies the padding at once, even when startAnimEnabled was false at construction.
        this.startAnimBottom = startAnimBottom;
        this.appCenter.setPadding(0, 0, 0, startAnimBottom);
    }
}

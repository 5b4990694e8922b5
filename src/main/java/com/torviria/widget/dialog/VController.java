/*
 * Builds an alert-style dialog inside a given Dialog and Window, and keeps its title, message,
 * custom view, list and up to three buttons in step with the layout. The constructor reads layout
 * ids and sizes from the dialog style and sets the window's dim, gravity and animation.
 * installContent then inflates the layout, and setupView fills the top, content, custom and button
 * panels from fields stored earlier by the setters or by AlertParams.apply. For that reason,
 * settings that are read only during setup must be made before installContent. A button click
 * sends a copy of its Message to a handler, which calls the client listener and then dismisses the
 * dialog. When either of the two scroll areas, one for the title and content and one for the
 * buttons, can scroll, a layout listener on the rounded background shares the height between them.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import s.VContextHelper;
import t.VOptions;
import t.VViewHelper;

class VController {
    private static final String TAG = "VDialog/VController";
    // VButton draw type for the stroked (line) style
    private static final int DRAW_TYPE_LINE = 2;

    /**
     * Comes from the style's showTitle attribute, default true; when false, setupTitle hides the
     * top panel even if a title or icon is set.
     */
    private final boolean mShowTitle;
    /**
     * Package-visible so the item click listeners built in AlertParams.createListView can pass
     * this dialog to client callbacks and dismiss it.
     */
    final Dialog mDialog;

    private final Context mContext;

    /**
     * Views are looked up through the window rather than a root view, so every lookup depends on
     * installContent having set the content view first.
     */
    private final Window mWindow;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private CharSequence mMessage;
    /**
     * Set by AlertParams.createListView before installContent; when non-null, setupContent puts it
     * in place of the message, and setupCustomContent drops the custom panel's layout weight.
     */
    ListView mListView;
    private View mView;
    /**
     * Only one icon source is live at a time: each setIcon overload clears the other field, and an
     * id of 0 with a null drawable means no icon.
     */
    private int mIconId = 0;
    private Drawable mIcon;
    private int mViewSpacingLeft;
    private int mViewSpacingTop;
    private int mViewSpacingRight;
    private int mViewSpacingBottom;
    /**
     * The four spacing values above are applied as padding on the custom frame only when this flag
     * is true, which only the five-argument setView sets.
     */
    private boolean mViewSpacingSpecified = false;
    VButton mButtonPositive;
    private CharSequence mButtonPositiveText;
    /**
     * Used as a template at click time: mButtonHandler sends a copy, so the same message can serve
     * every click; it can be replaced after installContent and still takes effect.
     */
    Message mButtonPositiveMessage;
    VButton mButtonNegative;
    private CharSequence mButtonNegativeText;
    Message mButtonNegativeMessage;
    VButton mButtonNeutral;
    private CharSequence mButtonNeutralText;
    Message mButtonNeutralMessage;
    /**
     * These four layout ids are read from the dialog style in the constructor and fall back to 0
     * when an attribute is missing; createListView inflates the list and its rows from them.
     */
    int mListLayout;
    int mMultiChoiceItemLayout;
    int mSingleChoiceItemLayout;
    int mListItemLayout;
    ListAdapter mAdapter;
    /**
     * A value of -1 means no item is pre-checked; setupView checks and scrolls to any value above
     * -1.
     */
    int mCheckedItem = -1;
    private int mViewLayoutResId;
    private View mCustomTitleView;
    private Drawable mButtonPositiveIcon;
    private Drawable mButtonNegativeIcon;
    private Drawable mButtonNeutralIcon;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private TextView mMessageView;
    /**
     * These four flags are computed in setupView after each panel's visibility has been decided;
     * initScrollView uses hasButtonPanel to pick the top scroll view's bottom padding.
     */
    private boolean hasCustomPanel;
    private boolean hasContentPanel;
    private boolean hasTopPanel;
    private boolean hasButtonPanel;
    /**
     * Default rounding level, passed to the background layout and to the corner radius lookup
     * during setupView, so setMaxFilletLevel changes it only if called before installContent.
     */
    private int maxFilletLevel = 3;
    private VCustomScrollView topScrollView;
    private VCustomScrollView bottomScrollView;
    private VBoundsCoverView topCoverView;
    /**
     * Updated by the scroll views' scrollable listeners; updateScrollViewState branches on which
     * of the two can scroll.
     */
    private boolean isTopScrollable = false;
    private boolean isBottomScrollable = false;
    /**
     * Remembers the divider state last applied by the top listener, so the list's divider
     * container is resized only when that state flips.
     */
    private boolean mShowDivider = false;
    private View dividerView;
    private View mDividerContainerView;

    /**
     * A ButtonHandler created in the constructor; the no-argument Handler constructor binds it to
     * the Looper of the thread that builds this controller.
     */
    Handler mHandler;
    private VCustomRoundRectLayout dialogBackgroundLayout;
    private boolean hasInputView = false;
    /**
     * Read from the buttonIconDimen style attribute with default 0; every button icon gets square
     * bounds of this size.
     */
    private final int mButtonIconDimen;
    private int mDividerMarginTop;
    /**
     * Full height of the divider container used while the divider shows; with no divider it
     * shrinks by mDividerMarginTop.
     */
    private int mDividerContainerViewHeight;

    /**
     * Shared by all three buttons: it picks the message for the clicked view, sends it, and then
     * always queues a dismiss. When the message targets mHandler, the listener therefore runs
     * before the dismiss, because it is queued first.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {

        public void onClick(View v) {
            VLogUtils.d(TAG, "click button id:" + v.getId());
            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // Message.obtain(Message) makes a fresh copy with the same target, what and obj;
                // sending the copy leaves the stored template reusable for later clicks.
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Sent even when the button has no message, so every button click closes the dialog.
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, null).sendToTarget();
        }
    };

    /**
     * Natural scroll range of the button area; -1 until updateScrollViewState first reads the
     * measured height, and later reset to the current range whenever the two differ.
     */
    private int originButtonHeight = -1;
    /**
     * Below this height the button area is not rebalanced: updateScrollViewState returns early,
     * and resetButtonScrollViewHeight never shrinks the area past it.
     */
    private final int minButtonHeight = VPixelUtils.dp2Px(100);

    /**
     * Sets up everything that must exist before the content view: the wrapped context, the button
     * handler, the no-title feature and the style-derived layout ids, then configures window dim,
     * gravity and animations.
     */
    public VController(Context context, final Dialog dialog, Window window) {
        mContext = VContextHelper.wrapContext(context);
        mDialog = dialog;
        mWindow = window;
        mHandler = new VController.ButtonHandler(dialog);
        // Window.requestFeature must be called before content is added, which is why this is done
        // here and not in installContent.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The style is resolved from the alertDialogStyle theme attribute, falling back to the
        // default alert style resource when the theme does not define it.
        TypedArray a
                = VContextHelper.obtainStyledAttributes(
                mContext,
                null,
                R.styleable.VDialog,
                R.attr.alertDialogStyle,
                R.style.Vigour_VDialog_Alert);

        // Becomes the content view in installContent; an id of 0 here means the style did not
        // supply a layout.
        mAlertDialogLayout = a.getResourceId(
                R.styleable.VDialog_android_layout, 0);
        mListLayout = a.getResourceId(
                R.styleable.VDialog_listLayout, 0);
        mMultiChoiceItemLayout = a.getResourceId(
                R.styleable.VDialog_multiChoiceItemLayout, 0);
        mSingleChoiceItemLayout = a.getResourceId(
                R.styleable.VDialog_singleChoiceItemLayout, 0);
        mListItemLayout = a.getResourceId(
                R.styleable.VDialog_listItemLayout, 0);
        mShowTitle = a.getBoolean(R.styleable.VDialog_showTitle, true);
        mButtonIconDimen = a.getDimensionPixelSize(R.styleable.VDialog_buttonIconDimen,0);
        // Fixed at 4 dp; the top scroll listener takes it off the divider container height when
        // the divider is hidden.
        mDividerMarginTop = VResUtils.dp2Px(4);
        mDividerContainerViewHeight = a.getDimensionPixelSize(R.styleable.VDialog_dialogButtonPanelTopStub, 0);
        // Every value needed from the style is copied into fields before the TypedArray is
        // recycled.
        a.recycle();

        // The background behind the dialog is dimmed more in night mode (0.6) than in day mode
        // (0.3).
        if (VThemeIconUtils.isNightMode(mContext)) {
            mWindow.setDimAmount(0.6f);
        } else {
            mWindow.setDimAmount(0.3f);
        }
        // Calls a window method named setDimEnterDuration with 300 through reflection; the result
        // is not used.
        VReflectionUtils.invokeMethod(mWindow, "setDimEnterDuration", new Class[]{long.class}, new Object[]{300});
        // Tablets, the flip outside screen and overseas builds get a centred dialog with centre
        // animations; every other device shows it at the bottom of the screen.
        if (VDeviceUtils.isPad() || VDialogUtils.isFlipOutsideScreen(mContext) || VDialogUtils.isOverseas()) {
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setWindowAnimations(R.style.VAnimation_Dialog_Center);
        } else {
            mWindow.setGravity(Gravity.BOTTOM);
            if (VDialogUtils.isSpecialModel()) {
                mWindow.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Special);
            } else {
                // Below ROM 14, on a model that is not special, no animation is set here, so the
                // window keeps whatever its style defines.
                if (VRomVersionUtils.getMergedRomVersion(mContext) >= 14) { //14.0
                    mWindow.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Rom14);
                }
            }
        }
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the button's parent must be a LinearLayout; it is
     * used only when exactly one button is visible.
     */
    private void centerButton(VButton button) {
        LinearLayout.LayoutParams params
                = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * Runs only when a global theme applies, and after setupButtons, because it reads all three
     * buttons. If the theme colour cannot be found (identifier 0), nothing changes. If any button
     * uses the line style, line buttons get the theme colour for text and stroke, and the others
     * get the default button text colour. Otherwise all three texts take the theme colour.
     */
    private void initGlobalThemeResource() {
        if (!VDialogUtils.isApplyGlobalTheme(mContext)) {
            return;
        }
        int originColorAccentDarkWeakId = VGlobalThemeUtils.getGlobalIdentifier(mContext, "dialog_btn_text_normal_light", "color", "vivo");
        if (originColorAccentDarkWeakId != 0) {
            int colorAccentDarkWeak = mContext.getResources().getColor(originColorAccentDarkWeakId);
            if (mButtonPositive.getDrawType() == DRAW_TYPE_LINE
                    || mButtonNeutral.getDrawType() == DRAW_TYPE_LINE
                    || mButtonNegative.getDrawType() == DRAW_TYPE_LINE) {
                // A line-style positive button already showing the delete colour keeps it; a
                // positive button that is not line style is reset to the default text colour.
                if (mButtonPositive.getDrawType() == DRAW_TYPE_LINE
                        && mButtonPositive.getCurrentTextColor() != mContext.getResources().getColor(R.color.torviria_dialog_btn_del)) {
                    mButtonPositive.setTextColor(colorAccentDarkWeak);
                    mButtonPositive.setStrokeColor(colorAccentDarkWeak);
                } else if (mButtonPositive.getDrawType() != DRAW_TYPE_LINE) {
                    mButtonPositive.setTextColor(mContext.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                }
                if (mButtonNeutral.getDrawType() == DRAW_TYPE_LINE) {
                    mButtonNeutral.setTextColor(colorAccentDarkWeak);
                    mButtonNeutral.setStrokeColor(colorAccentDarkWeak);
                } else {
                    mButtonNeutral.setTextColor(mContext.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                }
                if (mButtonNegative.getDrawType() == DRAW_TYPE_LINE) {
                    mButtonNegative.setTextColor(colorAccentDarkWeak);
                    mButtonNegative.setStrokeColor(colorAccentDarkWeak);
                } else {
                    mButtonNegative.setTextColor(mContext.getResources().getColor(R.color.torviria_vdialog_btn_default_text_color));
                }
            } else {
                mButtonPositive.setTextColor(colorAccentDarkWeak);
                mButtonNeutral.setTextColor(colorAccentDarkWeak);
                mButtonNegative.setTextColor(colorAccentDarkWeak);
            }
        }
    }

    /**
     * Must run after setupView has set dialogBackgroundLayout and the has*Panel flags. It finds
     * the scroll, cover and divider views, pads both scroll views by the corner radius, and
     * installs the listeners that drive divider visibility and height sharing.
     */
    private void initScrollView() {
        topScrollView = mWindow.findViewById(R.id.torviria_dialog_top_scroll_view);
        topCoverView = mWindow.findViewById(R.id.torviria_dialog_top_cover_view);
        bottomScrollView = mWindow.findViewById(R.id.torviria_dialog_bottom_scroll_view);
        dividerView = mWindow.findViewById(R.id.torviria_dialog_divider);
        mDividerContainerView = mWindow.findViewById(R.id.scroll_content_stub);
        int cornerRadius = VDialogUtils.getDialogCornerRadius(mContext, maxFilletLevel);
        // Rebalances when the background changes height or top position, or when the button scroll
        // range no longer matches originButtonHeight, so both layout changes and content growth
        // trigger it.
        dialogBackgroundLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int scrollRange = 0;
                if (bottomScrollView != null) {
                    scrollRange = bottomScrollView.getVerticalScrollRange();
                }
                int height = bottom - top;
                int oldHeight = oldBottom - oldTop;
                if (height != oldHeight
                        || top != oldTop
                        || originButtonHeight != scrollRange) {
                    VLogUtils.d("VDialog/VController", "dialogBackgroundLayout onLayoutChange layoutHeight = " + height);
                    updateScrollViewState();
                }
            }
        });
        if (topScrollView != null) {
            // The top padding always clears the rounded top corners; the bottom edge needs the
            // radius only when no button panel sits below.
            topScrollView.setScrollerPaddingTopBottom(cornerRadius, hasButtonPanel ? 0 : cornerRadius);
            topScrollView.setOnScrollableChangeListener(new VCustomScrollView.OnScrollableChangeListener() {
                @Override
                public void onScrollableChanged(boolean scrollable) {
                    VLogUtils.d(TAG, "topScrollView onScrollableChanged scrollable = " + scrollable);
                    // The cover view shows, and the scroll view takes clicks and focus, only while
                    // the top area can scroll.
                    isTopScrollable = scrollable;
                    topCoverView.showCoverView(isTopScrollable);
                    topScrollView.setClickable(isTopScrollable);
                    topScrollView.setFocusable(isTopScrollable);
                    boolean showDivider = isTopScrollable || isBottomScrollable;
                    if (mShowDivider != showDivider) {
                        dividerView.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
                        if (mListView != null && mAdapter != null) {
                            // Only for list dialogs: the divider container is full height when the
                            // divider shows, and otherwise shorter by the margin, never negative.
                            // For example, 20 px with a 12 px margin gives 8 px.
                            ViewGroup.LayoutParams layoutParams = mDividerContainerView.getLayoutParams();
                            layoutParams.height = showDivider ?
                                    mDividerContainerViewHeight : Math.max(0, mDividerContainerViewHeight - mDividerMarginTop);
                            mDividerContainerView.setLayoutParams(layoutParams);
                            dialogBackgroundLayout.requestLayout();
                        }
                        mShowDivider = showDivider;
                    }
                    // Both scroll listeners report the current pair of flags to a VDialog so it
                    // can react to either area becoming scrollable.
                    if (mDialog instanceof VDialog) {
                        ((VDialog) mDialog).onScrollableChanged(isTopScrollable, isBottomScrollable);
                    }
                }
            });
        }
        if (bottomScrollView != null) {
            // The button area sits at the bottom, so only its bottom edge is padded by the corner
            // radius.
            bottomScrollView.setScrollerPaddingTopBottom(0, cornerRadius);
            bottomScrollView.setOnScrollableChangeListener(new VCustomScrollView.OnScrollableChangeListener() {
                @Override
                public void onScrollableChanged(boolean scrollable) {
                    VLogUtils.d(TAG, "bottomScrollView onScrollableChanged scrollable = " + scrollable);
                    isBottomScrollable = scrollable;
                    bottomScrollView.setClickable(isBottomScrollable);
                    bottomScrollView.setFocusable(isBottomScrollable);
                    // This listener sets the divider directly from both flags; it does not resize
                    // the divider container or update mShowDivider.
                    dividerView.setVisibility(isTopScrollable || isBottomScrollable ? View.VISIBLE : View.INVISIBLE);
                    if (mDialog instanceof VDialog) {
                        ((VDialog) mDialog).onScrollableChanged(isTopScrollable, isBottomScrollable);
                    }
                }
            });
        }
    }

    /**
     * Accepts null; only HookListener objects are released, so a message supplied by the client,
     * with any other obj, is left untouched.
     */
    private void releaseMsgObj(Message msg) {
        Object msgObj = msg != null ? msg.obj : null;
        if (msgObj instanceof HookListener) {
            ((HookListener) msgObj).release();
        }
    }

    /**
     * Clamps the request to the range from minButtonHeight up to originButtonHeight, and applies
     * the minimum last. For example, with originButtonHeight 900 and a 300 px minimum, 1200
     * becomes 900 and 150 becomes 300. Layout is requested only when the height actually changes,
     * which stops the layout-change listener from looping.
     */
    private void resetButtonScrollViewHeight(int height) {
        if (bottomScrollView == null) {
            return;
        }
        if (height > originButtonHeight) {
            height = originButtonHeight;
        }
        if (height < minButtonHeight) {
            height = minButtonHeight;
        }
        ViewGroup.LayoutParams layoutParams = bottomScrollView.getLayoutParams();
        if (layoutParams.height != height) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d("VDialog/VController", "resetButtonScrollViewHeight height = " + height);
            }
            layoutParams.height = height;
            bottomScrollView.setLayoutParams(layoutParams);
            if (dialogBackgroundLayout != null) {
                dialogBackgroundLayout.requestLayout();
            }
        }
    }

    /**
     * Resolves the panel for the dialog layout taking into account whether
     * a custom panel was specified or the default panel is being used.
     *
     * @param customPanel  The panel from the inflated custom view.
     * @param defaultPanel The default panel, if the custom panel is not used.
     * @return The panel to use for the dialog.
     */
    private ViewGroup resolvePanel(View customPanel, View defaultPanel) {
        // When both panels are null, this method returns null.
        if (customPanel == null) {
            // If no custom panel was specified, use the default panel.
            if (defaultPanel instanceof ViewStub) {
                defaultPanel = ((ViewStub) defaultPanel).inflate();
            }

            return (ViewGroup) defaultPanel;
        }

        // With a custom panel present, the default panel is removed from its parent, so the layout
        // keeps only one panel of each kind.
        if (defaultPanel != null) {
            final ViewParent parent = defaultPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(defaultPanel);
            }
        }
        if (customPanel instanceof ViewStub) {
            customPanel = ((ViewStub) customPanel).inflate();
        }

        return (ViewGroup) customPanel;
    }

    /**
     * Binds the three standard button ids, hides any button that has neither text nor icon, and
     * records the visible ones in a bit mask. With exactly one bit set, for example positive alone
     * (mask 1), that button is centred; positive plus negative (mask 3) matches no single bit and
     * stays as laid out. A mask of 0 hides the whole panel.
     */
    private void setupButtons(ViewGroup buttonPanel) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        mButtonPositive = buttonPanel.findViewById(android.R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);
        // The ROM version is checked separately for each button; the night mode value passed
        // depends only on whether that version is above 13.5.
        if (VDialogUtils.isAutoUpdateNightMode()) {
            VReflectionUtils.setNightMode(mButtonPositive, VRomVersionUtils.getCurrentRomVersion() > 13.5f ? 11 : 1); //13.5
        }

        if (TextUtils.isEmpty(mButtonPositiveText) && mButtonPositiveIcon == null) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            if (mButtonPositiveIcon != null) {
                // Icons get square bounds of mButtonIconDimen; with that dimension at 0 the bounds
                // are empty.
                mButtonPositiveIcon.setBounds(0, 0, mButtonIconDimen, mButtonIconDimen);
                mButtonPositive.setIcon(mButtonPositiveIcon);
            }
            mButtonPositive.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        mButtonNegative = buttonPanel.findViewById(android.R.id.button2);
        mButtonNegative.setOnClickListener(mButtonHandler);
        if (VDialogUtils.isAutoUpdateNightMode()) {
            VReflectionUtils.setNightMode(mButtonNegative, VRomVersionUtils.getCurrentRomVersion() > 13.5f ? 11 : 1); //13.5
        }

        if (TextUtils.isEmpty(mButtonNegativeText) && mButtonNegativeIcon == null) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            if (mButtonNegativeIcon != null) {
                mButtonNegativeIcon.setBounds(0, 0, mButtonIconDimen, mButtonIconDimen);
                mButtonNegative.setIcon(mButtonNegativeIcon);
            }
            mButtonNegative.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        mButtonNeutral = buttonPanel.findViewById(android.R.id.button3);
        mButtonNeutral.setOnClickListener(mButtonHandler);
        if (VDialogUtils.isAutoUpdateNightMode()) {
            VReflectionUtils.setNightMode(mButtonNeutral, VRomVersionUtils.getCurrentRomVersion() > 13.5f ? 11 : 1); //13.5
        }
        if (TextUtils.isEmpty(mButtonNeutralText) && mButtonNeutralIcon == null) {
            mButtonNeutral.setVisibility(View.GONE);
        } else {
            mButtonNeutral.setText(mButtonNeutralText);
            if (mButtonNeutralIcon != null) {
                mButtonNeutralIcon.setBounds(0, 0, mButtonIconDimen, mButtonIconDimen);
                mButtonNeutral.setIcon(mButtonNeutralIcon);
            }
            mButtonNeutral.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }
        // 无边框样式下折叠场景提示小控件高度设置为40dp
        if (mButtonPositive.getVisibility() == View.VISIBLE
                && mButtonNeutral.getVisibility() == View.VISIBLE
                && mButtonNegative.getVisibility() == View.VISIBLE
                && VDialogUtils.isFlipOutsideScreen(mContext)) {

            // Runs only when all three buttons are visible on the flip outside screen; line-style
            // buttons keep their own minimum height.
            if (mButtonPositive.getDrawType() != DRAW_TYPE_LINE) {
                mButtonPositive.setMinHeight(VPixelUtils.dp2Px(40));
            }
            if (mButtonNeutral.getDrawType() != DRAW_TYPE_LINE) {
                mButtonNeutral.setMinHeight(VPixelUtils.dp2Px(40));
            }
            if (mButtonNegative.getDrawType() != DRAW_TYPE_LINE) {
                mButtonNegative.setMinHeight(VPixelUtils.dp2Px(40));
            }
        }
        // 底部按钮数量只有一个时，按钮样式居中
        if (whichButtons == BIT_BUTTON_POSITIVE) {
            centerButton(mButtonPositive);
        }
        if (whichButtons == BIT_BUTTON_NEGATIVE) {
            centerButton(mButtonNegative);
        }
        if (whichButtons == BIT_BUTTON_NEUTRAL) {
            centerButton(mButtonNeutral);
        }

        if (whichButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * @param contentPanel 中间布局
     */
    private void setupContent(ViewGroup contentPanel) {
        // If the content panel has no message view, it is left as it is. Otherwise a non-null
        // message is shown; an empty string still counts as a message. With no message, the
        // message view is removed, and either the list replaces everything in the window's
        // contentPanel or the panel is hidden.
        mMessageView = contentPanel.findViewById(android.R.id.message);
        if (mMessageView == null) {
            return;
        }

        if (mMessage != null) {
            mMessageView.setText(mMessage);
        } else {
            mMessageView.setVisibility(View.GONE);
            contentPanel.removeView(mMessageView);

            if (mListView != null) {
                // Looked up by id in the window, so this is the first contentPanel in the layout,
                // and every child it holds is removed before the list is added.
                final ViewGroup scrollParent = mWindow.findViewById(R.id.contentPanel);
                scrollParent.removeAllViews();
                scrollParent.addView(mListView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the custom view, preferring an explicit view over a layout resource. It records
     * whether that view holds an input field and adds it, full size, into the R.id.custom frame.
     * If there is no view, the custom panel is hidden, and setupView later reads that visibility
     * as hasCustomPanel.
     */
    private void setupCustomContent(ViewGroup customPanel) {
        View customView;
        if (mView != null) {
            customView = mView;
        } else if (mViewLayoutResId != 0) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // customPanel is given as parent only so the root's layout params are built; the view
            // is attached later to the custom frame.
            customView = inflater.inflate(mViewLayoutResId, customPanel, false);
        } else {
            customView = null;
        }

        boolean hasCustomView = customView != null;
        hasInputView = hasCustomView && VDialogUtils.hasInputView(customView);
        if (!hasInputView) {
            // Without an input field, FLAG_ALT_FOCUSABLE_IM tells the window manager that this
            // focusable window need not interact with the input method.
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (!hasCustomView) {
            // Hide the custom panel.
            customPanel.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout custom = mWindow.findViewById(R.id.custom);
            custom.addView(customView, lp);
            if (mViewSpacingSpecified) {
                custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                VViewHelper viewHelper = VViewHelper.wrap(custom);
                viewHelper.setOptions(VOptions.of(false));
            }

            // With a list also present, the custom panel's weight is set to 0, so it no longer
            // takes a share of leftover height by weight.
            if (mListView != null) {
                // Update weight.
                final LinearLayout.LayoutParams params
                        = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
                params.weight = 0;
            }
        }
    }


    /**
     * A custom title replaces every child of the top panel. Otherwise the panel shows only when
     * there is a title or an icon and mShowTitle is true: a subtitle alone, with no title and no
     * icon, leaves the panel hidden. The title is bold through text weight on API 26 and above,
     * and through the bold typeface below that.
     */
    private void setupTitle(ViewGroup topPanel) {
        if (mCustomTitleView != null) {
            topPanel.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(mCustomTitleView, 0, params);
        } else {
            mTitleView = mWindow.findViewById(R.id.alertTitle);
            mIconView = mWindow.findViewById(android.R.id.icon);
            mSubTitleView = mWindow.findViewById(R.id.description_title);

            final boolean hasTitle = !TextUtils.isEmpty(mTitle);
            final boolean hasSubTitle = !TextUtils.isEmpty(mSubTitle);
            final boolean hasTextTitle = hasTitle || mIconId != 0 || mIcon != null;

            if (!hasTextTitle || !mShowTitle) {
                // Hide the title template
                topPanel.setVisibility(View.GONE);
            } else {
                if (hasTitle) {
                    mTitleView.setText(mTitle);
                    if (Build.VERSION.SDK_INT >= 26) {
                        VTextWeightUtils.setTextWeight75(mTitleView);
                    } else {
                        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else {
                    mTitleView.setVisibility(View.GONE);
                }

                if (hasSubTitle) {
                    mSubTitleView.setText(mSubTitle);
                    mSubTitleView.setVisibility(View.VISIBLE);
                } else {
                    mSubTitleView.setVisibility(View.GONE);
                }

                if (mIconId != 0 || mIcon != null) {
                    if (mIconId != 0) {
                        mIconView.setImageResource(mIconId);
                    } else {
                        mIconView.setImageDrawable(mIcon);
                    }
                    mIconView.setVisibility(View.VISIBLE);
                } else if (mIconId == 0 && mIcon == null) {
                    // 没有图标时标题向左收缩
                    VViewHelper viewHelper = VViewHelper.wrap(mTitleView);
                    viewHelper.setOptions(VOptions.of(false));
                    // The icon view's padding is copied onto the title so the text keeps the
                    // insets the icon would have had.
                    mTitleView.setPadding(mIconView.getPaddingLeft(), mIconView.getPaddingTop(), mIconView.getPaddingRight(), mIconView.getPaddingBottom());// 带描述字体 55
                    if (hasSubTitle) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            VTextWeightUtils.setTextWeight55(mSubTitleView);
                        }
                    }

                    mIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Final field set in the constructor from the style's layout attribute; installContent uses it
     * as the content view.
     */
    private final int mAlertDialogLayout;

    /**
     * Call once, after all setters or AlertParams.apply, because setupView reads the stored fields
     * only at this point. When VDialogUtils reports TalkBack on, the window also gets a title
     * taken from a framework string.
     */
    public void installContent() {
        mDialog.setContentView(mAlertDialogLayout);
        if(VDialogUtils.isTalkBackOpen(mContext)){
            mWindow.setTitle(mContext.getString(VGlobalThemeUtils.getGlobalIdentifier(mContext, "popup_window_default_title", "string", "android")));
        }
        setupView();
    }

    /**
     * True only for a view given through setView(View): a layout set by resource id is inflated
     * without being stored in mView, so this returns false for it.
     */
    public boolean isLoadingDialog() {
        return mView != null && mView.findViewById(R.id.content_loading_layout_progressbar) != null;
    }

    /**
     * The order matters. The custom content goes in first, because its view may hold its own top,
     * content and button panels, which resolvePanel then prefers. Buttons are set up before
     * initGlobalThemeResource, which reads them. Visibility flags are taken only after every panel
     * is set up, and initScrollView needs those flags. The adapter is bound last.
     */
    private void setupView() {
        View parentPanel = mWindow.findViewById(R.id.parentPanel);
        // Only a VCustomRoundRectLayout root is kept as dialogBackgroundLayout; it also receives
        // the rounding level here.
        if (parentPanel instanceof VCustomRoundRectLayout) {
            dialogBackgroundLayout = (VCustomRoundRectLayout) parentPanel;
            dialogBackgroundLayout.setMaxFilletLevel(maxFilletLevel);
        }
        View parentTopPanel = parentPanel.findViewById(R.id.topPanel);

        View parentContentPanel = parentPanel.findViewById(R.id.contentPanel);
        View parentButtonPanel = parentPanel.findViewById(R.id.buttonPanel);
        ViewGroup customPanel = parentPanel.findViewById(R.id.customPanel);
        setupCustomContent(customPanel);
        View customTopPanel = customPanel.findViewById(R.id.topPanel);
        View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        View customButtonPanel = customPanel.findViewById(R.id.buttonPanel);
        ViewGroup topPanel = resolvePanel(customTopPanel, parentTopPanel);
        ViewGroup contentPanel = resolvePanel(customContentPanel, parentContentPanel);
        ViewGroup buttonPanel = resolvePanel(customButtonPanel, parentButtonPanel);
        setupContent(contentPanel);
        setupButtons(buttonPanel);
        setupTitle(topPanel);
        initGlobalThemeResource();
        hasCustomPanel = customPanel.getVisibility() != View.GONE;
        hasContentPanel = contentPanel != null && contentPanel.getVisibility() != View.GONE;
        hasTopPanel = topPanel != null && topPanel.getVisibility() != View.GONE;
        hasButtonPanel = buttonPanel != null && buttonPanel.getVisibility() != View.GONE;
        // 标题和按钮间距修改
        if (hasTopPanel && hasButtonPanel && !hasContentPanel && !hasCustomPanel) {
            TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
            int bottomMarginResId;
            if (mIcon != null || mIconId != 0) {
                bottomMarginResId = a.getResourceId(
                        R.styleable.VDialog_dialogTitleBottomMarginNoContentWithIcon, R.dimen.torviria_dialog_title_bottom_margin_no_content_with_icon);
            } else {
                bottomMarginResId = a.getResourceId(
                        R.styleable.VDialog_dialogTitleBottomMarginNoContent, R.dimen.torviria_dialog_title_bottom_margin_no_content);
            }
            a.recycle();
            VViewHelper.setMargin(topPanel, 0, 0, 0, bottomMarginResId);
        } else if (!hasTopPanel && hasContentPanel) {
            if (mMessageView != null) {
                TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VDialog, 0,
                        R.style.Vigour_VDialog_Alert);
                int paddingTopResId = a.getResourceId(
                        R.styleable.VDialog_dialogMessageTopPaddingNoTitle, R.dimen.torviria_dialog_message_padding_top_no_title);
                int paddingBottomResId = a.getResourceId(
                        R.styleable.VDialog_dialogMessageBottomPaddingNoTitle, R.dimen.torviria_dialog_message_padding_bottom_no_title);
                a.recycle();
                mMessageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                VViewHelper.setPadding(mMessageView, 0, paddingTopResId, 0, paddingBottomResId);
            }
        } else if (!hasTopPanel && hasCustomPanel) {
            View scrollLayout = customPanel.findViewById(R.id.scroll_ll);
            // Only when the custom scroll layout holds exactly one child: the first text view
            // found among the three message ids, in that order, is centred and padded like a
            // message.
            if (scrollLayout instanceof LinearLayout && ((LinearLayout) scrollLayout).getChildCount() == 1) {
                View textView = scrollLayout.findViewById(R.id.message_custom);
                if (textView == null) {
                    textView = scrollLayout.findViewById(R.id.message1);
                }
                if (textView == null) {
                    textView = scrollLayout.findViewById(R.id.message2);
                }
                if (textView instanceof TextView) {
                    TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VDialog, 0,
                            R.style.Vigour_VDialog_Alert);
                    int paddingTopResId = a.getResourceId(
                            R.styleable.VDialog_dialogMessageTopPaddingNoTitle, R.dimen.torviria_dialog_message_vigour_padding_top_no_title);
                    int paddingBottomResId = a.getResourceId(
                            R.styleable.VDialog_dialogMessageBottomPaddingNoTitle, R.dimen.torviria_dialog_message_padding_bottom_no_title);
                    a.recycle();
                    ((TextView) textView).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    VViewHelper.setPadding(textView, 0, paddingTopResId, 0, paddingBottomResId);
                }
            }
            View topScrollView = mWindow.findViewById(R.id.torviria_dialog_top_scroll_view);
            // In this no-title custom case the top scroll view's top padding is replaced with a
            // dimension resource, whatever text view was or was not found.
            VViewHelper.setPadding(topScrollView, 0, R.dimen.torviria_dialog_no_dp, 0, 0);
        }

        // 当有标题布局时但标题的控件都没有使用情况下更进一步去除间距
        if (hasTopPanel && topPanel != null) {
            if (mTitleView != null && mTitleView.getVisibility() == View.GONE
                    && mSubTitleView != null && mSubTitleView.getVisibility() == View.GONE) {
                // Applies only to an icon-only title with content or a custom view below; the top
                // panel's bottom margin is then set from the no-dp dimension.
                if (mIconId != 0 || mIcon != null) {
                    if (hasCustomPanel || hasContentPanel) {
                        VViewHelper.setMargin(topPanel, 0, 0, 0, R.dimen.torviria_dialog_no_dp);
                    }
                }
            }
        }

        initScrollView();

        // Tells the list whether a title and buttons sit above and below it.
        if (mListView instanceof RecycleListView) {
            ((RecycleListView) mListView).setHasDecor(hasTopPanel, hasButtonPanel);
        }

        // Bind the adapter and restore the checked item.
        if (mListView != null && mAdapter != null) {
            // The adapter is bound here rather than in createListView, after the list has been
            // placed in the layout. setSelection then scrolls the pre-checked row into view.
            mListView.setAdapter(mAdapter);
            final int checkedItem = mCheckedItem;
            if (checkedItem > -1) {
                mListView.setItemChecked(checkedItem, true);
                mListView.setSelection(checkedItem);
            }
        }
    }

    /**
     * Needs both scroll views, and acts only while at least one can scroll. Top only: if the top
     * area is already taller than the button range it is left alone; otherwise the buttons get
     * half the total, or more when the top content barely overflows. For example, with total 1000,
     * top view 400, top range 450 and button range 700, the buttons get max(500, 700 - 50) = 650.
     * Buttons only: the buttons grow toward their full range within the background's maximum
     * height. Both: an even split, plus the top overflow when that is small.
     */
    private void updateScrollViewState() {
        if (topScrollView == null || bottomScrollView == null) {
            return;
        }
        if (originButtonHeight <= 0) {
            // Taken once, from the first measure; a later mismatch with the live scroll range
            // replaces it below.
            originButtonHeight = bottomScrollView.getMeasuredHeight();
            VLogUtils.d(TAG, "originButtonHeight = " + originButtonHeight);
        }
        if (originButtonHeight < minButtonHeight) {
            return;
        }
        if (isTopScrollable || isBottomScrollable) {
            int currentBottomHeight = bottomScrollView.getVerticalScrollRange();
            int currentTopHeight = topScrollView.getVerticalScrollRange();
            int currentTopViewHeight = topScrollView.getHeight();
            int currentButtonViewHeight = bottomScrollView.getHeight();
            int currentTotalHeight = currentTopViewHeight + currentButtonViewHeight;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "updateScrollViewState titleContentRange = " + currentTopHeight
                        + ", titleContentHeight = " + currentTopViewHeight
                        + ", buttonHeight = " + currentButtonViewHeight
                        + ", totalHeight = " + currentTotalHeight
                        + ", originButtonHeight = " + originButtonHeight
                        + ", currentBottomHeight = " + currentBottomHeight);
            }
            if (originButtonHeight != currentBottomHeight) {
                originButtonHeight = currentBottomHeight;
                resetButtonScrollViewHeight(currentBottomHeight);
            }
            if (isTopScrollable && !isBottomScrollable) {
                if (currentTopViewHeight > originButtonHeight + 1) { // 1 像素容差
                    return;
                }
                if (currentTopHeight > currentTotalHeight / 2 + 1) {
                    resetButtonScrollViewHeight(currentTotalHeight / 2);
                } else {
                    // The bottom area keeps at least half the total and gives back only as much as
                    // the top content overflows its view.
                    int minHeight = Math.max(currentTotalHeight / 2, currentBottomHeight - (currentTopHeight - currentTopViewHeight));
                    resetButtonScrollViewHeight(minHeight);
                }
            }
            if (!isTopScrollable && isBottomScrollable) {
                if (currentTopViewHeight > originButtonHeight + 1) { // 1 像素容差
                    resetButtonScrollViewHeight(originButtonHeight);
                } else {
                    if (currentTopViewHeight > currentButtonViewHeight + 1) { // 1 像素容差
                        if (currentTopHeight > currentTotalHeight / 2 + 1) {
                            resetButtonScrollViewHeight(currentTotalHeight / 2);
                        } else {
                            resetButtonScrollViewHeight(currentTotalHeight / 2 + (currentTopHeight - currentTopViewHeight));
                        }
                    } else {
                        // When the title area is no taller than the buttons, the buttons may grow
                        // to their full range if the sum stays under the background's maximum
                        // height; otherwise they fill the space left above.
                        int maxHeight = dialogBackgroundLayout.getMaxHeight();
                        if (VLogUtils.sIsDebugOn) {
                            VLogUtils.d(TAG, "updateScrollViewState maxHeight = " + maxHeight);
                        }
                        if (currentTotalHeight < maxHeight) {
                            if (currentTopViewHeight + originButtonHeight < maxHeight) {
                                resetButtonScrollViewHeight(originButtonHeight);
                            } else {
                                resetButtonScrollViewHeight(maxHeight - currentTopViewHeight);
                            }
                        }
                    }
                }
            }
            if (isTopScrollable && isBottomScrollable) {
                if (currentTopHeight > currentTotalHeight / 2 + 1) {
                    resetButtonScrollViewHeight(currentTotalHeight / 2);
                } else {
                    // For example, with total 1200, top view 600 and top range 620, the buttons
                    // get 600 + 20 = 620, which is then clamped to the current button range.
                    resetButtonScrollViewHeight(currentTotalHeight / 2 + (currentTopHeight - currentTopViewHeight));
                }
            }
        }
    }

    /**
     * These getters return null until installContent has run, and the scroll and cover views stay
     * null if the layout lacks them.
     */
    public VCustomScrollView getTopScrollView() {
        return topScrollView;
    }

    public VCustomScrollView getBottomScrollView() {
        return bottomScrollView;
    }

    public ListView getListView() {
        return mListView;
    }

    public View getTopScrollCoverView() {
        return topCoverView;
    }

    /**
     * Gets the dialog background view.
     * @return The dialog background view.
     */
    public VCustomRoundRectLayout getDialogBackgroundView() {
        return dialogBackgroundLayout;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubTitleView() {
        return mSubTitleView;
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    /**
     * Before installContent the value is only stored, for setupTitle. After it, only the text
     * changes: a title view hidden because the dialog had no title stays hidden.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
        if (mSubTitleView != null) {
            mSubTitleView.setText(subTitle);
        }
    }

    /**
     * Read only by setupTitle, so it has no effect after installContent.
     */
    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    /**
     * After installContent this updates the live text but does not show a message view that
     * setupContent removed.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    /**
     * Read in setupView and initScrollView, so a new level applies only before installContent.
     */
    public void setMaxFilletLevel(int level) {
        maxFilletLevel = level;
    }

    /**
     * Set resId to 0 if you don't want an icon.
     *
     * @param resId the resourceId of the drawable to use as the icon or 0
     *              if you don't want an icon.
     */
    public void setIcon(int resId) {
        // Clearing the drawable makes the resource id the only icon source; an id of 0 hides a
        // live icon view.
        mIcon = null;
        mIconId = resId;
        if (mIconView != null) {
            if (resId != 0) {
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(mIconId);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param icon the Drawable to set as the icon or null if you don't
     *             want an icon.
     */
    public void setIcon(Drawable icon) {
        // Clearing the id makes the drawable the only source; null hides a live icon view.
        mIcon = icon;
        mIconId = 0;
        if (mIconView != null) {
            if (icon != null) {
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageDrawable(icon);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gets the icon view.
     * @return The icon view.
     * @hide
     */
    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * @param attrId the theme attribute to resolve
     * @return the resource id the attribute points to
     */
    public int getIconAttributeResId(int attrId) {
        // Resolves the attribute with references followed. If it cannot be resolved, the fresh
        // TypedValue's resourceId stays 0, and apply then calls setIcon(0), which clears any icon.
        TypedValue out = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, out, true);
        return out.resourceId;
    }

    /**
     * A client-supplied message wins, and the listener is then ignored; otherwise the listener is
     * wrapped in a HookListener inside a mHandler message whose what is the button constant, which
     * ButtonHandler uses to route the call. Text and icon are read only by setupButtons, but the
     * message is read at click time. An unknown button constant throws.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                          Message msg, Drawable icon) {

        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, VController.HookListener.build(listener));
        }
        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                mButtonPositiveIcon = icon;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                mButtonNegativeIcon = icon;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                mButtonNeutralIcon = icon;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    // Releases the wrapped click listeners held by the button messages.
    void onDestroy() {
        // After release a HookListener forwards nothing, so a click message still queued reaches
        // no client code.
        releaseMsgObj(mButtonPositiveMessage);
        releaseMsgObj(mButtonNegativeMessage);
        releaseMsgObj(mButtonNeutralMessage);
    }

    public ImageButton getImageButton() {
        return null;
    }

    /**
     * Returns null before setupButtons has run, and for any value other than the three button
     * constants.
     */
    public VButton getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     *
     * @param view The view to add to the dialog
     */
    public void setView(View view) {
        // Clears the layout id and the spacing, so the last setView call decides both the source
        // and the padding.
        mView = view;
        mViewLayoutResId = 0;
        mViewSpacingSpecified = false;
    }

    /**
     * Set a custom view resource to be the contents of the Dialog. The
     * resource will be inflated, adding all top-level views to the screen.
     *
     * @param layoutResId Resource ID to be inflated.
     */
    public void setView(int layoutResId) {
        // The inflated view is not kept in mView, so isLoadingDialog is false for this source.
        mView = null;
        mViewLayoutResId = layoutResId;
        mViewSpacingSpecified = false;
    }

    /**
     * Sets a custom view to be the contents of the alert dialog.
     *
     * @param view        The view to set in the content area of the dialog.
     * @param viewSpacingLeft  Spacing between the left edge of the view and
     *                    the dialog frame
     * @param viewSpacingTop   Spacing between the top edge of the view and
     *                    the dialog frame
     * @param viewSpacingRight Spacing between the right edge of the view
     *                    and the dialog frame
     * @param viewSpacingBottom Spacing between the bottom edge of the view
     *                    and the dialog frame
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                        int viewSpacingRight, int viewSpacingBottom) {
        mView = view;
        mViewLayoutResId = 0;
        mViewSpacingSpecified = true;
        mViewSpacingLeft = viewSpacingLeft;
        mViewSpacingTop = viewSpacingTop;
        mViewSpacingRight = viewSpacingRight;
        mViewSpacingBottom = viewSpacingBottom;
    }

    /**
     * Set by setupCustomContent, so it is false until installContent has run.
     */
    public boolean hasInputView() {
        return hasInputView;
    }

    /**
     * 是否允许滚动，默认允许滚动。
     */
    @Deprecated
    public boolean getTitleScrollable() {
        return true;
    }

    /**
     * Always true, like the overload above; the two methods that follow do nothing.
     */
    @Deprecated
    public boolean getTitleScrollable(Context context, Configuration configuration) {
        return true;
    }

    @Deprecated
    public void refreshTitleScrollable(Configuration configuration) {
    }

    @Deprecated
    public void setTitleScrollable(boolean titleScrollable) {
    }

    // 以下为内部类ButtonHandler
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS_DIALOG = 1;

        private final WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            VLogUtils.d(TAG, "handleMessage msg = " + msg.what);
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    DialogInterface dialogInterface = mDialog.get();
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
            }
        }
    }

    /**
     * Sits between a Message and the client listener, so release can drop the client reference
     * while messages still point at this wrapper.
     */
    static class HookListener implements DialogInterface.OnClickListener {

        private DialogInterface.OnClickListener mBase;

        HookListener(DialogInterface.OnClickListener base) {
            mBase = base;
        }

        /**
         * Returns null for a null listener, and setButton then builds a message whose obj is null.
         */
        static VController.HookListener build(DialogInterface.OnClickListener base) {
            VController.HookListener hookListener = null;
            if (base != null) {
                hookListener = new VController.HookListener(base);
            }
            return hookListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final DialogInterface.OnClickListener base = mBase;
            if (base != null) {
                base.onClick(dialog, which);
            }
        }

        /**
         * Logs only when a listener was held; afterwards onClick does nothing.
         */
        void release() {
            if (mBase != null) {
                VLogUtils.i(TAG, "release(), [DialogLifecycle], base:" + mBase);
            }
            mBase = null;
        }
    }

    /**
     * Holds builder settings in public fields until apply copies them into a VController. The list
     * settings become a ListView through createListView.
     */
    public static class AlertParams {
        public final Context mContext;
        public final LayoutInflater mInflater;

        public CharSequence mTitle;
        public CharSequence mSubTitle;
        public CharSequence mMessage;
        public Drawable mIcon;
        public int mIconId = 0;
        /**
         * A theme attribute that names the icon; apply resolves it through the controller's theme.
         */
        public int mIconAttrId = 0;
        public View mView;
        public int mViewLayoutResId;
        public int mViewSpacingLeft;
        public int mViewSpacingTop;
        public int mViewSpacingRight;
        public int mViewSpacingBottom;
        public boolean mViewSpacingSpecified = false;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public Drawable mPositiveButtonIcon;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public Drawable mNegativeButtonIcon;
        public boolean mCancelable;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public DialogInterface.OnClickListener mOnClickListener;
        /**
         * Copied to VController.mCheckedItem by createListView; -1 means no pre-checked item.
         */
        public int mCheckedItem = -1;
        public boolean mForceInverseBackground;
        public OnPrepareListViewListener mOnPrepareListViewListener;
        public boolean mRecycleOnMeasure = true;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public Drawable mNeutralButtonIcon;

        /**
         * Interface definition for a callback to be invoked before the ListView
         * will be bound to an adapter.
         */
        public interface OnPrepareListViewListener {

            /**
             * Called before the ListView is bound to an adapter.
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }

        public View mCustomTitleView;

        /**
         * One entry per item, read while rows are bound and updated on each checkbox click, so it
         * reflects the user's choices.
         */
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public Cursor mCursor;
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;

        /**
         * Cancelable starts as true, and the inflater comes from the given context.
         */
        public AlertParams(Context context) {
            mContext = context;
            mCancelable = true;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A custom title suppresses title, subtitle and icons. The icon sources are applied in the
         * order drawable, id, attribute, and each setIcon clears the other source, so the last one
         * set wins: a drawable plus an id leaves the id. A button is set only when it has text or
         * an icon. An explicit view takes precedence over a layout id.
         */
        public void apply(VController dialog) {
            if (mCustomTitleView != null) {
                dialog.setCustomTitle(mCustomTitleView);
            } else {
                if (mTitle != null) {
                    dialog.setTitle(mTitle);
                }
                if (mSubTitle != null) {
                    dialog.setSubTitle(mSubTitle);
                }
                if (mIcon != null) {
                    dialog.setIcon(mIcon);
                }
                if (mIconId != 0) {
                    dialog.setIcon(mIconId);
                }
                if (mIconAttrId != 0) {
                    dialog.setIcon(dialog.getIconAttributeResId(mIconAttrId));
                }
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }

            if (mPositiveButtonText != null || mPositiveButtonIcon != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener, null, mPositiveButtonIcon);
            }

            if (mNegativeButtonText != null || mNegativeButtonIcon != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null, mNegativeButtonIcon);
            }

            if (mNeutralButtonText != null || mNeutralButtonIcon != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener, null, mNeutralButtonIcon);
            }

            // For a list, the client can either supply an array of items or an
            // adapter or a cursor
            if ((mItems != null) || (mCursor != null) || (mAdapter != null)) {
                // Any of the three list sources is enough; createListView picks among them by
                // choice mode.
                createListView(dialog);
            }

            if (mView != null) {
                if (mViewSpacingSpecified) {
                    dialog.setView(mView, mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
                            mViewSpacingBottom);
                } else {
                    dialog.setView(mView);
                }
            } else if (mViewLayoutResId != 0) {
                dialog.setView(mViewLayoutResId);
            }
        }

        /**
         * Inflates the list layout, which must be a RecycleListView, picks an adapter by choice
         * mode and data source, and wires click and selection listeners. The adapter is stored on
         * the controller but bound only during setupView.
         */
        private void createListView(final VController dialog) {
            final RecycleListView listView = (RecycleListView) mInflater.inflate(dialog.mListLayout, null);

            final ListAdapter adapter;
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    // Multi-choice ignores mAdapter and uses mCursor or else mItems. Each time a
                    // row is bound, it marks its item checked when mCheckedItems says so; it never
                    // unchecks.
                    adapter = new ArrayAdapter<CharSequence>(mContext, dialog.mMultiChoiceItemLayout, android.R.id.text1, new ArrayList<>(Arrays.asList(mItems))){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = view.findViewById(android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(textView);
                            if (mCheckedItems != null) {
                                boolean isItemChecked = mCheckedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    // Label and check-state column indices are resolved once, when the adapter is
                    // built; getColumnIndexOrThrow throws IllegalArgumentException if either
                    // column is missing.
                    adapter = new CursorAdapter(mContext, mCursor, false) {
                        private final int mLabelIndex;
                        private final int mIsCheckedIndex;

                        {
                            final Cursor cursor = getCursor();
                            mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
                            mIsCheckedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text = (CheckedTextView) view.findViewById(
                                    android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(text);
                            text.setText(cursor.getString(mLabelIndex));
                            // A row counts as checked only when its check column holds exactly 1.
                            listView.setItemChecked(cursor.getPosition(),
                                    cursor.getInt(mIsCheckedIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return mInflater.inflate(dialog.mMultiChoiceItemLayout,
                                    parent, false);
                        }

                    };
                }
            } else {
                // Single-choice rows use the single-choice layout; plain lists use the plain item
                // layout.
                int layout = mIsSingleChoice
                    ? dialog.mSingleChoiceItemLayout : dialog.mListItemLayout;
                if (mCursor != null) {
                    adapter = new CursorAdapter(mContext, mCursor, false) {
                        private final int mLabelIndex = getCursor().getColumnIndexOrThrow(mLabelColumn);

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text = (CheckedTextView) view.findViewById(
                                    android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(text);
                            text.setText(cursor.getString(mLabelIndex));
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return mInflater.inflate(layout, parent, false);
                        }
                    };
                } else if (mAdapter != null) {
                    adapter = mAdapter;
                } else {
                    adapter = new ArrayAdapter<CharSequence>(mContext, layout, android.R.id.text1,
                            new ArrayList<>(Arrays.asList(mItems))) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView textView = view.findViewById(android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(textView);
                            Context context = AlertParams.this.mContext;
                            // From ROM 15 onwards the row selector gets a specific colour; earlier
                            // ROMs use the selector's default.
                            if (VRomVersionUtils.getMergedRomVersion(context) >= 15.0f) {
                                view.setBackground(new VListItemSelectorDrawable(context, context.getResources()
                                        .getColor(R.color.torviria_dialog_item_background_selector_color_rom15_0)));
                            } else {
                                view.setBackground(new VListItemSelectorDrawable(context));
                            }
                            return view;
                        }
                    };
                }
            }

            // Called before the list has an adapter or a parent.
            if (mOnPrepareListViewListener != null) {
                mOnPrepareListViewListener.onPrepareListView(listView);
            }

            dialog.mAdapter = adapter;
            dialog.mCheckedItem = mCheckedItem;

            // An item click listener takes precedence over the checkbox listener. After it runs,
            // the dialog is dismissed unless the list is single-choice, which stays open.
            if (mOnClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        mOnClickListener.onClick(dialog.mDialog, position);
                        if (!mIsSingleChoice) {
                            dialog.mDialog.dismiss();
                        }
                    }
                });
            } else if (mOnCheckboxClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (mCheckedItems != null) {
                            // In multiple choice mode the ListView has already toggled the item
                            // before this runs, so its current state is copied back.
                            mCheckedItems[position] = listView.isItemChecked(position);
                        }
                        mOnCheckboxClickListener.onClick(
                                dialog.mDialog, position, listView.isItemChecked(position));
                    }
                });
            }

            // Attach a given OnItemSelectedListener to the ListView
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }

            // A plain list keeps the ListView's default choice mode.
            if (mIsSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (mIsMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            // Stored last; setupContent later puts it in place of the message.
            dialog.mListView = listView;
        }
    }
}

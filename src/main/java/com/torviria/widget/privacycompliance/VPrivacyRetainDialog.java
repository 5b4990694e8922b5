/*
 * Shows a dialog that offers two options, full or basic functionality, with an optional clickable
 * statement at the bottom. It forwards button, option, key, show and dismiss events to one
 * VPrivacyRetainClickListener. The builder only gathers texts, colors, the theme and the version
 * flag, then passes them all to the thirteen-argument constructor. That constructor inflates the
 * content view and builds an inner dialog at once, with VDialogBuilder or FrameworkDialogBuilder
 * chosen by a ROM version check. The outer Dialog acts as a wrapper: its overridden show and
 * dismiss work on the inner dialog, and button colors and text weights are applied only after that
 * inner dialog is shown.
 */
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.BaseDialogBuilder;
import com.torviria.widget.dialog.FrameworkDialogBuilder;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.dialog.VDialogUtils;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.selection.VRadioButton;

import w.IdRes;
import w.LayoutRes;
import w.StringRes;

/**
 * 用户尝试关闭某个权限时，显示的保留权限弹框
 */
public class VPrivacyRetainDialog extends Dialog {
    /**
     * 是否不论ROM版本都使用新版弹框
     */
    private boolean overRomVersion = false;

    /**
     * Collects settings through chained setters. Nothing is built until create or show, so setter
     * order does not matter, and each create call makes a new dialog from the values held at that
     * moment.
     */
    public static class PrivacyRetainDialogBuilder extends VigourDialogBuilder {
		/**
		 * 是否不论ROM版本都使用新版弹框
		 */
		private boolean overRomVersion = false;

        private Context mContext;
        private int mThemeResId;
        private String mTitle;
        private String mFullFunTitle;
        private String mFullFunDesc;
        private String mBaseFunTitle;
        private String mBaseFunDesc;
        private CharSequence mPrivacyState;
        private String mPositiveText;
        private String mNegativeText;
        /**
         * Set to the theme's main color in the constructor unless setPositiveColor overrides it;
         * the dialog applies it to the positive button only when shown.
         */
        private int mPositiveColor;
        private VPrivacyRetainClickListener mPrivacyRetainClickListener;

        public PrivacyRetainDialogBuilder(Context context) {
            // Falls back to theme -2, the same default the dialog's constructor documents for
            // themeResId.
            this(context, -2);
        }

        public PrivacyRetainDialogBuilder(Context context, int themeResId) {
            super(context, themeResId);
            mContext = context;
            // The theme id goes to the base builder and is also kept, so create can hand it to the
            // dialog, which passes it on to the inner dialog builder.
            mThemeResId = themeResId;
            mPositiveColor = VThemeIconUtils.getThemeMainColor(context);
        }

        public PrivacyRetainDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public PrivacyRetainDialogBuilder setFullFunTitle(String fullFunTitle) {
            mFullFunTitle = fullFunTitle;
            return this;
        }

        public PrivacyRetainDialogBuilder setFullFunDesc(String fullFunDesc) {
            mFullFunDesc = fullFunDesc;
            return this;
        }

        public PrivacyRetainDialogBuilder setBaseFunTitle(String baseFunTitle) {
            mBaseFunTitle = baseFunTitle;
            return this;
        }

        public PrivacyRetainDialogBuilder setBaseFunDesc(String baseFunDesc) {
            mBaseFunDesc = baseFunDesc;
            return this;
        }

        public PrivacyRetainDialogBuilder setPrivacyState(CharSequence privacyState) {
            mPrivacyState = privacyState;
            return this;
        }

        public PrivacyRetainDialogBuilder setPositiveText(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public PrivacyRetainDialogBuilder setNegativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public PrivacyRetainDialogBuilder setPositiveColor(int positiveColor) {
            mPositiveColor = positiveColor;
            return this;
        }

        public PrivacyRetainDialogBuilder registerClickListener(VPrivacyRetainClickListener clickListener) {
            mPrivacyRetainClickListener = clickListener;
            return this;
        }

		/**
		 * Passing true makes the dialog use VDialogBuilder even when the merged ROM version is
		 * below 13.
		 */
		public PrivacyRetainDialogBuilder setOverRomVision(boolean overRomVersion) {
			this.overRomVersion = overRomVersion;
			return this;
		}
        @Override
        public VPrivacyRetainDialog create() {
            // Uses the thirteen-argument constructor, so the builder's overRomVersion flag reaches
            // the dialog; views are inflated and the inner dialog is built inside this call.
            return new VPrivacyRetainDialog(mContext, mThemeResId, mTitle, mFullFunTitle,
                    mFullFunDesc, mBaseFunTitle, mBaseFunDesc, mPrivacyState, mPositiveText,
                    mNegativeText, mPositiveColor, mPrivacyRetainClickListener,overRomVersion);
        }

        @Override
        public VPrivacyRetainDialog show() {
            // A fresh dialog is created on every call, so calling show twice on the same builder
            // shows two separate dialogs.
            VPrivacyRetainDialog vPrivacyRetainDialog = create();
            vPrivacyRetainDialog.show();
            return vPrivacyRetainDialog;
        }
    }

    private Context mContext;
    /**
     * The dialog that actually appears on screen; the overridden show and dismiss work on this one
     * instead of on the outer Dialog.
     */
    private Dialog mPrivacyRetainDialog;
    private RelativeLayout mFullFunContainer;
    private TextView mFullFunTitleView;
    private TextView mFullFunDescView;
    private RelativeLayout mBaseFunContainer;
    private TextView mBaseFunTitleView;
    private TextView mBaseFunDescView;
    private TextView mPrivacyStateView;
    private VRadioButton mFullRadioButton;
    private VRadioButton mBaseRadioButton;
    private ScrollView mScrollView;
    /**
     * May be null. Every callback site reads this field when the event happens, so a listener
     * registered after construction still receives later events.
     */
    private VPrivacyRetainClickListener mPrivacyRetainClickListener;

    private int mThemeResId;
    private String mTitle;
    private String mFullFunTitle;
    private String mFullFunDesc;
    private String mBaseFunTitle;
    private String mBaseFunDesc;
    private CharSequence mPrivacyState;
    private String mPositiveText;
    private String mNegativeText;
    /**
     * Starts at -1; both full constructors overwrite it with the passed color, and the builder
     * passes the theme main color unless told otherwise.
     */
    private int mPositiveColor = -1;


	/**
	 * 判断ROM版本是否不低于13，或已强制使用新版弹框
	 * @return 真假
	 */
	private boolean isOverRomVersion() {
		// Example: merged version 12.5 with the flag false gives false, so the framework-style
		// builder is used; 13.0, or any version with the flag true, gives true.
		return VRomVersionUtils.getMergedRomVersion(mContext) >= 13.0f || overRomVersion;
	}

    protected VPrivacyRetainDialog(Context context) {
        // Only the base constructor runs here, and initRetainDialog does not, so mContext, every
        // view and the inner dialog stay null. In this case show and dismiss do nothing and the
        // view getters return null.
        super(context);
        this.mPositiveColor = -1;
        this.overRomVersion = false;
    }

    /**
     * 保留权限弹框
     *
     * @param context                     上下文
     * @param themeResId                  弹框样式，默认 -2
     * @param title                       弹框标题
     * @param fullFunTitle                全部功能权限标题
     * @param fullFunDesc                 全部功能权限描述
     * @param baseFunTitle                基础功能权限标题
     * @param baseFunDesc                 基础功能权限描述
     * @param privacyState                底部声明
     * @param positiveText                继续开启权限按钮文本
     * @param negativeText                退出本次开启权限文本
     * @param positiveColor               继续开启权限按钮描边或文本颜色
     * @param privacyRetainClickListener  点击事件监听
     */
    protected VPrivacyRetainDialog(Context context, int themeResId, String title,
                                   String fullFunTitle, String fullFunDesc, String baseFunTitle,
                                   String baseFunDesc, CharSequence privacyState, String positiveText,
                                   String negativeText, int positiveColor,
                                   VPrivacyRetainClickListener privacyRetainClickListener) {
        super(context, themeResId);
        this.mContext = context;
        this.mThemeResId = themeResId;
        this.mTitle = title;
        this.mFullFunTitle = fullFunTitle;
        this.mFullFunDesc = fullFunDesc;
        this.mBaseFunTitle = baseFunTitle;
        this.mBaseFunDesc = baseFunDesc;
        this.mPrivacyState = privacyState;
        this.mPositiveText = positiveText;
        this.mNegativeText = negativeText;
        this.mPositiveColor = positiveColor;
        this.mPrivacyRetainClickListener = privacyRetainClickListener;
        // This form leaves overRomVersion at its false initial value, so the ROM version alone
        // picks the dialog kind; every field must be assigned before this call because
        // initRetainDialog reads them.
        initRetainDialog();
    }

	/**
	 * 保留权限弹框
	 *
	 * @param context                     上下文
	 * @param themeResId                  弹框样式，默认 -2
	 * @param title                       弹框标题
	 * @param fullFunTitle                全部功能权限标题
	 * @param fullFunDesc                 全部功能权限描述
	 * @param baseFunTitle                基础功能权限标题
	 * @param baseFunDesc                 基础功能权限描述
	 * @param privacyState                底部声明
	 * @param positiveText                继续开启权限按钮文本
	 * @param negativeText                退出本次开启权限文本
	 * @param positiveColor               继续开启权限按钮描边或文本颜色
	 * @param privacyRetainClickListener  点击事件监听
	 * @param overRomVersion              是否不论ROM版本都使用新版弹框
	 */
    protected VPrivacyRetainDialog(Context context, int themeResId, String title,
                          String fullFunTitle, String fullFunDesc, String baseFunTitle,
                          String baseFunDesc, CharSequence privacyState, String positiveText,
                          String negativeText, int positiveColor,
                          VPrivacyRetainClickListener privacyRetainClickListener,boolean overRomVersion) {
        super(context, themeResId);
        this.mContext = context;
        this.mThemeResId = themeResId;
        this.mTitle = title;
        this.mFullFunTitle = fullFunTitle;
        this.mFullFunDesc = fullFunDesc;
        this.mBaseFunTitle = baseFunTitle;
        this.mBaseFunDesc = baseFunDesc;
        this.mPrivacyState = privacyState;
        this.mPositiveText = positiveText;
        this.mNegativeText = negativeText;
        this.mPositiveColor = positiveColor;
        this.mPrivacyRetainClickListener = privacyRetainClickListener;
		// Assigned before initRetainDialog, because isOverRomVersion, which runs inside it, reads
		// this flag.
		this.overRomVersion = overRomVersion;
        initRetainDialog();
    }

    /**
     * Runs once, during construction, in this order: inflate the content, fill it from the stored
     * fields, pick and configure the inner dialog builder, create the inner dialog, attach the
     * content, then wire the option clicks and accessibility.
     */
    private void initRetainDialog() {
        // Inflated with no parent because the view is handed to the inner dialog through setView
        // after create.
        View view = getLayoutInflater().inflate(LayoutRes.PRIVACY_RETAIN_DIALOG, null);
        mFullFunContainer = view.findViewById(IdRes.FULL_FUN_CONTAINER);
        mFullFunTitleView = view.findViewById(IdRes.FULL_FUN_TITLE);
        mFullFunDescView = view.findViewById(IdRes.FULL_FUN_DESC);
        mBaseFunContainer = view.findViewById(IdRes.BASE_FUN_CONTAINER);
        mBaseFunTitleView = view.findViewById(IdRes.BASE_FUN_TITLE);
        mBaseFunDescView = view.findViewById(IdRes.BASE_FUN_DESC);
        mPrivacyStateView = view.findViewById(IdRes.PRIVACY_STATE);
        mFullRadioButton = view.findViewById(IdRes.FULL_RADIO_BUTTON);
        mBaseRadioButton = view.findViewById(IdRes.BASE_RADIO_BUTTON);
        mScrollView = view.findViewById(IdRes.SCROLL_VIEW);

        // Full is the initial choice; keeping only one of the two buttons checked is left to the
        // click listeners set up further down.
        mFullRadioButton.setChecked(true);

        mFullFunTitleView.setText(mFullFunTitle);
        mFullFunDescView.setText(mFullFunDesc);

        mBaseFunTitleView.setText(mBaseFunTitle);
        mBaseFunDescView.setText(mBaseFunDesc);

        // Null or empty text leaves the view at its layout visibility. Otherwise the view is made
        // visible, and LinkMovementMethod lets link spans in the text respond to taps.
        if (!TextUtils.isEmpty(mPrivacyState)) {
            mPrivacyStateView.setVisibility(View.VISIBLE);
            mPrivacyStateView.setText(mPrivacyState);
            mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        //dialog内容区域的iv弹性效果
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.SpringEffectHelper", "setSpringEffect", new Class<?>[] { Context.class, ScrollView.class, boolean.class },mContext, mScrollView, true);
        // Like the call above, this passes a class name, a method name and a parameter-type array
        // that matches the three arguments after it; the same ScrollView gets both the spring
        // effect and the fling effect.
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect", new Class<?>[] { Context.class, ScrollView.class, boolean.class },mContext, mScrollView, true);

        //内容区域的字重
        VTextWeightUtils.setTextWeight60(mFullFunTitleView);
        // The privacy statement view gets the same weight even when it stays hidden, so showing it
        // later needs no extra styling.
        VTextWeightUtils.setTextWeight60(mFullFunDescView);
        VTextWeightUtils.setTextWeight60(mBaseFunTitleView);
        VTextWeightUtils.setTextWeight60(mBaseFunDescView);
        VTextWeightUtils.setTextWeight60(mPrivacyStateView);

        // Both builders share the BaseDialogBuilder chain below, so the buttons, title and show
        // listener are set the same way whichever one is chosen.
        BaseDialogBuilder dialogBuilder;
		if (isOverRomVersion()) {
            //支持圆角，动效和高级配色的vdialog
            dialogBuilder = new VDialogBuilder(mContext,mThemeResId);
        } else {
            //老版本 采用原生dialog的风格
            dialogBuilder = new FrameworkDialogBuilder(mContext,mThemeResId);
        }
        // Each button listener reads mPrivacyRetainClickListener when clicked, not when built, and
        // does nothing if it is null.
        dialogBuilder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mPrivacyRetainClickListener) {
                            mPrivacyRetainClickListener.onPositiveButtonClick();
                        }
                    }
                }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mPrivacyRetainClickListener) {
                            mPrivacyRetainClickListener.onNegativeButtonClick();
                        }
                    }
                }).setTitle(mTitle).setOnDialogShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (null != mPrivacyRetainClickListener) {
                            mPrivacyRetainClickListener.onShow();
                        }
                    }
                });
        // create is called only once; the inner dialog is kept for the life of this object and
        // reused by every show.
        mPrivacyRetainDialog = dialogBuilder.create();
        // The content is attached only to these two types, and only after create. For any other
        // Dialog type the view is not attached. VDialog also gets setAutoTitleScrollable.
        if (mPrivacyRetainDialog instanceof VDialog) {
            ((VDialog) mPrivacyRetainDialog).setView(view);
            ((VDialog) mPrivacyRetainDialog).setAutoTitleScrollable();
        } else if (mPrivacyRetainDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyRetainDialog).setView(view);
        }

        // Returning true from the listener consumes the key. Returning false, or having no
        // listener, lets the dialog handle the key as usual, for example closing on Back.
        mPrivacyRetainDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (null != mPrivacyRetainClickListener) {
                    return mPrivacyRetainClickListener.onKeyListener(dialog, keyCode, event);
                }
                return false;
            }
        });

        // Fires whenever the inner dialog is dismissed, including through the outer dismiss
        // method.
        mPrivacyRetainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != mPrivacyRetainClickListener) {
                    mPrivacyRetainClickListener.onDismiss();
                }
            }
        });

        // Shared by the full option row and its radio button, so tapping either one selects full
        // and clears basic. It only changes states that differ, so tapping again when full is
        // already selected changes nothing but still calls the listener.
        View.OnClickListener onFullFuncClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullRadioButton != null && !mFullRadioButton.isChecked()) {
                    mFullRadioButton.setChecked(true);
                }
                if (mBaseRadioButton != null && mBaseRadioButton.isChecked()) {
                    mBaseRadioButton.setChecked(false);
                }

                if (null != mPrivacyRetainClickListener) {
                    mPrivacyRetainClickListener.onFullFuncRadioButtonClick();
                }
            }
        };
        mFullFunContainer.setOnClickListener(onFullFuncClickListener);
        mFullRadioButton.setOnClickListener(onFullFuncClickListener);

        // Mirror of the full handler: it clears full, checks basic, then notifies the listener,
        // also on a repeat tap.
        View.OnClickListener onBaseFuncClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullRadioButton != null && mFullRadioButton.isChecked()) {
                    mFullRadioButton.setChecked(false);
                }
                if (mBaseRadioButton != null && !mBaseRadioButton.isChecked()) {
                    mBaseRadioButton.setChecked(true);
                }

                if (null != mPrivacyRetainClickListener) {
                    mPrivacyRetainClickListener.onBaseFuncRadioButtonClick();
                }
            }
        };
        mBaseFunContainer.setOnClickListener(onBaseFuncClickListener);
        mBaseRadioButton.setOnClickListener(onBaseFuncClickListener);

        // Runs after the click listeners are set; the delegates it installs read the radio
        // buttons' checked state.
        setAccessibility();
    }

    /**
     * Hides the titles, descriptions and radio buttons from accessibility services, so each option
     * row is read as one checkable item. The row's delegate supplies the state, the spoken text
     * and the radio-button role.
     */
    private void setAccessibility() {
        // 全部权限标题
        mFullFunTitleView.setFocusable(false);
        mFullFunTitleView.setContentDescription(null);
        mFullFunTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 全部权限描述
        mFullFunDescView.setFocusable(false);
        mFullFunDescView.setContentDescription(null);
        mFullFunDescView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 全部权限按钮
        mFullRadioButton.setFocusable(false);
        mFullRadioButton.setContentDescription(null);
        mFullRadioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 由整个容器作为单选项朗读，已选中时不再提供点击操作
        mFullFunContainer.setFocusable(true);
        // The delegate builds the node info each time it is requested, so the checked state and
        // the click action follow the current radio state, not the state at setup.
        ViewCompat.setAccessibilityDelegate(
                mFullFunContainer,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View           host,
                            AccessibilityNodeInfoCompat info
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setCheckable(true);
                        info.setChecked(mFullRadioButton.isChecked());
                        // A selected option offers no click action because tapping it again
                        // changes nothing; an unselected one advertises click, which the row's
                        // click listener handles.
                        if (mFullRadioButton.isChecked()) {
                            info.setClickable(false);
                            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        } else {
                            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        }
                        // The stored title is read directly followed by the description, with no
                        // separator, using the strings passed to the constructor.
                        info.setContentDescription(mFullFunTitle + mFullFunDesc);
                        info.setRoleDescription(
                                mContext.getString(StringRes.RADIO_BUTTON_ROLE)
                        );
                    }
                }
        );
        // 基础权限标题
        mBaseFunTitleView.setFocusable(false);
        mBaseFunTitleView.setContentDescription(null);
        mBaseFunTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 基础权限描述
        mBaseFunDescView.setFocusable(false);
        mBaseFunDescView.setContentDescription(null);
        mBaseFunDescView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 基础权限按钮
        mBaseRadioButton.setFocusable(false);
        mBaseRadioButton.setContentDescription(null);
        mBaseRadioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // 由整个容器作为单选项朗读，已选中时不再提供点击操作
        mBaseFunContainer.setFocusable(true);
        // Same setup as the full row, applied to the basic row and its radio button.
        ViewCompat.setAccessibilityDelegate(
                mBaseFunContainer,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setCheckable(true);
                        info.setChecked(mBaseRadioButton.isChecked());
                        info.setContentDescription(mBaseFunTitle + mBaseFunDesc);
                        info.setRoleDescription(mContext.getString(StringRes.RADIO_BUTTON_ROLE));
                        if (mBaseRadioButton.isChecked()) {
                            info.setClickable(false);
                            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        } else {
                            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        }
                    }
                }
        );
    }

    /**
     * 关闭保留权限弹框
     */
    @Override
    public void dismiss() {
        // Only the inner dialog is dismissed and super.dismiss is not called, in line with show,
        // which never shows the outer window.
        if (mPrivacyRetainDialog != null) {
            mPrivacyRetainDialog.dismiss();
        }
    }

    /**
     * 获取基础功能按钮
     */
    public VRadioButton getBaseRadioButton() {
        return mBaseRadioButton;
    }

    /**
     * 获取全部功能按钮
     */
    public VRadioButton getFullRadioButton() {
        return mFullRadioButton;
    }

    /**
     * 获取底部声明视图
     */
    public TextView getPrivacyStateView() {
        return mPrivacyStateView;
    }

    /**
     * 获取保留权限弹框
     */
    public Dialog getRetainDialog() {
        return mPrivacyRetainDialog;
    }

    /**
     * 注册点击事件集合
     */
    public void registerPrivacyRetainClickListener(VPrivacyRetainClickListener privacyRetainClickListener) {
        // Replaces any listener given at construction; every callback picks up the new one on its
        // next event because it reads this field when triggered.
        mPrivacyRetainClickListener = privacyRetainClickListener;
    }

    /**
     * 设置基础功能描述文本
     */
    public void setBaseFunDesc(CharSequence desc) {
        // Changes only the view text; the row's accessibility description still comes from the
        // string given at construction.
        if (mBaseFunDescView != null) {
            mBaseFunDescView.setText(desc);
        }
    }

    /**
     * 设置基础功能标题文本
     */
    public void setBaseFunTitle(CharSequence title) {
        if (mBaseFunTitleView != null) {
            mBaseFunTitleView.setText(title);
        }
    }

    /**
     * 设置保留权限功能描述文本
     */
    public void setFullFunDesc(CharSequence desc) {
        if (mFullFunDescView != null) {
            mFullFunDescView.setText(desc);
        }
    }

    /**
     * 设置保留权限标题文本
     */
    public void setFullFunTitle(CharSequence title) {
        if (mFullFunTitleView != null) {
            mFullFunTitleView.setText(title);
        }
    }

    /**
     * 设置继续开启权限按钮的描边颜色（VDialog）或文本颜色（AlertDialog）
     */
    public void setPositiveColor(int color) {
        // Does nothing if the inner dialog is neither type. On VDialog the color goes to the
        // button stroke, on AlertDialog to the text. show calls this right after showing, when the
        // buttons exist.
        if (mPrivacyRetainDialog != null) {
            if (mPrivacyRetainDialog instanceof VDialog) {
                ((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(color);
            } else if (mPrivacyRetainDialog instanceof AlertDialog) {
                ((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            }
        }
    }

    /**
     * 设置底部声明视图文本
     */
    public void setPrivacyState(CharSequence privacyState) {
        // Unlike construction, this does not change visibility; call setPrivacyVisible to show the
        // view if the initial text was empty.
        mPrivacyStateView.setText(privacyState);
        mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置底部声明视图可见性
     *
     * @param visible {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setPrivacyVisible(int visible){
        // Takes the View visibility constants and passes them through unchanged.
        mPrivacyStateView.setVisibility(visible);
    }


    /**
     * 显示保留权限弹框
     */
    @Override
    public void show() {
        // Does nothing for a dialog built with the one-argument constructor, which leaves the
        // inner dialog null.
        if (mPrivacyRetainDialog != null) {
            mPrivacyRetainDialog.show();

            try {
                // When TalkBack is on, the window title is set from a platform string looked up by
                // name in the android package. getIdentifier returns 0 for a missing name and
                // getString then throws; the catch logs this and the rest of show still runs.
                if (VDialogUtils.isTalkBackOpen(mContext)) {
                    mPrivacyRetainDialog.getWindow().setTitle(mContext.getString(mContext.getResources().getIdentifier("popup_window_default_title", "string", "android")));
                }
            } catch (Exception e) {
                VLogUtils.d("VPrivacyRetainDialog", "popup_window_default_title not found:" + e);
            }
            // The stored color is applied again on every show, after the buttons exist.
            setPositiveColor(mPositiveColor);

            // The positive button gets setTextWeight70 and the negative one setTextWeight60. On
            // VDialog the weight goes to each button's text view, on AlertDialog to the button
            // itself.
            if (mPrivacyRetainDialog instanceof VDialog) {
                VTextWeightUtils.setTextWeight70(((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE).getButtonTextView());
                VTextWeightUtils.setTextWeight60(((VDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_NEGATIVE).getButtonTextView());
            } else if (mPrivacyRetainDialog instanceof AlertDialog) {
                VTextWeightUtils.setTextWeight70(((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_POSITIVE));
                VTextWeightUtils.setTextWeight60(((AlertDialog) mPrivacyRetainDialog).getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        }
    }
}

/*
 * Builds a privacy-consent dialog that wraps a second, inner dialog. The builder collects the
 * icon, title, statement text, an optional custom operation view, checkbox hints and button texts.
 * The constructor's initDialog inflates one of three layouts, fills it, and hands it to a
 * VDialogBuilder or a FrameworkDialogBuilder, chosen by isOverRomVersion. show and dismiss are
 * overridden to act on the inner dialog kept in mPrivacyComplianceDialog, and button, key, show,
 * dismiss, cancel and checkbox events go to one VPrivacyComplianceDialogClickListener when one is
 * set. The later setters work on the views and inner dialog that initDialog created.
 */
package com.torviria.widget.privacycompliance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.BaseDialogBuilder;
import com.torviria.widget.dialog.FrameworkDialogBuilder;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.torviria.widget.dialog.VigourDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import w.a_2;
import w.b_2;
import w.c_2;
import w.d_2;

/**
 * <p>
 * 隐私合规弹框
 */

public class VPrivacyComplianceDialog extends Dialog {
    /**
     * Collects the settings in fields that mirror the dialog's own, then passes them all to the
     * dialog's 13-argument constructor in create(). Every setter returns this so calls can be
     * chained.
     */
    public static class PrivacyComplianceDialogBuilder extends VigourDialogBuilder {

        private Context mContext;
        private int mThemeResId;

        /**
         * Holds an Integer resource id, a Drawable or a Bitmap. initDialog only tests for Integer
         * and Drawable, so a Bitmap set here matches neither branch and no icon image is set from
         * it.
         */
        private Object mAppIcon;    // 图标支持资源ID与drawable两种
        private CharSequence mAppName;
        private CharSequence mPrivacyState;
        private View mOperationArea;
        private ArrayList<String> mHintList;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private int mPositiveColor;

        private VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener;
        /**
         * -1 matches no loop index in the dialog's setCheckbox, so by default no box starts
         * checked.
         */
        private int mDefaultIndex = -1;
        /**
         * When true, the higher-ROM style is used even if the device's merged ROM version is below
         * the dialog's threshold.
         */
        private boolean overRomVersion = false;
        //设置系统、自定义图标
        public PrivacyComplianceDialogBuilder setAppIcon(int appIcon) {
            mAppIcon = appIcon;
            return this;
        }

        //设置系统、自定义图标
        public PrivacyComplianceDialogBuilder setAppIcon(Drawable appIcon) {
            mAppIcon = appIcon;
            return this;
        }

        //设置系统、自定义图标
        public PrivacyComplianceDialogBuilder setAppIcon(Bitmap appIcon) {
            mAppIcon = appIcon;
            return this;
        }

        //设置标题
        public PrivacyComplianceDialogBuilder setAppName(CharSequence appName) {
            mAppName = appName;
            return this;
        }

        //设置提示性消息文本
        public PrivacyComplianceDialogBuilder setPrivacyState(CharSequence privacyState) {
            mPrivacyState = privacyState;
            return this;
        }

        //设置操作区域
        public PrivacyComplianceDialogBuilder setAppOperate(View operate) {
            mOperationArea = operate;
            return this;
        }

        //设置选框文本集合
        public PrivacyComplianceDialogBuilder setCheckbox(String... mHints) {
            // Passes -1 as the default index, so none of these boxes starts checked.
            return setCheckbox(-1, mHints);
        }

        //设置确定按钮文本
        public PrivacyComplianceDialogBuilder setPositiveText(CharSequence positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        //设置取消按钮文本
        public PrivacyComplianceDialogBuilder setNegativeText(CharSequence negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        //设置确定按钮颜色
        public PrivacyComplianceDialogBuilder setPositiveColor(int positiveColor) {
            mPositiveColor = positiveColor;
            return this;
        }

        //设置所有点击Listener
        public PrivacyComplianceDialogBuilder setPrivacyComplianceDialogClickListener(VPrivacyComplianceDialogClickListener l) {
            mPrivacyComplianceDialogClickListener = l;
            return this;
        }

        /**
         * Each call replaces the earlier list with a new one. The index counts from 0 in hint
         * order: setCheckbox(1, "A", "B", "C") pre-checks "B", and an index of 5 here checks
         * nothing.
         */
        public PrivacyComplianceDialogBuilder setCheckbox(int defaultIndex, String... mHints) {
            mHintList = new ArrayList<>();
            mHintList.addAll(Arrays.asList(mHints));
            mDefaultIndex = defaultIndex;
            return this;
        }

        //设置是否强制使用高版本Rom的样式
        public PrivacyComplianceDialogBuilder setOverRomVision(boolean value) {
            overRomVersion = value;
            return this;
        }

        public PrivacyComplianceDialogBuilder(Context context) {
            // Delegates with -2 as the theme value. Both constructors end in the one below, which
            // seeds the positive color.
            this(context, -2);
        }

        public PrivacyComplianceDialogBuilder(Context context, int themeResId) {
            super(context, themeResId);
            this.mContext = context;
            this.mThemeResId = themeResId;
            // The positive button color defaults to the theme's main color until setPositiveColor
            // overrides it.
            mPositiveColor = VThemeIconUtils.getThemeMainColor(context);
        }

        /**
         * Every builder field is passed straight through, so the dialog's hint list is this same
         * ArrayList object, not a copy.
         */
        public VPrivacyComplianceDialog create() {
            return new VPrivacyComplianceDialog(mContext, mThemeResId, mAppIcon, mAppName,
                    mPrivacyState, mOperationArea,
                    mHintList, mPositiveText,
                    mNegativeText, mPositiveColor,
                    mPrivacyComplianceDialogClickListener, mDefaultIndex, overRomVersion);
        }

        /**
         * Builds the dialog and calls its show(), which shows the inner dialog, not this wrapper's
         * own window.
         */
        public VPrivacyComplianceDialog show() {
            VPrivacyComplianceDialog mPrivacyComplianceDialog = create();
            mPrivacyComplianceDialog.show();
            return mPrivacyComplianceDialog;
        }
    }

    private Context mContext;
    private int mThemeResId;

    private Object mAppIcon;
    private CharSequence mAppName;
    private CharSequence mPrivacyState;
    private View mOperationArea;
    private ArrayList<String> mHintList;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    /**
     * -1 is only the value left by the one-argument constructor. The other constructors overwrite
     * it with the builder's color.
     */
    private int mPositiveColor = -1;

    private VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener;
    private int mDefaultIndex = -1;

    /**
     * ROM version threshold used by isOverRomVersion. For example, a merged version of 12.5 with
     * the override flag off gives false and the older style.
     */
    private final float TARGET = 13f;
    private boolean overRomVersion = false;
    /**
     * The dialog that is actually displayed. initDialog replaces it, and show, dismiss and the
     * setters below all act on it.
     */
    private Dialog mPrivacyComplianceDialog;
    private TextView mPrivacyStateView;
    private LinearLayout mPrivacyStateContent;
    private LinearLayout mOperationAreaLl;
    private LinearLayout mCheckboxArea;
    private ImageView mAppIconView;
    private ScrollView mScrollView;

    protected VPrivacyComplianceDialog(Context context) {
        super(context);
    }

    /**
     * Same as the next constructor except that overRomVersion keeps its default false, so only the
     * device ROM version picks the style.
     */
    protected VPrivacyComplianceDialog(Context mContext, int themeResId, Object mAppIcon, CharSequence appName,
                                       CharSequence privacyState, View mOperationView, ArrayList<String> mHintList,
                                       CharSequence positiveText, CharSequence mNegativeText, int mPositiveColor,
                                       VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener,
                                       int mDefaultIndex) {
        super(mContext, themeResId);
        this.mContext = mContext;
        this.mThemeResId = themeResId;
        this.mAppIcon = mAppIcon;
        this.mAppName = appName;
        this.mPrivacyState = privacyState;
        this.mOperationArea = mOperationView;
        this.mHintList = mHintList;
        this.mPositiveText = positiveText;
        this.mNegativeText = mNegativeText;
        this.mPositiveColor = mPositiveColor;
        this.mPrivacyComplianceDialogClickListener = mPrivacyComplianceDialogClickListener;
        this.mDefaultIndex = mDefaultIndex;
        // initDialog runs last because it reads every field set above.
        initDialog();
    }

    protected VPrivacyComplianceDialog(Context mContext, int themeResId, Object mAppIcon, CharSequence appName,
                                       CharSequence privacyState, View mOperationView, ArrayList<String> mHintList,
                                       CharSequence positiveText, CharSequence mNegativeText, int mPositiveColor,
                                       VPrivacyComplianceDialogClickListener mPrivacyComplianceDialogClickListener,
                                       int mDefaultIndex, boolean overRomVersion) {
        super(mContext, themeResId);
        this.mContext = mContext;
        this.mThemeResId = themeResId;
        this.mAppIcon = mAppIcon;
        this.mAppName = appName;
        this.mPrivacyState = privacyState;
        this.mOperationArea = mOperationView;
        this.mHintList = mHintList;
        this.mPositiveText = positiveText;
        this.mNegativeText = mNegativeText;
        this.mPositiveColor = mPositiveColor;
        this.mPrivacyComplianceDialogClickListener = mPrivacyComplianceDialogClickListener;
        this.overRomVersion = overRomVersion;
        this.mDefaultIndex = mDefaultIndex;
        initDialog();
    }

    /**
     * Inflates the content view, fills the statement and checkboxes, then builds the inner dialog
     * and attaches listeners to it. The style check decides the layout, where the icon goes and
     * which builder is used. With no operation view, one of two layouts is used and the icon sits
     * in the layout only in the older style. With an operation view, a third layout is used and
     * the view is added into its container.
     */
    private void initDialog() {
        View mDialogView;
        if (mOperationArea == null) {
            if(isOverRomVersion()) {
                mDialogView = getLayoutInflater().inflate(d_2.b, null);
            } else {
                mDialogView = getLayoutInflater().inflate(d_2.a, null);
            }
            mPrivacyStateView = (TextView) mDialogView.findViewById(c_2.D);
            mPrivacyStateContent = (LinearLayout) mDialogView.findViewById(c_2.E);
            mCheckboxArea = mDialogView.findViewById(c_2.t);
            // Every layout branch looks up the scroll view, because the effect calls and
            // setOverScrollMode below dereference it.
            mScrollView = mDialogView.findViewById(c_2.I);
            if(!isOverRomVersion()) {
                mAppIconView = mDialogView.findViewById(c_2.f);
                // In the older style the icon goes into the inflated layout's ImageView. In the
                // newer style it goes to the builder's setIcon further down.
                if (mAppIcon != null && mAppIcon instanceof Integer) {
                    mAppIconView.setImageResource((int) mAppIcon);
                } else if (mAppIcon != null && mAppIcon instanceof Drawable) {
                    mAppIconView.setImageDrawable((Drawable) mAppIcon);
                }
            }
        } else {
            mDialogView = getLayoutInflater().inflate(d_2.c, null);
            mPrivacyStateView = (TextView) mDialogView.findViewById(c_2.D);
            mPrivacyStateContent = (LinearLayout) mDialogView.findViewById(c_2.E);
            mOperationAreaLl = (LinearLayout) mDialogView.findViewById(c_2.A);
            mCheckboxArea = mDialogView.findViewById(c_2.t);
            // A View can have only one parent. Adding a view that is still attached to an older
            // container throws, which is why setAppOperate empties that container before calling
            // this method again.
            mOperationAreaLl.addView(mOperationArea);
            mScrollView = mDialogView.findViewById(c_2.I);
        }
        // An empty or null statement leaves the text and visibility that the layout defines.
        if (!TextUtils.isEmpty(mPrivacyState)) {
            mPrivacyStateView.setText(mPrivacyState);
            mPrivacyStateView.setVisibility(View.VISIBLE);
        }
        // LinkMovementMethod lets clickable spans in the statement respond to taps, for example
        // links to a policy page.
        mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills the checkbox area from mHintList. This is how setAppOperate's rebuild restores the
        // boxes into the new layout.
        setCheckbox(mDefaultIndex);
        VTextWeightUtils.setTextWeight60(mPrivacyStateView);
        // Passes a class name, a method name, their parameter types and the context, scroll view
        // and true to VPrivacyComplianceView.callSpringEffect. The next line does the same for the
        // fling helper.
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.SpringEffectHelper", "setSpringEffect", new Class[]{Context.class, ScrollView.class, boolean.class}, mContext, mScrollView, true);
        VPrivacyComplianceView.callSpringEffect("com.vivo.springkit.nestedScroll.FlingEffectHelper", "setFlingEffect", new Class[]{Context.class, ScrollView.class, boolean.class}, mContext, mScrollView, true);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        BaseDialogBuilder builder;
        if(isOverRomVersion()) {
            builder = new VDialogBuilder(mContext, mThemeResId);
        } else {
            builder = new FrameworkDialogBuilder(mContext, mThemeResId);
        }
        // The positive and negative handlers each call the listener's no-argument overload first
        // and then the (dialog, which) overload.
        builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onPositiveButtonClick();
                            mPrivacyComplianceDialogClickListener.onPositiveButtonClick(dialog, which);
                        }
                    }
                }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onNegativeButtonClick();
                            mPrivacyComplianceDialogClickListener.onNegativeButtonClick(dialog, which);
                        }
                    }
                }).setOnDialogShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onShow();
                        }
                    }
                });
        if(isOverRomVersion()) {
            if (mAppIcon != null && mAppIcon instanceof Integer) {
                builder.setIcon((int) mAppIcon);
            } else if (mAppIcon != null && mAppIcon instanceof Drawable) {
                builder.setIcon((Drawable) mAppIcon);
            }
        }
        if (!TextUtils.isEmpty(mAppName)) {
            builder.setTitle(mAppName);
        }
        mPrivacyComplianceDialog = builder.create();
        // Touches outside the dialog do not cancel it. The back key can still cancel unless the
        // listener's onKeyListener consumes it.
        mPrivacyComplianceDialog.setCanceledOnTouchOutside(false);
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setView(mDialogView);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setView(mDialogView);
        }
        // The listener's return value decides whether the key is consumed. With no listener, false
        // lets the default key handling run.
        mPrivacyComplianceDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    return mPrivacyComplianceDialogClickListener.onKeyListener(dialog, keyCode, event);
                }
                return false;
            }
        });
        // setAppOperate clears this listener before its own dismiss, so a rebuild does not report
        // onDismiss to the caller.
        mPrivacyComplianceDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    mPrivacyComplianceDialogClickListener.onDismiss();
                }
            }
        });
        mPrivacyComplianceDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mPrivacyComplianceDialogClickListener != null) {
                    mPrivacyComplianceDialogClickListener.onCancel(dialog);
                }
            }
        });
        // In the newer style this looks up the icon view in the inner dialog's window. The view
        // found, with 0, is passed to VReflectionUtils.setNightMode.
        if (getAppIconView() != null) {
            VReflectionUtils.setNightMode(getAppIconView(), 0);
        }
    }
    //判断是否兼容Rom版本对应的显示
    private boolean isOverRomVersion() {
        // True when the merged ROM version is at least 13, or when the override flag is set.
        if(VRomVersionUtils.getMergedRomVersion(mContext) >= TARGET || overRomVersion) {
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        // Only the inner dialog is dismissed. The null check covers the one-argument constructor,
        // which never builds it.
        if (mPrivacyComplianceDialog != null) {
            mPrivacyComplianceDialog.dismiss();
        }
    }

    //获取图标的view
    public ImageView getAppIconView() {
        // The older style keeps the icon in the inflated layout. The newer style reads the
        // standard android.R.id.icon view from the inner dialog's window.
        if (!isOverRomVersion()) {
            return mAppIconView;
        }
        return mPrivacyComplianceDialog.getWindow().findViewById(android.R.id.icon);
    }

    //获取对应dialog本身
    public Dialog getDialog() {
        return mPrivacyComplianceDialog;
    }

    //获取提示性文本区域的view
    public TextView getPrivacyStateView() {
        return mPrivacyStateView;
    }

    //预留更换颜色之后的接口
    public void refreshView() {
        if (mPrivacyStateView != null) {
            // Resets the statement text to the color resource a_2.f.
            mPrivacyStateView.setTextColor(mContext.getColor(a_2.f));
        }
    }

    //设置Listener实现
    public void registerPrivacyComplianceDialogClickListener(VPrivacyComplianceDialogClickListener l) {
        mPrivacyComplianceDialogClickListener = l;
    }

    //空实现
    public void setAppIcon(Bitmap appIcon) {
    }

    //设置标题
    public void setAppName(CharSequence appName) {
        // A title set here replaces the one given to the builder. Inner dialogs of any other type
        // are left unchanged.
        if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setTitle(appName);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setTitle(appName);
        }
    }

    //设置中间区域的操作View
    public void setAppOperate(View operation) {
        // Swaps the operation view by rebuilding the inner dialog. If it was showing, it is
        // dismissed without notifying the listener and shown again afterwards.
        mOperationArea = operation;
        boolean wasShowing = mPrivacyComplianceDialog != null && mPrivacyComplianceDialog.isShowing();
        if (wasShowing) {
            mPrivacyComplianceDialog.setOnDismissListener(null);
            mPrivacyComplianceDialog.dismiss();
        }
        if (mOperationAreaLl != null) {
            // Detaches the old operation view from the old container so that initDialog can add it
            // to the new layout without a parent conflict.
            mOperationAreaLl.removeAllViews();
        }
        // initDialog inflates a fresh layout and replaces mOperationAreaLl, the checkbox area and
        // the inner dialog. Listener fields and texts stay as they were.
        initDialog();
        if (mOperationAreaLl != null) {
            // Clears the container in the new layout before adding the view again, so the view is
            // added only once even though initDialog may already have added it.
            mOperationAreaLl.removeAllViews();
            mOperationAreaLl.addView(operation);
        }
        if (wasShowing) {
            show();
        }
    }

    //设置选框
    public void setCheckbox(String... mHints) {
        // Reuses the default index given at construction. Use the two-argument form to change
        // which box starts checked.
        setCheckbox(mDefaultIndex, mHints);
    }

    //放入选项集合
    public void setCheckbox(int defaultIndex, String... mHints) {
        // The list may be the same object the builder filled, so clearing it also empties that
        // builder's list.
        if (mHintList == null) {
            mHintList = new ArrayList<>();
        } else {
            mHintList.clear();
        }
        mHintList.addAll(Arrays.asList(mHints));
        // 移除旧的选框，避免重复添加
        if (mCheckboxArea != null) {
            // Removes the rows built earlier. Without this, every call would add the new rows
            // below the old ones.
            mCheckboxArea.removeAllViews();
        }
        // Rebuilds the rows with the new default index. The stored mDefaultIndex is not changed,
        // so a later one-argument call or a rebuild uses the old value.
        setCheckbox(defaultIndex);
    }

    //从集合里面设置选框
    private void setCheckbox(int defaultIndex) {
        // An empty or null list adds nothing and leaves the area's visibility as the layout sets
        // it.
        if (mHintList != null && mHintList.size() > 0) {
            mCheckboxArea.setVisibility(View.VISIBLE);
            for (int i = 0; i < mHintList.size(); i++) {
                String hint = mHintList.get(i);

                // Each box sits in its own full-width row, so a tap anywhere on the row also
                // toggles it.
                LinearLayout mLayout = new LinearLayout(mContext);

                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.START;
                // Rows after the first get an 8dp top margin. The first row sits flush with the
                // top of the area.
                if (i != 0) {
                    layoutParams.topMargin = VPixelUtils.dp2Px(8);
                }

                final CheckBox checkBox = (CheckBox) com.torviria.widget.dialog.CustomCheckBox.createCheckBox(mContext).getView();
                checkBox.setPaddingRelative(VPixelUtils.dp2Px(6), 0, 0, 0);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(b_2.d));
                VTextWeightUtils.setTextWeight60(checkBox);
                checkBox.setTextColor(mContext.getResources().getColor(a_2.d));
                checkBox.setText(hint);
                mLayout.addView(checkBox);
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row outside the box toggles it by hand and then reports the
                        // new state.
                        checkBox.setChecked(!checkBox.isChecked());
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onCheckBoxSelect(hint, checkBox.isChecked());
                        }
                    }
                });
                // A tap on the box itself is toggled by CheckBox before this runs, so isChecked
                // already gives the new state.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPrivacyComplianceDialogClickListener != null) {
                            mPrivacyComplianceDialogClickListener.onCheckBoxSelect(hint, checkBox.isChecked());
                        }
                    }
                });
                if (defaultIndex == i) {
                    // setChecked does not trigger the click listeners, so a pre-checked box sends
                    // no onCheckBoxSelect.
                    checkBox.setChecked(true);
                }
                // The row's layout params carry the margin set above, so only rows after the first
                // are spaced.
                mCheckboxArea.addView(mLayout, layoutParams);
            }
        }
    }

    //设置确定按钮颜色
    public void setPositiveColor(int positiveColor) {
        // A VDialog button gets a stroke color. An AlertDialog button gets a text color. show()
        // calls this after the inner dialog is up.
        if (mPrivacyComplianceDialog != null) {
            if (mPrivacyComplianceDialog instanceof VDialog) {
                ((VDialog) mPrivacyComplianceDialog).getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(positiveColor);
            } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                ((AlertDialog) mPrivacyComplianceDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
        }
    }

    //用于之后更新隐私性文字
    public void setPrivacyState(CharSequence privacyState) {
        // Replaces the text but not the view's visibility, so a statement that stayed hidden
        // because it was empty at build time remains hidden.
        if (mPrivacyStateView != null) {
            mPrivacyStateView.setText(privacyState);
            mPrivacyStateView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    //用于之后在隐私性文字后面添加view
    public void setPrivacyStateView(View privacyView) {
        // Each call appends another view after the statement and never removes earlier ones.
        if (mPrivacyStateContent != null) {
            mPrivacyStateContent.addView(privacyView);
            mPrivacyStateContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the inner dialog first, then styles its buttons, because the button views are read
     * from the shown dialog.
     */
    @Override
    public void show() {
        if (mPrivacyComplianceDialog != null) {
            mPrivacyComplianceDialog.show();
            try {
                // Sets the window title from the platform string popup_window_default_title,
                // looked up by name. Any failure, such as that name not existing, is swallowed and
                // the dialog stays up.
                mPrivacyComplianceDialog.getWindow().setTitle(mContext.getString(
                        mContext.getResources().getIdentifier("popup_window_default_title", "string", "android")));
            } catch (Exception ignored) {
            }
            // Applies the builder's color, which is the theme main color unless the caller set
            // another.
            setPositiveColor(mPositiveColor);
            if (mPrivacyComplianceDialog instanceof VDialog) {
                // The positive button gets weight 70 and the negative weight 60.
                // updateColorAndFillet then refreshes the VDialog positive button.
                VTextWeightUtils.setTextWeight70(((VDialog) mPrivacyComplianceDialog).getButton(DialogInterface.BUTTON_POSITIVE).getButtonTextView());
                VTextWeightUtils.setTextWeight60(((VDialog) mPrivacyComplianceDialog).getButton(DialogInterface.BUTTON_NEGATIVE).getButtonTextView());
                ((VDialog) mPrivacyComplianceDialog).getButton(DialogInterface.BUTTON_POSITIVE).updateColorAndFillet();
            } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
                // AlertDialog buttons are styled directly with the same 70/60 weights.
                VTextWeightUtils.setTextWeight70(((AlertDialog) mPrivacyComplianceDialog).getButton(AlertDialog.BUTTON_POSITIVE));
                VTextWeightUtils.setTextWeight60(((AlertDialog) mPrivacyComplianceDialog).getButton(AlertDialog.BUTTON_NEGATIVE));
            }
        }
    }

    //重置系统或者自定义图标
    public void setAppIcon(int resid) {
        // In the older style the icon is the in-layout ImageView. Otherwise the icon is set on the
        // inner dialog's title area.
        if (!isOverRomVersion() && mAppIconView != null) {
            mAppIconView.setImageResource(resid);
        } else if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setIcon(resid);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setIcon(resid);
        }
    }

    //重置系统或者自定义图标
    public void setAppIcon(Drawable mAppIcon) {
        // Same routing as the resource-id overload. This parameter shadows the mAppIcon field, so
        // the stored icon is left unchanged.
        if (!isOverRomVersion() && mAppIconView != null) {
            mAppIconView.setImageDrawable(mAppIcon);
        } else if (mPrivacyComplianceDialog instanceof VDialog) {
            ((VDialog) mPrivacyComplianceDialog).setIcon(mAppIcon);
        } else if (mPrivacyComplianceDialog instanceof AlertDialog) {
            ((AlertDialog) mPrivacyComplianceDialog).setIcon(mAppIcon);
        }
    }
}

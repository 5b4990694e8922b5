/*
 * Shows the upgrade message in a CompatDialog whose own three buttons replace the button row of
 * the layout. show themes the activity, inflates the message layout, builds and shows the dialog,
 * styles its buttons, hides the row and only then binds views. This order sets the button fields
 * before any later label or listener call. Ids 11, 12 and 13 map to the positive, middle and
 * negative dialog buttons for labels and clicks, and onDestroy releases all three.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.moduleui.common.util.UiUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

public final class NormalInnerDialog extends NormalDialog {
    private final String TAG = "NormalInnerDialog";
    private Button middleButton;
    private Button negativeButton;
    private Button positiveButton;

    public NormalInnerDialog() {
    }

    /**
     * Null buttons are skipped. Without the transparent style, the button and its grandparent view
     * get a white background. Text color, bold typeface and height are applied only while an
     * activity is present.
     */
    private static void styleButton(Button button) {
        if (button != null) {
            // The 54 dp height becomes pixels, for example 162 px at a density of 3.0.
            int height = UiUtils.dpToPx(ModuleBridge.getInstance().getContext(), 54.0f);
            if (!transparent) {
                ViewParent parent = button.getParent();
                if (parent != null && parent.getParent() != null && (parent.getParent() instanceof ViewGroup)) {
                    ((ViewGroup) parent.getParent()).setBackgroundResource(R.color.vivo_upgrade_white);
                }
                button.setBackgroundResource(R.color.vivo_upgrade_white);
            }
            if (VivoUpgradeActivityDialog.getActivity() != null) {
                button.setTextColor(UiUtils.getButtonTextColor());
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setHeight(height);
            }
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final void show() {
        applyTheme();
        transparent = UiUtils.isTransparentStyle();
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        // Without an activity nothing is built; only the theme step and the transparent refresh
        // have happened.
        if (activity == null) {
            LogUtils.error("NormalInnerDialog", "activityDialog is null!");
            return;
        }
        // This is NormalDialog's inflate, so the root is the message layout.
        View rootView = inflate(activity);
        contentView = rootView;
        this.dialog = new CompatDialog(VivoUpgradeActivityDialog.getActivity());
        this.dialog.setView(rootView);
        // All three buttons are declared before buildDialog; setButtonText2 later overwrites these
        // labels by id.
        this.dialog.setPositiveButton("1").setNegativeButton("2").setMiddleButton("3");
        this.dialog.buildDialog();
        this.dialog.show();
        UiUtils.applyDialogStyle(transparent, this.dialog);
        // Touches outside the dialog do not close it, and key events go to DialogKeyListener.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogKeyListener());
        CompatDialog compatDialog = this.dialog;
        // Ids -1, -2 and -3 fetch the positive, negative and middle buttons.
        this.positiveButton = compatDialog.getButton(-1);
        this.negativeButton = compatDialog.getButton(-2);
        this.middleButton = compatDialog.getButton(-3);
        styleButton(this.positiveButton);
        styleButton(this.middleButton);
        styleButton(this.negativeButton);
        // The dialog's own buttons replace the button row of the layout.
        contentView.findViewById(R.id.ly_btn).setVisibility(8);
        // bindViews comes only after the dialog is shown and the row hidden, so views are bound
        // inside the content the dialog now shows.
        bindViews();
        applyNightAndBackground(contentView);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setButtonListener(Integer buttonId, View.OnClickListener onClickListener) {
        super.setButtonListener(buttonId, onClickListener);
        // Ids 11, 12 and 13 reach the positive, middle and negative dialog buttons; any other id
        // gets only the parent handling.
        switch (buttonId.intValue()) {
            case 11:
                setClickListener(this.positiveButton, onClickListener);
                return;
            case 12:
                setClickListener(this.middleButton, onClickListener);
                return;
            case 13:
                setClickListener(this.negativeButton, onClickListener);
                return;
            default:
                return;
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final void onDestroy(boolean flag) {
        LogUtils.info("NormalInnerDialog", "onDestroy");
        // Each of the three dialog buttons is released with the same flag.
        releaseButton(this.positiveButton, flag);
        releaseButton(this.middleButton, flag);
        releaseButton(this.negativeButton, flag);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setButtonText2(Integer buttonId, String text) {
        // A known id sets that button's label and makes it VISIBLE (0); unknown ids are ignored.
        switch (buttonId.intValue()) {
            case 11:
                setButtonLabel(this.positiveButton, text);
                setViewVisibility(this.positiveButton, 0);
                return;
            case 12:
                setButtonLabel(this.middleButton, text);
                setViewVisibility(this.middleButton, 0);
                return;
            case 13:
                setButtonLabel(this.negativeButton, text);
                setViewVisibility(this.negativeButton, 0);
                return;
            default:
                return;
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.normal.NormalDialog, com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void hideFunGuide() {
        super.hideFunGuide();
        // Hiding the guide also hides all three dialog buttons (8 is GONE).
        setViewVisibility(this.positiveButton, 8);
        setViewVisibility(this.negativeButton, 8);
        setViewVisibility(this.middleButton, 8);
    }
}

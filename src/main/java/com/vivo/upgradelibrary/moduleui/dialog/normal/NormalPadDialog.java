/*
 * Shows the upgrade message dialog on tablets, with a theme chosen by device type, a check box
 * through CheckBoxHelper and a guide view for button id 3. show themes the activity, refreshes the
 * shared transparent flag and lets the base class build the dialog. It then fits the dialog to the
 * activity's multi-window state, forces day mode when the app lacks night support and clears the
 * background for the transparent style. On a configuration change the existing dialog is refitted
 * rather than rebuilt.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.moduleui.common.CheckBoxHelper;
import com.vivo.upgradelibrary.moduleui.common.util.UiUtils;
import com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog;
import com.vivo.upgradelibrary.moduleui.dialog.pad.MultiWindowHelper;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

public class NormalPadDialog extends BaseDialog {
    protected CheckBox checkBox;
    CheckBoxHelper checkBoxHelper;
    protected TextView funGuideView;

    private void resizeForWindow(CompatDialog compatDialog) {
        // A device type of "apu(nv-tablet)", compared in lower case, keeps the dialog as the base
        // class built it.
        if ("apu(nv-tablet)".equals(DeviceUtils.getDeviceType().toLowerCase())) {
            LogUtils.info("NormalPadDialog", "device is genius_tablet no resize dialog");
            return;
        }
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        // Needs an activity and a built dialog; otherwise nothing changes.
        if (activity != null && compatDialog != null && compatDialog.getDialog() != null) {
            MultiWindowHelper.ActivityWindowState activityWindowState = new MultiWindowHelper().getActivityWindowState(activity);
            LogUtils.debug("NormalPadDialog", "showConfigurationChangedView：" + activityWindowState);
            Window window = compatDialog.getDialog().getWindow();
            if (this.messageView != null) {
                // A portrait one-third split window caps the message at 3 lines; every other state
                // allows 10.
                if (MultiWindowHelper.ActivityWindowState.PORTRAIT_ONE_THIRD == activityWindowState) {
                    this.messageView.setMaxLines(3);
                } else {
                    this.messageView.setMaxLines(10);
                }
            }
            NormalPadDialog.resetWindowPosition(window);
        }
    }

    private static void resetWindowPosition(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // y 0 with gravity 17 (Gravity.CENTER) recenters the window; the changed attributes
            // are passed to the window callback.
            attributes.y = 0;
            attributes.gravity = 17;
            window.getCallback().onWindowAttributesChanged(attributes);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public View inflate(Activity activity) {
        View rootView = View.inflate(activity, R.layout.vivo_upgrade_dialog_message, null);
        contentView = rootView;
        // Creating the helper here lets setCheckedListener and setButtonText use it; bindViews
        // also creates one if none exists.
        this.checkBoxHelper = new CheckBoxHelper(rootView, this.checkBox);
        return rootView;
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final void show() {
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null) {
            // Type "tablet" gets the vivo pad theme; any other type, including "apu(nv-tablet)",
            // gets the genius pad theme.
            if ("tablet".equals(DeviceUtils.getDeviceType().toLowerCase())) {
                activity.setTheme(R.style.vivo_upgrade_normal_vivo_pad);
                LogUtils.debug("NormalPadDialog", "supportOS  normal_vivo_pad");
            } else {
                activity.setTheme(R.style.vivo_upgrade_normal_genius_pad);
                LogUtils.debug("NormalPadDialog", "supportOS  normal_genius_pad");
            }
        }
        // Refreshed before super.show because the static flag is shared by every dialog.
        transparent = UiUtils.isTransparentStyle();
        super.show();
        // Runs after super.show so that this.dialog and messageView exist.
        resizeForWindow(this.dialog);
        View view = contentView;
        // Only apps without night-mode support, on API 28 and above, are forced to day mode here.
        if (Build.VERSION.SDK_INT >= 28 && !UpgradeModleBuilder.isIsSupportNightMode()) {
            Activity currentActivity = VivoUpgradeActivityDialog.getActivity();
            if (currentActivity != null) {
                View decorView = currentActivity.getWindow().getDecorView();
                LogUtils.info("NormalPadDialog", "setNightMode mode:0");
                if (decorView != null) {
                    // Forces the day mode through the hidden View.setNightMode(int) API.
                    try {
                        decorView.getClass().getMethod("setNightMode", Integer.TYPE).invoke(decorView, 0);
                    } catch (Exception e) {
                        LogUtils.info("NormalPadDialog", "setNightMode exception:" + e);
                    }
                }
            }
        }
        // Color 0 is fully transparent.
        if (transparent && view != null) {
            view.setBackgroundColor(0);
        }
        UiUtils.applyDialogStyle(transparent, this.dialog);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setButtonListener(Integer buttonId, View.OnClickListener onClickListener) {
        super.setButtonListener(buttonId, onClickListener);
        // Id 3 also wires the guide view.
        if (buttonId.intValue() == 3) {
            setClickListener(this.funGuideView, onClickListener);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setCheckedListener(Integer num, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super.setCheckedListener(num, onCheckedChangeListener);
        this.checkBoxHelper.setCheckedListener(num.intValue(), onCheckedChangeListener);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void setButtonText(Integer buttonId, String text) {
        super.setButtonText(buttonId, text);
        if (buttonId.intValue() == 3) {
            UiUtils.setGuideText(text, this.funGuideView);
            setViewVisibility(this.funGuideView, 0);
        }
        // The helper receives every id, after the guide handling.
        this.checkBoxHelper.setText(buttonId.intValue(), text);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected void hideFunGuide() {
        super.hideFunGuide();
        // Visibility 8 is GONE.
        setViewVisibility(this.funGuideView, 8);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void updateLayout(int i) {
        super.updateLayout(i);
        if ("apu(nv-tablet)".equals(DeviceUtils.getDeviceType().toLowerCase())) {
            // On this device type the content text is drawn with fake bold.
            this.contentTextView.getPaint().setFakeBoldText(true);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final void onConfigurationChanged() {
        super.onConfigurationChanged();
        LogUtils.debug("NormalPadDialog", "showConfigurationChangedView");
        // Only refits the existing dialog; it is not dismissed and shown again.
        resizeForWindow(this.dialog);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void bindViews() {
        super.bindViews();
        this.funGuideView = (TextView) contentView.findViewById(R.id.vivo_upgrade_v_fun_guide);
        // Creates the helper if none exists yet, so initViews always has one.
        if (this.checkBoxHelper == null) {
            this.checkBoxHelper = new CheckBoxHelper(contentView, this.checkBox);
        }
        this.checkBoxHelper.initViews();
    }
}

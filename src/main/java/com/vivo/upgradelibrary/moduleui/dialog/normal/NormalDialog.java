/*
 * Shows the standard upgrade message dialog over the activity held by VivoUpgradeActivityDialog,
 * picking a theme for the detected OS before each show. show applies the theme, reads the
 * transparent style into the static transparent field, lets the base class build the dialog, then
 * forces day mode and clears the background where needed. Button id 3 is routed to an extra guide
 * text view bound from the layout. Layout updates size the window on vos and cap the message lines
 * by orientation and window size, and a configuration change tears the dialog down and rebuilds
 * it.
 */
package com.vivo.upgradelibrary.moduleui.dialog.normal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.OsUtils;
import com.vivo.upgradelibrary.common.utils.ScreenUtils;
import com.vivo.upgradelibrary.moduleui.common.util.UiUtils;
import com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

import java.lang.reflect.Method;

public class NormalDialog extends BaseDialog {
    protected TextView funGuideView;

    /**
     * Picks the first match in the order vos, OS 11, OS 2.0, Monster UI, else normal, and does
     * nothing without an activity. show calls it before the base class builds the dialog.
     */
    static void applyTheme() {
        Activity activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null) {
            if (OsUtils.isVos()) {
                osType = "vos";
                // The large-text vos theme is used when the system font scale is above 1.0, for
                // example 1.15, or when UiUtils reports that large text is needed. Only the vos
                // branch records osType.
                if (!(activity.getResources().getConfiguration().fontScale > 1.0f) && !UiUtils.needsLargeText(activity)) {
                    activity.setTheme(R.style.vivo_upgrade_vos_2_0);
                } else {
                    activity.setTheme(R.style.vivo_upgrade_vos_2_0_textbig);
                }
                LogUtils.info("NormalDialog", "supportOS  vos");
            } else if (OsUtils.isOs11()) {
                activity.setTheme(R.style.vivo_upgrade_os_11);
                LogUtils.info("NormalDialog", "supportOS  os_11");
            } else if (OsUtils.isOs20()) {
                activity.setTheme(R.style.vivo_upgrade_os_20);
                LogUtils.info("NormalDialog", "supportOS  os_20");
            } else if (OsUtils.isMonsterUi()) {
                activity.setTheme(R.style.vivo_upgrade_monsterui);
                LogUtils.info("NormalDialog", "supportOS  monsterui");
            } else {
                activity.setTheme(R.style.vivo_upgrade_normal);
                LogUtils.info("NormalDialog", "supportOS  normal");
            }
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public View inflate(Activity activity) {
        View rootView = View.inflate(activity, R.layout.vivo_upgrade_dialog_message, null);
        // contentView is the field that bindViews and applyNightAndBackground later read.
        contentView = rootView;
        return rootView;
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public void show() {
        applyTheme();
        // transparent is static and shared by every dialog, so it is refreshed on each show before
        // anything reads it.
        transparent = UiUtils.isTransparentStyle();
        super.show();
        // Runs after super.show so that contentView and dialog are already set.
        applyNightAndBackground(contentView);
        UiUtils.applyDialogStyle(transparent, dialog);
    }

    final void applyNightAndBackground(View view) {
        // Applies on API 28 and above only. If the host app does not support night mode, the
        // activity's decor view is forced to day mode; otherwise this happens only on OS 11 to the
        // stored nightDecorView, when one exists.
        if (Build.VERSION.SDK_INT >= 28) {
            if (!UpgradeModleBuilder.isIsSupportNightMode()) {
                Activity activity = VivoUpgradeActivityDialog.getActivity();
                if (activity != null) {
                    setNightMode(activity.getWindow().getDecorView());
                }
            } else if (OsUtils.isOs11() && nightDecorView != null) {
                setNightMode(nightDecorView);
            }
        }
        // Color 0 is fully transparent, letting the transparent dialog style show through.
        if (transparent && view != null) {
            view.setBackgroundColor(0);
        }
    }

    // Forces the day mode through the hidden View.setNightMode(int) API.
    private static void setNightMode(View view) {
        LogUtils.info("NormalDialog", "setNightMode mode:0");
        if (view == null) {
            return;
        }
        Method method;
        try {
            // The method is looked up on the view's runtime class; when it is absent the lookup
            // fails, is logged, and nothing else happens.
            method = view.getClass().getMethod("setNightMode", Integer.TYPE);
        } catch (Exception e) {
            LogUtils.info("NormalDialog", "setNightMode getMethod exception:" + e);
            return;
        }
        try {
            // Mode 0 is passed; an invocation failure is only logged.
            method.invoke(view, 0);
        } catch (Exception e) {
            LogUtils.info("NormalDialog", "setNightMode invoke exception:" + e);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected void setButtonListener(Integer buttonId, View.OnClickListener onClickListener) {
        super.setButtonListener(buttonId, onClickListener);
        // Id 3 also wires the guide view; every other id is left to the base class.
        if (buttonId.intValue() == 3) {
            setClickListener(this.funGuideView, onClickListener);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected void setButtonText(Integer buttonId, String text) {
        super.setButtonText(buttonId, text);
        if (buttonId.intValue() == 3) {
            UiUtils.setGuideText(text, this.funGuideView);
            // Visibility 0 is VISIBLE, so giving the guide a text reveals it; hideFunGuide sets 8,
            // GONE.
            setViewVisibility(this.funGuideView, 0);
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected void hideFunGuide() {
        super.hideFunGuide();
        setViewVisibility(this.funGuideView, 8);
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected final void updateLayout(int i) {
        super.updateLayout(i);
        // Runs only on vos once a dialog window exists. The width is set here, and height -2 is
        // WRAP_CONTENT.
        if (OsUtils.isVos() && this.dialog != null && this.dialog.getDialog() != null) {
            Window window = this.dialog.getDialog().getWindow();
            Context context = ModuleBridge.getInstance().getContext();
            if (window != null && context != null && context.getResources() != null) {
                LogUtils.debug("NormalDialog", "showVosView width");
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                int width;
                // The dialog takes a share of the screen width that depends on the orientation.
                if (isPortrait(context)) {
                    // Example: a 1080-pixel-wide portrait screen gives round(874.8) = 875 pixels,
                    // and a 2400-pixel-wide landscape screen gives 1200.
                    width = Math.round((float) (widthPixels * 0.81));
                } else {
                    width = Math.round((float) (widthPixels * 0.5));
                }
                window.setLayout(width, -2);
            }
        }
        if (this.messageView != null) {
            Context context = ModuleBridge.getInstance().getContext();
            // Portrait allows 10 lines, or 7 on a small screen or in a small window; landscape
            // allows 2, or 1 in a small window. A null context counts as landscape.
            if (isPortrait(context)) {
                if (ScreenUtils.isSmallScreen() || DeviceUtils.isSmallWindow(context)) {
                    this.messageView.setMaxLines(7);
                } else {
                    this.messageView.setMaxLines(10);
                }
            } else if (DeviceUtils.isSmallWindow(context)) {
                this.messageView.setMaxLines(1);
            } else {
                this.messageView.setMaxLines(2);
            }
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    public final void onConfigurationChanged() {
        super.onConfigurationChanged();
        LogUtils.debug("NormalDialog", "showConfigurationChangedView");
        // The current dialog is closed and the state reset so that show builds a new one for the
        // new configuration. Without an activity the dialog stays closed.
        dismissDialog();
        resetState();
        if (VivoUpgradeActivityDialog.getActivity() != null) {
            show();
            // refreshContent runs after show, against the newly created views.
            refreshContent();
        }
    }

    @Override // com.vivo.upgradelibrary.moduleui.dialog.base.BaseDialog
    protected void bindViews() {
        super.bindViews();
        // Needs contentView from inflate; the cast expects the guide view in the layout to be a
        // TextView.
        this.funGuideView = (TextView) contentView.findViewById(R.id.vivo_upgrade_v_fun_guide);
    }

    private static boolean isPortrait(Context context) {
        // Orientation 1 is ORIENTATION_PORTRAIT; a null context or null resources give false.
        return context != null && context.getResources() != null && context.getResources().getConfiguration().orientation == 1;
    }
}

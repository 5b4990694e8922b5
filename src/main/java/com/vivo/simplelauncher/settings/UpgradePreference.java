/*
 * A settings row for the app upgrade check. onCreateView inflates one of two layouts chosen by ROM
 * version and keeps its views in fields, then starts either an upgrade query or a new-version
 * check with itself as the callback. The callbacks show a progress bar while a query runs; on ROM
 * 13 or later they also hide the version and arrow during it. A found update shows the reminder
 * dot. setPendingUpgrade only takes effect if called before the view is created.
 */
package com.vivo.simplelauncher.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.upgrade.UpgradeSdkManager;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class UpgradePreference extends Preference implements UpgradeSdkManager.UpgradeCallback {
    /**
     * View references stay null until onCreateView runs, so every callback checks them before use.
     */
    private TextView labelView;
    private TextView versionView;
    private View reminderView;
    private ProgressBar progressBar;
    private LinearLayout layoutView;
    private ImageView arrowView;

    //点击应用内部通知进行升级标记
    private boolean fromNotify = false;

    public UpgradePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shown as "V" followed by the app version from SettingsUtils.
     */
    private CharSequence getVersionText() {
        return "V" + SettingsUtils.getAppVersion(false);
    }

    private void showReminder() {
        if (reminderView != null) {
            reminderView.setVisibility(View.VISIBLE);
        }
    }

    private void hideReminder() {
        if (reminderView != null) {
            reminderView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs the query with this preference as callback, driving the same progress and reminder
     * updates.
     */
    public void refreshUpgradeStatus() {
        UpgradeSdkManager.getInstance().queryUpgrade(getContext(), this);
    }

    /** 点击应用内部通知进行升级标记 */
    public void setPendingUpgrade(boolean fromNotify) {
        // Read only in onCreateView; a later change waits until the view is recreated.
        this.fromNotify = fromNotify;
    }

    @Override
    public void onQueryStart() {
        // The progress bar is shown on every ROM; the remaining hiding applies only from ROM 13.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (!SimpleUtilities.isRomVersion13OrLater()) {
            return;
        }

        hideReminder();
        if (versionView != null) {
            versionView.setVisibility(View.GONE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateChecked(boolean newVersion) {
        // Posting through labelView runs showReminder on the UI thread; before the view exists
        // nothing is queued. The reminder is never hidden here; only onQueryStart hides it, on ROM
        // 13 and later.
        if (newVersion && labelView != null) {
            labelView.post( new Runnable() {
                @Override
                public void run() {
                    showReminder();
                }
            });
        }
    }

    @Override
    public void onQueryEnd() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Older ROMs never hid the version and arrow, so there is nothing to restore.
        if (!SimpleUtilities.isRomVersion13OrLater()) {
            return;
        }

        if (versionView != null) {
            versionView.setVisibility(View.VISIBLE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded; the inflated custom layout replaces it.
        super.onCreateView(parent);

        View view = LayoutInflater.from(getContext()).inflate(
                SimpleUtilities.isRomVersion13OrLater() ? R.layout.preference_upgrade_os2 : R.layout.preference_upgrade, parent, false);
        layoutView = (LinearLayout) view.findViewById(R.id.upgrade_preference_layout);

        labelView = (TextView) view.findViewById(R.id.upgrade_label);
        versionView = (TextView) view.findViewById(R.id.app_version);
        reminderView = view.findViewById(R.id.new_version_reminder);
        progressBar = (ProgressBar) view.findViewById(R.id.upgrade_check_progress_bar);

        ImageView dividerLine =  (ImageView)view.findViewById(R.id.divider);
        arrowView = (ImageView)view.findViewById(R.id.vigour_ic_btn_arrow);
        // From ROM 9 the divider gets a different drawable, though from ROM 13 it is hidden and on
        // 11 or 12 made invisible, keeping its space.
        if (SimpleUtilities.isRomVersion9OrLater()) {
            dividerLine.setBackground(getContext().getDrawable(R.mipmap.vigour_divider_horizontal_light_9_0));
        }

        if (versionView != null) {
            versionView.setText(getVersionText());
        }

        if (SimpleUtilities.isRomVersion13OrLater()) {
            dividerLine.setVisibility(View.GONE);
            if(SimpleUtilities.isRtlLayout(getContext().getResources()))
            {
                // Mirrors the arrow so it points the right way in right-to-left layouts.
                arrowView.setRotationY(180f);
            }
        } else if (SimpleUtilities.isRomVersion11OrLater()) {
            // 隐藏多余的分隔线
            dividerLine.setVisibility(View.INVISIBLE);

            //显示箭头
            arrowView.setVisibility(View.VISIBLE);
            if(SimpleUtilities.isRtlLayout(getContext().getResources())){
                arrowView.setRotationY(180f);
            }

            // When the layout has no params yet, full width with the setting-row height is used;
            // both side margins take the same dimension.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().
                        getDimensionPixelSize(R.dimen.vivo_upgrade_label_setting_height));
            }
            params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.vivo_upgrade_label_padding_left_jovi_os);
            params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.vivo_upgrade_label_padding_left_jovi_os);
            layoutView.setLayoutParams(params);

            if (labelView != null) {
                labelView.setText(getContext().getResources().getString(R.string.title_check_upgrade_new));
            }
        }

        Logger.logDebug("UpgradePreference", "UpgradePreference onCreateView, isFromNotify: " + fromNotify);
        /** 点击应用内部通知进行升级 */
        if (fromNotify) {
            // Coming from the notification marks the upgrade click as pending and runs a full
            // query; otherwise only a new-version check runs. Either runs each time the view is
            // created.
            UpgradeSdkManager.getInstance().setUpgradeClickPending(true);
            UpgradeSdkManager.getInstance().queryUpgrade(getContext(), this);
        } else {
            UpgradeSdkManager.getInstance().checkNewVersion(getContext(), this);
        }

        return view;
    }
}

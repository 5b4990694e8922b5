/*
 * A single shared manager runs update queries through the upgrade SDK's UpgrageModleHelper and
 * reacts to their results. queryUpgrade guards itself with the querying flag and shows progress
 * either as a dialog or through the caller's UpgradeCallback. When the result arrives it ends that
 * progress and reports needUpdate. It then either stops the query, if cancelRequested was set
 * while waiting, or passes the info to startDownloadProgress, which installs the button listener.
 * checkNewVersion and autoCheckUpgrade start their own queries without the querying guard or any
 * progress UI. The three boolean fields are plain, unsynchronized instance state that the SDK
 * callbacks and the public methods both touch.
 */
package com.vivo.simplelauncher.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;

public class UpgradeSdkManager {
    private static volatile UpgradeSdkManager instance = null;

    /**
     * Reset by each createProgressDialog call and set by the back key or a cancel; the query
     * result reads it to choose between doStopQuery and showing the download prompt.
     */
    private boolean cancelRequested = false;
    /**
     * Cleared only inside the query result listener, so until the SDK answers, every further
     * queryUpgrade call just logs and returns.
     */
    private boolean querying = false;
    // 为true时，下一次按钮点击只做上报处理，不再提示流量
    private boolean upgradeClickPending = false;

    /**
     * Handed to the SDK by queryUpgrade, checkNewVersion and startDownloadProgress; its empty body
     * means an exit request from the SDK has no effect here.
     */
    private final OnExitApplicationCallback exitCallback = new OnExitApplicationCallback() {
        @Override
        public void onExitApplication() {
        }
    };

    /**
     * Returns null for a null context, which showDialog and dismissDialog accept and ignore. The
     * dialog is neither cancelable nor dismissed by outside touches, so the key listener below is
     * the only way a user can end the wait.
     */
    private Dialog createProgressDialog(Context context) {
        if (context == null) {
            return null;
        }

        cancelRequested = false;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Dismisses and flags the cancel, then returns true so the back key goes no
                // further; every other key is left to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    cancelRequested = true;
                    return true;
                }
                return false;
            }

        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancelRequested = true;
            }
        });
        return progressDialog;
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static UpgradeSdkManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeSdkManager.class) {
                if (instance == null) {
                    instance = new UpgradeSdkManager();
                }
            }
        }
        return instance;
    }

    // 请求升级请求，下载提示，对话框显示并处理
    private void startDownloadProgress(final Context context, final AppUpdateInfo info, final OnExitApplicationCallback callback) {
        final String versionName = info.vername;
        // Every path returns true. While upgradeClickPending is set, the first click of any kind
        // clears it, and only the btnType 1 / appState 0 combination is reported. Otherwise that
        // same combination shows the mobile-data toast, and only when NetworkReceiver reports a
        // mobile connection.
        UpgrageModleHelper.getInstance().doDownloadProgress(info, callback, new OnUpgradeButtonOnClickListener() {
            @Override
            public boolean onUpgradeButtonOnClick(int btnType, int appState, View btnView,
                    View.OnClickListener onClickListener,
                    Map<Integer, View.OnClickListener> clickListeners) {
                Logger.logDebug("SL.UpgradeSDKManager", "level=" + btnType + "   btnId=" + appState);
                if (upgradeClickPending) {
                    upgradeClickPending = false;
                    if (btnType == 1
                            && appState == 0) {
                        Logger.logDebug("SL.UpgradeSDKManager", "clicked update or install button");
                        DataReportHelper.getInstance(context).traceEventWithVersion(DataReportHelper.folderOpenEvent, versionName);
                    }
                    return true;
                }
                if (btnType == 1
                        && appState == 0) {
                    if (NetworkReceiver.getInstance().isMobileConnected()) {
                        Toast.makeText(context, context.getResources().getString(R.string.upgrade_user_mobile__dialog), Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows the dialog only when its context unwraps to an Activity that is not finishing, and
     * returns whether it was shown.
     */
    private boolean showDialog(Dialog dlg) {
        if (dlg == null) {
            return false;
        }

        Activity act = findActivity(dlg);
        boolean show = (act != null) && (!act.isFinishing());
        if (show) {
            dlg.show();
        }

        return show;
    }

    /**
     * Uses the same Activity check as showDialog, so a dialog whose Activity is finishing is left
     * alone; any exception from dismiss is logged instead of thrown.
     */
    private void dismissDialog(Dialog dlg) {
        if (dlg == null || !dlg.isShowing()) {
            return;
        }

        Activity act = findActivity(dlg);
        boolean show = (act != null) && (!act.isFinishing());
        if (show) {
            try {
                dlg.dismiss();
            } catch (Exception e) {
                Logger.logDebugWithError("SL.UpgradeSDKManager", "dlg.dismiss error", e);
            }
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. For
     * example, a ContextThemeWrapper around an Activity needs one step. A context that is neither
     * an Activity nor a wrapper ends the walk with null.
     */
    private Activity findActivity(Dialog dialog) {
        Activity activity = null;
        for (Context context = dialog.getContext(); activity == null && context != null; ) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context basecontext = ((ContextWrapper) context).getBaseContext();
                context = basecontext;
            } else {
                context = null;
            }
        }
        return activity;
    }

    /**
     * Types 2 and 1 query with no callback, so they always take the progress-dialog path; only
     * type 0 passes the caller's callback on, and any other value does nothing. The lock covers
     * only the start of the query, because queryUpgrade returns before the result arrives.
     */
    public synchronized void checkSelfUpdate(Context context, int checkType, UpgradeCallback callback) {
        Logger.logDebug("SL.UpgradeSDKManager", "check self update start.., checkType = " + checkType);
        if (context == null) {
            return;
        }
        switch (checkType) {
            case 2: {
                Logger.logDebug("SL.UpgradeSDKManager", "start check upgrade, CHECK_UPDATE_LAUNCH");
                queryUpgrade(context, null);
                break;
            }
            case 1: {
                Logger.logDebug("SL.UpgradeSDKManager", "start check upgrade, CHECK_UPDATE_NOTIFICATION");
                queryUpgrade(context, null);
                break;
            }
            case 0: {
                Logger.logDebug("SL.UpgradeSDKManager", "start check upgrade, CHECK_UPDATE_USER");
                queryUpgrade(context, callback);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 通过升级SDK查询新版本，查询期间显示进度对话框或通知回调
     */
    public void queryUpgrade(final Context context, final UpgradeCallback callback) {
        if (!querying) {
            querying = true;
            final Dialog dialog = createProgressDialog(context);
            // The dialog is built, and cancelRequested reset, in both branches. On the callback
            // branch it is never shown, so the back key cannot set cancelRequested during that
            // query.
            if (SimpleUtilities.isRomVersion11OrLater() && callback != null) {
                callback.onQueryStart();
            } else {
                showDialog(dialog);
            }

            OnUpgradeQueryListener query = new OnUpgradeQueryListener() {

                @Override
                public void onUpgradeQueryResult(final AppUpdateInfo info) {
                    querying = false;
                    // Repeats the start condition so the progress that was started, callback or
                    // dialog, is the one that gets ended.
                    if (SimpleUtilities.isRomVersion11OrLater() && callback != null) {
                        callback.onQueryEnd();
                    } else {
                        dismissDialog(dialog);
                    }
                    Logger.logDebug("SL.UpgradeSDKManager", "userUpgradeCheck, info needUpdate: " + info.needUpdate);
                    if (callback != null) {
                        callback.onUpdateChecked(info.needUpdate);
                    }
                    // When the user backed out of the dialog, the SDK query is stopped and no
                    // download prompt appears.
                    if (cancelRequested) {
                        UpgrageModleHelper.getInstance().doStopQuery();
                    } else {
                        startDownloadProgress(context, info, exitCallback);
                    }
                }
            };
            UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(67108864), query, exitCallback);
        } else {
            Logger.logDebug("SL.UpgradeSDKManager", "userUpgradeCheck, is in querying...");
        }
    }

    public void setUpgradeClickPending(boolean upgradeClickPending) {
        this.upgradeClickPending = upgradeClickPending;
    }

    /**
     * Runs a query with a null configure and no progress UI. The callback's onUpdateChecked fires
     * only for a non-null result with size greater than 0, and it passes needUpdate, which may be
     * false; onQueryStart and onQueryEnd are never called here.
     */
    public void checkNewVersion(final Context context, final UpgradeCallback callback) {
        Logger.logDebug("SL.UpgradeSDKManager", "check if new version available.");
        OnUpgradeQueryListener query = new OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo info) {
                Logger.logInfo("SL.UpgradeSDKManager", "CheckIfNewVersion, Query Result info = " + info);
                if (info != null && info.size > 0) {
                    Logger.logInfo("SL.UpgradeSDKManager", "new version need upgrade");
                    if (callback != null) {
                        callback.onUpdateChecked(info.needUpdate);
                    }
                }
            }
        };
        UpgrageModleHelper.getInstance().doQueryProgress(null, query, exitCallback);
    }

    /**
     * onQueryStart and onQueryEnd are called only by queryUpgrade, on the ROM 11 or later path.
     */
    public interface UpgradeCallback {
        public void onQueryStart();
        public void onQueryEnd();
        public void onUpdateChecked(boolean needUpdate);
    }

    /**
     * isNetwork is only logged. The application context is used because this check runs without an
     * Activity, and no exit callback is passed to the SDK.
     */
    public void autoCheckUpgrade(final boolean isNetwork) {
        Logger.logDebug("SL.UpgradeSDKManager", "start auto upgrade check, isNetwork: " + isNetwork);

        // 只有在有READ_PHONE_STATE权限时才进行自动检查
        final Context context = LauncherApplication.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            // 查询数据，满足条件就显示通知
            UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(67108864),
                    new OnUpgradeQueryListener() {
                        @Override
                        public void onUpgradeQueryResult(AppUpdateInfo info) {
                            Logger.logInfo("SL.UpgradeSDKManager", "autoCheckUpgrade, result info size: " + (info == null ? "null" : info.size
                                    + ", needUpdate: " + info.needUpdate));
                            // A notification needs size greater than 0, needUpdate and
                            // shouldDisplayNotification to agree. After it is shown, the event is
                            // reported and updateCheckInfo records the result. The return skips
                            // the "no update" log whether or not the notification was shown.
                            if (info != null && info.size > 0) {
                                if (info.needUpdate) {
                                    AutoUpgradeManager autoUpgradeManager = AutoUpgradeManager.getInstance();
                                    if (autoUpgradeManager.shouldDisplayNotification(context, info)) {
                                        autoUpgradeManager.displayNotification(context, info.vername);
                                        // 上报数据
                                        DataReportHelper.getInstance(context).singleEventWithDuration(DataReportHelper.searchEvent, System.currentTimeMillis() + "", "0");
                                        autoUpgradeManager.updateCheckInfo(context, info);
                                    } else {
                                        Logger.logInfo("SL.UpgradeSDKManager", "autoCheckUpgrade, don't match display notification case");
                                    }
                                    return;
                                }
                            }
                            Logger.logInfo("SL.UpgradeSDKManager", "autoCheckUpgrade, no update");
                        }
                    }, null);
        } else {
            Logger.logDebug("SL.UpgradeSDKManager", "autoCheckUpgrade, has no phone state permission");
        }
    }
}

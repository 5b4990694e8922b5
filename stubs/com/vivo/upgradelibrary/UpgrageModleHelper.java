// Stand-in for the upgrade SDK and its server (com.vivo.upgradelibrary.UpgrageModleHelper). A
// query compares the installed versionCode with the release that the device settings publish:
// Settings.Global "upgrade_published_version" (int versionCode; absent by default, so no
// update), "upgrade_published_version_name" (optional, the code as text otherwise) and
// "upgrade_published_size" (long bytes, 0 by default). Results arrive on the main thread.
// The download prompt is a plain dialog over the app's current activity (a toast when there is
// no update); a download is only reported in the log.
package com.vivo.upgradelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.HashMap;

public class UpgrageModleHelper {
    private static final String TAG = "UpgradeSdk";
    public static final String KEY_PUBLISHED_VERSION = "upgrade_published_version";
    public static final String KEY_PUBLISHED_VERSION_NAME = "upgrade_published_version_name";
    public static final String KEY_PUBLISHED_SIZE = "upgrade_published_size";

    private static UpgrageModleHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private Activity resumedActivity;

    public static synchronized UpgrageModleHelper getInstance() {
        if (instance == null) {
            instance = new UpgrageModleHelper();
        }
        return instance;
    }

    public void initialize(Application application, Identifier identifier) {
        this.application = application;
        resumedActivity = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Log.i(TAG, "initialized for " + application.getPackageName());
    }

    public void doQueryProgress(UpgradeConfigure configure, final OnUpgradeQueryListener listener,
            OnExitApplicationCallback exitCallback) {
        final AppUpdateInfo info = query();
        Log.i(TAG, "query " + configure + " -> " + info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpgradeQueryResult(info);
            }
        });
    }

    /**
     * Drops query results not yet delivered.
     */
    public void doStopQuery() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Offers a published update in a dialog; its download button asks the app's listener first
     * (button type 1, app state 0) and downloads unless the listener holds the click back.
     */
    public void doDownloadProgress(final AppUpdateInfo info, OnExitApplicationCallback exitCallback,
            final OnUpgradeButtonOnClickListener buttonListener) {
        if (info == null || !info.needUpdate) {
            if (application != null) {
                Toast.makeText(application, "This is the latest version", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (resumedActivity == null) {
            Log.i(TAG, "no activity to show the download prompt on");
            return;
        }
        final View.OnClickListener download = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "download of version " + info.vername + " (" + info.size + " bytes) requested; nothing is downloaded");
            }
        };
        new AlertDialog.Builder(resumedActivity)
                .setTitle("New version " + info.vername)
                .setMessage("Download size: " + info.size + " bytes")
                .setNegativeButton("Later", null)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View button = ((AlertDialog) dialog).getButton(which);
                        if (buttonListener == null || buttonListener.onUpgradeButtonOnClick(1, 0, button, download,
                                new HashMap<Integer, View.OnClickListener>())) {
                            download.onClick(button);
                        }
                    }
                })
                .show();
    }

    private AppUpdateInfo query() {
        AppUpdateInfo info = new AppUpdateInfo();
        if (application == null) {
            return info;
        }
        ContentResolver resolver = application.getContentResolver();
        int published = Settings.Global.getInt(resolver, KEY_PUBLISHED_VERSION, -1);
        if (published < 0) {
            return info;
        }
        int installed;
        try {
            installed = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        String name = Settings.Global.getString(resolver, KEY_PUBLISHED_VERSION_NAME);
        info.vercode = published;
        info.vername = name != null ? name : String.valueOf(published);
        info.size = Settings.Global.getLong(resolver, KEY_PUBLISHED_SIZE, 0L);
        info.needUpdate = published > installed;
        return info;
    }
}

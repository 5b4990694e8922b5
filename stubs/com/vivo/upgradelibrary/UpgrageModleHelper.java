// Stand-in for the upgrade SDK and its server (com.vivo.upgradelibrary.UpgrageModleHelper). A
// query compares the installed versionCode with the release that the device settings publish:
// Settings.Global "upgrade_published_version" (int versionCode; absent by default, so no
// update), "upgrade_published_version_name" (optional, the code as text otherwise) and
// "upgrade_published_size" (long bytes, 0 by default). Results arrive on the main thread.
// Downloads are only reported in the log.
package com.vivo.upgradelibrary;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public class UpgrageModleHelper {
    private static final String TAG = "UpgradeSdk";
    public static final String KEY_PUBLISHED_VERSION = "upgrade_published_version";
    public static final String KEY_PUBLISHED_VERSION_NAME = "upgrade_published_version_name";
    public static final String KEY_PUBLISHED_SIZE = "upgrade_published_size";

    private static UpgrageModleHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;

    public static synchronized UpgrageModleHelper getInstance() {
        if (instance == null) {
            instance = new UpgrageModleHelper();
        }
        return instance;
    }

    public void initialize(Application application, Identifier identifier) {
        this.application = application;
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

    public void doDownloadProgress(AppUpdateInfo info, OnExitApplicationCallback exitCallback,
            OnUpgradeButtonOnClickListener buttonListener) {
        Log.i(TAG, info != null && info.needUpdate
                ? "download of version " + info.vername + " (" + info.size + " bytes) requested; nothing is downloaded"
                : "no update to download");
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

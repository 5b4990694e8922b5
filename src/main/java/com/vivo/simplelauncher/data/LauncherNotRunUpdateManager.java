/*
 * Writes notification counts to the favorites table while the launcher is not running, through a
 * lazily created singleton that owns an ItemDatabaseManager. The guard hash given to that manager,
 * and passed again with every update, is this object's Object identity hash. It is read through
 * super.hashCode because hashCode itself is overridden to return 0. Rows are matched by flattened
 * component name, item type 30 and the user's serial number.
 */
package com.vivo.simplelauncher.data;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.Logger;

import java.util.HashMap;

public class LauncherNotRunUpdateManager {

    private Context context;
    private ItemDatabaseManager databaseManager;
    private static volatile LauncherNotRunUpdateManager instance = null;

    private LauncherNotRunUpdateManager(Context context) {
        this.context = context.getApplicationContext();
        // The same getIdentityHash value must reach updateItemWhenLauncherNotRun, or the database
        // manager refuses the update.
        databaseManager = new ItemDatabaseManager(this.context, getIdentityHash());
    }

    public static LauncherNotRunUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherNotRunUpdateManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later contexts are ignored.
                    instance = new LauncherNotRunUpdateManager(context);
                }
            }
        }
        return instance;
    }

    public void updateNotificationNum(ComponentName componentName, UserHandleCompat user, int notificationNum) {
        // Returns early when the launcher is running; the database manager repeats this check when
        // the update is requested.
        if (SimpleMainLauncher.getInstance() != null) {
            Logger.logError("Launcher.LauncherNotRunUpdateManager", "updateNotificationNumWhenLauncherNotRun but launcher is run so return.");
            return;
        }

        if (componentName == null || user == null) {
            Logger.logError("Launcher.LauncherNotRunUpdateManager", "updateNotificationNumWhenLauncherNotRun but componentName or user is null so return.");
            return;
        }

        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("intent", componentName.flattenToString());
        String userSerial = String.valueOf(UserCache.getInstance(context).getSerialNumber(user));
        conditions.put("itemType", String.valueOf(30));
        conditions.put("profileId", userSerial);

        ContentValues values = new ContentValues();
        values.put("notificationNum", notificationNum);

        Uri uri = LauncherEnvironmentManager.getInstance().getFavoritesUri();
        databaseManager.updateItemWhenLauncherNotRun(uri, values, conditions, getIdentityHash(), "updateNotificationNumWhenLauncherNotRun");
    }

    @Override
    public int hashCode() {
        return 0;
    }

    private int getIdentityHash() {
        // Object.hashCode is unaffected by the override and constant for this object, so each call
        // returns the value given at construction.
        return super.hashCode();
    }
}

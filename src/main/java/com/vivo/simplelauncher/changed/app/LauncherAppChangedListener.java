/*
 * Turns package callbacks from AppActivityLoader into AppChangeTask objects and submits them to
 * ChangedManager. The constructor registers the callback and unregister removes it. Each handled
 * callback first filters on the calling thread, dropping null or empty package input and any user
 * other than the current one. It then builds the task in a Runnable on BackgroundExecutor, which
 * also does any activity lookup, so the callback thread only logs and posts. The suspend and
 * unsuspend callbacks produce no task.
 */
package com.vivo.simplelauncher.changed.app;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.text.TextUtils;

import com.vivo.simplelauncher.changed.BackgroundExecutor;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.app.loader.AppActivityLoader;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.Logger;

import java.util.List;

public class LauncherAppChangedListener implements AppActivityLoader.LauncherAppsCallback {

    private static final String TAG = "SimpleLauncher.LauncherAppChangedManager";

    private Context context;

    public LauncherAppChangedListener(Context context) {
        this.context = context;
        // Callbacks start arriving as soon as the listener is constructed, and they continue until
        // unregister is called.
        AppActivityLoader.getInstance(this.context).addCallback(this);
    }

    public void unregister() {
        AppActivityLoader.getInstance(this.context).removeCallback(this);
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandleCompat user) {
        Logger.logDebug(TAG, "onPackageRemoved: " + packageName + ", user: " + user);

        // Only the current user's packages produce tasks. A callback for any other
        // UserHandleCompat returns here without posting anything.
        if(TextUtils.isEmpty(packageName) || null == user || !user.equals(UserHandleCompat.myUser())){
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // A removal task carries only the package name and user, and no activity lookup is
                // made for it.
                AppChangeTask task = new AppChangeTask(AppChangeTask.TYPE_APP_REMOVED);
                task.setPackageName(packageName);
                task.setUser(user);
                ChangedManager.getInstance(context).addTask(task);
            }
        };
        BackgroundExecutor.getInstance().execute(task);
    }

    @Override
    public void onPackagesSuspended(String[] packageNames, UserHandleCompat user) {
    }

    @Override
    public void onPackagesAvailable(final String[] packageNames, final UserHandleCompat user, boolean replacing) {
        Logger.logDebug(TAG, "onPackagesAvailable: " + packageNames + ", user: " + user);

        if (packageNames == null || user == null || !user.equals(UserHandleCompat.myUser())) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final int N = packageNames.length;
                List<LauncherActivityInfo> activities;
                AppActivityLoader loader = AppActivityLoader.getInstance(context);
                // Creates one task per package. For example, three names in packageNames yield
                // three AppChangeTask objects, each holding that package's activities. setUser is
                // not called, so each task keeps the default myUser, which equals user after the
                // earlier filter.
                for(int i = 0; i<N; i++){
                    AppChangeTask changeTask = new AppChangeTask(AppChangeTask.TYPE_APPS_AVAILABLE);
                    String packageName = packageNames[i];
                    // activities is reused across iterations and replaced with each package's own
                    // list.
                    activities = loader.getActivityList(packageName, user);
                    changeTask.setPackageName(packageName);
                    for(LauncherActivityInfo activityInfo:activities){
                        changeTask.addActivity(activityInfo);
                    }
                    ChangedManager.getInstance(context).addTask(changeTask);
                }
            }
        };
        BackgroundExecutor.getInstance().execute(task);
    }

    @Override
    public void onPackageAdded(final String packageName, final UserHandleCompat user) {
        Logger.logDebug(TAG, "onPackageAdded: " + packageName + ", user: " + user);

        if (TextUtils.isEmpty(packageName) || user == null || !user.equals(UserHandleCompat.myUser())) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Looks up the package's launcher activities on the executor thread rather than
                // the callback thread. They are then copied into the task, and addActivity drops
                // any duplicates.
                List<LauncherActivityInfo> activities = AppActivityLoader.getInstance(context).getActivityList(packageName, user);
                AppChangeTask changeTask = new AppChangeTask(AppChangeTask.TYPE_APP_ADDED);
                changeTask.setPackageName(packageName);
                changeTask.setUser(user);
                for(LauncherActivityInfo activityInfo:activities){
                    changeTask.addActivity(activityInfo);
                }
                ChangedManager.getInstance(context).addTask(changeTask);
            }
        };
        BackgroundExecutor.getInstance().execute(task);
    }

    @Override
    public void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user) {
    }

    @Override
    public void onPackagesUnavailable(final String[] packageNames, final UserHandleCompat user,
                                      boolean replacing) {
        Logger.logDebug(TAG, "onPackagesUnavailable: " + packageNames + ", user: " + user
                + ", replacing: " + replacing);

        // An unavailability that is part of a replacement is ignored, so no TYPE_APP_UNS_AVAILABLE
        // task is produced for it.
        if (replacing) {
            return;
        }
        if (packageNames == null || user == null || !user.equals(UserHandleCompat.myUser())) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The whole packageNames array goes into a single task, unlike
                // onPackagesAvailable, which makes one task per package.
                AppChangeTask task = new AppChangeTask(AppChangeTask.TYPE_APP_UNS_AVAILABLE);
                task.setPackageNames(packageNames);
                task.setUser(user);
                ChangedManager.getInstance(context).addTask(task);
            }
        };
        BackgroundExecutor.getInstance().execute(task);
    }

    @Override
    public void onPackageChanged(final String packageName, final UserHandleCompat user) {
        Logger.logDebug(TAG, "onPackageChanged: " + packageName + ", user: " + user + "; myUser: "
                + UserHandleCompat.myUser());

        if (TextUtils.isEmpty(packageName) || user == null || !user.equals(UserHandleCompat.myUser())) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Follows the same steps as onPackageAdded but is typed TYPE_APP_MODIFY, with the
                // activity list read again after the change.
                List<LauncherActivityInfo> activities = AppActivityLoader.getInstance(context).getActivityList(packageName, user);
                AppChangeTask changeTask = new AppChangeTask(AppChangeTask.TYPE_APP_MODIFY);
                changeTask.setPackageName(packageName);
                changeTask.setUser(user);
                for(LauncherActivityInfo activityInfo:activities){
                    changeTask.addActivity(activityInfo);
                }
                ChangedManager.getInstance(context).addTask(changeTask);
            }
        };
        BackgroundExecutor.getInstance().execute(task);
    }
}

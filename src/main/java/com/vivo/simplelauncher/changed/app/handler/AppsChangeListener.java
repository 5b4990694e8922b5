/*
 * Takes change tasks from the dispatcher and, for app tasks only and only while a launcher
 * instance exists, edits the model's all-apps list and the desktop items of the affected packages.
 * Each branch changes the model first and then dispatches requests through
 * ResponsibilityChainManager. Request code 15 carries new desktop attributes for existing items,
 * code 16 carries desktop items to drop, and code 18 for the all-apps scope follows every handled
 * type. The model comes from SimpleLauncherModel on each task; this listener keeps no state of its
 * own besides the context.
 */
package com.vivo.simplelauncher.changed.app.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedDispatcher;
import com.vivo.simplelauncher.changed.app.AppChangeTask;
import com.vivo.simplelauncher.changed.app.loader.ActivityInfoWrapper;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.ItemMapRequest;
import com.vivo.simplelauncher.data.chain.request.ItemRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.collection.VersionedSparseArray;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies AppChangeTask instances (priority 0) to the model and the views. Added or available
 * apps join the all-apps list; removed or unavailable packages leave it and their desktop icons
 * are deleted; a changed package is read again and its desktop icons get the new icon and title.
 */
public class AppsChangeListener implements ChangedDispatcher.ChangeListener {
    private static final String TAG = "SimpleLauncher.AppsChangeListener";

    /**
     * Used only to look up the SimpleLauncherModel singleton on each task.
     */
    private Context context;

    public AppsChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Tasks are dropped while no launcher instance exists: app items take the launcher's
     * resources, and the next start loads every app again.
     */
    @Override
    public void onChange(ChangedDispatcher.ChangeTask task) {
        if (!(task instanceof AppChangeTask) || SimpleMainLauncher.getInstance() == null) {
            return;
        }
        AppChangeTask appTask = (AppChangeTask) task;
        SimpleLauncherModel model = SimpleLauncherModel.getInstance(context);
        Logger.logDebug(TAG, "app change type: " + appTask.getType() + ", package: " + appTask.getPackageName());
        // An unknown type returns from the default branch, so it neither edits the model nor
        // dispatches the all-apps request below.
        switch (appTask.getType()) {
            case AppChangeTask.TYPE_APP_ADDED:
            case AppChangeTask.TYPE_APPS_AVAILABLE:
                addApps(model, appTask);
                break;
            case AppChangeTask.TYPE_APP_MODIFY:
                // The package's old entries leave the model first, so after addApps the all-apps
                // list holds only the activities this task carries. The new items are then matched
                // against desktop icons.
                model.removeAppsByPackage(appTask.getPackageName());
                updateWorkspaceIcons(model, addApps(model, appTask));
                break;
            case AppChangeTask.TYPE_APP_REMOVED:
                // A single removed package is wrapped in an array so both removal types share
                // removePackages.
                removePackages(model, new String[]{appTask.getPackageName()});
                break;
            case AppChangeTask.TYPE_APP_UNS_AVAILABLE:
                removePackages(model, appTask.getPackageNames());
                break;
            default:
                return;
        }
        // Sent after the workspace requests of the branch above, once per handled task. A removal
        // with a null package array still reaches this line.
        ResponsibilityChainManager.getInstance().dispatch(new Request(18, Request.Scope.ALLAPPS));
    }

    /**
     * Builds one AppItemInfo per activity in the task, for the task's user, and adds it to the
     * model. The system-app flag is decided by package name, and the install time is the
     * activity's first install time. The items are returned so a modify can copy their titles and
     * icons onto desktop icons. A task with no activities adds nothing and returns an empty list.
     */
    private ArrayList<AppItemInfo> addApps(SimpleLauncherModel model, AppChangeTask task) {
        ArrayList<AppItemInfo> apps = new ArrayList<>();
        for (LauncherActivityInfo activity : task.getActivities()) {
            ActivityInfoWrapper wrapper = new ActivityInfoWrapper(activity);
            AppItemInfo info = new AppItemInfo(wrapper, task.getUser());
            info.getAttributes().setSystemApp(SimpleUtilities.isSystemApp(info.getPackageName()));
            info.setInstallTime(wrapper.getInstallTime());
            model.addApp(info);
            apps.add(info);
        }
        return apps;
    }

    /**
     * Each app icon on the desktop whose component is one of apps takes that app's title and icon.
     */
    private void updateWorkspaceIcons(SimpleLauncherModel model, ArrayList<AppItemInfo> apps) {
        // Keys are edited copies of the desktop item's attributes and values are the untouched
        // items, so the request carries both the old item and its new look.
        HashMap<ItemAttributes, ItemInfo> itemMap = new HashMap<>();
        VersionedSparseArray<ItemInfo> items = model.getItemCollection();
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.valueAt(i);
            ComponentName component = item.getAttributes().getComponentName();
            if (item.getItemType() != 30 || component == null) {
                continue;
            }
            for (AppItemInfo app : apps) {
                if (component.equals(app.getAttributes().getComponentName())) {
                    // Copied so the model's item keeps its old title and icon until the request is
                    // handled.
                    ItemAttributes attributes = item.getAttributes().copy();
                    attributes.setTitle(app.getAttributes().getTitle(), 0L);
                    attributes.setIcon(app.getAttributes().getIcon(), 0L);
                    itemMap.put(attributes, item);
                    // Only the first app with the same component supplies the new title and icon.
                    break;
                }
            }
        }
        // No request is dispatched when no desktop icon matched.
        if (!itemMap.isEmpty()) {
            ItemMapRequest request = new ItemMapRequest(15, Request.Scope.WORKSPACE);
            request.setItemMap(itemMap);
            ResponsibilityChainManager.getInstance().dispatch(request);
        }
    }

    private void removePackages(SimpleLauncherModel model, String[] packageNames) {
        if (packageNames == null) {
            return;
        }
        // Collects, across every package name given, the items of type 30 whose component belongs
        // to that package. The package's apps are also taken out of the model in the same pass.
        VersionedList<ItemInfo> removed = new VersionedList<>();
        VersionedSparseArray<ItemInfo> items = model.getItemCollection();
        for (String packageName : packageNames) {
            model.removeAppsByPackage(packageName);
            for (int i = 0; i < items.size(); i++) {
                ItemInfo item = items.valueAt(i);
                ComponentName component = item.getAttributes().getComponentName();
                if (item.getItemType() == 30 && component != null && component.getPackageName().equals(packageName)) {
                    removed.add(item, 0L);
                }
            }
        }
        // Nothing is dispatched when the packages had no desktop icons.
        if (!removed.isEmpty()) {
            ItemRequest request = new ItemRequest(16, Request.Scope.WORKSPACE);
            request.setItems(removed);
            ResponsibilityChainManager.getInstance().dispatch(request);
        }
    }
}

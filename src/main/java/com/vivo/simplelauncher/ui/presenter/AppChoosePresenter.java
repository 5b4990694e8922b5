/*
 * Drives the list from which an app is picked, and takes part in the launcher's request chain. The
 * constructor hands this presenter to the list view. The AppDragCallbacks.Listener callbacks turn
 * adding or removing an app into requests dispatched through ResponsibilityChainManager, each
 * followed by a code 18 request for ALLAPPS. matches and isComplete react to codes 18, 19 and 20
 * by reloading the list or refreshing its bottom padding. onReload and onClose slide the list in
 * and out over 350 ms and switch the window's bar styles to match.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.ItemRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.ScreenRequest;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.ItemLocation;
import com.vivo.simplelauncher.ui.AppChooseListView;
import com.vivo.simplelauncher.ui.contract.AppDragCallbacks;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of App Choose List
 */
public class AppChoosePresenter extends ChainHandler implements AppDragCallbacks.Listener {

    private static final String TAG = "SimpleLauncher.AppChoosePresenter";

    Context context;
    AppChooseListView listView;
    /**
     * Set from the start of the close slide until its end. While it is true, an animated onClose
     * hides the list at once instead of starting another slide. onReload never reads it.
     */
    private boolean isAnimating = false;

    public AppChoosePresenter(Context context, AppChooseListView import_list) {
        this.context = context;
        this.listView = import_list;

        // Gives the view a back-reference so the list can call into this presenter.
        this.listView.setPresenter(this);
    }

    /**
     * Copies the launcher's stored notification count for the item's component onto the item, read
     * from the favorites provider. Rows must match the flattened component, item type
     * LauncherUris.defaultCapacity and a count above zero; if several match, the last row read
     * wins. With no match the count is set to 0. A null component, or any exception while querying
     * or reading, returns early and leaves the item's old count untouched.
     */
    private void syncNotificationNum(AppItemInfo itemInfo) {
        Logger.logDebug(TAG, "start syncNotificationNumFromLauncher!");

        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{"notificationNum"};
        ComponentName componentName = itemInfo.getAttributes().getComponentName();
        if (componentName == null) {
            return;
        }

        String selection = "intent = ? AND itemType = ? AND notificationNum > ?";

        int num = 0;
        String[] selectionArgs = new String[] {componentName.flattenToString(), "" + LauncherDbContract.LauncherUris.defaultCapacity, "0"};

        Cursor launcherCursor = null;
        try {
            launcherCursor = resolver.query(LauncherDbContract.LauncherUris.favoritesUri,
                    projection, selection, selectionArgs, null);
            if (launcherCursor != null && launcherCursor.getCount() > 0) {
                Logger.logDebug(TAG, "syncNotificationNumFromLauncher launcherCursor count is " + launcherCursor.getCount());
                while (launcherCursor.moveToNext()) {
                    // The long column goes through a string to int. A value beyond int range
                    // throws NumberFormatException, which the generic catch turns into an early
                    // return.
                    num = Integer.parseInt(""
                            + launcherCursor.getLong(0));
                }
            }
        } catch (SQLiteException e) {
            Logger.logError(TAG, "syncNotificationNumFromLauncher SQLiteException " + e.getMessage());
            return;
        } catch (Exception e) {
            Logger.logError(TAG, "syncNotificationNumFromLauncher Exception " + e.getMessage());
            return;
        } finally {
            // Reached on every path, including the returns in the catch blocks, so the cursor is
            // released even when reading failed.
            LauncherUtils.closeQuietly(launcherCursor);
        }
        itemInfo.getAttributes().setNotificationNum(num, 0L);
    }

    /**
     * Update padding of list
     */
    public void updatePadding() {
        // Only the bottom padding changes: it is the navigation bar height while FeatureSwitch
        // reports the bar shown, and 0 otherwise. Start, top and end padding are kept. isComplete
        // calls this for code 20.
        if (listView != null) {
            FeatureSwitch mFeatureSwitch = FeatureSwitch.getInstance();
            if (mFeatureSwitch.isNavigationBarShown()) {
                int navBarHeight = mFeatureSwitch.getNavigationBarHeight();
                listView.setPadding(listView.getPaddingStart(), listView.getPaddingTop(), listView.getPaddingEnd(), navBarHeight);
            } else {
                listView.setPadding(listView.getPaddingStart(), listView.getPaddingTop(), listView.getPaddingEnd(), 0);
            }
        }
    }

    /**
     * Collects every app-collection entry whose component equals the given one, duplicates
     * included, and dispatches them in a code 16 request with scope ALL. An empty match still
     * sends an empty list. The following code 18 request is one that isComplete answers by
     * reloading this list.
     */
    @Override
    public void removeApp(ComponentName componentName) {
        if (componentName == null) {
            return;
        }
        List<ItemInfo> infos = new ArrayList<>();
        VersionedList<AppItemInfo> apps = SimpleLauncherModel.getInstance(LauncherApplication.getInstance()).getAppCollection();
        for (int i = 0; i < apps.size(); ++i) {
            if (componentName.equals(apps.get(i).getComponentName())) {
                infos.add(apps.get(i));
            }
        }

        ItemRequest request = new ItemRequest(16, Request.Scope.ALL);
        request.setItems(new VersionedList<ItemInfo>(infos));
        ResponsibilityChainManager.getInstance().dispatch(request);

        Request rebuildRequest = new Request(18, Request.Scope.ALLAPPS);
        ResponsibilityChainManager.getInstance().dispatch(rebuildRequest);
    }

    @Override
    public void onStateChanged(SimpleMainLauncher.LauncherState state) {

    }

    /**
     * With a gap, the app's location first takes the gap's screen and cell, so the dispatched item
     * carries the gap's position. Without a gap the location is left as it is. The count is synced
     * before dispatch so the item is posted with its badge. The code is 12 without a gap and 14
     * with one. For example, a gap at screen 2, cell (1,3) moves the item there and sends code 14.
     */
    @Override
    public void addApp(AppItemInfo itemInfo, DefaultItemInfo gapInfo) {
        if (gapInfo != null) {
            ItemLocation sl = gapInfo.getLocation();
            ItemLocation dl = itemInfo.getLocation();
            dl.setScreen(sl.getScreen(), 0);
            dl.setCellX(sl.getCellX());
            dl.setCellY(sl.getCellY());
        }
        Logger.logDebug(TAG, "addWorkspaceApp, app: " + itemInfo);
        Logger.logDebug(TAG, "addWorkspaceApp, gapInfo: " + gapInfo);

        // sync notification count from the launcher database
        syncNotificationNum(itemInfo);

        //发通知给更新view
        List<AppItemInfo> appItemInfos = new ArrayList<>();
        appItemInfos.add(itemInfo);
        VersionedList<AppItemInfo> appItemInfoVersionedList = new VersionedList<AppItemInfo>(appItemInfos);
        int code = gapInfo == null ? 12 : 14;
        ScreenRequest request = new ScreenRequest(code, Request.Scope.WORKSPACE);
        request.setData(null, appItemInfoVersionedList);
        ResponsibilityChainManager.getInstance().dispatch(request);

        //从列表中移出
        Request allAppsRequest = new Request(18, Request.Scope.ALLAPPS);
        ResponsibilityChainManager.getInstance().dispatch(allAppsRequest);
    }

    /**
     * Slides the list down by its own height (Y from 0 to 1.0 of itself) over 350 ms and hides it
     * when the slide ends. Without animation, or while a close slide is running, the list is
     * hidden at once. The bars are reset and the list is scrolled to the top immediately, not
     * after the slide.
     */
    @Override
    public void onClose(boolean isAnim) {
        if (listView == null) {
            return;
        }
        Logger.logDebug(TAG, "close app choose list, isAnim: " + isAnim);
        if (isAnim && !isAnimating) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                    , TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(350);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                    Logger.logDebug(TAG, "onAnimationStart ");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is applied only here, so the list stays visible while it slides away.
                    listView.setVisibility(View.GONE);
                    isAnimating = false;
                    Logger.logDebug(TAG, "onAnimationEnd ");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            listView.startAnimation(animation);
        } else {
            listView.setVisibility(View.GONE);
        }
        updateNavigationBar(false);
        updateStatusBar(false);
        listView.scrollToTop();
    }

    /**
     * Reverse of onClose: slides up from one height below (Y 1.0 to 0) over 350 ms. The list
     * becomes VISIBLE when the slide starts. Unlike onClose, it does not consult isAnimating.
     */
    @Override
    public void onReload(boolean isAnim) {
        if (listView == null) {
            return;
        }
        Logger.logDebug(TAG, "show app choose list, isAnim: " + isAnim);
        if (isAnim) {
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(350);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listView.setVisibility(View.VISIBLE);
                    Logger.logDebug(TAG, "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.logDebug(TAG, "onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            listView.startAnimation(animation);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateNavigationBar(true);
        updateStatusBar(true);
    }

    /**
     * True for codes 18, 19 and 20, and for any ALL-scope request whatever its code, such as the
     * code 16 removal sent by removeApp.
     */
    @Override
    public boolean matches(Request request) {
        return request.getCode() == 18
                || request.getCode() == 19
                || request.scope == Request.Scope.ALL
                || request.getCode() == 20;
    }

    /**
     * set system bar
     */
    public void updateStatusBar(boolean isAppChooseListShow) {
        // Passes the shown flag to setNavigationBarStyle for the launcher window. Nothing happens
        // when FeatureSwitch reports no navigation bar or the launcher instance is absent.
        FeatureSwitch mFeatureSwitch = FeatureSwitch.getInstance();
        if (mFeatureSwitch.isNavigationBarShown() && SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setNavigationBarStyle(SimpleMainLauncher.getInstance().getWindow(), isAppChooseListShow, true);
        }
    }

    /**
     * Returns false for every code. Codes 18 and 19 reload the list if present, and code 20
     * reapplies the bottom padding. Any other code, such as an ALL-scope request accepted by
     * matches, has no side effect.
     */
    @Override
    protected boolean isComplete(Request request) {
        switch (request.getCode()) {
            case 18:
            case 19:

                if (listView != null) {
                    listView.reload();
                }

                return false;

            case 20:

                updatePadding();

                return false;


        }
        return false;
    }

    /**
     * 设置手机导航栏
     */
    public void updateNavigationBar(boolean isAppChooseListShow) {
        // Calls setLightStatusBar on the launcher window. onReload passes true and onClose passes
        // false. Nothing happens when there is no launcher instance.
        if (SimpleMainLauncher.getInstance() != null) {
            SimpleUtilities.setLightStatusBar(SimpleMainLauncher.getInstance().getWindow(), isAppChooseListShow);
        }
    }
}

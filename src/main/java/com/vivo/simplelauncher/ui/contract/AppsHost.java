package com.vivo.simplelauncher.ui.contract;

import android.content.ComponentName;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.data.item.ItemInfo;

/**
 * AppsCallbacks exposes the item info and item type, launches a component, offers the install
 * dialog and handles a long press. AppsView declares no methods of its own beyond PresentableView.
 */
public class AppsHost {

    /**
     * 应用列表的回调
     */
    public interface AppsCallbacks extends LauncherStateListener {

        /**
         * 获取item信息
         */
        ItemInfo getItemInfo();

        /**
         * 启动组件
         * @param cn 应用组件
         */
        void launchWidgetTarget(ComponentName cn);

        /**
         * 获取item类型
         */
        int getItemType();

        /**
         * 显示安装对话框
         */
        void showInstallDialog();

        /**
         * 长按
         */
        void resetIcon();

        default void startComponent(ComponentName cn) { launchWidgetTarget(cn); }

        default void onLaunchFailed() { showInstallDialog(); }

        default void onItemLongClick() { resetIcon(); }

    }

    /**
     * 应用列表的view
     */
    public interface AppsView extends PresentableView{

    }

}

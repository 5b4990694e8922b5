package com.vivo.simplelauncher.ui.contract;

import android.content.ComponentName;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.data.item.ItemInfo;

/**
 * AppsCallbacks exposes the item info, component name and cell count, and shows or hides the full
 * app list. AppsView declares no methods of its own beyond PresentableView.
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
         * 设置组件名
         * @param cn 应用组件
         */
        void setComponentName(ComponentName cn);

        /**
         * 获取cell数量
         */
        int getCellCount();

        /**
         * 显示所有应用
         */
        void showAllApps();

        /**
         * 隐藏所有应用
         */
        void hideAllApps();

    }

    /**
     * 应用列表的view
     */
    public interface AppsView extends PresentableView{

    }

}

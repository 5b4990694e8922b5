package com.vivo.simplelauncher.ui.contract;

import android.content.ComponentName;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;

/**
 * 与drag有关的回调
 */

public class AppDragCallbacks {

    /**
     * 拖拽相关的回调接口
     */
    public interface Listener extends LauncherStateListener {

        /**
         * Remove the workspace icons of this component
         * @param componentName 组件
         */
        void removeApp(ComponentName componentName);

        /**
         * Put the app on the workspace, at the target gap if there is one
         * @param appItem 放下的item
         * @param checkItem 被放到上面的目标item
         */
        void addApp(AppItemInfo appItem, DefaultItemInfo checkItem);

        /**
         * The list was reloaded: show it
         * @param isAnim whether to slide it in
         */
        void onReload(boolean isAnim);

        /**
         * Hide the list
         * @param isAnim whether to slide it out
         */
        void onClose(boolean isAnim);

    }

}

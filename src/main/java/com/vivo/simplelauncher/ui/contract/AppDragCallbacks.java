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
         * 移除该组件在桌面上的图标
         * @param componentName 组件
         */
        void removeApp(ComponentName componentName);

        /**
         * 把应用放到桌面上，有目标空位时放在空位上
         * @param appItem 放下的item
         * @param checkItem 被放到上面的目标item
         */
        void addApp(AppItemInfo appItem, DefaultItemInfo checkItem);

        /**
         * 列表重新加载后显示列表
         * @param isAnim 是否播放滑入动画
         */
        void onReload(boolean isAnim);

        /**
         * 隐藏列表
         * @param isAnim 是否播放滑出动画
         */
        void onClose(boolean isAnim);

    }

}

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
         * 选中组件时回调
         * @param componentName 组件
         */
        void onComponentSelected(ComponentName componentName);

        /**
         * item放下后回调
         * @param appItem 放下的item
         * @param checkItem 被放到上面的目标item
         */
        void onAppDropped(AppItemInfo appItem, DefaultItemInfo checkItem);

        /**
         * 设置item是否可拖动
         * @param dragEnabled 是否启用应用拖拽
         */
        void setDragEnabled (boolean dragEnabled);

        /**
         * 设置是否允许放下
         * @param enabled 是否启用
         */
        void setDropEnabled (boolean enabled);

    }

}

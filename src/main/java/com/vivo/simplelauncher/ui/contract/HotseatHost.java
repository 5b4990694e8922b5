package com.vivo.simplelauncher.ui.contract;

import android.view.MotionEvent;
import android.view.View;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.drag.DragDirections;
import com.vivo.simplelauncher.ui.drag.DragItem;

/**
 * Unlike the other hosts, HotseatCallbacks extends PresentableView and HotseatView extends
 * LauncherStateListener. HotseatView is also a DragItem, and getItemInfo returns ItemInfo. The
 * default methods give the icons' names for the presenter's operations.
 */
public class HotseatHost {

    /**
     * hotseat与其他模块沟通的callbacks
     */
    public interface HotseatCallbacks extends PresentableView,DragDirections {

    }

    /**
     * hotseatView 封装view层
     */
    public interface HotseatView extends LauncherStateListener,DragItem {

        /**
         * 获取当前所展示的item information
         * @return item
         */
        @Override
        ItemInfo getItemInfo();

        /**
         * 设置标题颜色
         */
        void applyTitleColor(int color);

        /**
         * 设置当前展示的数据
         * @param infoItem 信息
         */
        void setItemInfo(ItemInfo infoItem);

        /**
         * 设置是否可以拖动
         */
        void setDragging(boolean dragEnabled);

        /**
         * 处理此次的触摸事件
         */
        boolean isTouchInIcon(MotionEvent ev);

        /**
         * 移除当前展示的数据内容
         */
        void removeItem();

        /**
         * 设置当前view是否获得焦点
         */
        void onFocusChanged(boolean focused);

        /**
         * 重置状态
         */
        void resetIcon();

        /**
         * 设置该view是否加锁
         */
        void setLocked(boolean enabled);

        /**
         * 获取当前view所描述的item的类型
         */
        int getItemType();

        /**
         * item信息变化时刷新view
         */
        void onItemInfoChanged(ItemInfo item);

        /**
         * 查询此view是否显示角标
         */
        boolean hasNotificationBadge();

        void launchApp();

        View getIconView();

        default void onLongPress() { resetIcon(); }

        default void onTouch(MotionEvent ev) { isTouchInIcon(ev); }

        default void setTextColor(int color) { applyTitleColor(color); }

        default int getType() { return getItemType(); }

        default void bindItem(ItemInfo info) { setItemInfo(info); }

        default boolean isBadgeVisible() { return hasNotificationBadge(); }

        default void onClick() { launchApp(); }

        default void onRemove() { removeItem(); }

        @Override
        default View getView() { return getIconView(); }

        default String describe() { return getClass().getSimpleName() + " " + getItemInfo(); }

    }


}

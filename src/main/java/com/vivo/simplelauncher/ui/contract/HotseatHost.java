package com.vivo.simplelauncher.ui.contract;

import android.view.MotionEvent;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.drag.DragDirections;
import com.vivo.simplelauncher.ui.drag.DragItem;

/**
 * Unlike the other hosts, HotseatCallbacks extends PresentableView and HotseatView extends
 * LauncherStateListener. HotseatView is also a DragItem, and getItem returns ItemInfo. The hotseat
 * index is set from outside through setHotseatIndex.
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
        ItemInfo getItem();

        /**
         * 设置当前的hotseat的index
         */
        void setHotseatIndex(int index);

        /**
         * 设置当前展示的数据
         * @param infoItem 信息
         */
        void setItem(ItemInfo infoItem);

        /**
         * 设置是否可以拖动
         */
        void setDragEnabled(boolean dragEnabled);

        /**
         * 处理此次的触摸事件
         */
        boolean handleTouch(MotionEvent ev);

        /**
         * 移除当前展示的数据内容
         */
        void removeItem();

        /**
         * 设置当前view是否被编辑
         */
        void setEditable(boolean isEditable);

        /**
         * 重置状态
         */
        void reset();

        /**
         * 设置该view是否加锁
         */
        void setLocked(boolean enabled);

        /**
         * 获取当前view所描述的item的数量
         */
        int getItemCount();

        /**
         * 刷新view
         */
        void refresh();

        /**
         * 查询此view是否有item
         */
        boolean hasItem();

    }


}

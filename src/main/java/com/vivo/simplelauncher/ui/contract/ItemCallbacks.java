/*
 * Declares ItemListener, which adds two item-view callbacks to the launcher state events: whether
 * the item may be dragged and whether it shows as selected.
 */
package com.vivo.simplelauncher.ui.contract;

import com.vivo.simplelauncher.LauncherStateListener;

public class ItemCallbacks {

    /**
     * item视图的回调
     */
    public interface ItemListener extends LauncherStateListener {

        /**
         * 设置是否可以被拖动
         * @param dragEnabled  参数是否可以拖动
         */
        void setDragEnabled(boolean dragEnabled);

        /**
         * 设置当前自己是否为被选中状态
         * @param selected 是否被选中
         */
        void setSelected(boolean selected);

    }

}

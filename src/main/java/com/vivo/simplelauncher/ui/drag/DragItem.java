package com.vivo.simplelauncher.ui.drag;

import android.view.View;

import com.vivo.simplelauncher.data.item.ItemInfo;

/**
 * Something that can be picked up: the item's data and the view that shows it.
 */
public interface DragItem {
    ItemInfo getItemInfo();

    View getView();
}

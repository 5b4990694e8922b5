/*
 * Item info whose constructor sets its attributes' item type to 50.
 */
package com.vivo.simplelauncher.data.item;

public class WidgetItemInfo extends ItemInfo {
    public WidgetItemInfo() {
        getAttributes().setItemType(50, 0);
    }
}

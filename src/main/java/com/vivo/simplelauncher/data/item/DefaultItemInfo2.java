package com.vivo.simplelauncher.data.item;

public class DefaultItemInfo2 extends ItemInfo {
    public DefaultItemInfo2() {
        // Every instance starts with item type 50; nothing else is added to ItemInfo.
        getAttributes().setItemType(50, 0);
    }
}

/*
 * Placeholder item whose type is limited to 32 or 41, with 32 as the default.
 */
package com.vivo.simplelauncher.data.item;

public class DefaultItemInfo extends ItemInfo {
    public DefaultItemInfo() {
        setItemType(32);
    }

    /**
     * An unchanged type returns early. Writes pass hash 0, so they take effect only while the
     * collection hash is still 0.
     */
    public void setItemType(int itemType) {
        ItemAttributes attributes = getAttributes();
        if (itemType == attributes.getItemType()) {
            return;
        }
        // Only types 32 and 41 are accepted; anything else falls back to 32.
        switch (itemType) {
            case 32:
            case 41:
                attributes.setItemType(itemType, 0L);
                return;
            default:
                attributes.setItemType(32, 0L);
                return;
        }
    }

    public int getCurrentItemType() {
        return getAttributes().getItemType();
    }
}

/*
 * Request that carries a versioned list of items to chain handlers. The list is null until
 * setItems runs and is returned as stored.
 */
package com.vivo.simplelauncher.data.chain.request;

import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ItemInfo;

public class ItemRequest extends Request {
    VersionedList<ItemInfo> items;

    public ItemRequest(int code, Scope scope) {
        super(code, scope);
    }

    public VersionedList<ItemInfo> getItems() {
        return this.items;
    }

    public void setItems(VersionedList<ItemInfo> items2) {
        this.items = items2;
    }
}

/*
 * Request that carries a map from item attributes to item info along the chain. The map is null
 * until setItemMap stores it, and the getter returns that same map.
 */
package com.vivo.simplelauncher.data.chain.request;

import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;

import java.util.HashMap;

public class ItemMapRequest extends Request {
    HashMap<ItemAttributes, ItemInfo> itemMap;

    public ItemMapRequest(int code, Scope scope) {
        super(code, scope);
    }

    public HashMap<ItemAttributes, ItemInfo> getItemMap() {
        return this.itemMap;
    }

    public void setItemMap(HashMap<ItemAttributes, ItemInfo> itemMap2) {
        this.itemMap = itemMap2;
    }
}

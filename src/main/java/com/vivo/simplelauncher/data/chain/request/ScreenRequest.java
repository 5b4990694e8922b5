/*
 * Request that carries screens together with their items, set as a pair by setData. The unchecked
 * cast lets callers pass a list of any ItemInfo subtype. Generics are erased, so nothing is
 * checked at run time, and getItems returns that same list.
 */
package com.vivo.simplelauncher.data.chain.request;

import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;

public class ScreenRequest extends Request {
    VersionedList<ScreenInfo> screens;
    VersionedList<ItemInfo> items;

    public ScreenRequest(int code, Scope scope) {
        super(code, scope);
    }

    public VersionedList<ScreenInfo> getScreens() {
        return screens;
    }

    @SuppressWarnings("unchecked")
    public void setData(VersionedList<ScreenInfo> screens, VersionedList<? extends ItemInfo> items) {
        this.screens = screens;
        this.items = (VersionedList<ItemInfo>) items;
    }

    public VersionedList<ItemInfo> getItems() {
        return items;
    }
}

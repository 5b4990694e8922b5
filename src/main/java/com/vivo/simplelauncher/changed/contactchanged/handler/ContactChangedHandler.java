/*
 * Turns a contact change task from the change dispatcher into a request on the responsibility
 * chain for the workspace. onChange picks one of four paths from the task's change type. Each path
 * wraps the task's items in a request of its own kind and code and hands it to the shared
 * ResponsibilityChainManager instance. Tasks of any other class are ignored, and an unknown change
 * type is only logged.
 */
package com.vivo.simplelauncher.changed.contactchanged.handler;

import com.vivo.simplelauncher.changed.ChangedDispatcher;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangeTask;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.ItemMapRequest;
import com.vivo.simplelauncher.data.chain.request.ItemRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.ScreenRequest;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.util.Logger;

import java.util.HashMap;

public class ContactChangedHandler implements ChangedDispatcher.ChangeListener {
    /**
     * Returned by getPriority for the dispatcher to read; nothing in this class changes it from 2.
     */
    private int priority = 2;

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void onChange(ChangedDispatcher.ChangeTask changed) {
        // Tasks that are not ContactChangeTask fall through with no effect.
        if (changed instanceof ContactChangeTask) {
            ContactChangeTask task = (ContactChangeTask) changed;
            // Types 1 and 4 both add items through a ScreenRequest, with codes 14 and 12; type 2
            // removes and type 3 updates.
            if (task.getChangeType() == 1) {
                addContact(task.getItems());
            } else if (task.getChangeType() == 4) {
                addUndefinedContact(task.getItems());
            } else if (task.getChangeType() == 2) {
                removeContact(task.getItems());
            } else if (task.getChangeType() == 3) {
                updateContact(task.getItems());
            } else {
                Logger.logDebug("SimpleLauncher.ContactChangedHandler", "error change type:" + task.getChangeType());
            }
        }
    }

    private void addContact(VersionedList<ItemInfo> items) {
        Logger.logDebug("SimpleLauncher.ContactChangedHandler", "add contact..");
        ScreenRequest request = new ScreenRequest(14, Request.Scope.WORKSPACE);
        // The first argument is passed as null, so the request carries only the item list.
        request.setData(null, items);
        ResponsibilityChainManager.getInstance().dispatch(request);
    }

    private void addUndefinedContact(VersionedList<ItemInfo> items) {
        Logger.logDebug("SimpleLauncher.ContactChangedHandler", "add contact undefine...");
        ScreenRequest request = new ScreenRequest(12, Request.Scope.WORKSPACE);
        request.setData(null, items);
        ResponsibilityChainManager.getInstance().dispatch(request);
    }

    /**
     * Unlike the two add paths, removal sends an ItemRequest with code 16 that holds the list
     * itself.
     */
    public void removeContact(VersionedList<ItemInfo> items) {
        Logger.logDebug("SimpleLauncher.ContactChangedHandler", "remove contact..");
        ItemRequest request = new ItemRequest(16, Request.Scope.WORKSPACE);
        request.setItems(items);
        ResponsibilityChainManager.getInstance().dispatch(request);
    }

    public void updateContact(VersionedList<ItemInfo> items) {
        Logger.logDebug("SimpleLauncher.ContactChangedHandler", "update contact..");
        // Keyed by each item's attributes, so when two items have attributes that are equal as
        // HashMap keys, only the later one stays; for example, items A then B with equal
        // attributes leave only B.
        HashMap<ItemAttributes, ItemInfo> itemCollectionMap = new HashMap<>();
        for (int i = 0; i < items.size(); i ++) {
            ItemInfo item = items.get(i);
            ItemAttributes attributes = item.getAttributes();
            itemCollectionMap.put(attributes, item);
        }
        // The chain receives the attribute-to-item map under code 15, not the list.
        ItemMapRequest request = new ItemMapRequest(15, Request.Scope.WORKSPACE);
        request.setItemMap(itemCollectionMap);
        ResponsibilityChainManager.getInstance().dispatch(request);
    }
}

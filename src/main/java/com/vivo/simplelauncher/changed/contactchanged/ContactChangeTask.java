/*
 * Carries one batch of contact items and a change code to the change dispatcher. The priority is
 * fixed at 2, and tryMerge always returns false, so every task is handled on its own and is never
 * folded into tasks already queued.
 */
package com.vivo.simplelauncher.changed.contactchanged;

import com.vivo.simplelauncher.changed.ChangedDispatcher;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ItemInfo;

import java.util.ArrayList;

public class ContactChangeTask implements ChangedDispatcher.ChangeTask {
    private int changeType; // 1添加，2删除，3更新，4 add with no gap
    private int taskType;
    private VersionedList<ItemInfo> items = null;

    public ContactChangeTask(VersionedList<ItemInfo> items, int changeType) {
        this.items = items;
        this.changeType = changeType;
        this.taskType = 2;
    }

    @Override
    public int getPriority() {
        return taskType;
    }

    @Override
    public boolean tryMerge(ArrayList<ChangedDispatcher.ChangeTask> appendTaskList) {
        return false;
    }

    public VersionedList<ItemInfo> getItems() {
        return items;
    }

    public int getChangeType() {
        return changeType;
    }
}

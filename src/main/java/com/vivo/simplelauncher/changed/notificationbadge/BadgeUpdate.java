/*
 * A dispatcher change task that carries a list of badge entries for one category. tryMerge lets
 * this task absorb pending tasks. From each other BadgeUpdate of priority 1 and the same category,
 * it drops entries that match one of this task's own entries. A pending task is removed from the
 * list once it has no entries left.
 */
package com.vivo.simplelauncher.changed.notificationbadge;

import com.vivo.simplelauncher.changed.ChangedDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

// notification badge change
public class BadgeUpdate implements ChangedDispatcher.ChangeTask {
    private ArrayList<BadgeInfo> badges;
    private int category;
    private int changeType;

    /**
     * changeType starts at 1 and no method here changes it, so getPriority returns 1, the value
     * tryMerge looks for in other tasks.
     */
    protected BadgeUpdate(int category) {
        badges = new ArrayList<BadgeInfo>();
        this.category = category;
        changeType = 1;
    }

    /**
     * Removes from removeList, in place, every entry that matches any entry of this task; for
     * example, with this task holding A and removeList holding A' (same component, type and user)
     * and B, removeList ends with only B.
     */
    private void removeDuplicates(ArrayList<BadgeInfo> removeList) {
        if (removeList == null || removeList.isEmpty()) {
            return;
        }

        Iterator<BadgeInfo> it = removeList.iterator();

        while (it.hasNext()) {
            BadgeInfo next = it.next();
            for (final BadgeInfo current : badges) {
                if (next.matches(current)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public int getPriority() {
        return changeType;
    }

    @Override
    public boolean tryMerge(ArrayList<ChangedDispatcher.ChangeTask> changes) {
        if (changes == null || changes.isEmpty()) {
            return false;
        }

        Iterator<ChangedDispatcher.ChangeTask> it = changes.iterator();

        while (it.hasNext()) {
            ChangedDispatcher.ChangeTask nextUpdate = it.next();
            if (nextUpdate.getPriority() != 1 || !(nextUpdate instanceof BadgeUpdate)) {
                continue;
            }

            if (category != ((BadgeUpdate) nextUpdate).getCategory()) {
                continue;
            }

            ArrayList<BadgeInfo> nextBadges = ((BadgeUpdate) nextUpdate).getBadges();
            removeDuplicates(nextBadges);

            // A task emptied by the merge is dropped from the pending list; a task with entries
            // left stays with the remainder.
            if (nextBadges.isEmpty()) {

                it.remove();
            }
        }

        // Returns true whenever the list was non-empty, whether or not any entry was removed.
        return true;
    }

    public int getCategory() {
        return category;
    }

    public void setBadges(ArrayList<BadgeInfo> badges) {
        this.badges = badges;
    }

    public ArrayList<BadgeInfo> getBadges() {
        return badges;
    }
}

/*
 * Sorting with this comparator gives this order. Null items come first, then items whose app info
 * is null. Next come items whose component is not in the set, and last those whose component is.
 * Inside each of these groups, higher priority comes first. The constructor rejects a null set and
 * keeps a reference to the caller's set, not a copy.
 */
package com.vivo.simplelauncher.util;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.data.item.AppItemInfo;

import java.util.Comparator;
import java.util.Set;

/**
 * Comparator that orders items by whether their component is in the given set, then by priority
 */
public class ComponentPriorityComparator implements Comparator {
    Set<ComponentName> preferredComponents;
    PackageManager packageManager;

    public ComponentPriorityComparator(Set<ComponentName> set) {
        if(null == set) {
            throw new RuntimeException("set is null");
        }

        this.preferredComponents = set;
        this.packageManager = LauncherApplication.getContext().getPackageManager();
    }

    @Override
    public int compare(Object left, Object right) {
        if(null == left &&null == right) {
            return 0;
        } else if(left == null && right != null) {
            return -1;
        } else if(left != null && right == null) {
            return 1;
        }

        if(((AppItemInfo)left).getAppInfo() == null &&((AppItemInfo)right).getAppInfo() == null) {
            return 0;
        } else if(((AppItemInfo)left).getAppInfo() == null &&((AppItemInfo)right).getAppInfo() != null) {
            return -1;
        } else if(((AppItemInfo)left).getAppInfo() != null &&((AppItemInfo)right).getAppInfo() == null) {
            return 1;
        }

        // Membership is tested on each side's ComponentName. Only a mismatch decides the order
        // here; when both or neither are members, priority settles it.
        if(preferredComponents.contains(((AppItemInfo)left).getAppInfo().getComponentName())
                && !preferredComponents.contains(((AppItemInfo)right).getAppInfo().getComponentName())) {
            return 1;
        }
        if(!preferredComponents.contains(((AppItemInfo)left).getAppInfo().getComponentName())
                && preferredComponents.contains(((AppItemInfo)right).getAppInfo().getComponentName())) {
            return -1;
        }

        // The reversed signs make larger priorities sort earlier; for example, priority 5 against
        // 2 returns -1.
        if(((AppItemInfo)left).getPriority() > ((AppItemInfo)right).getPriority()) {
            return -1;
        } else if(((AppItemInfo)left).getPriority() < ((AppItemInfo)right).getPriority()) {
            return 1;
        }

        return 0;
    }
}

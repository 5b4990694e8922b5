/*
 * Holds one badge entry for a component: its count, type, enabled flag and user. matches compares
 * type, component and user with null-safe equality and ignores count and enabled. Two entries for
 * the same target therefore match even when their counts differ.
 */
package com.vivo.simplelauncher.changed.notificationbadge;

import android.content.ComponentName;

import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.LauncherUtils;

public class BadgeInfo {
    private ComponentName component;

    /**
     * Stays -1 until setCount is called; createBadgeInfo in the manager sets 0 or higher.
     */
    private int count = -1;
    private int type = 1;
    private boolean enabled = false;
    /**
     * Defaults to the current user; matches compares it.
     */
    private UserHandleCompat config = UserHandleCompat.myUser();

    /**
     * Protected, so instances are made inside this package or by subclasses.
     */
    protected BadgeInfo() {
    }

    public ComponentName getComponent() {
        return component;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setComponent(ComponentName component) {
        this.component = component;
    }

    public void setConfig(UserHandleCompat config) {
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean matches(BadgeInfo other) {
        if (other == null) {
            return false;
        }

        if (other.getType() != type) {
            return false;
        }

        if (!LauncherUtils.equalsNullSafe(component, other.getComponent())) {
            return false;
        }
        if (!LauncherUtils.equalsNullSafe(config, other.getConfig())) {
            return false;
        }

        return true;
    }

    public int getCount() {
        return count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public UserHandleCompat getConfig() {
        return config;
    }
}

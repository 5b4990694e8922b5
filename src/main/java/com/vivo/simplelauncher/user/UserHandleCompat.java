/*
 * Wraps an Android UserHandle so that users can be compared on every API level. Below JB_MR1 no
 * handle exists, and all instances count as the same user.
 */
package com.vivo.simplelauncher.user;

import android.annotation.TargetApi;
import android.os.Process;
import android.os.UserHandle;

import com.vivo.simplelauncher.util.SimpleUtilities;

public class UserHandleCompat {
    private UserHandle handle;

    private UserHandleCompat() { }

    @TargetApi(17)
    private UserHandleCompat(UserHandle handle) {
        this.handle = handle;
    }

    @TargetApi(17)
    public static UserHandleCompat myUser() {
        if (SimpleUtilities.ATLEAST_JB_MR1) {
            return new UserHandleCompat(Process.myUserHandle());
        } else {
            return new UserHandleCompat();
        }
    }

    /**
     * A null handle gives null rather than a wrapper around null.
     */
    public static UserHandleCompat of(UserHandle userHandle) {
        if (userHandle == null) {
            return null;
        } else {
            return new UserHandleCompat(userHandle);
        }
    }

    public UserHandle getUserHandle() {
        return handle;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserHandleCompat)) return false;

        // Below JB_MR1 any two instances are equal, which matches the constant hash code of 0 and
        // fits a device with a single user.
        if (SimpleUtilities.ATLEAST_JB_MR1) {
            return this.handle.equals(((UserHandleCompat) o).handle);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals so that instances work as HashMap keys, as in
        // UserManagerCache's serialCache.
        if (SimpleUtilities.ATLEAST_JB_MR1) {
            return this.handle.hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        if (SimpleUtilities.ATLEAST_JB_MR1) {
            return this.handle.toString();
        } else {
            return "";
        }
    }
}

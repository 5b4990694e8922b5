/*
 * Single-user fallback: every user maps to serial 0, and every serial maps to the current user.
 */
package com.vivo.simplelauncher.user;

public class LegacyUserCache extends UserCache {
    LegacyUserCache() { }

    @Override
    public long getSerialNumber(UserHandleCompat user) {
        return 0;
    }

    @Override
    public UserHandleCompat getUser(long serialNumber) {
        return UserHandleCompat.myUser();
    }
}

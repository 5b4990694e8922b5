/*
 * Answers serial and user lookups from the protected serialCache and userCache maps when they are
 * set, and otherwise from UserManager.
 */
package com.vivo.simplelauncher.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.UserManager;

import com.vivo.simplelauncher.data.collection.IterableSparseArray;

import java.util.HashMap;

@TargetApi(17)
public class UserManagerCache extends LegacyUserCache {
    protected HashMap<UserHandleCompat, Long> serialCache;
    protected IterableSparseArray<UserHandleCompat> userCache;
    protected UserManager userManager;

    UserManagerCache(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public long getSerialNumber(UserHandleCompat user) {
        synchronized (this) {
            if (serialCache != null) {
                Long cachedSerialNumberForUser = serialCache.get(user);
                if (cachedSerialNumberForUser == null) {
                    return 0;
                }
                return cachedSerialNumberForUser;
            }
        }
        return userManager.getSerialNumberForUser(user.getUserHandle());
    }

    @Override
    public UserHandleCompat getUser(long serialNumber) {
        synchronized (this) {
            if (userCache != null) {
                return userCache.get(serialNumber);
            }
        }
        return UserHandleCompat.of(userManager.getUserForSerialNumber(serialNumber));
    }
}

/*
 * Maps users to serial numbers and back through one process-wide instance whose class depends on
 * the API level. getInstance builds it under a lock on first use from the application context,
 * then keeps it. The subclasses form one chain from LegacyUserCache through UserManagerCache up to
 * NewestUserCache, and only the first two supply lookups.
 */
package com.vivo.simplelauncher.user;

import android.content.Context;

import com.vivo.simplelauncher.util.SimpleUtilities;

public abstract class UserCache {
    private static final Object lock = new Object();
    private static UserCache sInstance;
    protected UserCache() { }
    public static UserCache getInstance(Context context) {
        synchronized (lock) {
            if (sInstance == null) {
                if (SimpleUtilities.isAtLeastNougatMr1()) {
                    sInstance = new NewestUserCache(context.getApplicationContext());
                } else if (SimpleUtilities.isAtLeastN()) {
                    sInstance = new NewerUserCache(context.getApplicationContext());
                } else if (SimpleUtilities.ATLEAST_MARSHMALLOW) {
                    sInstance = new MarshmallowUserCache(context.getApplicationContext());
                } else if (SimpleUtilities.ATLEAST_LOLLIPOP) {
                    sInstance = new LollipopUserCache(context.getApplicationContext());
                } else if (!SimpleUtilities.ATLEAST_JB_MR1) {
                    sInstance = new LegacyUserCache();
                } else {
                    sInstance = new UserManagerCache(context.getApplicationContext());
                }
            }
            return sInstance;
        }
    }

    public abstract long getSerialNumber(UserHandleCompat user);

    public abstract UserHandleCompat getUser(long serialNumber);
}

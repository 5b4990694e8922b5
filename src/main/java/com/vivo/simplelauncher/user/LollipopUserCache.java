/*
 * Keeps the given context and its PackageManager, and inherits its UserManager-backed serial and
 * user lookups unchanged from UserManagerCache.
 */
package com.vivo.simplelauncher.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

@TargetApi(21)
public class LollipopUserCache extends UserManagerCache {
    private final Context appContext;
    private final PackageManager packageManager;
    LollipopUserCache(Context context) {
        super(context);
        packageManager = context.getPackageManager();
        appContext = context;
    }
}

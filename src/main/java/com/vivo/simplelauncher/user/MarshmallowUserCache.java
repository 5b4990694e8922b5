/*
 * Inherits every lookup unchanged; UserCache creates it on API 23 devices below Nougat.
 */
package com.vivo.simplelauncher.user;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(23)
public class MarshmallowUserCache extends LollipopUserCache {
    MarshmallowUserCache(Context context) {
        super(context);
    }
}

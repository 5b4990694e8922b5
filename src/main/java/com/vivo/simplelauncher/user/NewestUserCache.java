/*
 * Inherits every lookup unchanged; UserCache creates it on Nougat MR1 and later.
 */
package com.vivo.simplelauncher.user;

import android.content.Context;

public class NewestUserCache extends NewerUserCache {

    NewestUserCache(Context context) {
        super(context);
    }

}

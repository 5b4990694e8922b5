/*
 * Inherits every lookup unchanged; UserCache creates it on Nougat below MR1.
 */
package com.vivo.simplelauncher.user;

import android.content.Context;

public class NewerUserCache extends MarshmallowUserCache {

    NewerUserCache(Context context) {
        super(context);
    }

}

// Stand-in for the security SDK's entry class com.vivo.security.e: there is no SDK to start, so
// the init call only logs.
package com.vivo.security;

import android.content.Context;
import android.util.Log;

public final class e {

    private e() {
    }

    public static void a(Context context) {
        Log.i("SecuritySdk", "init for " + context.getPackageName());
    }
}

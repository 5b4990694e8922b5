// Stand-in for the device-identifier service com.vivo.identifier.IdentifierManager: the GUID is
// the device's Android id.
package com.vivo.identifier;

import android.content.Context;
import android.provider.Settings;

public final class IdentifierManager {

    private IdentifierManager() {
    }

    public static String getGUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

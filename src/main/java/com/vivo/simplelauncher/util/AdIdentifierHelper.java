package com.vivo.simplelauncher.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The advertising id for the upgrade service's identifier on overseas builds, read from Google
 * Play services when the device has them.
 */
public final class AdIdentifierHelper {

    public static final class Identifiers {
        /** Null when there is no advertising id. */
        public final String gaid;
        public final boolean gaidLimited;

        Identifiers(String gaid, boolean gaidLimited) {
            this.gaid = gaid;
            this.gaidLimited = gaidLimited;
        }
    }

    private AdIdentifierHelper() {
    }

    /**
     * Blocks while Play services answer, so it is not for the main thread. Without them the id is
     * null and not limited.
     */
    public static Identifiers getIdentifiers(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
            return new Identifiers((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
        } catch (Exception e) {
            Logger.logDebug("SimpleLauncher.AdIdentifierHelper", "no advertising id: " + e);
            return new Identifiers(null, false);
        }
    }
}

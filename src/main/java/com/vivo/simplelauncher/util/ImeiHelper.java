package com.vivo.simplelauncher.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device IMEI for the upgrade service's identifier.
 */
public final class ImeiHelper {

    private ImeiHelper() {
    }

    /**
     * Null without a phone, without READ_PHONE_STATE, or where the system keeps the IMEI from apps.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : SimpleUtilities.isAtLeastO() ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            Logger.logWarn("SimpleLauncher.ImeiHelper", "no imei: " + e);
            return null;
        }
    }
}

package com.vivo.simplelauncher.settings;

import android.content.Context;
import android.widget.TextView;

import com.vivo.simplelauncher.PrivacyPolicyActivity;

/**
 * Helpers of the privacy settings screens. The asset lookup and reading are PrivacyPolicyActivity's.
 */
public class PrivacyPolicyUtil {
    /** Asset path of fileName under folder, in the locale's sub-folder or en_US. */
    public static String getPolicyFileName(Context context, String folder, String fileName) {
        return PrivacyPolicyActivity.getPolicyAssetPath(context, folder, fileName);
    }

    public static String readPolicyHtml(Context context, String assetPath) {
        return PrivacyPolicyActivity.readAssetText(context, assetPath);
    }

    public static void adjustTitleWidth(TextView titleView, int maxWidth) {
        titleView.setMaxWidth(maxWidth);
    }

    /** A revoked consent leaves to the standard home, as PrivacyPolicyActivity's revoke does. */
    public static void setPrivacyRevoked(boolean revoked) {
        if (revoked) {
            SettingsUtils.resetToHome(true);
        }
    }
}

/*
 * Holds a cached icon together with the conditions it was rendered under: app version code, system
 * version string, theme id and display density.
 */
package com.vivo.simplelauncher.data.icon;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class IconEntry {
    public int appVersion;

    public String systemVersion;

    public long themeId;

    public String density;

    public Drawable icon;

    /**
     * Compares only the four conditions, not the drawable, so a cached entry equals a freshly
     * built one exactly when its icon can still be reused.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IconEntry) {
            IconEntry other = (IconEntry)o;
            return this.appVersion == other.appVersion
                    && this.themeId == other.themeId
                    && TextUtils.equals(this.systemVersion, other.systemVersion)
                    && TextUtils.equals(this.density, other.density);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(", appVersion: ").append(appVersion);
        strBuff.append(", systemVersion: ").append(systemVersion);
        strBuff.append(", themeId: ").append(themeId);
        strBuff.append(", desnity: ").append(density);
        return strBuff.toString();
    }
}

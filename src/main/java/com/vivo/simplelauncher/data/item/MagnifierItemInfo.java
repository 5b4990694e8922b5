/*
 * App item for entries of type 31, whose URI decides the large icon and the launch component.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;

public class MagnifierItemInfo extends AppItemInfo {
    /**
     * The parent constructor leaves the hash at 0, so this write replaces type 30 with 31.
     */
    public MagnifierItemInfo() {
        getAttributes().setItemType(31, 0L);
    }

    /**
     * The magnifier URI decodes a bundled bitmap. Any other URI uses the parent's order:
     * per-package override, then stored icon, then the default icon.
     */
    @Override
    public Bitmap getLargeIcon() {
        if ("com.vivo.simplelauncher.magnifier".equals(getUri())) {
            Bitmap loadIconBitmp = BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.mipmap.com_vivo_simplelauncher_magnifier);
            return loadIconBitmp;
        }
        return super.getLargeIcon();
    }

    @Override
    public Drawable getIconDrawable() {
        return getAttributes().getIconDrawable();
    }

    @Override
    public String getTitle() {
        return getAttributes().getTitle().toString();
    }

    public String getUri() {
        return getAttributes().getUri();
    }

    public String getDefaultIcon() {
        return getUri();
    }

    /**
     * Only the magnifier URI exposes a component, which readFromValues fills with the magnifier
     * activity. Any other URI returns null.
     */
    @Override
    public ComponentName getComponentName() {
        if ("com.vivo.simplelauncher.magnifier".equals(getUri())) {
            return getAttributes().getComponentName();
        }
        return null;
    }
}

package com.vivo.simplelauncher.changed.app.loader;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;

/**
 * One launcher activity as the launcher reads it, with its user as a UserHandleCompat.
 */
public class ActivityInfoWrapper {
    private final LauncherActivityInfo info;

    public ActivityInfoWrapper(LauncherActivityInfo info) {
        this.info = info;
    }

    public ComponentName getComponentName() {
        return info.getComponentName();
    }

    public long getInstallTime() {
        return info.getFirstInstallTime();
    }

    public Drawable getIcon(int density) {
        return info.getIcon(density);
    }

    public CharSequence getLabel() {
        return info.getLabel();
    }

    /**
     * The serial number of the activity's user, the value the database keeps as profileId.
     */
    public long getCollectionId() {
        return UserCache.getInstance(LauncherApplication.getInstance()).getSerialNumber(getUser());
    }

    public UserHandleCompat getUser() {
        return UserHandleCompat.of(info.getUser());
    }
}

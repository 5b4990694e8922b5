/*
 * Builds a launcher entry of item type 30 for one activity. The constructor resolves the entry's
 * label and icons once: it records the user, the component and a main-launch intent, then asks the
 * package manager for the activity's own icon resource and falls back to the wrapper's icon. The
 * chosen drawable is rounded for the normal icon and covered for the large one. Later, getIcon and
 * getLargeIcon first look the package up in LauncherComponents.iconAppMap, then use the stored
 * bitmap, then the system default app icon.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.app.loader.ActivityInfoWrapper;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.graphics.IconProcessUtil;

public class AppItemInfo extends ItemInfo {
    /**
     * Group identifier taken from the wrapper. It is separate from the collection hash that gates
     * attribute writes.
     */
    private long collectionId;
    private int loadState;
    private int sourceType;
    private long installTime;

    public AppItemInfo() {
        this(null, null);
    }

    /**
     * Every attribute setter here passes getCollectionHash(), which is still 0 right after the
     * ItemInfo constructor, so all of these writes apply. With a null wrapper only the type and
     * user are set, and component, intent, title and icons stay empty.
     */
    public AppItemInfo(ActivityInfoWrapper infoWrapper, UserHandleCompat user) {
        this.loadState = 0;
        this.sourceType = 0;
        ItemAttributes attributes = getAttributes();
        long collectionHash = getCollectionHash();
        attributes.setItemType(30, collectionHash);
        if (user == null) {
            user = UserHandleCompat.myUser();
        }
        attributes.setUser(user, collectionHash);
        if (infoWrapper == null) {
            return;
        }
        ComponentName componentName = infoWrapper.getComponentName();
        attributes.setComponentName(componentName, collectionHash);
        attributes.setIntent(Intent.makeMainActivity(componentName), collectionHash);
        Drawable drawable = null;
        // A package lookup failure leaves drawable null, so the wrapper's icon is used instead.
        try {
            PackageManager pm = SystemServiceCache.getPackageManager();
            ActivityInfo activityInfo = SystemServiceCache.getPackageManager().getActivityInfo(componentName, 128);
            drawable = loadActivityIcon(pm, activityInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (drawable == null) {
            drawable = infoWrapper.getIcon(0);
        }
        // The large icon is built from this rounded bitmap rather than from the raw drawable, so
        // both icons share the same rounding.
        Bitmap iconBmp = IconProcessUtil.getRoundedIcon(drawable);
        attributes.setTitle(infoWrapper.getLabel(), collectionHash);
        attributes.setIcon(iconBmp, collectionHash);
        attributes.setLargeIcon(IconProcessUtil.getCoveredIcon(new BitmapDrawable(SimpleMainLauncher.getInstance().getResources(), iconBmp)), collectionHash);
        setCollectionId(infoWrapper.getCollectionId());
    }

    /**
     * Missing application resources or an icon id of 0 give the system default icon. Null comes
     * back only when the icon resource exists but fails to load.
     */
    private Drawable loadActivityIcon(PackageManager pm, ActivityInfo info) {
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (res != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                return loadDrawable(res, iconId);
            }
        }
        return getDefaultIcon();
    }

    /**
     * Lookup and index errors are swallowed so a broken resource yields null and the caller can
     * fall back to another icon.
     */
    private Drawable loadDrawable(Resources res, int iconId) {
        Drawable drawable = null;
        try {
            drawable = res.getDrawable(iconId, null);
        } catch (Resources.NotFoundException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        return drawable;
    }

    private Drawable getDefaultIcon() {
        return loadDrawable(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    @Override
    public Intent getIntent() {
        return getAttributes().getIntent();
    }

    public void setCollectionId(long id) {
        this.collectionId = id;
    }

    /**
     * The package comes from the attribute component, and that is the intent's component whenever
     * an intent is set.
     */
    public String getPackageName() {
        ComponentName componentName = getAttributes().getComponentName();
        if (componentName == null) {
            return null;
        }
        return componentName.getPackageName();
    }

    /**
     * An iconAppMap entry for this package names a mipmap in the launcher's own resources. If
     * there is no entry or it decodes to null, the stored rounded icon is returned; if that is
     * null too, the system default icon is converted to a bitmap.
     */
    @Override
    public Bitmap getIcon() {
        String packName = getPackageName();
        String iconName = LauncherComponents.iconAppMap.get(packName);
        if (!TextUtils.isEmpty(iconName)) {
            Resources res = SimpleMainLauncher.getInstance().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(iconName, "mipmap", "com.vivo.simplelauncher"));
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap iconBitmap = getAttributes().getIcon();
        if (iconBitmap != null) {
            return iconBitmap;
        }
        return IconProcessUtil.toBitmap(getDefaultIcon());
    }

    /**
     * Uses the same lookup order as getIcon, but falls back to the stored covered large icon.
     */
    public Bitmap getLargeIcon() {
        String packName = getPackageName();
        String iconName = LauncherComponents.iconAppMap.get(packName);
        if (!TextUtils.isEmpty(iconName)) {
            Resources res = SimpleMainLauncher.getInstance().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(iconName, "mipmap", "com.vivo.simplelauncher"));
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap largeIcon = getAttributes().getLargeIcon();
        if (largeIcon != null) {
            return largeIcon;
        }
        return IconProcessUtil.toBitmap(getDefaultIcon());
    }

    public Drawable getIconDrawable() {
        return getAttributes().getIconDrawable();
    }

    public String getTitle() {
        CharSequence titleSeq = getAttributes().getTitle();
        return titleSeq == null ? "" : titleSeq.toString();
    }

    public long getCollectionId() {
        return this.collectionId;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Priority is the install time, so an app installed later gets a larger value.
     */
    public long getPriority() {
        return this.installTime;
    }

    public ItemAttributes getAppInfo() {
        return getAttributes();
    }
}

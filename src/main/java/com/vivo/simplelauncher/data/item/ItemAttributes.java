/*
 * Holds the display and persistence attributes of one launcher item: type, title, intent,
 * component, icons, user, URI and flags. Most setters are gated by a collection hash, so a write
 * made with a stale hash is silently dropped, and setCollectionHash moves the gate to a new value.
 * writeToValues and readFromValues map the fields to database columns chosen by item type.
 * readFromValues also rebuilds titles and icons from the package manager, the icon cache or
 * bundled resources. updateFrom merges another instance and reports whether any counted field
 * differed.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.icon.SimpleIconCache;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.graphics.IconProcessUtil;

/**
 * Setters taking a hash code only apply when it matches the current collection hash.
 */
public class ItemAttributes {
    /**
     * Every hash-taking setter compares its argument against this value. It is 0 for a fresh
     * instance.
     */
    private long collectionHash;
    private ComponentName componentName;
    private Drawable iconDrawable;
    private CharSequence subtitle;
    private CharSequence title;
    /**
     * A value of -1 means there is no database row yet, and copies always start at -1.
     */
    private long rowId = -1;
    /**
     * Stays -1 until a type is set. Types handled here include 30 for apps, 31 for entries chosen
     * by URI and 40 for contacts.
     */
    private int itemType = -1;
    private String uri = "";
    private Intent intent = null;
    private Bitmap icon = null;
    private boolean selected = false;
    private Bitmap largeIcon = null;
    private boolean locked = false;
    private int notificationNum = 0;
    private boolean visible = false;
    private String hashId;

    /**
     * ItemInfo uses this constructor to rebuild attributes lazily with its current id and hash, so
     * gated setters keep matching.
     */
    public ItemAttributes(long rowId, long collectionHash) {
        this.title = "";
        this.componentName = null;
        this.iconDrawable = null;
        this.collectionHash = 0L;
        this.rowId = rowId;
        this.collectionHash = collectionHash;
    }

    public ItemAttributes() {
        this.title = "";
        this.componentName = null;
        this.iconDrawable = null;
        this.collectionHash = 0L;
    }

    /**
     * Builds a detached copy with row id -1 and collection hash 0. The intent and component are
     * rebuilt as new objects, the icon goes through Bitmap.createBitmap, and a null source user
     * becomes the current user. Title, subtitle and URI are shared references, while icon
     * drawable, large icon and selection keep their field defaults.
     */
    public ItemAttributes(ItemAttributes attributes) {
        this.title = "";
        this.componentName = null;
        this.iconDrawable = null;
        this.collectionHash = 0L;
        if (attributes == null) {
            return;
        }
        this.rowId = -1L;
        this.itemType = attributes.getItemType();
        this.title = attributes.getTitle();
        if (attributes.getIntent() != null) {
            this.intent = new Intent(attributes.getIntent());
        } else {
            this.intent = null;
        }
        ComponentName componentName = attributes.getComponentName();
        if (componentName != null) {
            this.componentName = new ComponentName(componentName.getPackageName(), componentName.getClassName());
        }
        if (attributes.getIcon() != null) {
            this.icon = Bitmap.createBitmap(attributes.getIcon());
        }
        this.subtitle = attributes.getSubtitle();
        UserHandleCompat attributeUser = attributes.getUser();
        this.user = attributeUser != null ? UserHandleCompat.of(attributeUser.getUserHandle()) : UserHandleCompat.myUser();
        this.uri = attributes.getUri();
        this.locked = attributes.isLocked();
        this.notificationNum = attributes.getNotificationNum();
        this.visible = attributes.isVisible();
    }

    public ItemAttributes copy() {
        return new ItemAttributes(this);
    }

    /**
     * Example of the gate: with collectionHash 5, setItemType(30, 5) stores 30, while
     * setItemType(30, 0) is ignored with no signal to the caller.
     */
    public void setItemType(int itemType, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.itemType = itemType;
    }

    public void setComponentName(ComponentName componentName, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.componentName = componentName;
    }

    /**
     * A null context or values writes nothing. Type 30 writes the title, the flattened component
     * of the intent and the notification count. Type 40 writes the title and the icon as PNG
     * bytes, and type 31 writes the URI. Every type also gets profileId, the serial number of the
     * user.
     */
    public void writeToValues(Context context, ContentValues values) {
        if (context == null || values == null) {
            return;
        }
        values.put("itemType", Integer.valueOf(this.itemType));
        if (this.itemType == 30) {
            CharSequence charSequence = this.title;
            values.put("title", charSequence == null ? null : charSequence.toString());
            Intent intent = this.intent;
            // Only the component string is stored, so a set intent must carry a non-null component
            // here.
            values.put("intent", intent == null ? null : intent.getComponent().flattenToString());
            values.put("notificationNum", Integer.valueOf(this.notificationNum));
        } else if (this.itemType == 40) {
            CharSequence charSequence2 = this.title;
            values.put("title", charSequence2 == null ? null : charSequence2.toString());
            byte[] resizeBitmapByteArr = null;
            Bitmap bitmap = this.icon;
            if (bitmap != null) {
                resizeBitmapByteArr = IconProcessUtil.bitmapToPng(bitmap);
            }
            values.put("icon", this.icon == null ? null : resizeBitmapByteArr);
        } else if (this.itemType == 31) {
            values.put("uri", this.uri);
        }
        UserCache userCache = UserCache.getInstance(context);
        values.put("profileId", Long.valueOf(userCache.getSerialNumber(this.user)));
    }

    public void setIntent(Intent intent, long hashCode) {
        if (hashCode != this.collectionHash) {
            return;
        }
        this.intent = intent;
    }

    /**
     * These convenience overloads, like those of setTitle, setIconDrawable and setUri, pass hash
     * 0. They therefore take effect only while the collection hash is 0.
     */
    public void setIcon(Bitmap icon) {
        setIcon(icon, 0L);
    }

    public void setIcon(Bitmap icon, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.largeIcon = largeIcon;
    }

    public void setTitle(CharSequence title) {
        setTitle(title, 0L);
    }

    public void setTitle(CharSequence title, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.title = title;
    }

    public void setIconDrawable(Drawable drawable) {
        setIconDrawable(drawable, 0L);
    }

    public void setIconDrawable(Drawable drawable, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.iconDrawable = drawable;
    }

    public void setUser(UserHandleCompat user, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.user = user;
    }

    public void setUri(String uri) {
        setUri(uri, 0L);
    }

    public void setUri(String uri, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.uri = uri;
    }

    /**
     * The lock flag, like the selection flag, is not gated by the collection hash.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.visible = visible;
    }

    /**
     * Returns false and keeps the old hash unless the caller passes the current one. ItemInfo
     * passes its own previous hash here.
     */
    public boolean setCollectionHash(long collectionHash, long collectionHashCode) {
        if (this.collectionHash != collectionHashCode) {
            return false;
        }
        this.collectionHash = collectionHash;
        return true;
    }

    /**
     * Returns true when a counted field differed, and false for a wrong hash or a null source. An
     * icon change is always applied but counts only for types 44 and 42, and a selection change is
     * applied without counting. For example, a source that differs only in selection updates
     * selected and returns false.
     */
    protected boolean updateFrom(ItemAttributes attributes, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return false;
        }
        boolean changes = false;
        if (attributes == null) {
            return false;
        }
        if (attributes.getItemType() != this.itemType) {
            this.itemType = attributes.getItemType();
            changes = true;
        }
        CharSequence newTitle = attributes.getTitle();
        if (!LauncherUtils.equalsNullSafe(newTitle, this.title)) {
            this.title = newTitle;
            changes = true;
        }
        Intent newIntent = attributes.getIntent();
        if (!LauncherUtils.equalsNullSafe(newIntent, this.intent)) {
            this.intent = newIntent;
            changes = true;
        }
        ComponentName newComponentName = attributes.getComponentName();
        if (!LauncherUtils.equalsNullSafe(newComponentName, this.componentName)) {
            this.componentName = newComponentName;
            changes = true;
        }
        Bitmap newIconBitmap = attributes.getIcon();
        Logger.logDebug("SimpleLauncher.ItemViewAttributeMessenge", "newIconBitmap update");
        if (!LauncherUtils.equalsNullSafe(newIconBitmap, this.icon)) {
            Logger.logDebug("SimpleLauncher.ItemViewAttributeMessenge", "newIconBitmap update is not equal");
            this.icon = newIconBitmap;
            if (this.itemType == 44 || this.itemType == 42) {
                changes = true;
            }
        }
        CharSequence newSubtitle = attributes.getSubtitle();
        if (!LauncherUtils.equalsNullSafe(newSubtitle, this.subtitle)) {
            this.subtitle = newSubtitle;
            changes = true;
        }
        UserHandleCompat newUser = attributes.getUser();
        if (!LauncherUtils.equalsNullSafe(newUser, this.user)) {
            this.user = newUser;
            changes = true;
        }
        if (attributes.isLocked() != this.locked) {
            this.locked = attributes.isLocked();
            changes = true;
        }
        if (attributes.isSelected() != this.selected) {
            this.selected = attributes.isSelected();
        }
        if (attributes.getNotificationNum() != this.notificationNum) {
            this.notificationNum = attributes.getNotificationNum();
            changes = true;
        }
        if (attributes.isVisible() != this.visible) {
            this.visible = attributes.isVisible();
            changes = true;
        }
        String newUri = attributes.getUri();
        if (!LauncherUtils.equalsNullSafe(newUri, this.uri)) {
            this.uri = newUri;
            return true;
        }
        return changes;
    }

    public int getItemType() {
        return this.itemType;
    }

    /**
     * Reverses writeToValues. profileId and itemType must be present, because ContentValues
     * returns null for a missing key and unboxing would then throw. For type 30 the component
     * comes from the "intent" column, the title prefers the live activity label over the stored
     * one, and the icon comes from SimpleIconCache for the rebuilt intent and user. The
     * notificationNum column must be present too.
     */
    public void readFromValues(Context context, ContentValues values) {
        if (context == null || values == null) {
            return;
        }
        long profileId = values.getAsLong("profileId").longValue();
        this.user = UserCache.getInstance(context).getUser(profileId);
        this.itemType = values.getAsInteger("itemType").intValue();
        if (this.itemType == 30) {
            String componentString = values.getAsString("intent");
            if (componentString != null) {
                this.componentName = ComponentName.unflattenFromString(componentString);
                this.intent = Intent.makeMainActivity(this.componentName);
            }
            // A null component makes activityInfo null, so the stored title is used. A package
            // that cannot be found falls back to the stored title as well.
            PackageManager pm = SystemServiceCache.getPackageManager();
            try {
                ActivityInfo activityInfo = this.componentName == null ? null : pm.getActivityInfo(this.componentName, PackageManager.MATCH_ALL);
                this.title = activityInfo != null ? activityInfo.loadLabel(pm) : values.getAsString("title");
            } catch (PackageManager.NameNotFoundException e) {
                this.title = values.getAsString("title");
            }
            this.iconDrawable = SimpleIconCache.getInstance().getDrawable(this.intent, this.user);
            // The bitmap icon is derived from the cached drawable, so both show the same image.
            this.icon = IconProcessUtil.toBitmap(this.iconDrawable);
            this.notificationNum = values.getAsInteger("notificationNum").intValue();
        } else if (this.itemType == 40) {
            this.title = values.getAsString("title");
            this.icon = IconProcessUtil.decodeBitmap(values.getAsByteArray("icon"));
        } else if (this.itemType == 31) {
            this.uri = values.getAsString("uri");
            if (LauncherUtils.equalsNullSafe(this.uri, "com.vivo.simplelauncher.setting")) {
                this.iconDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.mipmap.icon_setting, null);
                setTitle(context.getString(R.string.simplelauncher_settings_title));
            } else if (LauncherUtils.equalsNullSafe(this.uri, "com.vivo.simplelauncher.allapp")) {
                this.iconDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.mipmap.icon_allapp, null);
                setTitle(context.getString(R.string.simple_launcher_all_apps_str));
            } else if (LauncherUtils.equalsNullSafe(this.uri, "com.vivo.simplelauncher.magnifier")) {
                this.iconDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.mipmap.icon_magnifier, null);
                setTitle(context.getString(R.string.magnifier_app_name));
                this.componentName = LauncherComponents.magnifierActivity;
            } else {
                this.iconDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.mipmap.default_icon, null);
            }
        } else if (this.itemType == 50) {
            this.uri = values.getAsString("uri");
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNotificationNum(int notificationNum, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.notificationNum = notificationNum;
    }

    public void setRowId(long rowId, long collectionHashCode) {
        if (collectionHashCode != this.collectionHash) {
            return;
        }
        this.rowId = rowId;
    }

    /**
     * Never returns null; a null title reads as an empty string.
     */
    public CharSequence getTitle() {
        CharSequence charSequence = this.title;
        return charSequence == null ? "" : charSequence;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public Intent getIntent() {
        return this.intent;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    /**
     * The intent's component wins whenever an intent exists, so a component set directly is
     * returned only while the intent is null.
     */
    public ComponentName getComponentName() {
        return getIntent() != null ? getIntent().getComponent() : this.componentName;
    }

    public CharSequence getSubtitle() {
        return this.subtitle;
    }

    /**
     * Filled by the setters, by copies and by readFromValues. writeToValues reads it to get the
     * profile serial number.
     */
    private UserHandleCompat user;

    public UserHandleCompat getUser() {
        return this.user;
    }

    public String getUri() {
        return this.uri;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getNotificationNum() {
        return this.notificationNum;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public Bitmap getLargeIcon() {
        return this.largeIcon;
    }

    public String describe() {
        return toString();
    }

    public ComponentName getComponent() {
        return getComponentName();
    }

    public void setComponent(ComponentName componentName, long collectionHashCode) {
        setComponentName(componentName, collectionHashCode);
    }

    /**
     * Several aliases map onto other fields. Package name and function key read the URI, system
     * app maps to the lock flag, getId returns the selection flag, and setIcon(Drawable) sets the
     * icon drawable through the hash-0 path.
     */
    public String getPackageName() {
        return getUri();
    }

    public void setPackageName(String packageName) {
        setUri(packageName);
    }

    public String getFunctionKey() {
        return getUri();
    }

    public void setSystemApp(boolean systemApp) {
        setLocked(systemApp);
    }

    public boolean isSystemApp() {
        return isLocked();
    }

    public void setIcon(Drawable drawable) {
        setIconDrawable(drawable);
    }

    public boolean getId() {
        return isSelected();
    }

    public CharSequence getContentDescription() {
        return getTitle();
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    /**
     * Includes row id, type, URI, user and component, and ItemInfo.toString embeds it.
     */
    @Override
    public String toString() {
        return "Item Attribute(id=" + this.rowId + " type=" + this.itemType + " uri=" + this.uri + ",  user=" + this.user + ") componentName=" + this.componentName;
    }
}

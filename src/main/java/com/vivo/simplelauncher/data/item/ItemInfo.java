/*
 * Base launcher item that owns an ItemAttributes and an ItemLocation and keeps all three on one
 * collection hash. The hash starts at 0. upgradeToBaseData moves item, location and attributes to
 * a new hash together, clearId returns them to 0, and every gated write must present the current
 * value. fillValues and readFromValues handle the id first, then the location columns, then the
 * attribute columns. Add, remove and update calls are handed to SimpleLauncherModel.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.Logger;

public class ItemInfo {
    private ItemAttributes attributes;
    /**
     * Mirrored into the location and the attributes; all three must match for gated writes to
     * succeed.
     */
    private long collectionHash;
    private int flags;
    /**
     * A value of -1 means unset; setIdChecked assigns the id once.
     */
    private long itemId;
    protected LauncherStateListener listener;
    private ItemLocation location;

    public ItemInfo() {
        this.itemId = -1L;
        this.collectionHash = 0L;
        this.flags = 0;
        this.location = new ItemLocation();
        // Location and attributes are stamped with hash 0 to match this item's starting hash.
        this.location.updateVersion(this.collectionHash, 0L);
        this.attributes = new ItemAttributes();
        this.attributes.setCollectionHash(this.collectionHash, 0L);
        this.attributes.setUser(UserHandleCompat.myUser(), this.collectionHash);
    }

    /**
     * The copy starts with id -1 and hash 0, and its location and attributes are re-stamped to
     * hash 0, so it is not tied to the source's collection. A null source leaves both null until
     * the getters create them.
     */
    public ItemInfo(ItemInfo item) {
        this.itemId = -1L;
        this.collectionHash = 0L;
        this.flags = 0;
        copyFrom(item);
    }

    private void copyFrom(ItemInfo info) {
        if (info == null) {
            return;
        }
        ItemLocation softLocation = info.getLocation();
        if (softLocation != null) {
            this.location = softLocation.copy();
            this.location.updateVersion(this.collectionHash, 0L);
        }
        ItemAttributes attrs = info.getAttributes();
        if (attrs != null) {
            this.attributes = attrs.copy();
            this.attributes.setCollectionHash(this.collectionHash, 0L);
        }
    }

    /**
     * Does nothing when the hash is stale or an id is already set. Otherwise the id is passed to
     * the location and becomes the attributes' row id.
     */
    private void setIdChecked(long id, long collectionHash) {
        if (collectionHash != this.collectionHash) {
            Logger.logWarn("ItemInfo", " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        if (this.itemId != -1) {
            Logger.logDebug("ItemInfo", "has already inited mId, do not do it again.");
            return;
        }
        this.itemId = id;
        ItemLocation location = getLocation();
        location.setItemId(this.itemId, this.collectionHash);
        ItemAttributes attrs = getAttributes();
        attrs.setRowId(this.itemId, this.collectionHash);
    }

    /**
     * Subclasses supply the launch intent. getComponentName depends on it, so at this level the
     * component is null.
     */
    public Intent getIntent() {
        return null;
    }

    public void addToDatabase(Context context) {
        if (context == null) {
            Logger.logWarn("ItemInfo", "info add item but context  is null,so return.");
            return;
        }
        SimpleLauncherModel.getInstance(context).addItem(this);
    }

    /**
     * _id is written first, then the location, then the attributes. A null context still writes
     * _id, but the attributes then write no columns.
     */
    public void fillValues(Context context, ContentValues values) {
        if (values == null) {
            return;
        }
        values.put("_id", Long.valueOf(this.itemId));
        ItemLocation softLocation = getLocation();
        softLocation.toContentValues(context, values);
        ItemAttributes attr = getAttributes();
        attr.writeToValues(context, values);
    }

    protected long getCollectionHash() {
        return this.collectionHash;
    }

    /**
     * Merges through updateFrom with this item's hash, so a stale hash merges nothing. A counted
     * change is passed to the model's moveItem only when the model holds this item.
     */
    public void updateAttributes(Context context, ItemAttributes attributes) {
        CharSequence title = getAttributes().getTitle();
        if (context == null) {
            Logger.logWarn("ItemInfo", "info  update attribute but context  is null,so return.");
        } else if (attributes == null) {
            Logger.logWarn("ItemInfo", "info  update attribute is null,so return.");
        } else {
            boolean change = getAttributes().updateFrom(attributes, this.collectionHash);
            SimpleLauncherModel model = SimpleLauncherModel.getInstance(context);
            if (change && model.isItemInCollection(this)) {
                model.moveItem(this);
            }
        }
    }

    /**
     * Works like updateAttributes, but copies location fields and calls updateItem.
     */
    public void updateLocation(Context context, ItemLocation location) {
        CharSequence title = getAttributes().getTitle();
        if (context == null) {
            Logger.logWarn("ItemInfo", "info " + title + " update location but context  is null,so return.");
        } else if (location == null) {
            Logger.logWarn("ItemInfo", "info " + title + " update location is null,so return.");
        } else {
            boolean change = getLocation().copyFrom(location, this.collectionHash);
            SimpleLauncherModel model = SimpleLauncherModel.getInstance(context);
            if (change && model.isItemInCollection(this)) {
                model.updateItem(this);
            }
        }
    }

    public void setListener(LauncherStateListener listener) {
        this.listener = listener;
    }

    /**
     * The location and attributes are re-stamped before the item's own hash changes, because each
     * of them checks the old hash. For example, at hash 0, upgradeToBaseData(77, 0) moves both to
     * 77 and returns true; a later setId, which passes 0, is then ignored.
     */
    public boolean upgradeToBaseData(long updateCollectionHashCode, long currentUpdateInfoHashCode) {
        String attributeString = getAttributes().toString();
        Logger.logDebug("ItemInfo", "itemInfo:" + attributeString + " upGradeToBaseData,old:" + this.collectionHash + " new:" + updateCollectionHashCode + " currentUpdateInfoHashCode:" + currentUpdateInfoHashCode);
        if (this.collectionHash != currentUpdateInfoHashCode) {
            return false;
        }
        this.location.updateVersion(updateCollectionHashCode, this.collectionHash);
        this.attributes.setCollectionHash(updateCollectionHashCode, this.collectionHash);
        this.collectionHash = updateCollectionHashCode;
        return true;
    }

    public void removeFromDatabase(Context context) {
        CharSequence title = getAttributes().getTitle();
        if (context == null) {
            Logger.logWarn("ItemInfo", "info " + title + " delete item but context  is null,so return.");
        } else {
            SimpleLauncherModel.getInstance(context).removeItem(this);
        }
    }

    /**
     * The _id column must be present. setId applies only at hash 0 and only when no id has been
     * set yet.
     */
    public void readFromValues(Context context, ContentValues values) {
        if (values == null) {
            return;
        }
        long id = values.getAsLong("_id").longValue();
        setId(id);
        ItemLocation softLocation = getLocation();
        softLocation.fromContentValues(context, values);
        ItemAttributes attr = getAttributes();
        attr.readFromValues(context, values);
    }

    /**
     * Runs the same steps as upgradeToBaseData with 0 as the target, so setId and the hash-0
     * convenience setters work again.
     */
    public boolean clearId(long updateCollectionHashCode) {
        if (this.collectionHash != updateCollectionHashCode) {
            return false;
        }
        this.location.updateVersion(0L, this.collectionHash);
        this.attributes.setCollectionHash(0L, this.collectionHash);
        this.collectionHash = 0L;
        return true;
    }

    public Bitmap getIcon() {
        return getAttributes().getIcon();
    }

    public boolean matchesCollectionHash(long collectionHashCode) {
        return this.collectionHash == collectionHashCode;
    }

    public void setId(long id) {
        setIdChecked(id, 0L);
    }

    @Override
    public final String toString() {
        return "id:" + this.itemId + "," + getAttributes().toString() + "_" + getLocation().toString() + " updateCollectionHashCode:" + this.collectionHash;
    }

    /**
     * When the hash matches, moves the location to container -999, screen -1 and cell (-1, -1).
     */
    public void resetLocation(long collectionHash) {
        if (collectionHash != this.collectionHash) {
            Logger.logWarn("ItemInfo", " setId failed ,updateCollectionHashCode is error.");
            return;
        }
        ItemLocation loc = getLocation();
        loc.setContainer(-999L, this.collectionHash);
        loc.setScreen(-1L, this.collectionHash);
        loc.setCellX(-1, this.collectionHash);
        loc.setCellY(-1, this.collectionHash);
    }

    public ComponentName getComponentName() {
        return getIntent() == null ? null : getIntent().getComponent();
    }

    /**
     * Recreated lazily with the current id and hash, so callers always get a location.
     */
    public ItemLocation getLocation() {
        if (this.location == null) {
            Logger.logWarn("ItemInfo", "info id:" + this.itemId + " location message is null so,create new one.");
            this.location = new ItemLocation(this.itemId, this.collectionHash);
        }
        return this.location;
    }

    public ItemAttributes getAttributes() {
        if (this.attributes == null) {
            Logger.logWarn("ItemInfo", "info id:" + this.itemId + " attribute message is null so,create new one.");
            this.attributes = new ItemAttributes(this.itemId, this.collectionHash);
        }
        return this.attributes;
    }

    public long getId() {
        return this.itemId;
    }

    public int getItemType() {
        return getAttributes().getItemType();
    }

    public LauncherStateListener getListener() {
        return this.listener;
    }
}

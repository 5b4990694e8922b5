/*
 * Describes one home screen by id and rank and keeps the launcher model in step with it. register
 * adds the screen to the model. setRank and setScreenId are gated by version, just as
 * updateVersion's compare-and-set is, and after a change they ask the model to update the screen
 * only if the model already holds it.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.util.Logger;

public class ScreenInfo {
    private long screenId = -1L;
    private long version = 0L;
    private int rank = -1;

    public ScreenInfo() {
    }

    public ScreenInfo(long screenId, int rank) {
        this.screenId = screenId;
        this.rank = rank;
    }

    public long getScreenId() {
        return this.screenId;
    }

    /**
     * A null context is logged and skipped, which leaves the screen out of the model.
     */
    public void register(Context context) {
        if (context == null) {
            Logger.logWarn("Launcher.ScreenInfo", "screen [" + this.screenId + "," + this.rank + "] add but context " +
                    " is null,so return.");
            return;
        }
        SimpleLauncherModel model = SimpleLauncherModel.getInstance(context);
        model.addScreen(this);
    }

    /**
     * Writes only id and rank; the version is not stored.
     */
    public void toContentValues(Context context, ContentValues contentValues) {
        if (contentValues != null) {
            contentValues.put("_id", this.screenId);
            contentValues.put("screenRank", this.rank);
        }
    }

    public boolean hasVersion(long ver) {
        return this.version == ver;
    }

    public boolean updateVersion(long version, long ver) {
        if (this.version == ver) {
            this.version = version;
            return true;
        }
        return false;
    }

    /**
     * Returns false without logging or changing anything when ver is stale. Otherwise the rank
     * changes first, so the model's update sees the new value.
     */
    public boolean setRank(Context context, int rank, long ver) {
        if (ver != this.version) {
            return false;
        }
        if (Logger.logEnabled) {
            Logger.logDebug("Launcher.ScreenInfo", "screen setOrder old [" + this.screenId + ","
                    + this.rank + "], new [" + this.screenId + "," + rank + "]");
        }
        this.rank = rank;
        SimpleLauncherModel instance = SimpleLauncherModel.getInstance(context);
        if (instance.isScreenInCollection(this)) {
            instance.updateScreen(this);
        }
        return true;
    }

    public boolean setScreenId(Context context, long screenId, long ver) {
        if (ver != this.version) {
            return false;
        }
        if (Logger.logEnabled) {
            Logger.logDebug("Launcher.ScreenInfo", "screen setId old [" + this.screenId + ","
                    + this.rank + "], new [" + screenId + "," + this.rank + "]");
        }
        this.screenId = screenId;
        SimpleLauncherModel instance = SimpleLauncherModel.getInstance(context);
        if (instance.isScreenInCollection(this)) {
            instance.updateScreen(this);
        }
        return true;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Passing the current version makes both setters' checks pass. Each setter may push an update
     * to the model, so reading one row can update the model twice. A missing key makes unboxing
     * throw.
     */
    public void fromContentValues(Context context, ContentValues contentValues) {
        if (contentValues != null) {
            setScreenId(context, contentValues.getAsLong("_id"),
                    this.version);
            setRank(context, contentValues.getAsInteger("screenRank"),
                    this.version);
        }
    }

    public String toString() {
        return "screen [" + this.screenId + "," + this.rank + "]";
    }
}

/*
 * Holds where a launcher item sits: its container, screen, grid cell and span sizes. Most setters
 * take a version and do nothing unless it equals the current one. updateVersion swaps versions in
 * the same compare-and-set way, so a caller holding a stale version cannot move the item. Values
 * go to and from ContentValues for storage, copyFrom merges another location under the same
 * version gate, and isInvalid checks the cell against a fixed grid.
 */
package com.vivo.simplelauncher.data.item;

import android.content.ContentValues;
import android.content.Context;

public class ItemLocation {
    private long itemId = -1;
    private long container = -100L;
    private long screen = -1L;
    private int cellX = -1;
    private int cellY = -1;

    private int spanX = 1;
    private int spanY = 1;
    private int minSpanX = 1;
    private int minSpanY = 1;

    // Setters taking a version only apply when it matches this one.
    private long version = 0;

    public ItemLocation() {
    }

    public ItemLocation(long itemId, long version) {
        this.itemId = itemId;
        this.version = version;
    }

    /**
     * Copies position, spans and id but not version, so the copy starts at version 0. A null
     * argument leaves every field at its default.
     */
    public ItemLocation(ItemLocation itemLocation) {
        if (itemLocation != null) {
            this.itemId = itemLocation.getItemId();
            this.container = itemLocation.getContainer();
            this.screen = itemLocation.getScreen();

            this.cellX = itemLocation.getCellX();
            this.cellY = itemLocation.getCellY();

            this.spanX = itemLocation.getSpanX();
            this.spanY = itemLocation.getSpanY();
            this.minSpanX = itemLocation.getMinSpanX();
            this.minSpanY = itemLocation.getMinSpanY();
        }
    }

    public ItemLocation copy() {
        return new ItemLocation(this);
    }

    /**
     * Passes version 0, so this only takes effect while the version is still 0.
     */
    public void setCellX(int cellX) {
        setCellX(cellX, 0L);
    }

    public void setCellXY(int x, int y, long ver) {
        if (ver != this.version) {
            return;
        }
        this.cellX = x;
        this.cellY = y;
    }

    public void setCellX(int cellX, long ver) {
        if (ver != this.version) {
            return;
        }
        this.cellX = cellX;
    }

    public void setCellY(int cellY) {
        setCellY(cellY, 0L);
    }

    public void setCellY(int cellY, long ver) {
        if (ver != this.version) {
            return;
        }
        this.cellY = cellY;
    }

    public void setItemId(long itemId, long ver) {
        if (ver != this.version) {
            return;
        }
        this.itemId = itemId;
    }

    public void setContainer(long container, long ver) {
        if (ver != this.version) {
            return;
        }
        this.container = container;
    }

    public void setScreen(long screen, long ver) {
        if (ver != this.version) {
            return;
        }
        this.screen = screen;
    }

    public void setSpanX(int spanX, long ver) {
        if (ver != this.version) {
            return;
        }
        this.spanX = spanX;
    }

    public void setSpanY(int spanY, long ver) {
        if (ver != this.version) {
            return;
        }
        this.spanY = spanY;
    }

    /**
     * Compare-and-set: at version 0, updateVersion(5, 0) returns true and sets 5. After that,
     * setCellX(1) is ignored because it passes 0.
     */
    public boolean updateVersion(long version, long ver) {
        if (this.version == ver) {
            this.version = version;
            return true;
        }
        return false;
    }

    /**
     * Copies every field except itemId and version when ver matches. It returns true only if at
     * least one field differed, so a stale ver, a null argument or an identical location all
     * return false.
     */
    protected boolean copyFrom(ItemLocation itemLocation, long ver) {
        if (ver != this.version) {
            return false;
        }
        boolean modified = false;
        if (itemLocation != null) {
            if (itemLocation.getContainer() != this.container) {
                this.container = itemLocation.getContainer();
                modified = true;
            }

            if (itemLocation.getScreen() != this.screen) {
                this.screen = itemLocation.getScreen();
                modified = true;
            }

            if (itemLocation.getCellX() != this.cellX) {
                this.cellX = itemLocation.getCellX();
                modified = true;
            }

            if (itemLocation.getCellY() != this.cellY) {
                this.cellY = itemLocation.getCellY();
                modified = true;
            }

            if (itemLocation.getSpanX() != this.spanX) {
                this.spanX = itemLocation.getSpanX();
                modified = true;
            }

            if (itemLocation.getSpanY() != this.spanY) {
                this.spanY = itemLocation.getSpanY();
                modified = true;
            }

            if (itemLocation.getMinSpanX() != this.minSpanX) {
                this.minSpanX = itemLocation.getMinSpanX();
                modified = true;
            }

            if (itemLocation.getMinSpanY() != this.minSpanY) {
                this.minSpanY = itemLocation.getMinSpanY();
                modified = true;
            }
        }

        return modified;
    }

    public long getItemId() {
        return this.itemId;
    }

    public long getContainer() {
        return this.container;
    }

    public long getScreen() {
        return this.screen;
    }

    public int getCellX() {
        return this.cellX;
    }

    public int getCellY() {
        return this.cellY;
    }

    public int getSpanX() {
        return this.spanX;
    }

    public int getSpanY() {
        return this.spanY;
    }

    public int getMinSpanX() {
        return this.minSpanX;
    }

    public int getMinSpanY() {
        return this.minSpanY;
    }

    /**
     * Writes container, cell, span and screen, but not itemId or the minimum spans. The screen
     * check runs after the other keys are put, so when it throws, the values already hold five
     * entries.
     */
    public void toContentValues(Context context, ContentValues contentValues) {
        if (contentValues != null) {
            contentValues.put("container", this.container);
            contentValues.put("cellX", this.cellX);
            contentValues.put("cellY", this.cellY);
            contentValues.put("spanX", this.spanX);
            contentValues.put("spanY", this.spanY);
            if (this.screen == -201) {
                throw new RuntimeException("Screen id should not be EXTRA_EMPTY_SCREEN_ID");
            }
            contentValues.put("screen", this.screen);
        }
    }

    /**
     * Reads the same six keys without a version check. getAsLong and getAsInteger return null for
     * a missing key, so every key must be present or unboxing throws.
     */
    public void fromContentValues(Context context, ContentValues contentValues) {
        if (contentValues != null) {
            this.container = contentValues.getAsLong("container");
            this.screen = contentValues.getAsLong("screen");
            this.cellX = contentValues.getAsInteger("cellX");
            this.cellY = contentValues.getAsInteger("cellY");
            this.spanX = contentValues.getAsInteger("spanX");
            this.spanY = contentValues.getAsInteger("spanY");
        }
    }

    /**
     * Returns a copy built by the copy constructor, so the clone's version is 0.
     */
    public Object clone() {
        return copy();
    }

    /**
     * Valid cells lie in a 3 by 5 grid: cellX 0..2 and cellY 0..4, on a screen of 0 or more, in a
     * container other than -999. For example, cellX 3 is invalid, and so is the default screen of
     * -1.
     */
    public boolean isInvalid() {
        if (getContainer() == -999L || getCellX() > 2
                || getCellX() < 0 || getCellY() < 0 || getCellY() > 4 || getScreen() < 0L) {
            return true;
        }
        return false;
    }

    public long getScreenId() {
        return getScreen();
    }

    public void fillValues(Context context, ContentValues contentValues) {
        toContentValues(context, contentValues);
    }

    public boolean isContainerUndefined() {
        return this.container == -999L;
    }

    /**
     * Unlike setCellX, this and assignCellY write without a version check.
     */
    public void assignCellX(int cellX) {
        this.cellX = cellX;
    }

    public void assignCellY(int cellY) {
        this.cellY = cellY;
    }

    public int getSpanXMin() {
        return getMinSpanX();
    }

    public int getSpanYMin() {
        return getMinSpanY();
    }

    /**
     * Returns a fresh array, so changing it does not move the item.
     */
    public int[] getCell() {
        return new int[]{this.cellX, this.cellY};
    }

    /**
     * The cell array needs at least two entries. Screen and cell are both gated by the same ver,
     * so a stale ver changes neither.
     */
    public void setScreenAndCell(long screen, int[] cell, long ver) {
        setScreen(screen, ver);
        setCellXY(cell[0], cell[1], ver);
    }

    public String toString() {
        return "Item location(id=" + this.itemId + " container=" + this.container +
                " screen=" + this.screen + " cellX=" + this.cellX + " cellY=" + this.cellY +
                " spanX=" + this.spanX + " spanY=" + this.spanY + " minSpanX=" + this.minSpanX +
                " minSpanY=" + this.minSpanY + ")";
    }
}

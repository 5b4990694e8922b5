/*
 * Mutable holder for a grid cell and its span. copyFrom copies all four fields, and toString
 * prints, for example, "(1, 2: 2, 1)" for cell 1,2 spanning 2 by 1.
 */
package com.vivo.simplelauncher.util;

public class CellPosition {
    public int cellX;
    public int cellY;
    public int spanX;
    public int spanY;

    public CellPosition() {
    }

    public CellPosition(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    public void copyFrom(CellPosition c) {
        cellX = c.cellX;
        cellY = c.cellY;
        spanX = c.spanX;
        spanY = c.spanY;
    }

    @Override
    public String toString() {
        return "(" + cellX + ", " + cellY + ": " + spanX + ", " + spanY + ")";
    }
}

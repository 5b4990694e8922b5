/*
 * Keeps a width-by-height table of taken cells, indexed as grid[x][y], and answers placement
 * queries over it. fillRect marks rectangles clipped at the right and bottom edges, isAreaFree
 * tests one candidate, and the find methods scan for the first free span and write its position
 * into spot[0] and spot[1]. findFreeSpotFromEnd first finds the last taken cell, scanning rows
 * from the bottom, and then searches forward from it.
 */
package com.vivo.simplelauncher.util;

import java.lang.reflect.Array;

/**
 * 占用网格工具类
 * 用于管理二维网格的占用状态
 * 可以检查指定区域是否空闲，查找空闲区域的位置等
 */
public class OccupancyGrid {

    /**
     * Public and indexed x first; both sizes are fixed at construction.
     */
    public boolean[][] grid;
    private int width;
    private int height;

    /**
     * 占用网格管理构造函数
     * width 网格的宽度
     * height 网格的高度
     */
    public OccupancyGrid(int width, int height) {
        this.width = width;
        this.height = height;
        int[] dim = {width, height};
        // Array.newInstance with {width, height} builds a boolean[width][height] with every cell
        // false.
        grid = (boolean[][]) Array.newInstance(Boolean.TYPE, dim);
    }


    /**
     * 清空网格，将所有格子标记为未占用
     */
    public void clear() {
        fillRect(0, 0, width, height, false);
    }


    /**
     * 将指定区域填充为指定值
     * x 起始X坐标
     * y 起始Y坐标
     * w 区域宽度
     * h 区域高度
     * v 要填充的值（true表示占用，false表示空闲）
     */
    public void fillRect(int x, int y, int w, int h, boolean v) {
        // A negative x or y makes the whole call do nothing rather than clipping, while cells past
        // width or height are skipped. On a width-4 grid, fillRect(3, 0, 2, 1, true) sets only
        // grid[3][0].
        if (x >= 0 && y >= 0) {
            for (int i = x; i < x + w; i++) {
                for (int j = y; j < y + h; j++) {
                    // 确保不超出网格边界
                    if ((i < width) && (j < height)) {
                        grid[i][j] = v;
                    }
                }
            }
        }
    }

    /**
     * 将当前网格状态复制到目标网格
     */
    public void copyTo(OccupancyGrid destination) {
        // Copies this grid's width by height cells, so the destination must be at least that large
        // or ArrayIndexOutOfBoundsException is thrown.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                destination.grid[x][y] = this.grid[x][y];
            }
        }
    }

    /**
     * 检查指定网格单元格是否被占用
     */
    public boolean isOccupied(int x, int y) {
        // No bounds check; out-of-range coordinates throw.
        return grid[x][y];
    }


    public boolean isAreaFree(int x, int y, int spanX, int spanY) {
        int x2 = (spanX + x) - 1;
        int y2 = (spanY + y) - 1;
        // Out of bounds returns false instead of throwing: on a 4x4 grid, x=3 with spanX=2 gives
        // x2=4 and returns false.
        if (x < 0 || y < 0 || x2 >= this.width || y2 >= this.height) {
            return false;
        }

        int tx, ty;
        for (tx = x; tx <= x2; tx++) {
            for (ty = y; ty <= y2; ty++) {
                if (grid[tx][ty]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 从最后一个被占用的格子开始查找可用的空闲区域
     * spot 用于存储找到的空闲位置（[x, y]）
     * spanX 需要的连续空闲列数
     * spanY 需要的连续空闲行数
     * true 如果找到空闲区域，false 否则
     */
    public boolean findFreeSpotFromEnd(int[] spot, int spanX, int spanY) {
        // On an empty grid lastX and lastY stay 0, so the forward search starts at the top-left
        // cell.
        int x = this.width - 1;
        int lastX = 0;
        int lastY = 0;

        // 从右下角开始向前遍历查找最后一个被占用的格子
        for (int j = this.height - 1; j >= 0; j--) {
            for (int i = x; i >= 0; i--) {
                if (grid[i][j]) {
                    lastX = i;
                    lastY = j;
                    // Setting j to -1 ends the outer loop after the break.
                    j = -1;
                    break;
                }
            }
        }

        // 然后查找空闲区域
        return findFreeSpot(spot, spanX, spanY, lastX, lastY);
    }

    /**
     * 从指定位置开始查找空闲区域
     */
    public boolean findFreeSpot(int[] spot, int spanX, int spanY, int originCellX, int originCellY) {
        // Forward scan row by row from originCellY; on that first row only columns at or right of
        // originCellX are tried, and a span that would cross the right or bottom edge is never
        // tried.
        for (int y = originCellY; y + spanY <= this.height; y++) {
            for (int x = 0; x + spanX <= this.width; x++) {
                // 起始行上跳过起始位置之前的格子
                if (y == originCellY && x < originCellX) {
                    continue;
                }
                boolean valid = !grid[x][y];
                // Any taken cell sets valid false and it then stays false, so a span is accepted
                // only when all its cells are free. With spanX=2, spanY=1 and grid[1][0] taken,
                // (0,0) fails and the scan moves to x=1.
                for (int col = x; col < x + spanX && col < this.width; col++) {
                    for (int row = y; row < y + spanY && row < this.height; row++) {
                        if (!valid || grid[col][row]) {
                            valid = false;
                        } else {
                            valid = true;
                        }
                    }
                }
                if (valid) {
                    spot[0] = x;
                    spot[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 逆向查找空闲区域（从下到上，从右到左）
     */
    public boolean findFreeSpotReverse(int[] spot, int spanX, int spanY, int originCellX, int originCellY) {
        // Negative origins throw instead of returning false.
        if (originCellX < 0 || originCellY < 0) {
            throw new RuntimeException("error argument!!!");
        }
        // The loops run while y - spanY >= -1, so the span's top row y - spanY + 1 stays at or
        // above 0, and spot receives the span's bottom-right cell, not its top-left. Cells left of
        // originCellX or above originCellY are not checked.
        for (int y = this.height - 1; y - spanY >= -1; y--) {
            for (int x = this.width - 1; x - spanX >= -1; x--) {
                boolean valid = !grid[x][y];
                for (int col = x; col > x - spanX && col >= originCellX; col--) {
                    for (int row = y; row > y - spanY && row >= originCellY; row--) {
                        if (!valid || grid[col][row]) {
                            valid = false;
                        } else {
                            valid = true;
                        }
                    }
                }
                if (valid) {
                    spot[0] = x;
                    spot[1] = y;
                    return true;
                }
            }
        }
        return false;
    }
}

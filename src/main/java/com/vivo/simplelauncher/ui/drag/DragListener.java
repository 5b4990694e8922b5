/*
 * Callbacks a drop target receives over a drag's life (start, enter, over, location and region
 * changes, end), plus queries on whether it accepts a source's drop and whether it is animating.
 */
package com.vivo.simplelauncher.ui.drag;

import android.graphics.Rect;
import android.view.ViewParent;

public interface DragListener {
    boolean acceptDrop(DragSource dragSource);

    boolean isAnimating();

    void onDragEnd(DragSource dragSource);

    void onDragEnter(DragSource dragSource);

    void onDragLocation(ViewParent viewParent, int[] location);

    void onDragOver(DragSource dragSource);

    void onDragRegionChanged(Rect rect);

    void onDragStart(DragSource dragSource);
}

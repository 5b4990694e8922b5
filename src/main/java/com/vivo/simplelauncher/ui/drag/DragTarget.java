package com.vivo.simplelauncher.ui.drag;

/**
 * A place where a drag can end. DragController calls onDragExit before it asks acceptDrop and
 * calls onDrop.
 */
public interface DragTarget {
    void onDrop(DragSource dragSource);

    void onDragExit(DragSource dragSource);

    boolean isDropEnabled();
}

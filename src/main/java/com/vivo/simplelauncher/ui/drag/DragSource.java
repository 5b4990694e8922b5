package com.vivo.simplelauncher.ui.drag;

import android.graphics.Bitmap;

import com.vivo.simplelauncher.data.item.ItemInfo;

/**
 * One running drag: the item, its picture, the DragView that follows the finger and the last
 * touch point. The point is kept in the coordinates of the listener that mapped it (for the
 * workspace, its content coordinates). The DragView is removed when the drag ends, unless the drop
 * target animates it away itself (cleanup deferred, the default).
 */
public class DragSource {
    private final DragController.Callback source;
    private final DragItem dragItem;
    private final ItemInfo itemInfo;
    private final Bitmap outline;
    final int registrationX;
    final int registrationY;
    final float scale;
    private DragView dragView;
    private float touchX;
    private float touchY;
    private boolean cancelled = false;
    private boolean cleanupDeferred = true;

    DragSource(DragController.Callback source, DragItem dragItem, Bitmap outline,
            int registrationX, int registrationY, float scale) {
        this.source = source;
        this.dragItem = dragItem;
        this.itemInfo = dragItem.getItemInfo();
        this.outline = outline;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.scale = scale;
    }

    public DragItem getDragItem() {
        return dragItem;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public DragView getDragView() {
        return dragView;
    }

    void setDragView(DragView dragView) {
        this.dragView = dragView;
    }

    public Object getSource() {
        return source;
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    /**
     * Writes the last mapped touch point into point and returns it.
     */
    public float[] getLocalPoint(float[] point) {
        point[0] = touchX;
        point[1] = touchY;
        return point;
    }

    public Bitmap getDragOutline() {
        return outline;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCleanupDeferred(boolean deferred) {
        cleanupDeferred = deferred;
    }

    boolean isCleanupDeferred() {
        return cleanupDeferred;
    }

    /**
     * Called by the source once it has hidden the original view for this drag; nothing waits
     * for that.
     */
    public void notifyDragStarted() {
    }
}

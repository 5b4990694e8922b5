package com.vivo.simplelauncher.ui.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.DragLayer;

import java.util.ArrayList;

/**
 * Runs drag and drop. Callbacks decide whether an item may be dragged and start it; listeners
 * follow the drag. The drag layer reports every touch through isInDragLayer, and while a drag runs
 * it intercepts the gesture and hands it to onTouchEvent. All points are in drag-layer coordinates
 * until a listener maps them in onDragLocation.
 */
public class DragController {
    private static volatile DragController instance = null;

    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private DragSource dragSource;
    private int lastX;
    private int lastY;

    /**
     * Decides whether an item can be dragged, starts the drag and hears how it ended.
     */
    public interface Callback {
        boolean supportDrag(DragItem dragItem);

        void startDrag(DragItem dragItem);

        void onDropCompleted(DragSource dragSource, boolean success);

        boolean isLocked();
    }

    /**
     * The workspace's callback, which also keeps its pages up to date.
     */
    public interface WorkspaceListener extends Callback {
        void updateCellLayouts(boolean portrait);

        void updateCurrentLayoutState();

        boolean isStateNormal();
    }

    public static DragController getInstance() {
        if (instance == null) {
            synchronized (DragController.class) {
                if (instance == null) {
                    instance = new DragController();
                }
            }
        }
        return instance;
    }

    /**
     * Drops a running drag and forgets every listener and callback.
     */
    public void reset() {
        if (dragSource != null) {
            removeDragView(dragSource.getDragView());
            dragSource = null;
        }
        listeners.clear();
        callbacks.clear();
    }

    public void addDragListener(DragListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The drag view is shown in the drag layer, so nothing here needs the window's token.
     */
    public void setWindowToken(IBinder token) {
    }

    public void removeDragView(DragView dragView) {
        dragView.remove();
    }

    /**
     * Records the touch point (drag-layer coordinates) and tells whether a drag is running, so
     * that the drag layer takes the gesture.
     */
    public boolean isInDragLayer(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        boolean dragging = dragSource != null;
        // The event that the drag layer intercepts never reaches its onTouchEvent, so a finger
        // lifted before any move ends the drag here.
        int action = ev.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            onTouchEvent(ev);
        }
        return dragging;
    }

    public boolean canStartDrag(DragItem dragItem) {
        return dragSource == null && findCallback(dragItem) != null;
    }

    public void startDrag(DragItem dragItem) {
        Callback callback = findCallback(dragItem);
        if (callback != null) {
            callback.startDrag(dragItem);
        }
    }

    private Callback findCallback(DragItem dragItem) {
        for (Callback callback : callbacks) {
            if (!callback.isLocked() && callback.supportDrag(dragItem)) {
                return callback;
            }
        }
        return null;
    }

    /**
     * Takes a picture of the item's view; the finger keeps its offset inside that picture.
     */
    public DragSource createDragObject(Callback source, DragItem dragItem, DragOptions options) {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        View view = dragItem.getView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] origin = new int[2];
        float scale = launcher.getDragLayer().mapPointToLayer(view, origin);
        return new DragSource(source, dragItem, bitmap, lastX - origin[0], lastY - origin[1], scale);
    }

    /**
     * Shows the DragView under the finger and tells the listeners that the drag started.
     */
    public void startDrag(DragSource source) {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        dragSource = source;
        DragView dragView = new DragView(launcher, source.getDragOutline(), source.registrationX,
                source.registrationY, source.scale);
        source.setDragView(dragView);
        dragView.show(lastX, lastY);
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source);
        }
        for (DragListener listener : new ArrayList<>(listeners)) {
            mapTouchPoint(listener, source);
            listener.onDragEnter(source);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        DragSource source = dragSource;
        if (source == null) {
            return false;
        }
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                source.getDragView().setTouchPosition(lastX, lastY);
                for (DragListener listener : new ArrayList<>(listeners)) {
                    mapTouchPoint(listener, source);
                    listener.onDragOver(source);
                }
                break;
            case MotionEvent.ACTION_UP:
                source.getDragView().setTouchPosition(lastX, lastY);
                endDrag(source, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(source, true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Exit first (the workspace remembers its drop layout there), then the first enabled target
     * that accepts gets the drop, then the source hears the result and every listener the end.
     */
    private void endDrag(DragSource source, boolean cancelled) {
        source.setCancelled(cancelled);
        ArrayList<DragListener> targets = new ArrayList<>(listeners);
        for (DragListener listener : targets) {
            if (listener instanceof DragTarget) {
                mapTouchPoint(listener, source);
                ((DragTarget) listener).onDragExit(source);
            }
        }
        boolean accepted = false;
        for (DragListener listener : targets) {
            if (cancelled) {
                break;
            }
            if (listener instanceof DragTarget && ((DragTarget) listener).isDropEnabled()) {
                mapTouchPoint(listener, source);
                if (listener.acceptDrop(source)) {
                    ((DragTarget) listener).onDrop(source);
                    accepted = true;
                    break;
                }
            }
        }
        Object from = source.getSource();
        if (from instanceof Callback) {
            ((Callback) from).onDropCompleted(source, accepted);
        }
        for (DragListener listener : targets) {
            listener.onDragEnd(source);
        }
        if (!accepted || !source.isCleanupDeferred()) {
            removeDragView(source.getDragView());
        }
        dragSource = null;
    }

    private void mapTouchPoint(DragListener listener, DragSource source) {
        int[] point = {lastX, lastY};
        DragLayer dragLayer = SimpleMainLauncher.getInstance().getDragLayer();
        listener.onDragLocation(dragLayer, point);
        source.setTouchPoint(point[0], point[1]);
    }

    /**
     * The DragView reached its full size; nothing waits for that.
     */
    public void onDragViewReady() {
    }

    /**
     * The finger stayed outside every page; the drag simply goes on.
     */
    public void onPageSwitchTimeout() {
    }
}

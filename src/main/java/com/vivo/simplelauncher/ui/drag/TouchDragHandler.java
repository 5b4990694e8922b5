/*
 * Stores a callback, a drag source and a context, but both touch hooks return false, so it neither
 * intercepts nor consumes any event.
 */
package com.vivo.simplelauncher.ui.drag;

import android.content.Context;
import android.view.MotionEvent;

class TouchDragHandler extends DragHandler {
    float downX = 0.0f;
    float downY = 0.0f;
    private final DragSource dragListener;
    private final Context context;

    public TouchDragHandler(DragHandler.Callback callback, Context context, DragSource source) {
        super(callback);
        this.dragListener = source;
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

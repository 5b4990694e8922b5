/*
 * Adds nothing of its own; it passes the callback to DragHandler and inherits everything else.
 */
package com.vivo.simplelauncher.ui.drag;

class FlingDragHandler extends DragHandler {

    public FlingDragHandler(Callback callback) {
        super(callback);
    }

}

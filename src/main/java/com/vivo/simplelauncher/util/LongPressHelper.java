package com.vivo.simplelauncher.util;

import android.view.View;

/**
 * Runs a long-click action 850 ms after start unless cancel comes first. setView must be called
 * before start, because start posts the check on that view.
 */
public class LongPressHelper {
    private int delay = 850;
    private View view;
    private View.OnLongClickListener longClickListener;
    private CheckForLongPress pendingCheck;
    private boolean longPressTriggered;

    public LongPressHelper(View.OnLongClickListener view) {
        this.longClickListener = view;
    }

    /**
     * Reuses the existing check runnable when there is one. Calling start twice without cancel
     * posts it twice, but the longPressTriggered flag stops the second run once the first one is
     * handled.
     */
    public void start() {
        longPressTriggered = false;

        if (pendingCheck == null) {
            pendingCheck = new CheckForLongPress();
        }
        view.postDelayed(pendingCheck, delay);
    }

    public void setView(View v) {
        view = v;
    }

    /**
     * Removes the posted check and drops the runnable. This happens only once a view is set.
     */
    public void cancel() {
        longPressTriggered = false;
        if (pendingCheck != null && view != null) {
            view.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    /**
     * Fires only while the view is attached, has window focus and has not already fired. It uses
     * the given listener, or the view's own performLongClick if there is none. A handled press
     * clears the pressed state and marks the long press as triggered.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (view.getParent() != null && view.hasWindowFocus()
                    && !longPressTriggered) {
                boolean handled;
                if (longClickListener != null) {
                    handled = longClickListener.onLongClick(view);
                } else {
                    handled = view.performLongClick();
                }
                if (handled) {
                    view.setPressed(false);
                    longPressTriggered = true;
                }
            }
        }
    }

    public void checkForLongPress() { start(); }
    public void cancelLongPress() { cancel(); }
}

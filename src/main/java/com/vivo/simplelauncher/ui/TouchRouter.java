/*
 * Keeps one shared record of which layer the current touch belongs to. updateState asks the drag
 * controller whether the event hits the drag layer and stores DRAGLAYER or WORKSPACE. isInState
 * only compares that stored value and ignores its event, so updateState must run first for each
 * event.
 */
package com.vivo.simplelauncher.ui;

import android.view.MotionEvent;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.drag.DragController;

import java.lang.ref.WeakReference;

public class TouchRouter {

    private static volatile TouchRouter instance = null;

    WeakReference<SimpleMainLauncher> launcherRef;
    DragController hitTester;
    TouchTarget state = TouchTarget.NONE;
    private boolean dragActive = false;

    private TouchRouter() {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        launcherRef = new WeakReference<SimpleMainLauncher>(launcher);
        hitTester = DragController.getInstance();
    }

    public static TouchRouter getInstance() {
        // Double-checked locking; the volatile field lets other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (TouchRouter.class) {
                if (instance == null) {
                    instance = new TouchRouter();
                }
            }
        }
        return instance;
    }

    public void updateState(MotionEvent ev) {

        state = hitTester.isInDragLayer(ev) ? TouchTarget.DRAGLAYER : TouchTarget.WORKSPACE;

    }

    public boolean isInState(MotionEvent ev, TouchTarget target) {
        return state == target;
    }

    enum TouchTarget {

        NONE, DRAGLAYER, WORKSPACE, HOTSEAT, FOLDERLAYER

    }

}

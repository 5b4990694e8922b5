/*
 * Decides, once per touch event, whether the drag layer or the workspace should handle input, and
 * lets each view ask whether it is the chosen one. updateIntercept asks the shared DragController
 * first and records the winner in interceptView. isIntercepted only compares against that record,
 * so updateIntercept must run before any view queries it for the event. One lazily created
 * instance holds this state, plus a weak reference to the launcher captured at creation.
 */
package com.vivo.simplelauncher.ui;

import android.view.MotionEvent;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.dragndrop.DragController;

import java.lang.ref.WeakReference;

/*
  用于拦截事件。
 */

public class TouchEventDispatcher {

    WeakReference<SimpleMainLauncher> launcherRef;
    DragController dragController;

    private static volatile TouchEventDispatcher instance;
    private boolean touchLocked = false;

    private TouchEventDispatcher() {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        launcherRef = new WeakReference<SimpleMainLauncher>(launcher);
        dragController = DragController.getInstance();
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check stops two threads that both saw null from each creating
     * one.
     */
    public static TouchEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (TouchEventDispatcher.class) {
                if (instance == null) instance = new TouchEventDispatcher();
            }
        }
        return instance;
    }

    /**
     * 刷新intercept：若DragController拦截该事件，则交给DragLayer，否则交给WorkSpace。
     **/
    public void updateIntercept(MotionEvent ev) {
        // Only two outcomes are possible here, so after the first call interceptView is never
        // NONE, HOTSEAT or FOLDERLAYER.
        if (dragController.onInterceptTouchEvent(ev)) interceptView = InterceptView.DRAGLAYER;
        else interceptView = InterceptView.WORKSPACE;
    }

    /**
     * 判断给定的View是否为当前intercept的View。
     */
    public boolean isIntercepted(MotionEvent ev, InterceptView view) {
        // The answer depends only on the target recorded by the latest updateIntercept call.
        return interceptView == view;
    }

    // 拦截目标View。
    enum InterceptView {
        NONE,DRAGLAYER,WORKSPACE,HOTSEAT,FOLDERLAYER
    }
    InterceptView interceptView = InterceptView.NONE;


}

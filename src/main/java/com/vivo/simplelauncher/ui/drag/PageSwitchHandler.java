/*
 * Delays page switching during a drag. Each scheduleScrollTo cancels and restarts one DelayedTask.
 * When the task expires, the workspace scrolls to the target layout's page, or, if there is no
 * target, DragController is told the page-switch wait has timed out.
 */
package com.vivo.simplelauncher.ui.drag;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.util.DelayedTask;

public class PageSwitchHandler implements DelayedTask.OnExpiredListener {
    final long fastDelay = 500;
    final long slowDelay = 950;
    DelayedTask timer = new DelayedTask();

    private CellLayout targetLayout;

    public void cancel() {
        timer.cancel();
    }

    public PageSwitchHandler() {
        timer.setListener(this);
    }

    public void scheduleScrollTo(CellLayout layout) {
        timer.cancel();
        // A null target waits 950 ms; a real layout waits 500 ms.
        timer.scheduleIn((layout == null) ? slowDelay : fastDelay);
        // Read only on expiry. A later call replaces both the target and the timer.
        this.targetLayout = layout;
    }

    @Override
    public void onExpired(DelayedTask task) {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // Without a live launcher instance, expiry does nothing.
        if (launcher == null) {
            return;
        }
        if (targetLayout != null) {
            SimpleWorkspace workspace = launcher.getWorkspace();
            int which = workspace.indexOfChild(targetLayout);
            // No scroll is issued when the target page is already showing.
            if (targetLayout != workspace.getCurrentCellLayout()) {
                workspace.scrollToPage(which);
            }
        } else {
            DragController.getInstance().onPageSwitchTimeout();
        }
    }
}

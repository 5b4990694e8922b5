/*
 * Links an ItemIcon view to its ItemInfo and to the launcher state, and handles drag start, app
 * launch, removal, badge lookup and the wiggle shown while dragging. The state, dragging, locked
 * and enabled fields together decide in refreshDragState whether the icon wiggles, pauses or
 * resets. setDragging, setLocked and an actual state change each call refreshDragState after
 * updating their field. State changes arrive through onStateChanged, which first updates the
 * remove button and then calls the onStateChangedExtra hook. launchApp, hasNotificationBadge and
 * the wiggle start dereference itemInfo, so setItemInfo must supply an item first.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.UninstallManager;
import com.vivo.simplelauncher.changed.notificationbadge.NotificationBadgeSwitchManager;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.contract.HotseatHost;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;

public class IconPresenter implements HotseatHost.HotseatView {
    private static final String TAG = "SimpleLauncher.IconPresenter";
    /**
     * Static, so all instances share it, and each isTouchInIcon call overwrites it.
     */
    private static Rect touchRect = new Rect();
    protected Context context;
    protected ItemIcon icon;
    protected ItemInfo itemInfo;
    /**
     * Replaced in the constructor by the launcher's current state.
     */
    protected SimpleMainLauncher.LauncherState state = SimpleMainLauncher.LauncherState.WORKSPACE;
    protected boolean dragging = false;
    protected boolean locked = false;
    protected boolean clickEnabled = true;
    /**
     * Gates whether state changes and setItemInfo show or hide the remove button at all.
     */
    protected boolean animateOnStateChange = true;
    /**
     * When false, refreshDragState leaves the icon untouched.
     */
    protected boolean enabled = true;

    public IconPresenter(Context context, ItemIcon icon) {
        this.context = context;
        this.icon = icon;
        this.state = SimpleMainLauncher.getInstance().getState();
    }

    @Override
    public ItemInfo getItemInfo() {
        return this.itemInfo;
    }

    @Override
    public void applyTitleColor(int color) {
        this.icon.setTitleColor(color);
    }

    public void startDrag(View view) {
        String msg;
        // Only this presenter's own icon can start a drag. A null item or a non-interactive
        // launcher is logged, and the DragController still has to approve through canStartDrag.
        if (view != null && view == this.icon) {
            if (this.itemInfo == null) {
                msg = "ops, current item info is null.";
            } else if (SimpleMainLauncher.getInstance().isInteractive()) {
                // The drag goes through the DragController singleton. A detached icon starts no
                // drag.
                if (this.icon.getParent() != null) {
                    DragController dragController = DragController.getInstance();
                    if (dragController.canStartDrag(this)) {
                        dragController.startDrag(this);
                        return;
                    }
                    return;
                }
                return;
            } else {
                msg = "ops, current can not drag item, the workspace is probably loading or locked";
            }
            Logger.d(TAG, msg);
        }
    }

    @Override
    public void onStateChanged(SimpleMainLauncher.LauncherState newState) {
        Logger.d(TAG, "onStateChanged state: " + newState);
        handleWorkspaceStateChange(newState);
        onStateChangedExtra(newState);
    }

    @Override
    public void onFocusChanged(boolean focused) {
    }

    @Override
    public void onItemInfoChanged(ItemInfo item) {
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        refreshDragState();
    }

    @Override
    public boolean isTouchInIcon(MotionEvent event) {
        int action = event.getAction();
        // The hit area covers only the icon image: a square of the icon size placed at the view's
        // padding offset. With padding 10 left and 8 top and icon size 100, the rect is
        // (10,8)-(110,108), so a down event at (50,50) hits. A touch on the title misses. Action 0
        // is ACTION_DOWN, so only a down event can count.
        touchRect.set(this.icon.getPaddingLeft(), this.icon.getPaddingTop(), this.icon.getPaddingLeft() + LauncherEnvironmentManager.getInstance().getIconSize(), this.icon.getPaddingTop() + LauncherEnvironmentManager.getInstance().getIconSize());
        return action == 0 && touchRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public int getItemType() {
        // Returns -1 while no item is set.
        return this.itemInfo != null ? this.itemInfo.getAttributes().getItemType() : -1;
    }

    @Override
    public void launchApp() {
        try {
            // An ActivityNotFoundException is only logged. The usage event below is reported
            // whenever the item has a component name, whether or not the launch succeeded.
            boolean result = startActivityForItem(this.itemInfo);
            Logger.d(TAG, "Launcher try to start application: " + this.itemInfo.getAttributes().getComponentName() + ", result: " + result);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "error try to start activity");
        }
        if (!(this.itemInfo == null || this.itemInfo.getAttributes() == null || this.itemInfo.getAttributes().getComponentName() == null)) {
            // The timestamp is sent as the current epoch milliseconds in string form.
            DataReportHelper.getInstance(this.context).singleEventWithPackageLog(DataReportHelper.appUsageEvent, System.currentTimeMillis() + "", "0", this.itemInfo.getAttributes().getComponentName().getPackageName());
        }
    }

    private boolean startActivityForItem(ItemInfo info) {
        Intent intent = info.getAttributes().getIntent();
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // With no intent or no launcher, this returns false without launching. Otherwise
        // startActivitySafely decides the result.
        if (intent == null || launcher == null) {
            Logger.e(TAG, "try to start activity, but with a null intent or null Launcher, info: " + info + ", launcher: " + launcher);
            return false;
        }
        Logger.i(TAG, "intent: " + intent);
        return launcher.startActivitySafely(intent, info);
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        refreshDragState();
    }

    @Override
    public void removeItem() {
        Logger.d(TAG, "click remove btn, info: " + this.itemInfo);
        // The removal request goes to UninstallManager, and then a desktop edit event is traced.
        UninstallManager.getInstance(this.context).requestRemoveShortcut(this.itemInfo);
        DataReportHelper.getInstance(this.context).traceEvent(DataReportHelper.desktopEditEvent);
    }

    protected void handleWorkspaceStateChange(SimpleMainLauncher.LauncherState newState) {
        boolean withAnim = true;
        // The remove button animates only while this icon is being dragged and the launcher is not
        // stopped. Otherwise it changes instantly.
        if (!this.dragging || SimpleMainLauncher.getInstance().isStopped()) {
            withAnim = false;
        }
        Logger.d(TAG, "handleWorkspaceStateChange mState:  " + this.state + ", isAnim: " + withAnim);
        // Null or unchanged states are ignored, so repeated notifications do not re-run the button
        // change or the wiggle refresh. The state is stored before refreshDragState because that
        // method reads it.
        if (newState != null && newState != this.state) {
            switch (newState) {
                case WORKSPACE:
                    if (this.animateOnStateChange) {
                        this.icon.hideRemoveBtn(withAnim);
                        break;
                    }
                    break;
                case DRAG:
                    if (this.animateOnStateChange) {
                        this.icon.showRemoveBtn(withAnim);
                        break;
                    }
                    break;
                default:
                    break;
            }
            this.state = newState;
            refreshDragState();
        }
    }

    /**
     * Empty hook that runs after handleWorkspaceStateChange for every onStateChanged call.
     */
    protected void onStateChangedExtra(SimpleMainLauncher.LauncherState newState) {
    }

    public void setItemInfo(ItemInfo info) {
        // A null info is ignored and the previous item kept. An item bound outside WORKSPACE state
        // shows its remove button at once, without animation, so it matches the current mode.
        if (info != null) {
            this.itemInfo = info;
            if (this.state != SimpleMainLauncher.LauncherState.WORKSPACE && this.animateOnStateChange) {
                this.icon.showRemoveBtn(false);
            }
        }
    }

    private void refreshDragState() {
        if (this.enabled) {
            // Outside DRAG the wiggle is reset. In DRAG while not dragging or while locked, the
            // animation is stopped. In DRAG while dragging and unlocked, an icon already jiggling
            // resumes, and any other icon starts a new wiggle.
            if (this.state != SimpleMainLauncher.LauncherState.DRAG || !this.dragging || this.locked) {
                if (this.state != SimpleMainLauncher.LauncherState.DRAG) {
                    this.icon.resetWiggle();
                    return;
                } else {
                    this.icon.setAnimationStopped(true);
                    return;
                }
            } else if (this.icon.isJiggling()) {
                this.icon.setAnimationStopped(false);
                return;
            } else {
                int phase;
                int x = this.itemInfo.getLocation().getCellX();
                int y = this.itemInfo.getLocation().getCellY();
                // start is the row-major cell index. With 4 cells per row, cell x=2, y=1 gives
                // 1*4+2 = 6, and its odd sum 3 gives phase 1, while cell 1,1 has an even sum and
                // gets phase 0.
                int start = y * LauncherEnvironmentManager.getInstance().getCellCountX() + x;
                // odd and even cell positions get different values
                if ((x + y) % 2 != 0) {
                    phase = 1;
                } else {
                    phase = 0;
                }
                this.icon.startWiggle(start, phase);
                return;
            }
        }
    }

    @Override
    public boolean hasNotificationBadge() {
        ComponentName component = this.itemInfo.getAttributes().getComponentName();
        // An item without a component never shows a badge. On N or later the switch manager's own
        // setting is used; below N it reads isBadgeEnabledInSystemUi with the context.
        if (component == null) {
            return false;
        }
        return SimpleUtilities.isAtLeastN() ? NotificationBadgeSwitchManager.getInstance().isBadgeOn(component.getPackageName()) : NotificationBadgeSwitchManager.getInstance().isBadgeEnabledInSystemUi(this.context, component.getPackageName());
    }

    @Override
    public void resetIcon() {
        // Focus and pressed state are cleared first so the icon does not stay highlighted during
        // the drag.
        this.icon.clearFocus();
        this.icon.setIconPressed(false);
        // Drag mode is entered before startDrag runs, and startDrag still requires the launcher to
        // be interactive.
        SimpleMainLauncher.getInstance().enterDragMode();
        // With clickEnabled false, drag mode is still entered, but this icon starts no drag.
        if (this.clickEnabled) {
            startDrag(this.icon);
        }
    }

    @Override
    public View getIconView() {
        return this.icon;
    }

    public ItemIcon getIcon() {
        return this.icon;
    }
}

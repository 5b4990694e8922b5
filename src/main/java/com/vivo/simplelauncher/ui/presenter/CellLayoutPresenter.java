/*
 * Keeps one page's screen data and fans calls out to the icons currently attached to the page's
 * CellLayout. Each call walks the children fresh, so icons added or removed between calls are
 * picked up on the next call without any registration. Launcher state reaches both item icons and
 * the weather and clock widget, while drag, focus and lock changes reach item icons only.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.Context;
import android.view.View;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.contract.HotseatHost;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;

/**
 * Presenter of one page. It holds the page's screen data and passes launcher state, drag state
 * and the current-page flag on to the presenters of the page's icons.
 */
public class CellLayoutPresenter {
    private final CellLayout cellLayout;
    /**
     * Null until setScreenInfo is called; getScreenInfo returns whatever was last set.
     */
    private ScreenInfo screenInfo;

    /**
     * The context is not kept; only the page view is needed to reach the icons.
     */
    public CellLayoutPresenter(Context context, CellLayout cellLayout) {
        this.cellLayout = cellLayout;
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    /**
     * Children that are neither kind of icon, or whose presenter is null, are skipped, so a page
     * with only plain views gets no calls.
     */
    public void onStateChanged(SimpleMainLauncher.LauncherState state) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            View child = cellLayout.getChildAt(i);
            LauncherStateListener listener = null;
            if (child instanceof ItemIcon) {
                listener = ((ItemIcon) child).getPresenter();
            } else if (child instanceof WeatherDateTimeWidgetIcon) {
                listener = ((WeatherDateTimeWidgetIcon) child).getPresenter();
            }
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Icons wiggle while a drag runs.
     */
    public void setDraggingState(boolean dragging) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            // Widget children give null here, so the dragging, lock and focus changes never reach
            // them.
            HotseatHost.HotseatView icon = iconPresenterAt(i);
            if (icon != null) {
                icon.setDragging(dragging);
            }
        }
    }

    /**
     * Icons off the current page are locked, which pauses their wiggle.
     */
    public void setCurrent(boolean current) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            HotseatHost.HotseatView icon = iconPresenterAt(i);
            if (icon != null) {
                icon.setLocked(!current);
            }
        }
    }

    /**
     * While a drag is over the page, its gap icons fade out.
     */
    public void onDragEnter() {
        setFocused(true);
    }

    /**
     * Must follow a matching onDragEnter; otherwise the icons stay in their focused, faded state.
     */
    public void onDragExit() {
        setFocused(false);
    }

    /**
     * The portrait flag is not read. The cell size is recomputed first so that the layout pass
     * this requests measures children against the new size.
     */
    public void updateLayout(boolean portrait) {
        cellLayout.updateCellSize();
        cellLayout.requestLayout();
    }

    private void setFocused(boolean focused) {
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            HotseatHost.HotseatView icon = iconPresenterAt(i);
            if (icon != null) {
                icon.onFocusChanged(focused);
            }
        }
    }

    private HotseatHost.HotseatView iconPresenterAt(int index) {
        View child = cellLayout.getChildAt(index);
        return child instanceof ItemIcon ? ((ItemIcon) child).getPresenter() : null;
    }
}

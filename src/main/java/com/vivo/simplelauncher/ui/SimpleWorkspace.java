/*
 * Hosts the home screen pages, each a CellLayout, inside a PagedView, and acts as the view side of
 * the workspace contract. The presenter given to setPresenter keeps the map from screen id to
 * page; this view asks it for pages, then creates, binds and places icons and widgets in them.
 * Pages enter through addScreen, which registers them with the presenter before inserting the
 * view, and leave through removeEmptyScreens, which keeps the user on the same page. Drag events
 * are forwarded to the presenter, while findDropTarget picks the page under the finger. Touch
 * moves are filtered by angle before paging sees them, and page layers or drawing caches are
 * switched on while pages move and reset when they settle.
 */
package com.vivo.simplelauncher.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.contract.WorkspaceHost;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragItem;
import com.vivo.simplelauncher.ui.drag.DragListener;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.ui.drag.DragView;
import com.vivo.simplelauncher.ui.icon.AppIcon;
import com.vivo.simplelauncher.ui.icon.ContactsIcon;
import com.vivo.simplelauncher.ui.icon.FunctionIcon;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.ui.presenter.CellLayoutPresenter;
import com.vivo.simplelauncher.ui.presenter.ContactPresenter;
import com.vivo.simplelauncher.ui.presenter.GapIconPresenter;
import com.vivo.simplelauncher.ui.presenter.IconPresenter;
import com.vivo.simplelauncher.ui.presenter.SpecialIconPresenter;
import com.vivo.simplelauncher.ui.presenter.WeatherDateTimeWidgetPresenter;
import com.vivo.simplelauncher.util.CellLayoutUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.anim.Interpolators;

public class SimpleWorkspace extends PagedView implements View.OnTouchListener,
        ViewGroup.OnHierarchyChangeListener, WorkspaceHost.WorkspaceView {
    private static final String TAG = "SimpleLauncher.SimpleWorkspace";

    /**
     * Page index that abortScroll snaps to and then focuses; getDefaultPage reads it.
     */
    private int defaultPage = 1;
    /**
     * Width in pixels, from the scroll_zone dimension, by which findPageAt widens a neighbouring
     * page on its left and right, so a drag just past a page edge still hits that page.
     */
    private int scrollZone = 0;

    private boolean attached;
    /**
     * Position and wall-clock time of the last ACTION_DOWN seen by onInterceptTouchEvent;
     * handleDragMove measures every later move from this point.
     */
    private float downX2;
    private float downY2;
    private long downTime;

    /**
     * Set through setDropAnimating; resetTouchState returns its inverse, so while it is true
     * handleDragMove and checkDragStart ignore moves and onTouch returns true.
     */
    private boolean scrollLocked = false;
    private boolean pending = false;

    /**
     * Compared with downTime in handleDragMove, where a gap above 200 ms counts as a touch from
     * the bezel.
     */
    private long lastTouchTime = -1;
    /**
     * Scratch point reused by findDropTarget; findPageAt shifts it in place, so it is refilled
     * before each page test.
     */
    private float[] tmpPoint = new float[2];
    /**
     * A single Paint shared by all instances for the setLayerType calls.
     */
    private static final Paint layerPaint = new Paint();
    private boolean touchHandled = false;

    /**
     * Posted 500 ms after the first draw once the window becomes visible, to build layers for the
     * current page and its neighbours and then redraw.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            buildAdjacentLayers();
            invalidate();
        }
    };
    /**
     * Holds the screen id to page mapping and the drag logic. Most methods here call it without a
     * null check, and setCurrentPage notifies it, so it must be set before pages are added or the
     * page changes.
     */
    private WorkspaceHost.WorkspaceCallbacks presenter;
    /**
     * Told after each settle of paging, once the layers have been reset in onPageEndMoving; null
     * means nobody is listening.
     */
    private PageSettledListener pageListener;


    public SimpleWorkspace(Context context) {
        this(context, null);
    }

    public SimpleWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollZone = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
        // Registers itself so onChildViewAdded can reject children that are not pages and hook up
        // every page that is added.
        setOnHierarchyChangeListener(this);
        setHapticFeedbackEnabled(false);
        // Lets the pointers of a multi-touch gesture be dispatched to different children.
        setMotionEventSplittingEnabled(true);
        // The status bar height is added to the top padding so page content starts below the
        // status bar.
        setPadding(getPaddingStart(), getPaddingTop()
                + LauncherEnvironmentManager.getInstance().getStatusBarHeight(), getPaddingEnd(),
                getPaddingBottom());
    }

    /**
     * Returns a view only when the page exists and the item really is a ContactsItemInfo,
     * otherwise null; findShortcutView and findWidgetView below follow the same rule for their own
     * item types.
     */
    private View findAppView(CellLayout cellLayout, ItemInfo item) {
        if (cellLayout != null && item instanceof ContactsItemInfo) {
            ContactsItemInfo appItemInfo = (ContactsItemInfo) item;
            return cellLayout.getAppItemView(appItemInfo);
        }
        return null;
    }

    private View findShortcutView(CellLayout cellLayout, ItemInfo item) {
        if (cellLayout != null && item instanceof MagnifierItemInfo) {
            MagnifierItemInfo defaultItem = (MagnifierItemInfo) item;
            return cellLayout.getShortcutItemView(defaultItem);
        }
        return null;
    }

    private View findWidgetView(CellLayout cellLayout, ItemInfo item) {
        if (cellLayout != null && item instanceof WidgetItemInfo) {
            WidgetItemInfo widgetItem = (WidgetItemInfo) item;
            return cellLayout.getWidgetItemView(widgetItem);
        }
        return null;
    }

    /**
     * Takes xy in workspace coordinates and shifts it in place into the page's coordinates.
     * Indexes below getFirstPage or past the last child give null. Example: a page with left 1080
     * and width 1080, scrollZone 40 and x = 1050 gives xy[0] = -30, which is inside -40, so the
     * page is returned.
     */
    private CellLayout findPageAt(int index, float[] xy) {
        if (index < getFirstPage() || index >= getChildCount()) {
            return null;
        }
        CellLayout cl1 = (CellLayout) getChildAt(index);
        int childLeft = cl1.getLeft();
        int childTop = cl1.getTop();
        xy[0] -= childLeft;
        xy[1] -= childTop;
        // 如果位置在页面内部或左右两侧的滚动区域内，就返回该页
        if (xy[0] >= -scrollZone && xy[0] <= cl1.getWidth() + scrollZone && xy[1] >= 0 &&
                xy[1] <= cl1.getHeight()) {
            return cl1;
        }
        return null;
    }

    /**
     * Lowest index findPageAt will return and the start of the layer reset in onPageEndMoving;
     * page 0 is left out of both.
     */
    private int getFirstPage() {
        return 1;
    }

    private void addToVelocityTracker(MotionEvent ev) {
    }

    /**
     * Builds layers around the page being moved to, or around the current page when no target is
     * pending (mNextPage is -1). Example: current page 2 with no target builds pages 1 to 3;
     * buildPageHardwareLayers clamps the range to existing children.
     */
    private void buildAdjacentLayers() {
        int afterPage;
        if (this.mNextPage == -1) {
            afterPage = this.mCurrentPage;
        } else {
            afterPage = this.mNextPage;
        }
        int beforePage = afterPage - 1;
        ++afterPage;
        this.buildPageHardwareLayers(beforePage, afterPage);
    }

    /**
     * Cancels the pending long press on the visible page once a move passes the touch slop, so a
     * swipe does not also trigger a long press.
     */
    private void cancelPageLongPress() {
        View page = getChildAt(this.getCurrentPage());
        if (page != null) {
            page.cancelLongPress();
        }
    }

    private void setHardwareLayers(int leftPageIndex, int rightPageIndex) {
        setPageLayers(leftPageIndex, rightPageIndex, false);
    }

    /**
     * Orders the two indexes, clamps them to the children and gives every page in range a hardware
     * layer when needSetType is set or pages are moving, and no layer otherwise. setHardwareLayers
     * passes false, so there the layer type follows isPageMoving at the time of the call.
     */
    private void setPageLayers(int leftPageIndex, int rightPageIndex, boolean needSetType) {
        int type = View.LAYER_TYPE_HARDWARE;
        boolean isEnabled = needSetType || isPageMoving();
        if (!isEnabled) {
            type = View.LAYER_TYPE_NONE;
        }

        int fromPage;
        int toPage;
        if (leftPageIndex > rightPageIndex) {
            fromPage = rightPageIndex;
            toPage = leftPageIndex;
        } else {
            fromPage = leftPageIndex;
            toPage = rightPageIndex;
        }

        int childCount = this.getChildCount();
        fromPage = Math.max(fromPage, 0);
        toPage = Math.min(toPage, childCount - 1);
        if (Logger.logEnabled) {
            Logger.logDebug(TAG, " fromPage=" + fromPage + ", toPage=" + toPage);
        }

        for (int i = fromPage; i <= toPage; i++) {
            CellLayout cellLayout = (CellLayout) getChildAt(i);
            if (cellLayout != null) {
                cellLayout.setLayerType(type, layerPaint);
            }
        }
    }

    /**
     * Finds the page from the screen id in the item's location and asks that page for the view;
     * null when the presenter knows no such screen. The other get*ItemView methods resolve the
     * page the same way.
     */
    @Override
    public View getItemView(AppItemInfo info) {
        long id = info.getLocation().getScreenId();
        CellLayout cellLayout = this.presenter.getCellLayout(id);
        if (cellLayout != null) {
            return cellLayout.getItemView(info);
        }
        return null;
    }

    @Override
    public View getAppItemView(ContactsItemInfo info) {
        long id = info.getLocation().getScreenId();
        return findAppView(this.presenter.getCellLayout(id), info);
    }

    @Override
    public View getShortcutItemView(MagnifierItemInfo info) {
        long id = info.getLocation().getScreenId();
        return findShortcutView(this.presenter.getCellLayout(id), info);
    }

    @Override
    public View getDefaultItemView(DefaultItemInfo info) {
        long id = info.getLocation().getScreenId();
        CellLayout cellLayout = this.presenter.getCellLayout(id);
        if (cellLayout != null) {
            return cellLayout.getDefaultItemView(info);
        }
        return null;
    }

    @Override
    public View getWidgetItemView(WidgetItemInfo info) {
        long id = info.getLocation().getScreenId();
        return findWidgetView(this.presenter.getCellLayout(id), info);
    }

    /**
     * A screen id that is already present is handled by addScreen, which returns the registered
     * page. Example: with pages at indexes 0 to 2 and screen -201 at index 3, the new page goes to
     * index 3 and the -201 page moves to 4.
     */
    @Override
    public CellLayout getOrAddScreen(long screenId) {
        // 新页面插入到 -201 页之前，没有该页时追加到末尾
        int index = this.presenter.getScreenIndex(-201L);
        CellLayout cellLayout;
        if (index < 0) {
            index = this.getChildCount();
            cellLayout = this.addScreen(screenId, index);
        } else {
            cellLayout = this.addScreen(screenId, index);
        }
        return cellLayout;
    }

    /**
     * Always adds at the end, after any -201 page, unlike getOrAddScreen.
     */
    @Override
    public CellLayout appendScreen(long id) {
        int index = this.getChildCount();
        return this.addScreen(id, index);
    }

    /**
     * Each create*Icon method builds a new view with its own presenter and wires the item to it;
     * the view is not in any page until addItemToScreen places it.
     */
    @Override
    public View createAppIcon(AppItemInfo info) {
        AppIcon icon = new AppIcon(getContext());
        bindIcon(icon, new IconPresenter(getContext(), icon), info);
        return icon;
    }

    @Override
    public View createContactsIcon(ContactsItemInfo info) {
        ContactsIcon icon = new ContactsIcon(getContext());
        bindIcon(icon, new ContactPresenter(getContext(), icon), info);
        return icon;
    }

    @Override
    public View createMagnifierIcon(MagnifierItemInfo info) {
        FunctionIcon icon = new FunctionIcon(getContext());
        bindIcon(icon, new SpecialIconPresenter(getContext(), icon), info);
        icon.updateFromInfo();
        return icon;
    }

    @Override
    public View createGapIcon(DefaultItemInfo info) {
        GapIcon icon = new GapIcon(getContext());
        GapIconPresenter gapPresenter = new GapIconPresenter(getContext(), icon);
        bindIcon(icon, gapPresenter, info);
        // bindGapInfo also gives the gap its click action and its label, which becomes the title.
        gapPresenter.bindGapInfo(info);
        icon.setTitle(String.valueOf(info.getAttributes().getTitle()));
        return icon;
    }

    @Override
    public View createWeatherIcon(WidgetItemInfo info) {
        // The widget is not wired through bindIcon, so its presenter, item and listener are
        // connected here one by one.
        WeatherDateTimeWidgetIcon widget = new WeatherDateTimeWidgetIcon(getContext());
        WeatherDateTimeWidgetPresenter widgetPresenter = new WeatherDateTimeWidgetPresenter(getContext(), widget);
        widget.setPresenter(widgetPresenter);
        widgetPresenter.setItemInfo(info);
        info.setListener(widgetPresenter);
        // The widget's presenter takes the weather requests of the chain.
        ResponsibilityChainManager.getInstance().addHandler(widgetPresenter);
        return widget;
    }

    /**
     * The icon and its presenter know each other, and the item reports its changes to the
     * presenter.
     */
    private void bindIcon(ItemIcon icon, IconPresenter iconPresenter, ItemInfo info) {
        // The title is centred under the icon.
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setPresenter(iconPresenter);
        iconPresenter.setItemInfo(info);
        info.setListener(iconPresenter);
    }

    /**
     * A screen id that is already registered is not added twice: a warning is logged and the
     * existing page is returned. Otherwise the page is inflated, registered with the presenter
     * under a new ScreenInfo, given its own CellLayoutPresenter, inserted at index, and the
     * presenter is told the pages changed.
     */
    public CellLayout addScreen(long id, int index) {
        if (this.presenter.hasScreen(id)) {
            Logger.logWarn(TAG, "try to add an already exist screenId: " + id);
            return this.presenter.getCellLayout(id);
        }

        SimpleMainLauncher mainLauncher = SimpleMainLauncher.getInstance();
        LayoutInflater inflater = mainLauncher.getLayoutInflater();
        // Inflated without attaching, so addView below can insert it at the chosen index instead
        // of at the end.
        CellLayout cellLayout = (CellLayout) inflater.inflate(R.layout.simple_workspace_screen, this, false);
        cellLayout.setScreenId(id);
        ScreenInfo screenInfo = new ScreenInfo(id, index);
        // The presenter learns the id and index before the view is inserted and before
        // notifyPagesChanged runs.
        this.presenter.addScreen(screenInfo, cellLayout);

        CellLayoutPresenter cellLayoutPresenter = new CellLayoutPresenter(LauncherApplication.getInstance(),
                cellLayout);
        cellLayoutPresenter.setScreenInfo(screenInfo);
        cellLayout.setPresenter(cellLayoutPresenter);
        this.addView(cellLayout, index);
        this.presenter.notifyPagesChanged();
        // Brings the new page into the launcher's current state, so a page added during a drag
        // matches the others.
        cellLayout.applyLauncherState(false, SimpleMainLauncher.getInstance().getState());

        return cellLayout;
    }

    /**
     * Null when there is no drag source or no drag view. Outside of scrolling, the page before and
     * then the page after getNextPage are tested with the touch point widened by scrollZone;
     * failing both, and always while scrolling, the page at getNextPage is used if that index
     * exists, else null. Right-to-left layout swaps the before and after indexes.
     */
    @Override
    public CellLayout findDropTarget(DragSource dragSource, float dragX, float dragY) {
        if (dragSource == null) {
            return null;
        }
        if (dragSource.getDragView() == null) {
            return null;
        }

        CellLayout cellLayout = null;
        int currentPage = this.getNextPage();
        if (!this.isScrolling()) {
            // Using the smaller of the drag and touch x makes the test lean toward the left page;
            // the right page test below uses the larger one.
            this.tmpPoint[0] = Math.min(dragX, dragSource.getTouchX());
            this.tmpPoint[1] = dragSource.getTouchY();
            int leftIndex = mRightToLeft ? currentPage + 1 : currentPage - 1;
            cellLayout = this.findPageAt(leftIndex, this.tmpPoint);
        }

        if (cellLayout == null && !this.isScrolling()) {
            this.tmpPoint[0] = Math.max(dragX, dragSource.getTouchX());
            this.tmpPoint[1] = dragSource.getTouchY();
            int rightIndex = mRightToLeft ? currentPage - 1 : currentPage + 1;
            cellLayout = this.findPageAt(rightIndex, this.tmpPoint);
        }

        // Fallback when neither neighbour matched; an index outside the children gives null.
        if (cellLayout == null && currentPage >= 0 && currentPage < getChildCount()) {
            CellLayout currentLayout = (CellLayout) this.getChildAt(currentPage);
            cellLayout = currentLayout;
        }

        return cellLayout;
    }

    /**
     * Converts the drag region to drag-layer coordinates in place; the region is left unchanged
     * when there is no drag layer.
     */
    @Override
    public void onDragRegionChanged(Rect dragRegion) {
        DragLayer dragLayer = SimpleMainLauncher.getInstance().getDragLayer();
        if (dragLayer != null) {
            CellLayoutUtils.getDescendantRect(this, dragLayer, dragRegion);
        }
    }

    /**
     * Moves are dropped while a drop animates, and a move with no horizontal change is dropped
     * before the angle is computed. The angle is atan(|dy| / |dx|), measured from the horizontal.
     * Moves past the slop on either axis cancel the page long press. A bezel touch moving toward
     * the left on the screen with id -301 is ignored. Steep moves above 60 degrees do nothing
     * further.
     */
    @Override
    protected void handleDragMove(MotionEvent event) {
        if (!this.resetTouchState()) {
            return;
        }

        float x = event.getX();
        float x2 = x - this.downX2;
        float ax2 = Math.abs(x2);
        float ay2 = Math.abs(this.downY2 - event.getY());
        if (ax2 == 0) {
            return;
        }

        // Example: dx 30 and dy 30 give atan(1) = 0.785 radians, or 45 degrees.
        float angle = (float) Math.atan(ay2 / ax2);
        if (ax2 > mTouchSlop || ay2 > mTouchSlop) {
            cancelPageLongPress();
        }

        // downTime and lastTouchTime are wall-clock milliseconds; more than 200 ms between them
        // counts as a touch from the bezel.
        long elapsed = this.downTime - this.lastTouchTime;
        boolean touchFromBezel = elapsed > 200L;
        // True when the finger moved right in a left-to-right layout, or left in a right-to-left
        // one.
        boolean touchLeft = this.mRightToLeft ? (x2 < 0.0f) : (x2 > 0.0f);
        long id = this.presenter.getScreenIdAt(this.getCurrentPage());
        boolean isSpecialScreen = (id == -301L);
        if (touchFromBezel && touchLeft && isSpecialScreen) {
            return;
        }

        // 1.047 radians is 60 degrees and 0.524 is 30 degrees. Between them the move goes to the
        // parent's checkDragStart, with an intensity rising from 1 to 5; the 45 degree example
        // gives (0.785 - 0.524) / 0.524 = 0.5, so 0.5 * 4 + 1 = 3. Flatter moves go to the
        // parent's normal move handling.
        if (angle <= 1.047197551167f) {
            if (angle > 0.5235987755835f) {
                float intensity = (angle - 0.5235987755835f) / 0.5235987755835f;
                super.checkDragStart(event, intensity * 4.f + 1.f);
            } else {
                super.handleDragMove(event);
            }
        }
    }

    /**
     * Passes the drag start on only while no drop is animating.
     */
    @Override
    protected void checkDragStart(MotionEvent event, float intensity) {
        if (this.resetTouchState()) {
            super.checkDragStart(event, intensity);
        }
    }

    @Override
    public void addItem(DragItem dragItem) {
        this.presenter.addItem(dragItem);
    }

    /**
     * For container -100 a missing page is logged with a stack trace and the item is dropped.
     * Otherwise the view's CellLayout.LayoutParams are reused and updated, or new ones are made,
     * and the view is added to the page. A view that listens for drags is then registered with the
     * drag controller.
     */
    @Override
    public void addItemToScreen(View item, long container, long screenId, int cellX, int cellY,
            int spanX, int spanY, boolean animate) {
        if (container == -100L) {
            CellLayout cellLayout = this.presenter.getCellLayout(screenId);
            if (cellLayout == null) {
                Logger.logErrorWithError(TAG, "can not found screen with id: " + screenId,
                        new Throwable());
                return;
            }
        }

        CellLayout cellLayout = this.presenter.getCellLayout(screenId);
        ViewGroup.LayoutParams p = item.getLayoutParams();
        CellLayout.LayoutParams cellLp;
        // Reusing the existing params keeps any other fields the view already carries; only the
        // cell position and span are overwritten.
        if (p != null && p instanceof CellLayout.LayoutParams) {
            cellLp = (CellLayout.LayoutParams) p;
            cellLp.cellX = cellX;
            cellLp.cellY = cellY;
            cellLp.spanX = spanX;
            cellLp.spanY = spanY;
        } else {
            cellLp = new CellLayout.LayoutParams(cellX, cellY, spanX, spanY);
        }

        // Both spans negative marks the item as having no span; one negative span alone leaves
        // hasSpan as it is.
        if (spanX < 0 && spanY < 0) {
            cellLp.hasSpan = false;
        }

        ItemInfo itemInfo;
        // The weather widget is read through its own presenter type; every other view here is
        // treated as an ItemIcon, and any other view type fails the cast.
        if (item instanceof WeatherDateTimeWidgetIcon) {
            itemInfo = ((WeatherDateTimeWidgetIcon) item).getPresenter().getItemInfo();
        } else {
            itemInfo = ((ItemIcon) item).getPresenter().getItemInfo();
        }
        // Gap items of type DefaultItemInfo are added with insert false; all other items are added
        // with insert true.
        boolean insert = !(itemInfo instanceof DefaultItemInfo);
        // A failed add is only logged; the drag listener registration below still runs.
        if (!cellLayout.addViewToCellLayout(item, animate ? 0 : -1, (int) itemInfo.getId(), cellLp, insert)) {
            Logger.logError(TAG,
                    "Failed to add to item at (" + cellLp.cellX + "," + cellLp.cellY + ") to CellLayout");
        }

        if (item instanceof DragListener) {
            DragController.getInstance().addDragListener((DragListener) item);
        }
    }

    /**
     * Reads the target cell from the view's layout params, which must already be
     * CellLayout.LayoutParams, and lets the drag layer animate the drag view onto that cell.
     */
    @Override
    public void animateViewIntoPosition(DragView dragView, View view, int duration,
            Runnable onCompleteRunnable) {
        CellLayout.LayoutParams cellLayoutLp = (CellLayout.LayoutParams) view.getLayoutParams();
        Logger.logInfo(TAG,
                "animateViewIntoPosition, target cellX: " + cellLayoutLp.cellX + ", target CellY: " + cellLayoutLp.cellY);
        DragLayer dragLayer = SimpleMainLauncher.getInstance().getDragLayer();
        dragLayer.animateDropToCell(dragView, view, duration, onCompleteRunnable, this);
    }

    /**
     * Only the DRAG state shows the button; every other state hides it. Showing slides the button
     * up from offset to 0 while fading in; hiding slides it from 0 down to offset while fading
     * out, both over 300 ms.
     */
    public void animateDoneButton(SimpleMainLauncher.LauncherState state) {
        final SimpleMainLauncher mainLauncher = SimpleMainLauncher.getInstance();
        final Button doneButton = mainLauncher.getDoneButton();

        final boolean show = (state == SimpleMainLauncher.LauncherState.DRAG);
        float fromAlpha = show ? 0f : 1f;
        float toAlpha = show ? 1f : 0f;
        Resources res = this.getResources();
        // Example: a height of 48 px and a bottom margin of 16 px give an offset of 64, enough to
        // move the button below its bottom edge.
        float offset = res.getDimensionPixelSize(R.dimen.done_button_height);
        int marginRes = FeatureSwitch.getInstance().hasNavigationKeys() ? R.dimen.done_button_marginbottom_with_navkey
                : R.dimen.done_button_marginbottom;
        offset += res.getDimensionPixelSize(marginRes);
        float fromY = (state == SimpleMainLauncher.LauncherState.DRAG) ? offset : 0f;
        float toY = offset - fromY;

        ObjectAnimator translationY = ObjectAnimator.ofFloat(doneButton, "translationY", fromY, toY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(doneButton, "alpha", fromAlpha, toAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationY).with(alpha);
        animatorSet.setDuration(300L).setInterpolator(Interpolators.STANDARD);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.logDebug(TAG, "doneBtn animation start.");
                // Made visible at the start, so the fade-out of a hide can be seen too.
                doneButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Logger.logDebug(TAG, "doneBtn animation end.");
                // The end state is set explicitly, so a hidden button no longer takes touches.
                int visibility = (state == SimpleMainLauncher.LauncherState.DRAG) ? View.VISIBLE
                        : View.INVISIBLE;
                doneButton.setVisibility(visibility);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    public void onStateChanged(SimpleMainLauncher.LauncherState state) {
        animateDoneButton(state);
    }

    @Override
    public void onDragStart(DragSource dragSource) {
        this.presenter.onDragStart(dragSource);
    }

    @Override
    public void onDrop(DragSource dragSource, boolean success) {
        this.presenter.onDrop(dragSource, success);
    }

    @Override
    public void onDrop(DragSource dragSource) {
        this.presenter.onDrop(dragSource);
    }

    @Override
    public void onDragExit(DragSource dragSource) {
        this.presenter.onDragExit(dragSource);
    }

    @Override
    public boolean isDropEnabled() {
        return this.presenter.isDropEnabled();
    }

    @Override
    public boolean isDragging() {
        return SimpleMainLauncher.getInstance().isDragging();
    }

    /**
     * Touches on the pages are taken by the workspace while a drop animates.
     */
    @Override
    public void setDropAnimating(boolean animating) {
        this.scrollLocked = animating;
    }

    /**
     * GONE also removes the -201 page from layout; nothing happens when that screen does not
     * exist.
     */
    @Override
    public void setTempScreenVisible(boolean visible) {
        CellLayout tempScreen = this.presenter.getCellLayout(-201L);
        if (tempScreen != null) {
            tempScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDragEnd(DragSource dragSource) {
        this.presenter.onDragEnd(dragSource);
    }

    @Override
    public void onDragEnter(DragSource dragSource) {
        this.presenter.onDragEnter(dragSource);
    }

    @Override
    public void onDragOver(DragSource dragSource) {
        this.presenter.onDragOver(dragSource);
    }

    @Override
    public boolean acceptDrop(DragSource dragSource) {
        return this.presenter.acceptDrop(dragSource);
    }

    @Override
    public void updateContentBounds() {
    }

    /**
     * Only reads the drop lock and changes no state: true means touches may scroll and start
     * drags.
     */
    @Override
    public boolean resetTouchState() {
        return !this.scrollLocked;
    }

    /**
     * Maps the point in loc from parent's coordinates into this view's coordinates in place.
     */
    @Override
    public void onDragLocation(ViewParent parent, int[] loc) {
        CellLayoutUtils.mapPointToDescendant(this, parent, loc);
    }

    /**
     * With a target page pending, only the pages from current to target get layers. Without one,
     * the neighbours on each side are used, except in cyclic mode at either end, where the range
     * spans from 0 to the last page. Hardware acceleration decides between layers and drawing
     * caches.
     */
    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        this.presenter.setPageMoving(true);

        int fromPage;
        int toPage;
        if (this.mNextPage != -1) {
            fromPage = this.mCurrentPage;
            toPage = this.mNextPage;
        } else {
            int centerPageIndex = getChildCount() - 1;
            // Example: five pages, cyclic, current page 4 and no target gives the range 0 to 4;
            // current page 2 gives 1 to 3.
            if (mIsCyclic && (mCurrentPage == 0 || mCurrentPage == centerPageIndex)) {
                fromPage = 0;
                toPage = centerPageIndex;
            } else {
                fromPage = mCurrentPage - 1;
                toPage = mCurrentPage + 1;
            }
        }
        if (isHardwareAccelerated()) {
            setHardwareLayers(fromPage, toPage);
        } else {
            updateIndicator(fromPage, toPage);
        }
    }

    /**
     * Undoes what onPageBeginMoving turned on, then tells the page listener that paging has
     * settled.
     */
    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        this.presenter.setPageMoving(false);

        if (isHardwareAccelerated()) {
            // Runs after the parent has ended the move, so setPageLayers sees the page as no
            // longer moving.
            setHardwareLayers(this.getFirstPage(), this.getChildCount() - 1);
        } else {
            recycleVelocityTracker();
        }

        if (this.pageListener != null) {
            this.pageListener.onPageSettled();
        }
    }

    /**
     * Does nothing without pages. The page change only happens when the presenter asks for the
     * default page, but focus is requested on the default page in either case.
     */
    public void abortScroll(boolean animate) {
        if (this.getChildCount() <= 0) {
            return;
        }

        int targetPageIndex = this.getDefaultPage();
        if (this.presenter.shouldSnapToDefaultPage()) {
            if (animate) {
                this.snapToPage(targetPageIndex);
            } else {
                this.setCurrentPage(targetPageIndex);
            }
        }
        if (this.getChildAt(targetPageIndex) != null) {
            this.getChildAt(targetPageIndex).requestFocus();
        }
    }

    /**
     * Ignores its argument and applies the moving-based layer type to every page, page 0 included.
     */
    @Override
    public void refreshAllLayers(boolean isScrolling) {
        int childCount = this.getChildCount();
        this.setHardwareLayers(0, childCount - 1);
    }

    /**
     * Removes empty pages, keeping the -201 page when keepReservedScreen is set, and then sets the
     * current page so the user stays on the same page. Example: with next page 3 and empty pages 1
     * and 2, two are counted before it and the current page becomes 1.
     */
    @Override
    public void removeEmptyScreens(boolean keepReservedScreen) {
        int childCount = this.getChildCount();
        int nextPage = this.getNextPage();
        int removedBefore = 0;
        // Walks from the end, so removing a child does not shift the indexes still to be visited.
        for (int i = childCount - 1; i >= 0; i--) {
            CellLayout cellLayout = (CellLayout) this.getChildAt(i);
            if (cellLayout.isEmptyScreen()
                    && (!keepReservedScreen || cellLayout.getScreenId() != -201L)) {
                // Pages before the next page shift it left by one each; pages at or after it do
                // not.
                if (this.indexOfChild(cellLayout) < nextPage) {
                    removedBefore++;
                }
                this.removeView(cellLayout);
                this.presenter.removeScreen(cellLayout.getScreenId());
            }
        }
        // 当前页之前的页面被移除后，保持停留在原来的页面
        if (removedBefore >= 0) {
            this.setCurrentPage(nextPage - removedBefore);
        }
    }

    @Override
    public boolean containsItem(DragItem item) {
        return this.presenter.containsItem(item);
    }

    /**
     * Indexes by getNextPage, like findDropTarget; null when that index has no child.
     */
    @Override
    public CellLayout getCurrentCellLayout() {
        int index = this.getNextPage();
        CellLayout cellLayout = (CellLayout) this.getChildAt(index);
        return cellLayout;
    }

    @Override
    public int getNextPage() {
        return super.getNextPage();
    }

    @Override
    public int getCurrentPage() {
        return super.getCurrentPage();
    }

    @Override
    public boolean isAnimating() {
        return this.presenter.isAnimating();
    }

    public WorkspaceHost.WorkspaceCallbacks getPresenter() {
        return this.presenter;
    }

    /**
     * Rejects a null presenter, then moves to page 1; this order matters because setCurrentPage
     * notifies the presenter.
     */
    @Override
    public void setPresenter(WorkspaceHost.WorkspaceCallbacks presenter) {
        SimpleUtilities.checkNotNullWithMessage(presenter, "presenter in workspace");
        this.presenter = presenter;
        this.setCurrentPage(1);
    }

    @Override
    public boolean isPageMoving() {
        return super.isPageMoving();
    }

    @Override
    public boolean isScrolling() {
        return super.isScrolling();
    }

    /**
     * Appends the -201 page at the end; getOrAddScreen later inserts new pages before it.
     */
    @Override
    public CellLayout initScroller() {
        return this.addScreen(-201L, this.getChildCount());
    }

    @Override
    public void relayoutPages() {
        // The next layout scrolls the current page back into view at the new page width.
        mInitialScrollPending = true;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = this.getChildAt(i);
            if (view instanceof CellLayout) {
                if (view != null) {
                    CellLayout cellLayout = (CellLayout) view;
                    // Cell sizes are recomputed before the layout request, so the next layout uses
                    // the new page size.
                    cellLayout.updateCellSize();
                    cellLayout.requestLayout();
                }
            }
        }
    }

    public int getDefaultPage() {
        return this.defaultPage;
    }

    public void setDefaultPage(int index) {
    }

    @Override
    public void snapToPage(int currentPageIndex) {
        super.snapToPage(currentPageIndex);
    }

    public void scrollToPage(int pageIndex) {
        snapToPage(pageIndex);
    }

    /**
     * Every page change, including those from setPresenter, abortScroll and removeEmptyScreens, is
     * reported to the presenter.
     */
    @Override
    public void setCurrentPage(int newCurrentPage) {
        super.setCurrentPage(newCurrentPage);
        this.presenter.notifyPagesChanged();
    }

    public CellLayout getNextCellLayout() {
        return (CellLayout) this.getChildAt(this.getNextPage());
    }

    /**
     * Turns off the children's drawing cache on every page, undoing updateIndicator; it is the
     * software path of onPageEndMoving.
     */
    void recycleVelocityTracker() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ((CellLayout) getChildAt(i)).setChildrenDrawnWithCacheEnabled(false);
        }
    }

    /**
     * Software counterpart of setHardwareLayers: orders and clamps the range, then enables the
     * children's drawing cache on each page in it.
     */
    void updateIndicator(int leftPageIndex, int rightPageIndex) {
        int fromPage;
        int toPage;
        if (leftPageIndex > rightPageIndex) {
            fromPage = rightPageIndex;
            toPage = leftPageIndex;
        } else {
            fromPage = leftPageIndex;
            toPage = rightPageIndex;
        }
        int childCount = this.getChildCount();
        fromPage = Math.max(fromPage, 0);
        toPage = Math.min(toPage, childCount - 1);

        for (int i = fromPage; i <= toPage; ++i) {
            CellLayout cellLayout = (CellLayout) this.getChildAt(i);
            cellLayout.setChildrenDrawnWithCacheEnabled(true);
        }
    }

    /**
     * Orders and clamps the range, then builds each page's layer. A page whose layer type was not
     * hardware before the build is set to no layer afterwards, so only pages already using
     * hardware layers keep one.
     */
    public void buildPageHardwareLayers(int fromPage, int toPage) {
        if (Logger.logEnabled) {
            Logger.logDebug(TAG, "buildPageHardwareLayers: fromPage=" + fromPage + ", toPage=" + toPage);
        }

        // buildLayer throws when the view is not attached to a window, so building is skipped
        // until a window token exists.
        if (this.getWindowToken() == null) {
            return;
        }

        int temp = fromPage;
        if (fromPage > toPage) {
            fromPage = toPage;
            toPage = temp;
        }
        int childCount = this.getChildCount();
        fromPage = Math.max(fromPage, 0);
        toPage = Math.min(toPage, childCount - 1);

        for (int i = fromPage; i <= toPage; ++i) {
            CellLayout cellLayout = (CellLayout) this.getChildAt(i);
            boolean recordHardwareUsageEnable = (cellLayout.getLayerType() == View.LAYER_TYPE_HARDWARE);
            cellLayout.buildLayer();
            if (!recordHardwareUsageEnable) {
                cellLayout.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
            }
        }
    }

    /**
     * The drag controller gets the window token once it exists; computeScroll lets the parent
     * apply any pending scroll.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        IBinder windowToken = this.getWindowToken();
        this.computeScroll();
        DragController.getInstance().setWindowToken(windowToken);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Only CellLayout pages are accepted. Each page gets this view as its touch listener, so
     * onTouch can take its touches while a drop animates, and is made clickable.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        } else {
            CellLayout cl = (CellLayout) child;
            cl.setOnOnInterceptTouchListener(this);
            cl.setClickable(true);
            super.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Tracks visibility in attached. On becoming visible with a presenter that is not loading, a
     * one-shot draw listener schedules refreshRunnable after the first draw; each such transition
     * adds a new listener.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.attached = (visibility == View.VISIBLE);
        if (this.presenter == null) {
            return;
        }

        if (this.attached && !this.presenter.isLoading()) {
            final ViewTreeObserver vto = this.getViewTreeObserver();
            vto.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                private boolean drawn = false;

                @Override
                public void onDraw() {
                    // The flag stops further frames from posting again before the listener is
                    // removed.
                    if (this.drawn) {
                        return;
                    }
                    this.drawn = true;
                    SimpleWorkspace.this.postDelayed(SimpleWorkspace.this.refreshRunnable, 500L);
                    final ViewTreeObserver.OnDrawListener listener = this;
                    // Removal is posted so it runs after the current draw pass instead of inside
                    // the callback.
                    SimpleWorkspace.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleWorkspace.this.getViewTreeObserver() != null) {
                                SimpleWorkspace.this.getViewTreeObserver().removeOnDrawListener(listener);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true, consuming the page's touch, only while a drop animates.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return !this.resetTouchState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded in this view's coordinates before the parent sees the event;
                // handleDragMove measures from here.
                this.downX2 = ev.getX();
                this.downY2 = ev.getY();
                this.downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (this.mTouchState == 0) {
                    CellLayout currentPage = (CellLayout) getChildAt(getCurrentPage());
                    if (currentPage != null) {
                        addToVelocityTracker(ev);
                    }
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setPageListener(PageSettledListener listener) {
        this.pageListener = listener;
    }

    /**
     * Replaces the single page listener; a second call drops the first listener.
     */
    public void addPresentableView(PageSettledListener listener) {
        setPageListener(listener);
    }

    public void clearPageListener() {
        this.pageListener = null;
    }

    /**
     * Called from onPageEndMoving after the layers are reset.
     */
    public interface PageSettledListener {
        void onPageSettled();
    }
}

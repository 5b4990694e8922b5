/*
 * Connects the workspace's pages, held as CellLayouts keyed by screen id, to the data layer and to
 * the drag system. Requests from the ChainHandler chain bind screens and items, update or delete
 * icons, and switch the launcher state. WorkspaceCallbacks methods, driven by the view and
 * DragController, track a drag across pages, schedule a delayed reorder and place the dropped
 * view. screenLayouts and screenInfos are kept in step through addScreen and removeScreen, and the
 * temporary screen -201L is turned into a real page by moveEmptyCellToNewScreen. While the host is
 * paused, binds are queued in pendingTasks and run on resume. onDrop only works after onDragExit
 * has recorded the page being left in dropToLayout.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.request.ItemMapRequest;
import com.vivo.simplelauncher.data.chain.request.ItemRequest;
import com.vivo.simplelauncher.data.chain.request.PageSwitchRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.ScreenRequest;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.ItemLocation;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.contract.WorkspaceHost.WorkspaceCallbacks;
import com.vivo.simplelauncher.ui.contract.WorkspaceHost.WorkspaceView;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragItem;
import com.vivo.simplelauncher.ui.drag.DragOptions;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.ui.drag.PageSwitchHandler;
import com.vivo.simplelauncher.ui.icon.AppIcon;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.ui.indicator.LevelIndicator;
import com.vivo.simplelauncher.util.DelayedTask;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.ffpm.FfpmCollectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Being a ChainHandler means requests reach matches() and isComplete(). Being WorkspaceCallbacks
 * means the workspace view and the drag controller call back into it. All page lookups go through
 * screenLayouts, so a page is unknown here until addScreen has run for it.
 */
public class WorkspacePresenter extends ChainHandler implements WorkspaceCallbacks {
    /**
     * Maps a screen id to its page. getCellLayout reads it directly, and getScreenIdOf scans it in
     * reverse to find the id of a page.
     */
    private HashMap<Long, CellLayout> screenLayouts = new HashMap<>();
    /**
     * ScreenInfo objects in the order they were added. getScreenIdAt and getScreenIndex match on
     * each info's rank, not on its position in this list.
     */
    private ArrayList<ScreenInfo> screenInfos = new ArrayList<>();
    private Context context;
    private WorkspaceView workspaceView;
    /**
     * The page currently flagged with setIsDragOverlapping(true). setOverlapLayout clears the flag
     * on the old page before it flags a new one.
     */
    private CellLayout overlapLayout;
    /**
     * In this class only NORMAL and SMALL are assigned: SMALL when the launcher enters DRAG,
     * NORMAL when restoreAfterDrag runs. isStateNormal reports it.
     */
    private WorkspaceState dragState = WorkspaceState.NORMAL;
    private PageSwitchHandler dropHoverHelper;
    /**
     * Set by setPageMoving. While true, onDragOver ignores events and acceptDrop rejects external
     * drops. onDropInternal also uses it to detect a drop back onto the original cell.
     */
    private boolean transitioning = false;
    private boolean dragEnabled = false;
    private boolean locked = false;
    /**
     * Set by onHostPause and cleared by onHostResume. While it is true, bindItems queues itself in
     * pendingTasks instead of touching views.
     */
    private boolean paused = false;
    private SimpleMainLauncher.LauncherState workspaceState =SimpleMainLauncher.LauncherState.WORKSPACE;
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * The page the drag is currently over, switched only through setCurrentDragLayout so that
     * enter and exit callbacks stay paired.
     */
    private CellLayout dragOverLayout;
    /**
     * Holds the page that was under the drag when onDragExit fired, and is cleared by onDragEnter.
     * onDrop and acceptDrop need it to be set, and return early or reject when it is null.
     */
    private CellLayout dropToLayout;
    private DragItem currentDragItem = null;
    /**
     * Reused buffer for the drag point. getLocalPoint may replace it, and mapToLayout rewrites it
     * in place. SpringLoadTask reads it when its timer fires.
     */
    float[] dragPoint = new float[2];
    private Matrix tempMatrix = new Matrix();
    /**
     * The last target cell seen in onDragOver. -1 means none, which makes the next real cell count
     * as a change.
     */
    private int lastCellX = -1;
    private int lastCellY = -1;
    /**
     * The cell where the last delayed reorder landed. onDragOver compares the current target with
     * it so the same reorder is not scheduled twice. resetSpringLoad sets it back to -1.
     */
    private int springLoadCellX = -1;
    private int springLoadCellY = -1;
    /**
     * Shared output array. findNearestArea and performReorder overwrite it, so a value read from
     * it is only valid until the next such call.
     */
    private int[] targetCell = new int[2];
    private DelayedTask springLoadHandler = new DelayedTask();
    /**
     * Integer phase of the delayed reorder. 0 resets the spring cell, and SpringLoadTask sets 3
     * after a successful reorder. onDragOver schedules new tasks only in 0 or 3, and clears
     * outlines in 1 or 2.
     */
    private int springLoadState = 0;
    /**
     * True only between animateDropView starting and its end runnable. isAnimating reports it.
     */
    private boolean dropAnimating = false;

    /**
     * Binds itself as the view's presenter first, so view callbacks can reach it at once.
     * Lifecycle registration is skipped when no SimpleMainLauncher instance exists yet.
     */
    public WorkspacePresenter(Context context, WorkspaceView workspaceView) {
        this.context = context;
        this.workspaceView = workspaceView;
        this.workspaceView.setPresenter(this);

        if(SimpleMainLauncher.getInstance()!=null){
            SimpleMainLauncher.getInstance().addLifecycleListener(this);
        }
        dropHoverHelper = new PageSwitchHandler();
    }

    /**
     * Turns a point in the workspace's coordinates into the page's local coordinates. It subtracts
     * the page's left and top, then applies the inverse of the page's transform, or the given
     * matrix. Example: a page at left 100, top 50 with no scale or rotation maps (130, 80) to (30,
     * 30).
     */
    private void mapToLayout(View view, float[] xy, Matrix m) {
        if (m == null) {
            view.getMatrix().invert(tempMatrix);
            m = tempMatrix;
        }
        xy[0] -= view.getLeft();
        xy[1] -= view.getTop();
        m.mapPoints(xy);
    }

    /**
     * Only passes each screen id, in list order, to the view. A null or empty list is logged and
     * binds nothing.
     */
    private void bindScreens(VersionedList<ScreenInfo> screens) {
        if (null == screens || screens.size() == 0) {
            Logger.logError("SimpleLauncher.WorkspacePresenter", "screens is empty, bind no screen");
            return;
        }
        long screenId;
        for (int i = 0; i < screens.size(); i++) {
            screenId = screens.get(i).getScreenId();
            workspaceView.bindScreen(screenId);
        }
    }

    /**
     * currentDragItem must be set before startDrag, because getDragSourceLayout and SpringLoadTask
     * read it during the drag callbacks that follow. Null arguments are only logged; the method
     * still continues.
     */
    private void beginDragShared(DragSource dragObject, DragItem dragItem) {
        if(null==dragObject||dragItem==null){
            Logger.logWarn("SimpleLauncher.Drag", " beginDragShared,but dragObject or dragLayout is null");
        }
        Logger.logDebug("SimpleLauncher.Drag", "Workspace beginDragShared.");

        currentDragItem = dragItem;
        DragController.getInstance().startDrag(dragObject);
    }

    /**
     * External drops are only logged here; no view or location is changed.
     */
    private void onDropExternal(int[] touchXY, CellLayout dropLayout, DragSource dragObject) {
        Logger.logDebug("SimpleLauncher.Drag", "onDropExternal, touchXY: " + touchXY + ", DragObject:" + dragObject);
    }

    /**
     * Searches pages begin to end, in either direction, for a free area of the item's span, and
     * writes the first hit into itemLoc as screen, cellX and cellY. Mode 0 uses findVacantCell, 1
     * findVacantCellFromEnd and 2 findVacantCellStrict. Any other mode finds nothing and returns
     * false. Pages whose layout type is not 0 are skipped.
     */
    private boolean findAvailableCell(ItemLocation itemLoc, int mode, int begin, int end) {
        if (itemLoc == null) {
            Logger.logDebug("SimpleLauncher.WorkspacePresenter", "findAvailableCell itemLoc is null.");
            return false;
        }

        int count = workspaceView.getChildCount();
        int spanX = itemLoc.getSpanX();
        int spanY = itemLoc.getSpanY();
        // Both bounds must be valid child indexes. With 3 pages, begin 2 and end 0 is accepted and
        // searched downward, while end 3 fails. Searching one page means passing the same index
        // twice.
        if(count <= 0 || begin < 0 || begin>(count-1)||end<0||end>(count-1)){
            Logger.logDebug("SimpleLauncher.WorkspacePresenter", "findAvailableCell parameter is illegal.");
            return false;
        }

        boolean res = false;
        CellLayout cellLayout;
        int[] cellXY = new int[2];
        long screenId;
        // Ascending search. Every type-0 page in range is tried in turn, whatever the mode.
        if (begin <= end) {
            for (int i = begin; i <= end; i++) {
                cellLayout = (CellLayout) workspaceView.getChildAt(i);
                if(cellLayout.getLayoutType()!=0){
                    continue;
                }
                switch (mode) {
                    case 0:
                        res = cellLayout.findVacantCell(cellXY, spanX, spanY);
                        break;
                    case 1:
                        res = cellLayout.findVacantCellFromEnd(cellXY, spanX, spanY);
                        break;
                    case 2:
                        res = cellLayout.findVacantCellStrict(cellXY, spanX, spanY);
                        break;
                    default:
                        Logger.logWarn("SimpleLauncher.WorkspacePresenter", "findAvailableCell,but findType is illegal.");
                        break;
                }
                if (res) {
                    screenId = getScreenIdOf(cellLayout);
                    itemLoc.setScreen(screenId, 0);
                    itemLoc.setCellX(cellXY[0], 0);
                    itemLoc.setCellY(cellXY[1], 0);
                    break;
                }
            }
        } else {
            // Descending search, used by bindItemsUndefined to scan from the last page toward page
            // 1.
            for (int i = begin; i >= end; i--) {
                cellLayout = (CellLayout) workspaceView.getChildAt(i);
                if(cellLayout.getLayoutType()!=0){
                    continue;
                }
                switch (mode) {
                    case 0:
                        res = cellLayout.findVacantCell(cellXY, spanX, spanY);
                        break;
                    case 1:
                        res = cellLayout.findVacantCellFromEnd(cellXY, spanX, spanY);
                        break;
                    case 2:
                        res = cellLayout.findVacantCellStrict(cellXY, spanX, spanY);
                        break;
                    default:
                        Logger.logWarn("SimpleLauncher.WorkspacePresenter", "findAvailableCell,but findType is illegal.");
                        break;
                }
                if (res) {
                    screenId = getScreenIdOf(cellLayout);
                    itemLoc.setScreen(screenId, 0);
                    itemLoc.setCellX(cellXY[0], 0);
                    itemLoc.setCellY(cellXY[1], 0);
                    break;
                }
                // In mode 2 the descending search stops after the first type-0 page it tests, so a
                // strict search only ever examines one page this way.
                if (mode==2) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns true when the runnable was queued because the host is paused. The caller must then
     * stop. With remove true, every earlier copy equal to the runnable is dropped first. With
     * remove false, as bindItems passes, repeated calls can queue the same kind of work several
     * times.
     */
    private boolean postWhenPaused(Runnable runnable, boolean remove) {
        if (paused) {
            if (remove) {
                while (pendingTasks.remove(runnable));
            }
            pendingTasks.add(runnable);
            return true;
        }
        return false;
    }

    /**
     * Each entry whose container is -100L is applied to the icon on its screen's page, and then
     * removed from the map. Entries in any other container stay. The result is true only when
     * nothing is left, so a map of three entries with one in another container returns false. A
     * missing page still counts as handled.
     */
    private boolean updateIcons(final HashMap<ItemAttributes, ItemInfo> infos){
        if (infos == null || infos.size() == 0) {
            Logger.logWarn("SimpleLauncher.WorkspacePresenter",
                    "update icons with an empty data");
            return true;
        }

        CellLayout cellLayout;
        Iterator<Map.Entry<ItemAttributes, ItemInfo>> iterator = infos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ItemAttributes, ItemInfo> entry = iterator.next();
            ItemAttributes attributes = entry.getKey();
            ItemInfo itemInfo = entry.getValue();
            ItemLocation itemLoc = itemInfo.getLocation();

            if (itemLoc.getContainer() != -100L) {
                continue;
            }

            cellLayout = getCellLayout(itemLoc.getScreen());
            if (cellLayout != null) {
                // Attributes are copied into the ItemInfo only when the page reports that an icon
                // actually changed.
                if(cellLayout.updateIcon(itemInfo, attributes))
                    itemInfo.updateAttributes(context, attributes);
            }
            Logger.logDebug("SimpleLauncher.WorkspacePresenter",
                    "update icon accomplish: " + itemInfo);
            iterator.remove();
        }

        return infos.isEmpty();
    }

    /**
     * Moving to a different cell cancels any pending delayed reorder and puts the reorder phase
     * back to 0. Repeated reports for the same cell change nothing, so the 250 ms timer can run
     * out.
     */
    void setLastCell(int x, int y){
        if(x!=lastCellX||y!=lastCellY){
            lastCellX =x;
            lastCellY =y;
            springLoadHandler.cancel();
            setDragState(0);
        }
    }

    /**
     * Changing the phase to 0 clears the remembered spring cell, but without cancelling the timer;
     * setLastCell cancels it itself. Setting the same phase again does nothing.
     */
    private void setDragState(int state){
        if(state!=springLoadState){
            if(state==0){
                resetSpringLoad(false);
            }
            springLoadState =state;
        }
    }

    /**
     * Only two transitions are recorded: entering DRAG, and returning to WORKSPACE from DRAG.
     * WORKSPACE reached from any other state, and every other state, return without updating
     * workspaceState. A later identical request then still passes onStateChanged's equality check.
     */
    private void applyWorkspaceState(SimpleMainLauncher.LauncherState state){
        switch (state){
            case WORKSPACE:
                if(workspaceState== SimpleMainLauncher.LauncherState.DRAG){
                    restoreAfterDrag();
                }else{
                    return;
                }
                break;
            case DRAG:
                prepareDragState(state);
                break;
            default:
                return;
        }
        workspaceState =state;
    }

    /**
     * Places each item of container -100L on its stored page, creating the view that matches its
     * type. It then fills every remaining empty cell with gap icons and updates the dragging state
     * if the extra pages are empty. Items whose page is not registered are skipped silently.
     */
    private void bindItems(VersionedList<ItemInfo> items){
        if (null == items || items.isEmpty()) {
            return;
        }
        // The queued runnable calls bindItems again with the same list once onHostResume clears
        // paused. It must run before any view work, since views are not touched while paused.
        if (postWhenPaused(new Runnable() {
            @Override
            public void run() {
                bindItems(items);
            }
        }, false)) {
            Logger.logDebug("SimpleLauncher.WorkspacePresenter", "launcher is paused now, try to bind items until launcher is onResumed");
            return;
        }

        // move the icons from cellId -201(temp) to workspace
        relocateUnattachedItems(items);
        int count = items.size();
        for(int i = 0;i<count;i++){
            ItemInfo info = items.get(i);
            ItemLocation itemLoc = info.getLocation();
            ItemAttributes attributes = info.getAttributes();
            View view = null;
            int itemType = attributes.getItemType();

            long container = itemLoc.getContainer();
            // Items outside container -100L are logged as errors and not bound.
            if(container!=-100L){
                Logger.logError("SimpleLauncher.WorkspacePresenter", "bindItems wrong itemType skip bind it, info: " + info);
                continue;
            }
            int cellX = itemLoc.getCellX();
            int cellY = itemLoc.getCellY();
            int spanX = itemLoc.getSpanX();
            int spanY = itemLoc.getSpanY();
            long screenId = itemLoc.getScreen();
            CellLayout cellLayout = getCellLayout(screenId);
            if(cellLayout==null){
                continue;
            }

            Logger.logDebug("SimpleLauncher.WorkspacePresenter",
                    "bindItem: " + info);

            // Item type decides which view factory is used. A type whose ItemInfo class does not
            // match throws IllegalArgumentException, which stops the whole bind, including the gap
            // filling after the loop. Types 30, 31, 50 and 40 expect AppItemInfo,
            // MagnifierItemInfo, WidgetItemInfo and ContactsItemInfo respectively.
            switch (itemType){
                case 30:
                    if (!(info instanceof AppItemInfo)) {
                        throw new IllegalArgumentException("item info can not match item type, item type: "+attributes.getItemType()+", info: "+info);
                    }
                    // The occupied check tests only the item's origin cell. When it is taken, a
                    // vacant cell of the full span is looked up. The new position is written back
                    // with assignCellX and assignCellY, and the local cellX and cellY are updated
                    // so addInScreen uses the moved cell.
                    if(cellLayout!=null&&cellLayout.isOccupied(cellX,cellY)){
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","screen: "+screenId+", cellX "+cellX+" , cellY "+cellY+" has been occupied.");
                        //Collision detection
                        int[] cer = new int[2];
                        cellLayout.findVacantCell(cer,spanX,spanY);
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","targetCell: "+cer[0]+", "+cer[1]);
                        cellX = cer[0];
                        cellY = cer[1];
                        itemLoc.assignCellX(cer[0]);
                        itemLoc.assignCellY(cer[1]);
                    }
                    AppItemInfo appInfo = (AppItemInfo) info;
                    view = workspaceView.createAppIcon(appInfo);
                    // The item is saved to the database only once a view has actually been
                    // created.
                    if(view!=null){
                        appInfo.addToDatabase(context);
                    }
                    break;
                case 31:
                    if (!(info instanceof MagnifierItemInfo)){
                        throw new IllegalArgumentException("item info can not match allapp info, item type: "+attributes.getItemType()+", info: "+info);
                    }
                    if(cellLayout!=null&&cellLayout.isOccupied(cellX, cellY)){
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","screen: "+screenId+", cellX "+cellX+" , cellY "+cellY+" has been occupied.");
                        //Collision detection
                        int[] cer = new int[2];
                        cellLayout.findVacantCell(cer, spanX, spanY);
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","targetCell: "+cer[0]+", "+cer[1]);
                        cellX = cer[0];
                        cellY = cer[1];
                        itemLoc.assignCellX(cer[0]);
                        itemLoc.assignCellY(cer[1]);
                    }
                    MagnifierItemInfo allAppinfo = (MagnifierItemInfo) info;
                    view = workspaceView.createMagnifierIcon(allAppinfo);
                    Logger.logDebug("SimpleLauncher.WorkspacePresenter","view: "+view);
                    if(view!=null){
                        allAppinfo.addToDatabase(context);
                    }
                    break;
                case 50:
                    if (!(info instanceof WidgetItemInfo)) {
                        throw new IllegalArgumentException("item info can not match item type, item type: "+attributes.getItemType()+", info: "+info);
                    }
                    if(cellLayout!=null&&cellLayout.isOccupied(cellX,cellY)){
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","screen: "+screenId+", cellX "+cellX+" , cellY "+cellY+" has been occupied.");
                        //Collision detection
                        int[] cer = new int[2];
                        cellLayout.findVacantCell(cer, spanX, spanY);
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","targetCell: "+cer[0]+", "+cer[1]);
                        cellX = cer[0];
                        cellY = cer[1];
                        itemLoc.assignCellX(cer[0]);
                        itemLoc.assignCellY(cer[1]);
                    }

                    // Unlike the app, magnifier and contacts cases, the widget case does not call
                    // addToDatabase here. The view gets its data through bindData after it is
                    // added.
                    WidgetItemInfo weatherInfo = (WidgetItemInfo) info;
                    view = workspaceView.createWeatherIcon(weatherInfo);
                    Logger.logDebug("SimpleLauncher.WorkspacePresenter","view: "+view);
                    break;
                case 40:
                    if (!(info instanceof ContactsItemInfo)) {
                        // A trouble record is written before throwing, so this mismatch is
                        // reported as well as logged.
                        FfpmCollectHelper.getInstance().recordTroubleWithExData(1, 1,
                                "10016_4", 2, "item info can not match item type");
                        throw new IllegalArgumentException("item info can not match item type, item type: "+attributes.getItemType()+", info: "+info);
                    }
                    if(cellLayout!=null&&cellLayout.isOccupied(cellX,cellY)){
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","screen: "+screenId+", cellX "+cellX+" , cellY "+cellY+" has been occupied.");
                        //Collision detection
                        int[] cer = new int[2];
                        cellLayout.findVacantCell(cer, spanX, spanY);
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter","targetCell: "+cer[0]+", "+cer[1]);
                        cellX = cer[0];
                        cellY = cer[1];
                        itemLoc.assignCellX(cer[0]);
                        itemLoc.assignCellY(cer[1]);
                    }
                    ContactsItemInfo ContactsInfo = (ContactsItemInfo) info;
                    view = workspaceView.createContactsIcon(ContactsInfo);
                    Logger.logDebug("SimpleLauncher.WorkspacePresenter","view: "+view);
                    if(view!=null){
                        ContactsInfo.addToDatabase(context);
                    }
                    break;
                // Unknown item types skip placement entirely.
                default:
                    continue;
            }

            // A gap icon at the target cell is removed and released before addInScreen, so the
            // real view does not share the cell with a placeholder.
            if(view!=null){
                cellLayout = getCellLayout(screenId);
                if(cellLayout!=null){
                    View state = cellLayout.getChildAtCell(cellX, cellY);
                    if(state!=null){
                        if(state instanceof GapIcon){
                            cellLayout.removeCellView(state,true);
                            ((GapIcon) state).release();
                        }
                    }
                }
                workspaceView.addInScreen(view, container, screenId, cellX, cellY, spanX, spanY, false);
                if(view instanceof AppIcon){
                    ((AppIcon)view).bindInfo(info, attributes);
                }
                if(view instanceof WeatherDateTimeWidgetIcon){
                    //bind data
                    ((WeatherDateTimeWidgetIcon)view).bindData();
                }
            }
        }
        // Runs after all items are placed, so gap icons fill only cells that are still empty.
        fillAllScreens();
        refreshEmptyScreen();
    }

    /**
     * Places a view dragged from this workspace. It finds the nearest area under the touch point
     * and checks whether the full span fits there. If not, it reorders the neighbours in mode 2.
     * On success it moves the view to the target page if needed, updates its layout params and
     * saves the new location. Otherwise it restores the view's old cell and may show a toast.
     * Finally it animates the drag view into place or shows the child directly.
     */
    private void onDropInternal(int[] touchXY, CellLayout dropLayout, DragSource dragObject){
        if(dragObject==null||dragObject.getDragItem()==null){
            return;
        }

        View dragChild = dragObject.getDragItem().getView();
        ItemInfo info = dragObject.getItemInfo();
        ItemLocation dragLoc = info!=null?info.getLocation():null;
        long newScreenId = -1;
        boolean returnToOriginal = false;
        int screenIdx = -1;

        if(dragLoc!=null&&dropLayout!=null&&!dragObject.isCancelled()){
            // Computed before updateLocation, because getDragSourceLayout reads the item's stored
            // screen, which changes once the drop is saved.
            boolean internalOut = getDragSourceLayout() != dropLayout;
            //ItemInfo的图标大小
            int spanX = dragLoc.getSpanX();
            int spanY = dragLoc.getSpanY();
            //ItemInfo的最小显示尺寸
            int spanXMin = dragLoc.getSpanXMin();
            int spanYMin = dragLoc.getSpanYMin();

            newScreenId = getScreenIdOf(dropLayout);
            // 临时屏到正常屏
            if (newScreenId == -201L) {
                // A -1 result from promoting the temporary page leads straight to the
                // RuntimeException below.
                newScreenId = moveEmptyCellToNewScreen(dropLayout);
                setDraggingState(workspaceView.isDragging());
            }
            long dragLocScreen = dragLoc.getScreen();
            if (newScreenId < 0) {
                throw new RuntimeException("onDropInternal but" +
                        " new screen is illegal.");
            }

            // Fills targetCell with the nearest cell for the item's span and minimum span, in
            // page-local touch coordinates.
            dropLayout.findNearestArea(touchXY[0], touchXY[1], spanXMin, spanYMin,
                    spanX, spanY,false,targetCell,null);
            boolean sameCell = dragLocScreen==newScreenId&&dragLoc.getContainer()==-100L&&dragLoc.getCellX() == targetCell[0]
                            && dragLoc.getCellY() == targetCell[1];
            // Only a drop made while the page is still moving counts as returning to the original
            // cell. That case skips the placement check and goes through performReorder.
            returnToOriginal = transitioning && sameCell;

            boolean foundCell = false;
            if (!workspaceView.isPageMoving() && !returnToOriginal) {
                // 检测单元格是否被占用了
                foundCell = !dropLayout.canPlaceAt(targetCell[0],targetCell[1],spanX,spanY);
            }

            if (foundCell) {
                targetCell[0] = targetCell[1] = -1;
            } else {
                // When the span fits, or the page is moving, performReorder in mode 2 rewrites
                // targetCell with the final cell, possibly shifting neighbours. A negative result
                // means no room.
                dropLayout.performReorder(touchXY[0],touchXY[1],spanXMin,spanYMin,
                        spanX,spanY, dragChild, targetCell,new int[2], 2);
            }
            // Success path. If the drop page is not the current page, the workspace snaps to it
            // first, and screenIdx is set so the drop animation gets a 300 ms duration.
            if (targetCell[0] >= 0 && targetCell[1] >= 0) {
                if (workspaceView.getCurrentCellLayout() != dropLayout) {
                    screenIdx= getScreenIndex(newScreenId);
                    workspaceView.snapToScreen(screenIdx);
                }
                // Read before updateLocation below, while the item's stored screen still names the
                // page the drag started from.
                CellLayout sourceLayout = getDragSourceLayout();
                // A drop on another page moves the child view itself, from the source page into
                // the drop page at the target cell.
                if(internalOut){
                    if(sourceLayout!=null){
                        sourceLayout.removeView(dragChild);
                    }
                    workspaceView
                            .addInScreen(dragChild, -100L,
                                    newScreenId, targetCell[0], targetCell[1], spanX, spanY, false);
                }

                // Both the committed cell and the temporary cell are set, and dropped is marked,
                // so later layout passes keep the view at the target.
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams)dragChild.getLayoutParams();
                lp.cellX = lp.tmpCellX = targetCell[0];
                lp.cellY = lp.tmpCellY = targetCell[1];
                lp.spanX = spanX;
                lp.spanY = spanY;
                lp.dropped = true;

                // The location is changed on a copy, and updateLocation then applies and persists
                // it in one call.
                ItemLocation newLocation = dragLoc.copy();
                newLocation.setCellX(targetCell[0],0);
                newLocation.setCellY(targetCell[1],0);
                newLocation.setScreen(newScreenId,0);
                newLocation.setSpanX(lp.spanX,0);
                newLocation.setSpanY(lp.spanY,0);

                info.updateLocation(context,newLocation);
                dropLayout.onItemDropped(dragObject,sourceLayout);
            } else {
                if (dragLoc.getContainer() == -100L) {
                    if (!foundCell) {
                        showOutOfSpaceToast();
                    }
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragChild.getLayoutParams();
                    targetCell[0] = lp.cellX;
                    targetCell[1] = lp.cellY;
                    CellLayout cellLayout = (CellLayout) dragChild.getParent();
                    if (null == cellLayout) {
                        Logger.logError("SimpleLauncher.Drag",
                                " onDropInternal but drag view parent is null.");
                        return;
                    }
                    cellLayout.onDropChild(dragChild);
                }
            }
        }
        // Whatever the placement outcome, the child must still have a parent page here. Otherwise
        // the animation and cleanup are skipped after the error is logged.
        CellLayout parent = (CellLayout) dragChild.getParent();
        if (parent == null) {
            Logger.logError("SimpleLauncher.Drag",
                    " onDropInternal but drag view parent is null for the end.");
            return;
        }
        final Runnable relayoutEndRunnable = new Runnable() {

            @Override
            public void run() {
                dropAnimating = false;
                workspaceView.setDropAnimating(false);
            }
        };
        // An attached drag view is animated into the child's position, and dropAnimating stays
        // true until the end runnable runs. A detached drag view skips the animation, so cleanup
        // is not deferred and the child is simply made visible.
        if(dragObject.getDragView().isAttached()){
            // A drop back onto the original cell during a page move returns without any animation,
            // and without setting dropAnimating.
            if(returnToOriginal && dropLayout != null){
                dropLayout.onDropChild(dragChild);
                return;
            }
            int animTime = screenIdx >= 0 ? 300:-1;
            // Raised only for the animation, whose end runnable lowers it again.
            dropAnimating = true;
            workspaceView.animateDropView(dragObject.getDragView(),dragChild,animTime,relayoutEndRunnable);
        }else{
            dragObject.setCleanupDeferred(false);
            dragChild.setVisibility(View.VISIBLE);
        }
        if (dropLayout != null) {
            dropLayout.onDropChild(dragChild);
        }
    }

    /**
     * Passes the launcher state to every page's presenter, then to the indicator, then to the
     * workspace itself. The casts require the workspace view to be a SimpleWorkspace, or they
     * throw ClassCastException.
     */
    private void applyStateToChildren(SimpleMainLauncher.LauncherState state) {
        int count = workspaceView.getChildCount();
        for(int i =0;i<count;i++){
            View child = workspaceView.getChildAt(i);
            if( child instanceof CellLayout){
                CellLayout cl = (CellLayout) child;
                cl.getPresenter().onStateChanged(state);
            }
        }
        LevelIndicator indicator = ((SimpleWorkspace)workspaceView).getIndicator();
        if(indicator!=null){
            indicator.onStateChanged(state);
        }
        ((SimpleWorkspace)workspaceView).onStateChanged(state);
    }

    /**
     * Items stored on the temporary screen -201L are moved to a real page. The temporary page is
     * promoted once, and every such item takes the new id. Example: two items on -201L both end up
     * on the new id. If promotion returns -1, those items are removed from the list instead.
     * Nothing happens when no -201L page is registered.
     */
    private void relocateUnattachedItems(VersionedList<ItemInfo> items){
        CellLayout cellLayout  = getCellLayout(-201L);
        if(cellLayout==null){
            return;
        }
        ArrayList<ItemInfo> temps = new ArrayList<>();
        int count = items.size();
        for(int i = 0;i<count;i++){
            ItemInfo info = items.get(i);
            ItemLocation loc = info.getLocation();
            if(loc.getScreen()==-201L){
                temps.add(info);
            }
        }
        if(temps.size()>0){
            long screenId = moveEmptyCellToNewScreen(cellLayout);
            for(ItemInfo info:temps){
                if(screenId<0){
                    items.removeIfVersion(info,0);
                }else{
                    info.getLocation().setScreen(screenId,0);
                }
            }
        }
    }

    /**
     * Checks every page except index 0. With ignoreTempScreen set, the -201L page is also skipped.
     * With no children the result is false. With only one child it is true, since there is nothing
     * to check.
     */
    private boolean areExtraScreensEmpty(boolean ignoreTempScreen){
        int childCount = workspaceView.getChildCount();
        if(childCount==0){
            return false;
        }
        for(int i = 1;i<childCount;i++){
            View child = workspaceView.getChildAt(i);
            if(child instanceof CellLayout&&!(ignoreTempScreen&&((CellLayout) child).getScreenId()==-201L)){
                if(!((CellLayout) child).isEmptyLayout()){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entering DRAG from WORKSPACE pushes the view's dragging flag to every page, but only when no
     * temporary screen is registered. dragState becomes SMALL either way.
     */
    private void prepareDragState(SimpleMainLauncher.LauncherState state){
        if (workspaceState == SimpleMainLauncher.LauncherState.WORKSPACE
                && state == SimpleMainLauncher.LauncherState.DRAG && !hasScreen(-201L)) {
            setDraggingState(workspaceView.isDragging());
        }
        dragState = WorkspaceState.SMALL;
    }

    /**
     * Places items that arrive without a usable location. Types 30 and 31 are moved into container
     * -100L, then placed: first in the last real page, then in the promoted temporary page, then
     * in a newly created page, then backwards across the existing pages. Type 40 always goes to
     * screen 0. A type 30 or 31 item that cannot be placed stops the whole loop.
     */
    private void bindItemsUndefined(VersionedList<ItemInfo> items){
        if (items == null || items.isEmpty()) {
            return;
        }

        int count = items.size();
        ItemInfo info;
        ItemLocation location = null;
        for(int i = 0; i< count; i++){
            info = items.get(i);
            int itemType = info.getItemType();

            boolean findLoc;
            View view = null;

            switch (itemType) {
                case 30:
                case 31:
                    if (Logger.logEnabled) {
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter", " bindItemsUndefine info " + info.getAttributes().getTitle());
                    }

                    // A copy is edited so the stored location changes only through updateLocation
                    // once a cell is found.
                    ItemLocation newLoc = info.getLocation().copy();
                    location = newLoc;
                    long container = newLoc.getContainer();
                    if (container != -100L) {
                        newLoc.setContainer(-100L, 0);
                    }

                    findLoc = false;
                    int childCount = workspaceView.getChildCount();
                    // Zero pages throws. At least one page must exist, because the last child is
                    // cast and read next.
                    if (childCount < 1) {
                        throw new RuntimeException("workspace childCount must >= 2.");
                    }

                    CellLayout lastChild = (CellLayout) workspaceView.getChildAt(childCount - 1);
                    long screenId = lastChild.getScreenId();
                    boolean hasEmpty = screenId == -201L;
                    // The temporary page, when present, is always last, so the strict search looks
                    // at the page before it. Example: 5 children with -201L last searches index 3.
                    // Without it, index 4 is searched.
                    int start = hasEmpty ? childCount - 2 : childCount - 1;
                    findLoc = findAvailableCell(newLoc, 2, start, start);
                    if (!findLoc) {
                        // The temporary page is promoted to a real id, and then that same last
                        // index is searched strictly.
                        if (hasEmpty) {
                            screenId = moveEmptyCellToNewScreen(lastChild);
                            if (screenId < 0) {
                                throw new RuntimeException("bindItemsUndefine but new screen is illegal.");
                            }

                            findLoc = findAvailableCell(newLoc, 2, childCount - 1, childCount - 1);
                            if (findLoc) {
                                info.updateLocation(LauncherApplication.getInstance(), newLoc);
                            }

                        } else if (childCount < 27) {
                            ContentResolver resolver = context.getContentResolver();
                            Bundle result = LauncherDbContract.LauncherUris.callSettings(resolver, "generate_new_screen_id");
                            long newId = result.getLong("value");
                            workspaceView.addNewScreen(newId);

                            int emptyIndex = workspaceView.getChildCount() - 1;
                            findLoc = findAvailableCell(newLoc, 0, emptyIndex, emptyIndex);
                            if (findLoc) {
                                info.updateLocation(LauncherApplication.getInstance(), newLoc);
                            } else {
                                Logger.logError("SimpleLauncher.WorkspacePresenter", "sorry, we find everywhere in workspace, still can not find a proper location for it, info: " + info);
                            }

                        } else {
                            // At 27 or more pages, a descending mode-1 search runs from the last
                            // page down to index 1. Page 0 is never searched here.
                            findLoc = findAvailableCell(newLoc, 1, childCount - 1, 1);

                            if (findLoc) {
                                info.updateLocation(LauncherApplication.getInstance(), newLoc);
                            }
                        }


                    } else {
                        info.updateLocation(LauncherApplication.getInstance(), newLoc);
                    }

                    Logger.logDebug("SimpleLauncher.WorkspacePresenter", "findLoc: " + findLoc);

                    // The view is created only when the placement succeeded and the info class
                    // matches the type. Both branches break out of the switch to the placement
                    // code below.
                    if (findLoc && info instanceof AppItemInfo && itemType == 30) {
                        view = workspaceView.createAppIcon((AppItemInfo) info);
                        if (view != null) {
                            info.addToDatabase(context);
                        }
                        break;
                    }

                    if (findLoc && info instanceof MagnifierItemInfo && itemType == 31) {
                        view = workspaceView.createMagnifierIcon((MagnifierItemInfo) info);
                        if (view != null) {
                            info.addToDatabase(context);
                        }
                        break;
                    }

                    // Any type 30 or 31 item not placed ends here. The return skips the remaining
                    // items of the list and the final refreshEmptyScreen.
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "error type ItemInfo: " + info);
                    Toast.makeText(context, context.getString(R.string.workspace_no_space), Toast.LENGTH_SHORT).show();
                    return;

                // Contact items always go to screen 0, at the first vacant 1x1 cell. The stored
                // location is edited directly rather than on a copy.
                case 40:
                    location = info.getLocation();
                    location.setScreen(0,0);

                    int[] cellXY = new int[2];
                    boolean hasLocation = true;
                    CellLayout cellLayout = getCellLayout(0);
                    if(cellLayout!=null){
                        cellLayout.findVacantCell(cellXY, 1, 1);

                        Logger.logDebug("SimpleLauncher.WorkspacePresenter", "cellXY: " +cellXY[0]+", "+cellXY[1]);

                        location.setCellXY(cellXY[0], cellXY[1], 0);
                    }else{
                        hasLocation = false;
                        FfpmCollectHelper.getInstance().recordTroubleWithReason(1, 1, "10016_4", "10016_4_1");
                        Logger.logDebug("SimpleLauncher.WorkspacePresenter", "find location error, cellLayout is null");
                    }
                    if(hasLocation){
                        if(info instanceof ContactsItemInfo){
                            view = workspaceView.createContactsIcon((ContactsItemInfo) info);
                            Logger.logDebug("SimpleLauncher.WorkspacePresenter", "view: " + view);

                            if (view != null) {
                                info.addToDatabase(context);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            // Uses location, which for every path that creates a view is the location just
            // assigned for this item. A gap icon in the target cell is replaced, and only this
            // page is refilled with gaps.
            if(view!=null){
                long screen = location.getScreen();
                CellLayout cellLayout = getCellLayout(screen);
                if(cellLayout!=null){
                    View state = cellLayout
                            .getChildAtCell(location.getCellX(), location.getCellY());
                    if (state != null) {
                        if (state instanceof GapIcon) {
                            cellLayout.removeCellView(state, true);
                            GapIcon ug = (GapIcon) state;
                            ug.release();
                        }
                    }

                    workspaceView.addInScreen(view, location.getContainer(),
                            location.getScreen(), location.getCellX(),
                            location.getCellY(), location.getSpanX(),
                            location.getSpanY(),false);

                    if (view instanceof AppIcon) {
                        ((AppIcon) view).bindInfo(info, info.getAttributes());
                    }
                    fillEmptyCells(cellLayout);
                }
            }
        }
        refreshEmptyScreen();
    }

    /**
     * Sends exit to the old page and enter to the new one, in that order, so at most one page
     * believes it is hovered. It then cancels any pending reorder and resets the last cell to
     * -1,-1, so the first cell on the new page counts as a change.
     */
    private void setCurrentDragLayout(CellLayout layout) {
        if (dragOverLayout != null && dragOverLayout.getPresenter() != null) {
            dragOverLayout.clearDragOutlines();
            dragOverLayout.getPresenter().onDragExit();
        }
        dragOverLayout = layout;
        if (dragOverLayout != null && dragOverLayout.getPresenter() != null) {
            dragOverLayout.getPresenter().onDragEnter();
        }

        // 重置计时器
        resetSpringLoad(true);

        setLastCell(-1, -1);

        //触发simpleWorkspace进行对当前底图的绘制
        WorkspaceView workspace = this.workspaceView;
        if (workspace instanceof View) {
            ((View) workspace).invalidate();
        }
    }

    /**
     * With destroy true the pending timer is also cancelled. Either way the remembered reorder
     * cell is cleared.
     */
    private void resetSpringLoad(boolean destroy){
        if (destroy) {
            springLoadHandler.cancel();
        }
        springLoadCellX = springLoadCellY = -1;
    }

    private void setOverlapLayout(CellLayout layout) {
        if (overlapLayout != null) {
            overlapLayout.setIsDragOverlapping(false);
        }
        overlapLayout = layout;
        if (overlapLayout != null) {
            overlapLayout.setIsDragOverlapping(true);
        }
    }

    /**
     * Removes each workspace icon from its page, releases it, deletes the item from the database
     * and refills the freed cell with a gap. It walks backwards so that removeAtIfVersion does not
     * shift indexes still to be visited. Items in other containers stay in the list, and the
     * result is true only when the list empties.
     */
    private boolean deleteItems(VersionedList<ItemInfo> items) {
        if (items == null || items.size() == 0) {
            Logger.logWarn("SimpleLauncher.WorkspacePresenter",
                    "delete icons with an empty data");
            return true;
        }

        ItemInfo itemInfo;
        CellLayout parent;
        ItemLocation itemLocation;
        for (int i = items.size() - 1; i >= 0; i--) {
            itemInfo = items.get(i);
            itemLocation = itemInfo.getLocation();
            if (itemLocation.getContainer() != -100L)
                continue;

            parent = getCellLayout(itemLocation.getScreen());

            // A missing page is recorded as a trouble report for types 30, 31 and 40. The item is
            // still dropped from the list at the end of the iteration.
            if(parent==null){
                int itemType = itemInfo.getItemType();
                switch (itemType) {
                    case 30:
                    case 31:
                        FfpmCollectHelper.getInstance().recordTroubleWithReason(1, 1, "10016_2", "10016_2_1");
                        break;
                    case 40:
                        FfpmCollectHelper.getInstance().recordTroubleWithReason(1, 1, "10016_5", "10016_5_1");
                        break;
                    default:
                        break;
                }
            }

            LauncherStateListener obj = itemInfo.getListener();
            // The view can only be found through an IconPresenter listener. Without one, nothing
            // is removed from the page, yet the item is still taken off the list.
            if (parent != null && obj instanceof IconPresenter) {
                ItemIcon view = ((IconPresenter) obj).getIcon();
                boolean removeSuccess = parent.removeIcon(view);
                Logger.logDebug("SimpleLauncher.WorkspacePresenter", "is delete success?  "
                        + removeSuccess);
                if (removeSuccess) {
                    view.release();
                    itemInfo.removeFromDatabase(context);
                    fillEmptyCells(parent);
                }
            }

            items.removeAtIfVersion(i, 0);
        }

        // In the WORKSPACE state the temporary page is hidden after deletions.
        boolean isWorkspace = SimpleMainLauncher.getInstance().getState() == SimpleMainLauncher.LauncherState.WORKSPACE;
        if (isWorkspace) {
            workspaceView.setTempScreenVisible(false);
        }
        refreshEmptyScreen();


        return items.isEmpty();
    }

    /**
     * When every page after the first is empty, including the temporary one, the view's current
     * dragging flag is pushed to all pages again.
     */
    private void refreshEmptyScreen(){
        if (areExtraScreensEmpty(false)) {
            setDraggingState(workspaceView.isDragging());
        }
    }

    /**
     * Runs the queued tasks newest first. Each task is removed before it runs, so a task that
     * queues again is not lost. Example: A then B queued runs B, then A.
     */
    private void runPendingTasks(){
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            Runnable task;
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                task = pendingTasks.get(i);
                pendingTasks.remove(i);
                task.run();
            }
        }
    }

    /**
     * With a temporary screen, it stays visible only while every other extra page is empty.
     * Without one, it is hidden and the empty-page check runs. Either way the drag state returns
     * to NORMAL.
     */
    private void restoreAfterDrag(){
        if(hasScreen(-201L)){
            workspaceView.setTempScreenVisible(true);
            boolean isEmpty = areExtraScreensEmpty(true);
            if (!isEmpty) {
                workspaceView.setTempScreenVisible(false);
            }
        }else{
            workspaceView.setTempScreenVisible( false);
            refreshEmptyScreen();
        }
        dragState = WorkspaceState.NORMAL;
    }

    /**
     * The source page comes from the dragged item's stored screen. It is null when no drag is
     * recorded or that screen has no page.
     */
    private CellLayout getDragSourceLayout(){
        CellLayout layout = null;
        if(currentDragItem!=null&&currentDragItem.getItemInfo()!=null){
            long scrId = currentDragItem.getItemInfo().getLocation().getScreen();
            layout = getCellLayout(scrId);
        }
        return layout;
    }

    private boolean isNotTransitioning() {
        if ( transitioning) {
            return false;
        }
        return true;
    }

    private void showOutOfSpaceToast() {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        Toast.makeText(launcher, launcher.getString(R.string.out_of_space),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches by rank, not by list position. Returns -1 when no screen has that rank.
     */
    @Override
    public long getScreenIdAt(int idx) {
        for (ScreenInfo info : screenInfos) {
            if (info.getRank() == idx) {
                return info.getScreenId();
            }
        }
        return -1;
    }

    /**
     * Linear reverse lookup of screenLayouts. Returns -1 for a page that is not registered; the
     * temporary page yields -201L.
     */
    public long getScreenIdOf(CellLayout layout) {
        for (Map.Entry<Long, CellLayout> entry : screenLayouts.entrySet()) {
            if (layout == entry.getValue()) {
                return entry.getKey();
            }
        }
        return -1;
    }

    @Override
    public void onHostCreate() {

    }

    @Override
    public void onDragRegionChanged(Rect rect) {
        workspaceView.setDragRegion(rect);
    }

    @Override
    public void onDragLocation(ViewParent from, int[] dragPos) {
        workspaceView.mapDragLocation(from,dragPos);
    }

    /**
     * Repeating the recorded state is ignored. Otherwise every state reaches the pages, the
     * indicator and the workspace, even ones that applyWorkspaceState does not record.
     */
    @Override
    public void onStateChanged(final SimpleMainLauncher.LauncherState state) {
        Logger.logDebug("SimpleLauncher.WorkspacePresenter", "handleWorkspaceStateChange state:  "+state);
        if (workspaceState == state) {
            Logger.logDebug("SimpleLauncher.WorkspacePresenter", "handleWorkspaceStateChange while old state equals new state, return");
            return;
        }

        applyWorkspaceState(state);
        applyStateToChildren(state);

    }

    /**
     * put replaces any page already registered for the same id, but the info is always appended.
     * Adding an id twice therefore leaves two ScreenInfo entries. The temporary screen is never
     * registered with the context.
     */
    @Override
    public void addScreen(ScreenInfo screenInfo, CellLayout cellLayout) {
        long screenId = screenInfo.getScreenId();
        screenLayouts.put(screenId, cellLayout);
        screenInfos.add(screenInfo);
        if(screenInfo.getScreenId()!=-201L){
            screenInfo.register(context);
        }
    }

    /**
     * A drag starts only for a view whose parent is a page that belongs directly to this workspace
     * view. The drag object names this presenter as its source, which is how internal drops are
     * recognised later.
     */
    @Override
    public void startDrag(DragItem dragItem) {
        if (dragItem == null) {
            Logger.logError("SimpleLauncher.Drag", "startDrag with DragItem is null.");
            return;
        }
        Logger.logDebug("SimpleLauncher.Drag", "Workspace perStartDrag.");

        View child = dragItem.getView();
        boolean canDrag = child!=null
                &&child.getParent() instanceof CellLayout
                &&((CellLayout)child.getParent()).getParent()==workspaceView;
        if(canDrag){
            DragSource dragObject = DragController.getInstance().createDragObject(this,dragItem,new DragOptions());
            if(dragObject!=null) {
                beginDragShared(dragObject,dragItem);
            }
        }else{
            Logger.logDebug("SimpleLauncher.Drag", "Workspace perStartDrag but can not drag.");
        }
    }

    /**
     * For drags started here, the child is hidden and its page notified before notifyDragStarted.
     * Every page is put into dragging state, and ChangedManager stays disabled until onDragEnd
     * re-enables it.
     */
    @Override
    public void onDragStart(DragSource dragObject) {
        if (dragObject == null) {
            Logger.logWarn("SimpleLauncher.Drag", " onDragStart,but dragObject is null");
            return;
        }
        Logger.logDebug("SimpleLauncher.Drag", "onDragStart--Workspace--");
        DragItem dragItem = dragObject.getDragItem();
        boolean leadByWorkspace = dragObject.getSource()==this&&dragItem!=null;
        if(leadByWorkspace){
            dragObject.getDragItem();
            View dragChild = dragItem.getView();
            dragChild.setVisibility(View.INVISIBLE);

            CellLayout cellLayout = (CellLayout) dragChild.getParent();
            cellLayout.onDragChild(dragChild);
            dragObject.notifyDragStarted();
        }
        setDraggingState(true);
        ChangedManager.getInstance(context).disable();
    }

    /**
     * On each move it picks the page under the point, unless the current page has locked the
     * target. It converts the point into page coordinates and finds the nearest cell. If the item
     * fits there, the drop outline is shown. If the cell is occupied, a reorder is scheduled for
     * 250 ms later, and moving to another cell cancels it.
     */
    @Override
    public void onDragOver(DragSource dragObject) {
        if (!isNotTransitioning()) {
            Logger.logDebug("SimpleLauncher.Drag", "workspace in switching state or is in scroll area");
            return;
        }
        if(dragObject==null){
            Logger.logError("SimpleLauncher.Drag", "DragObject is null");
            return;
        }

        ItemInfo dragInfo = dragObject.getItemInfo();
        DragItem dragItem = dragObject.getDragItem();
        if(dragInfo == null){
            Logger.logError("SimpleLauncher.Drag", "item is null");
            return;
        }

        ItemLocation dragLoc = dragInfo.getLocation();
        // Negative spans throw, since every search below uses them as sizes.
        if(dragLoc.getSpanX()<0||dragLoc.getSpanY()<0){
            throw new RuntimeException("Improper spans found");
        }

        dragPoint = dragObject.getLocalPoint(dragPoint);
        View dragChild = dragItem.getView();
        CellLayout layout = dragOverLayout;
        if (layout == null
                || !layout.isDragTargetLocked()) {
            layout = workspaceView.findCellLayoutAt(dragObject, dragPoint[0], dragPoint[1]);

            if (layout != dragOverLayout) {
                setCurrentDragLayout(layout);
                setOverlapLayout(layout);
                // Switching to another page schedules a page scroll toward it.
                dropHoverHelper.scheduleScrollTo(dragOverLayout);
            }
        }

        if (dragOverLayout != null) {
            mapToLayout(dragOverLayout, dragPoint,null);

            int spanX = dragLoc.getSpanX();
            int spanY = dragLoc.getSpanY();
            // Minimum spans fall back to the full spans unless both minimums are positive.
            // Example: a 2x2 item with minimums 1 and 0 searches with 2x2.
            int spanXMin = dragLoc.getSpanX();
            int spanYMin = dragLoc.getSpanY();
            if (dragLoc.getSpanXMin() > 0 && dragLoc.getSpanYMin() > 0) {
                spanXMin = dragLoc.getSpanXMin();
                spanYMin = dragLoc.getSpanYMin();
            }
            targetCell = dragOverLayout.findNearestArea((int) dragPoint[0], (int)dragPoint[1], spanXMin, spanYMin,spanX, spanY,false,targetCell,null);
            int targetCellX = targetCell[0];
            int targetCellY = targetCell[1];
            // Recorded before the occupied check, so a move to a new cell cancels the pending
            // reorder before another can be scheduled.
            setLastCell(targetCell[0], targetCell[1]);

            boolean isOccupied = dragOverLayout.isTargetOccupied((int) dragPoint[0], (int) dragPoint[1], spanXMin, spanYMin, dragChild,targetCell);
            if (!isOccupied) {
                dragOverLayout.visualizeDropLocation(dragChild,dragObject.getDragOutline(),
                        targetCell[0], targetCell[1],spanXMin,spanYMin,false,dragObject);
            } else if ((springLoadState == 0 || springLoadState == 3)
                    && !springLoadHandler.isPending()){
                if (springLoadCellX != targetCellX || springLoadCellY != targetCellY) {
                    SpringLoadTask task = new SpringLoadTask(dragPoint,spanXMin,spanYMin,spanX,spanY,dragObject,dragChild);
                    springLoadHandler.setListener(task);
                    springLoadHandler.scheduleIn(250L);
                }
            }
            // Outlines are cleared whenever the target was free, right after
            // visualizeDropLocation, or whenever the phase is 1 or 2.
            if(springLoadState==1||springLoadState==2||!isOccupied){
                if(dragOverLayout!=null){
                    dragOverLayout.clearDragOutlines();
                }
            }
        }
    }

    @Override
    public void onDragExit(DragSource dragObject) {
        Logger.logDebug("SimpleLauncher.Drag", "onDragExit--Workspace--");
        // Saved before setCurrentDragLayout(null) clears dragOverLayout, because onDrop and
        // acceptDrop read it.
        dropToLayout = dragOverLayout;
        setCurrentDragLayout(null);
        setOverlapLayout(null);
        dropHoverHelper.cancel();
    }

    @Override
    public void onDragEnter(DragSource dragObject) {
        Logger.logDebug("SimpleLauncher.Drag", "onDragEnter--Workspace--");
        // Entering again clears the saved drop page, so a later onDrop does nothing until the next
        // exit records one.
        dropToLayout = null;

        dragPoint = dragObject.getLocalPoint(dragPoint);

        // Find the cell layout under the dragging point.
        CellLayout layout = workspaceView.findCellLayoutAt(dragObject, dragPoint[0], dragPoint[1]);

        if (layout != dragOverLayout) {
            setCurrentDragLayout(layout);
            setOverlapLayout(layout);
        }	}

    /**
     * The point is mapped into the page saved on exit, then routed by source. Drags started by
     * this presenter are placed, and all others are only logged.
     */
    @Override
    public void onDrop(DragSource dragObject) {
        Logger.logDebug("SimpleLauncher.Drag", "onDrop--Workspace--");
        if(dragObject==null||dragObject.getDragItem()==null){
            return;
        }

        dragObject.getLocalPoint(dragPoint);
        CellLayout layout = dropToLayout;
        if(layout==null){
            return;
        }

        mapToLayout(dropToLayout, dragPoint, null);
        int[] touchXY = new int[2];
        touchXY[0] = (int)dragPoint[0];
        touchXY[1] = (int)dragPoint[1];
        if(dragObject.getSource()!=this){
            onDropExternal(touchXY, layout, dragObject);
        }else{
            ItemInfo info = dragObject.getItemInfo();
            if(info==null){
                return;
            }
            onDropInternal(touchXY,layout,dragObject);
        }
    }

    @Override
    public void onDragEnd(DragSource dragObject) {
        Logger.logDebug("SimpleLauncher.Drag", "onDragEnd--Workspace--");
        setDraggingState(false);
        ChangedManager.getInstance(context).enable();
    }

    /**
     * The page is found from the item's current stored screen, which after a successful internal
     * drop is the new page. A cancelled drag makes the original view visible again.
     */
    @Override
    public void onDropCompleted(DragSource dragObject, boolean success) {
        if (dragObject == null) {
            Logger.logWarn("SimpleLauncher.Drag", "onDropCompleted--Workspace-- DragObject is null");
            return;
        }
        Logger.logDebug("SimpleLauncher.Drag", "onDropCompleted--Workspace--");
        DragItem dragItem = dragObject.getDragItem();
        if(dragItem!=null){
            CellLayout from = getCellLayout(dragItem.getItemInfo().getLocation().getScreen());
            if (from != null) {
                from.onDropChild(dragItem.getView());
            }
            if (dragObject.isCancelled() && dragItem.getView() != null) {
                dragItem.getView().setVisibility(View.VISIBLE);
            }
        }
        currentDragItem = null;
    }

    @Override
    public void updateCellLayouts(boolean portrait) {
        View child;
        int count = workspaceView.getChildCount();
        for(int i =0;i<count;i++){
            child = workspaceView.getChildAt(i);
            if(child instanceof CellLayout){
                ((CellLayout)child).getPresenter().updateLayout(portrait);
            }
        }
    }

    @Override
    public boolean hasScreen(long screenId) {
        return screenLayouts.containsKey(screenId);
    }

    /**
     * Drags started here are always accepted. An external drop needs a saved drop page and no page
     * movement. A mode-4 performReorder must also give a non-negative cell, with a span of 1x1
     * when the drag carries no item. The point is shifted by the page's left and top, but no
     * transform is applied.
     */
    @Override
    public boolean acceptDrop(DragSource dragObject) {
        if (dragObject == null) {
            return false;
        }

        boolean acceptDrop = false;

        CellLayout dropLayout = dropToLayout;
        // 拖拽对象是否来自于当前布局内
        boolean internalDrag =  (dragObject.getSource()==this);
        int[] cer = new int[2];

        if (!internalDrag) {
            if (dropLayout == null) {
                Logger.logError("SimpleLauncher.WorkspacePresenter",
                        "mDropToLayout is null, can not accept drop");
            } else if (!isNotTransitioning()) {
                Logger.logError("SimpleLauncher.WorkspacePresenter", "in transition progress, can not allow drop.");
            } else {
                dragPoint = dragObject.getLocalPoint(dragPoint);
                dragPoint[0] -= dropLayout.getLeft();
                dragPoint[1] -= dropLayout.getTop();

                ItemInfo item = dragObject.getItemInfo();
                int spanX = 1;
                int spanY = 1;
                if (item != null) {
                    spanX = item.getLocation().getSpanX();
                    spanY = item.getLocation().getSpanY();
                }
                dropLayout.performReorder((int)dragPoint[0],(int)dragPoint[1],spanX,spanY,spanX,spanY,null,targetCell,cer,4);
        	    acceptDrop = targetCell[0]>=0&&targetCell[1]>=0;
            }
        } else {
            acceptDrop = true;
        }

        return acceptDrop;
    }

    @Override
    public CellLayout getCellLayout(long screenId) {
        return screenLayouts.get(screenId);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * paused is cleared before the queued tasks run, so a re-run bindItems binds at once instead
     * of queueing itself again.
     */
    @Override
    public void onHostResume() {
        Logger.logDebug("SimpleLauncher.WorkspacePresenter", "onActivityResumed");
        paused = false;
        workspaceView.onResumed();
        runPendingTasks();
    }

    @Override
    public void onHostPause() {
        Logger.logDebug("SimpleLauncher.WorkspacePresenter", "onActivityPaused");
        paused = true;
    }

    @Override
    public void onHostStop() {

    }

    /**
     * Every empty cell of the page gets a 1x1 gap icon. Screen 0 uses item type 41 and all others
     * 32. Example: a 4x3 page holding 5 single-cell items gains 7 gaps. A gap is added only when
     * the view factory returns a view.
     */
    public void fillEmptyCells(final CellLayout cellLayout){
        if(cellLayout==null){
            return;
        }
        int rows = cellLayout.getCellCountY();
        int line = cellLayout.getCellCountX();
        long screenId;
        for(int i=0;i<line;i++){
            for(int j=0;j<rows;j++){
                View view = cellLayout.getChildAtCell(i,j);
                if(view==null){
                    DefaultItemInfo dltIcon = new DefaultItemInfo();
                    screenId = cellLayout.getScreenId();
                    int itemType = screenId==0?41:32;
                    dltIcon.setItemType(itemType);
                    ItemLocation loc = dltIcon.getLocation();
                    loc.setCellX(i,0);
                    loc.setCellY(j,0);
                    loc.setScreen(screenId,0);

                    view = workspaceView.createGapIcon(dltIcon);
                    if(view!=null){
                        workspaceView.addInScreen(view, -100L, screenId, i, j, 1, 1,false);
                    }
                }
            }
        }
    }

    /**
     * Removes the page mapping and the first info with that id. The model forgets the screen only
     * for ids other than the temporary -201L.
     */
    @Override
    public void removeScreen(long screenId) {
        screenLayouts.remove(screenId);
        ScreenInfo info=null;
        for(int i =0;i<screenInfos.size();i++){
            if(screenInfos.get(i).getScreenId()==screenId){
                info = screenInfos.get(i);
                break;
            }
        }
        if(info!=null){
            screenInfos.remove(info);
            if(screenId!=-201L){
                SimpleLauncherModel model = SimpleLauncherModel.getInstance(context);
                model.removeScreen(info);
            }
        }
    }

    /**
     * Returns the screen's rank, which callers use as a page index for snapToScreen. Negative ids
     * and an empty list give -1.
     */
    @Override
    public int getScreenIndex(long screenId) {
        if (screenId < 0 || screenInfos == null || screenInfos.isEmpty()) {
            Logger.logError("SimpleLauncher.WorkspacePresenter", " error! screenId: "
                    + screenId);
            return -1;
        }
        for (int i = 0; i < screenInfos.size(); i++) {
            if (screenInfos.get(i).getScreenId() == screenId) {
                return screenInfos.get(i).getRank();
            }
        }
        Logger.logError("SimpleLauncher.WorkspacePresenter", "find no screen for Id: "
                + screenId);
        return -1;
    }

    /**
     * Promotes the temporary page to a real page. It fetches a new id, unregisters -201L, gives
     * the page and its ScreenInfo the new id, and registers them again. Finally it moves every gap
     * icon's location to that id. Example: a new id of 7 moves all gaps from -201L to 7. Any page
     * other than -201L, or a negative new id, returns -1 with nothing changed.
     */
    public long moveEmptyCellToNewScreen(CellLayout current) {
        if(current==null||current.getScreenId()!=-201L){
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        long newId = LauncherDbContract.LauncherUris.callSettings(resolver, "generate_new_screen_id").getLong("value");

        if (newId < 0) {
            Logger.logError("SimpleLauncher.Drag", "changedExterEmptyCellToNormal but newId is -1.");
            return -1;
        }

        // Done before the ScreenInfo check, so if the info is null the temporary page is already
        // unregistered when -1 is returned.
        removeScreen(-201L);
        ScreenInfo info = current.getPresenter().getScreenInfo();
        if(info==null){
            Logger.logError("SimpleLauncher.Drag", "changedExterEmptyCellToNormal but screeninfo is null.");
            return -1;
        }
        current.setScreenId(newId);
        info.setScreenId(context,newId,0);
        // The id is no longer -201L, so addScreen also registers the info with the context.
        addScreen(info,current);
        View child;
        int count = current.getChildCount();
        for(int i = 0;i<count;i++){
            child = current.getChildAt(i);
            if(child instanceof GapIcon){
                GapIcon icon = (GapIcon) child;
                ItemInfo info1 = icon.getPresenter().getItemInfo();
                if(info1!=null){
                    ItemLocation loc = info1.getLocation();
                    loc.setScreen(newId,0);
                }
            }
        }
        return newId;
    }

    /**
     * Only requests scoped to ALL or WORKSPACE reach isComplete.
     */
    @Override
    protected boolean matches(Request request) {
        return request.scope == Request.Scope.ALL
                || request.scope == Request.Scope.WORKSPACE;
    }

    /**
     * Dispatches by request code and returns true only after binding codes 3, 14 and 12 with a
     * ScreenRequest. Codes 15 and 16 return their handler's result. Codes 11 and 20 act and then
     * fall through to false, as do mismatched request types and unknown codes.
     */
    @Override
    protected boolean isComplete(Request request) {
        int operation = request.getCode();
        switch (operation) {
            case 3: // BIND_WORKSPACE
                if (!(request instanceof ScreenRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is BIND_WORKSPACE, while request is: " + request);
                    return false;
                }
                ScreenRequest bindRequest = (ScreenRequest) request;
                //first bind screen Info
                bindScreens(bindRequest.getScreens());
                //bind item Info
                bindItems(bindRequest.getItems());
                return true;
            // Binds items only, without binding screens first, so items land only on pages already
            // registered.
            case 14:
                if (!(request instanceof ScreenRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is BIND_WORKSPACE_UNDEFINE, while request is: " + request);
                    return false;
                }
                ScreenRequest addRequest = (ScreenRequest) request;
                Logger.logDebug("SimpleLauncher.WorkspacePresenter", "add icon: " + addRequest.getItems());
                bindItems(addRequest.getItems());
                return true;
            case 12: // BIND_WORKSPACE_UNDEFINE
                if (!(request instanceof ScreenRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is BIND_WORKSPACE_UNDEFINE, while request is: " + request);
                    return false;
                }
                ScreenRequest bindRequest1 = (ScreenRequest) request;
                //bind item Info
                VersionedList<ItemInfo> items = bindRequest1.getItems();
                bindItemsUndefined(items);
                return true;
            case 15: // UPDATE_ICON
                if (!(request instanceof ItemMapRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is UPDATE_ICON, while request is: " + request);
                    return false;
                }
                ItemMapRequest updateRequest = (ItemMapRequest)request;
                return updateIcons(updateRequest.getItemMap());
            case 16: // DELETE_ICON
                if (!(request instanceof ItemRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is DELETE_ICON, while request is: " + request);
                    return false;
                }
                ItemRequest defaultRequest = (ItemRequest)request;
                return deleteItems(defaultRequest.getItems());
            case 11: // CHANGE_STATE
                if (!(request instanceof PageSwitchRequest)) {
                    Logger.logError("SimpleLauncher.WorkspacePresenter", "operation type disMatch request type, operation is CHANGE_STATE, while request is: " + request);
                    return false;
                }
                PageSwitchRequest stateRequest = (PageSwitchRequest)request;
                onStateChanged(stateRequest.getState());
                break;
            case 20:
                workspaceView.hideSearchScreen();
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Pushes the flag to every page's presenter. Children that are not CellLayouts are skipped.
     */
    public void setDraggingState(boolean isDragging){
        int count = workspaceView.getChildCount();
        View child ;
        for(int i =0;i<count;i++){
            child = workspaceView.getChildAt(i);
            if(child instanceof CellLayout){
                CellLayout layout = (CellLayout) child;
                layout.getPresenter().setDraggingState(isDragging);
            }
        }
    }

    /**
     * Exactly the page the view reports as current is marked current, and every other page is
     * cleared.
     */
    @Override
    public void updateCurrentLayoutState() {
        int count = workspaceView.getChildCount();
        View child ;
        CellLayout cl = workspaceView.getCurrentCellLayout();
        CellLayout layout;
        for(int i =0;i<count;i++){
            child = workspaceView.getChildAt(i);
            if(child instanceof CellLayout){
                layout = (CellLayout) child;
                if(layout.equals(cl)){
                    layout.getPresenter().setCurrent(true);
                }else{
                    layout.getPresenter().setCurrent(false);
                }
            }
        }
    }

    /**
     * Only an ItemIcon whose item sits in container -100L can be dragged from here.
     */
    @Override
    public boolean supportDrag(DragItem dragItem) {
        if(dragItem==null){
            Logger.logWarn("SimpleLauncher.Drag", "Workspace supportDrag dragItem is null.");
            return false;
        }
        View view = dragItem.getView();
        boolean vaild = false;

        if (view instanceof ItemIcon) {
            ItemIcon icon = (ItemIcon)view;
            ItemInfo info = icon.getPresenter().getItemInfo();
            if(info!=null){
                ItemLocation loc = info.getLocation();
                if(loc.getContainer()==-100L){
                    vaild = true;
                }
            }
        }
        if(vaild){
            Logger.logDebug("SimpleLauncher.Drag", "Workspace supportDrag.");
        }else{
            Logger.logWarn("SimpleLauncher.Drag", "Workspace unSupportDrag.");
        }
        return vaild;
    }


    @Override
    public boolean isStateNormal() {
        return dragState == WorkspaceState.NORMAL;
    }

    /**
     * Casts every child to CellLayout, so every child of the workspace view must be a page.
     */
    public void fillAllScreens(){
        int count = workspaceView.getChildCount();
        CellLayout child ;

        for(int i =0;i<count;i++){
            child = (CellLayout) workspaceView.getChildAt(i);
            fillEmptyCells(child);
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * Called while pages scroll. The flag blocks onDragOver and changes how onDropInternal treats
     * the drop.
     */
    @Override
    public void setPageMoving(boolean moving) {
        transitioning = moving;
    }

    @Override
    public boolean isAnimating() {
        return dropAnimating;
    }


    /**
     * Only NORMAL and SMALL are assigned in this class.
     */
    public enum WorkspaceState {

        NORMAL, SPRING_LOAD, SMALL

    }

    /**
     * Delayed reorder run by springLoadHandler. The constructor receives the minimum spans first
     * and the full spans second, so the fields named cellX and cellY hold the full span.
     */
    class SpringLoadTask implements DelayedTask.OnExpiredListener{

        float[] touchXY;
        int spanX,spanY,cellX,cellY;
        DragSource dragObject;
        View dragView;
        public SpringLoadTask(float[] touchXY,int spanX,int spanY,int cellX,int cellY,DragSource object,View dragChild){
            this.touchXY = touchXY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.cellX = cellX;
            this.cellY = cellY;
            dragObject = object;
            dragView = dragChild;
        }

        /**
         * Reads the presenter's current dragPoint, so the reorder uses where the drag is when the
         * delay ends. performReorder in mode 1 writes the landing cell into targetCell and the
         * resulting span into cerTest. Success sets phase 3. The outline is drawn with that span,
         * flagged whenever it differs from the full span.
         */
        @Override
        public void onExpired(DelayedTask task) {
            int[] cerTest = new int[2];

            dragOverLayout.findNearestArea((int)dragPoint[0],(int)dragPoint[1],spanX,spanY,cellX, cellY,false,targetCell,cerTest);
            if(dragOverLayout!=null&&currentDragItem!=null){
                dragOverLayout.performReorder((int)dragPoint[0],(int)dragPoint[1],spanX,spanY,cellX,cellY,currentDragItem.getView(),targetCell,cerTest,1);
                // Remembered so onDragOver does not schedule the same reorder again while the
                // target cell stays unchanged.
                springLoadCellX = targetCell[0];
                springLoadCellY = targetCell[1];
                if(targetCell[0]>=0&&targetCell[1]>=0){
                    setDragState(3);
                }else{
                    dragOverLayout.clearDragOutlines();
                }
                boolean happen = cerTest[0]!=cellX||cerTest[1]!=cellY;
                dragOverLayout.visualizeDropLocation(dragView, dragObject.getDragOutline(), targetCell[0], targetCell[1], cerTest[0], cerTest[1],happen,dragObject);
            }
        }

    }

}

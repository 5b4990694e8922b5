package com.vivo.simplelauncher.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.ui.presenter.CellLayoutPresenter;
import com.vivo.simplelauncher.ui.presenter.WorkspacePresenter;
import com.vivo.simplelauncher.util.OccupancyGrid;

/**
 * One workspace page: a grid whose cell counts, cell sizes and gaps come from
 * LauncherEnvironmentManager, with the icons as direct children. Real items mark their cells in an
 * OccupancyGrid; the "+" gap icons that fill empty cells mark nothing, so a gap cell counts as
 * vacant. The grid is centred horizontally inside the padding. Pixel arguments are in this view's
 * own coordinates.
 */
public class CellLayout extends ViewGroup {
    private long screenId = -1;
    private CellLayoutPresenter presenter;
    private int cellCountX;
    private int cellCountY;
    private int cellWidth;
    private int cellHeight;
    private int widthGap;
    private int heightGap;
    private OccupancyGrid occupied;
    private View.OnTouchListener interceptTouchListener;

    private boolean dragOverlapping = false;
    private Bitmap dragOutline;
    private final int[] outlineCell = {-1, -1};
    private final Paint outlinePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // onDraw shows the drop outline.
        setWillNotDraw(false);
        outlinePaint.setAlpha(128);
        updateCellSize();
    }

    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

    public long getScreenId() {
        return screenId;
    }

    public void setPresenter(CellLayoutPresenter presenter) {
        this.presenter = presenter;
    }

    public CellLayoutPresenter getPresenter() {
        return presenter;
    }

    public void applyLauncherState(boolean isExpand, SimpleMainLauncher.LauncherState state) {
        if (presenter != null) {
            presenter.onStateChanged(state);
        }
    }

    /**
     * Reloads counts, sizes and gaps. A new grid size rebuilds the occupancy from the children.
     */
    public void updateCellSize() {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        cellWidth = env.getCellWidth();
        cellHeight = env.getCellHeight();
        widthGap = env.getCellWidthGap();
        heightGap = env.getCellHeightGap();
        if (occupied == null || cellCountX != env.getCellCountX() || cellCountY != env.getCellCountY()) {
            cellCountX = env.getCellCountX();
            cellCountY = env.getCellCountY();
            occupied = new OccupancyGrid(cellCountX, cellCountY);
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                if (lp.marked) {
                    markCells(lp, true);
                }
            }
        }
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    /**
     * 1 for the contacts page (screen 0), which takes no apps; 0 for the pages that do.
     */
    public int getLayoutType() {
        return screenId == 0 ? 1 : 0;
    }

    /**
     * Adds the child at its cell. markCells is false for gap icons, which leave their cell vacant.
     * Returns false, adding nothing, when the area is outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp,
            boolean markCells) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + span(lp.spanX) > cellCountX
                || lp.cellY + span(lp.spanY) > cellCountY) {
            return false;
        }
        lp.tmpCellX = lp.cellX;
        lp.tmpCellY = lp.cellY;
        child.setId(childId);
        addView(child, index, lp);
        lp.marked = markCells;
        if (markCells) {
            markCells(lp, true);
        }
        return true;
    }

    /**
     * The child's cells are freed as it goes (its only caller asks for that).
     */
    public void removeCellView(View view, boolean freeCells) {
        removeView(view);
    }

    public boolean removeIcon(ItemIcon icon) {
        if (icon == null || icon.getParent() != this) {
            return false;
        }
        removeView(icon);
        return true;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.marked) {
                markCells(lp, false);
                lp.marked = false;
            }
        }
    }

    /**
     * The child covering the cell, gap icons included; null for an empty cell.
     */
    public View getChildAtCell(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (x >= lp.cellX && x < lp.cellX + span(lp.spanX) && y >= lp.cellY
                    && y < lp.cellY + span(lp.spanY)) {
                return child;
            }
        }
        return null;
    }

    /**
     * A cell outside the grid counts as occupied, so nothing is placed there.
     */
    public boolean isOccupied(int x, int y) {
        if (x < 0 || y < 0 || x >= cellCountX || y >= cellCountY) {
            return true;
        }
        return occupied.isOccupied(x, y);
    }

    public boolean canPlaceAt(int cellX, int cellY, int spanX, int spanY) {
        return occupied.isAreaFree(cellX, cellY, span(spanX), span(spanY));
    }

    /**
     * True when the page holds nothing but gap icons.
     */
    public boolean isEmptyScreen() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof GapIcon)) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptyLayout() {
        return isEmptyScreen();
    }

    public boolean findVacantCell(int[] cell, int spanX, int spanY) {
        return occupied.findFreeSpot(cell, span(spanX), span(spanY), 0, 0);
    }

    /**
     * The free area nearest the bottom-right corner, given by its top-left cell.
     */
    public boolean findVacantCellFromEnd(int[] cell, int spanX, int spanY) {
        if (!occupied.findFreeSpotReverse(cell, span(spanX), span(spanY), 0, 0)) {
            return false;
        }
        // findFreeSpotReverse reports the bottom-right cell of the area.
        cell[0] -= span(spanX) - 1;
        cell[1] -= span(spanY) - 1;
        return true;
    }

    /**
     * The first free area after the last occupied cell.
     */
    public boolean findVacantCellStrict(int[] cell, int spanX, int spanY) {
        return occupied.findFreeSpotFromEnd(cell, span(spanX), span(spanY));
    }

    /**
     * The cell whose area centre is nearest the pixel; with ignoreOccupied, only free areas count.
     * Writes -1,-1 when no area fits. resultSpan, if given, receives the span used.
     */
    public int[] findNearestArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, boolean ignoreOccupied, int[] result, int[] resultSpan) {
        if (result == null) {
            result = new int[2];
        }
        spanX = span(spanX);
        spanY = span(spanY);
        result[0] = -1;
        result[1] = -1;
        double best = Double.MAX_VALUE;
        for (int y = 0; y + spanY <= cellCountY; y++) {
            for (int x = 0; x + spanX <= cellCountX; x++) {
                if (ignoreOccupied && !occupied.isAreaFree(x, y, spanX, spanY)) {
                    continue;
                }
                double centerX = cellLeft(x) + areaWidth(spanX) / 2.0;
                double centerY = cellTop(y) + areaHeight(spanY) / 2.0;
                double distance = Math.hypot(centerX - pixelX, centerY - pixelY);
                if (distance < best) {
                    best = distance;
                    result[0] = x;
                    result[1] = y;
                }
            }
        }
        if (resultSpan != null) {
            resultSpan[0] = spanX;
            resultSpan[1] = spanY;
        }
        return result;
    }

    /**
     * Finds the free area nearest the pixel without moving any other icon; every mode works the
     * same way. Writes -1,-1 when the page is full.
     */
    public int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, View dragView, int[] result, int[] resultSpan, int mode) {
        return findNearestArea(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, true, result,
                resultSpan);
    }

    /**
     * Whether the target area is taken. The dragged child's own cells are already free.
     */
    public boolean isTargetOccupied(int pixelX, int pixelY, int spanX, int spanY, View dragChild,
            int[] cell) {
        return cell == null || cell[0] < 0 || cell[1] < 0
                || !occupied.isAreaFree(cell[0], cell[1], span(spanX), span(spanY));
    }

    /**
     * Shows the outline at the cell while the drag is over this page.
     */
    public void visualizeDropLocation(View dragChild, Bitmap outline, int cellX, int cellY,
            int spanX, int spanY, boolean resize, DragSource dragSource) {
        dragOutline = outline;
        outlineCell[0] = cellX;
        outlineCell[1] = cellY;
        invalidate();
    }

    public void clearDragOutlines() {
        dragOutline = null;
        outlineCell[0] = -1;
        outlineCell[1] = -1;
        invalidate();
    }

    public void setIsDragOverlapping(boolean overlapping) {
        if (dragOverlapping != overlapping) {
            dragOverlapping = overlapping;
            invalidate();
        }
    }

    public boolean isDragTargetLocked() {
        return false;
    }

    /**
     * The dragged child leaves its cells free for the drag.
     */
    public void onDragChild(View child) {
        if (child.getParent() == this) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.marked) {
                markCells(lp, false);
                lp.marked = false;
            }
        }
    }

    /**
     * The dropped child takes the cells its layout params now name.
     */
    public void onDropChild(View child) {
        if (child == null || child.getParent() != this) {
            return;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.dropped = true;
        markCells(lp, true);
        lp.marked = true;
        child.requestLayout();
    }

    /**
     * The gap under the dropped item goes, and the cell the item left (in source) gets a gap.
     */
    public void onItemDropped(DragSource dragSource, CellLayout source) {
        View dropped = dragSource.getDragItem() == null ? null : dragSource.getDragItem().getView();
        if (dropped == null || dropped.getParent() != this) {
            return;
        }
        LayoutParams target = (LayoutParams) dropped.getLayoutParams();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child instanceof GapIcon && lp.cellX < target.cellX + span(target.spanX)
                    && target.cellX < lp.cellX + span(lp.spanX)
                    && lp.cellY < target.cellY + span(target.spanY)
                    && target.cellY < lp.cellY + span(lp.spanY)) {
                removeView(child);
                ((GapIcon) child).release();
            }
        }
        ViewParent parent = getParent();
        if (parent instanceof SimpleWorkspace
                && ((SimpleWorkspace) parent).getPresenter() instanceof WorkspacePresenter) {
            ((WorkspacePresenter) ((SimpleWorkspace) parent).getPresenter())
                    .fillEmptyCells(source != null ? source : this);
        }
    }

    /**
     * Hands the new attributes to the icon that shows info; false when none does or it refuses.
     */
    public boolean updateIcon(ItemInfo info, ItemAttributes attributes) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ItemIcon && sameItem(infoOf(child), info)) {
                return ((ItemIcon) child).acceptsDrop(info, attributes);
            }
        }
        return false;
    }

    public View getItemView(AppItemInfo info) {
        return findView(info);
    }

    public View getAppItemView(ContactsItemInfo info) {
        return findView(info);
    }

    public View getShortcutItemView(MagnifierItemInfo info) {
        return findView(info);
    }

    public View getDefaultItemView(DefaultItemInfo info) {
        return findView(info);
    }

    public View getWidgetItemView(WidgetItemInfo info) {
        return findView(info);
    }

    private View findView(ItemInfo info) {
        for (int i = 0; i < getChildCount(); i++) {
            if (sameItem(infoOf(getChildAt(i)), info)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private static ItemInfo infoOf(View child) {
        if (child instanceof ItemIcon && ((ItemIcon) child).getPresenter() != null) {
            return ((ItemIcon) child).getPresenter().getItemInfo();
        }
        if (child instanceof WeatherDateTimeWidgetIcon
                && ((WeatherDateTimeWidgetIcon) child).getPresenter() != null) {
            return ((WeatherDateTimeWidgetIcon) child).getPresenter().getItemInfo();
        }
        return null;
    }

    private static boolean sameItem(ItemInfo a, ItemInfo b) {
        return a != null && b != null && (a == b || (a.getId() >= 0 && a.getId() == b.getId()));
    }

    public void setOnOnInterceptTouchListener(View.OnTouchListener listener) {
        interceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchListener != null && interceptTouchListener.onTouch(this, ev);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Measures the child to its span (span cells plus the gaps between them) and sets its pixel
     * position and size, so they are current before the next layout pass.
     */
    public void measureChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        lp.x = cellLeft(lp.cellX);
        lp.y = cellTop(lp.cellY);
        lp.width = areaWidth(span(lp.spanX));
        lp.height = areaHeight(span(lp.spanY));
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? areaWidth(cellCountX) + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? areaHeight(cellCountY) + getPaddingTop() + getPaddingBottom()
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(),
                    lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragOverlapping && dragOutline != null && outlineCell[0] >= 0 && outlineCell[1] >= 0) {
            canvas.drawBitmap(dragOutline, cellLeft(outlineCell[0]), cellTop(outlineCell[1]),
                    outlinePaint);
        }
    }

    private void markCells(LayoutParams lp, boolean value) {
        occupied.fillRect(lp.cellX, lp.cellY, span(lp.spanX), span(lp.spanY), value);
    }

    private static int span(int span) {
        return Math.max(1, span);
    }

    private int areaWidth(int spanX) {
        return spanX * cellWidth + Math.max(0, spanX - 1) * widthGap;
    }

    private int areaHeight(int spanY) {
        return spanY * cellHeight + Math.max(0, spanY - 1) * heightGap;
    }

    private int cellLeft(int cellX) {
        int free = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - areaWidth(cellCountX);
        return getPaddingLeft() + Math.max(0, free / 2) + cellX * (cellWidth + widthGap);
    }

    private int cellTop(int cellY) {
        return getPaddingTop() + cellY * (cellHeight + heightGap);
    }

    /**
     * Cell position and span of a child; x, y, width and height are its pixel position and size,
     * set in measureChild.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX = 1;
        public int spanY = 1;
        public int tmpCellX;
        public int tmpCellY;
        public int x;
        public int y;
        public boolean hasSpan = true;
        public boolean dropped;
        public boolean cellFlag;
        // Whether the child's cells are marked in the occupancy grid.
        boolean marked;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.tmpCellX = cellX;
            this.tmpCellY = cellY;
        }
    }
}

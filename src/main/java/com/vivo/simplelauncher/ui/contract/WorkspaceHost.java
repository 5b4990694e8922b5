package com.vivo.simplelauncher.ui.contract;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragItem;
import com.vivo.simplelauncher.ui.drag.DragListener;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.ui.drag.DragTarget;
import com.vivo.simplelauncher.ui.drag.DragView;

/**
 * Both interfaces are DragTarget and DragListener, so both get drag events. WorkspaceCallbacks
 * also takes lifecycle, launcher state and DragController.WorkspaceListener events. Screens are
 * keyed by long id: getScreenIndex maps an id to its position and getScreenIdAt goes back.
 * Each item type has its own create...Icon method. addItemToScreen takes a container id, screen
 * id, cell origin and spans; delay defers the add. The default methods give the callers' names
 * for the implementors' operations.
 */
public class WorkspaceHost {

    /**
     * workspace使用的Callbacks
     */
    public interface WorkspaceCallbacks extends SimpleMainLauncher.LifecycleListener, LauncherStateListener, DragController.WorkspaceListener,
            DragTarget, DragListener {

        /**
         * 获取指定位置的screen id
         * @param position workspace下的位置
         * @return screen id
         */
        long getScreenIdAt(int position);

        /**
         * 绑定screen的数据
         * @param screenInfo 数据
         * @param cellLayout 对应的层
         */
        void addScreen(ScreenInfo screenInfo,CellLayout cellLayout);

        /**
         * 设置页面是否正在滑动
         * @param moving true: 正在滑动
         */
        void setPageMoving(boolean moving);

        /**
         * 查询是否包含该screen
         * @param id screenID
         */
        boolean hasScreen(long id);

        /**
         * 获取该屏幕数据的层
         */
        CellLayout getCellLayout(long id);

        /**
         * 获取指定id的屏幕在当前workspace的位置
         * @return index
         */
        int getScreenIndex(long id);

        /**
         * 移除指定的screen
         */
        void removeScreen(long id);

        default CellLayout getScreen(long id) { return getCellLayout(id); }

        default void notifyPagesChanged() { updateCurrentLayoutState(); }

        default void addItem(DragItem dragItem) { startDrag(dragItem); }

        default boolean containsItem(DragItem dragItem) { return supportDrag(dragItem); }

        default void onDrop(DragSource dragSource, boolean success) { onDropCompleted(dragSource, success); }

        default boolean shouldSnapToDefaultPage() { return isStateNormal(); }

        default boolean isLoading() { return isLocked(); }

    }

    /**
     * 工作区view，负责管理cellLayout及其中item的view
     */
    public interface WorkspaceView extends PresentableView<WorkspaceCallbacks>, DragTarget, DragListener {

        /**
         * 获取cell layout的view root
         * @param info screen id
         */
        CellLayout getOrAddScreen(long info);

        /**
         * 创建应用icon图标
         * @param appItemInfo 应用数据
         * @return view
         */
        View createAppIcon(AppItemInfo appItemInfo);

        /**
         * 创建联系人icon图标
         * @param dataItem 联系人数据
         * @return view
         */
        View createContactsIcon(ContactsItemInfo dataItem);

        /**
         * 创建放大镜图标
         * @param dataItem 数据
         * @return view
         */
        View createMagnifierIcon(MagnifierItemInfo dataItem);

        /**
         * 创建item图标
         * @param dataItem 数据
         * @return 被创建的view
         */
        View createGapIcon(DefaultItemInfo dataItem);

        /**
         * 创建item图标
         * @param dataItem 数据
         * @return 被创建的view
         */
        View createWeatherIcon(WidgetItemInfo dataItem);

        /**
         * 获取拖动源在指定坐标下所在的CellLayout
         * @param dragSource 拖动源
         * @param x x坐标
         * @param y y坐标
         */
        CellLayout findDropTarget(DragSource dragSource, float x, float y);

        /**
         * 在末尾添加该screenID的层
         * @param screenId 层的ID
         */
        CellLayout appendScreen(long screenId);

        /**
         * 设置是否正在播放放下的动画
         */
        void setDropAnimating(boolean animating);

        /**
         * 设置临时屏是否显示
         */
        void setTempScreenVisible(boolean value);

        /**
         * 得到当前workspace完全显示的cellLayout页
         */
        CellLayout getCurrentCellLayout();

        /**
         * 在末尾添加临时屏
         */
        CellLayout initScroller();

        /**
         * 刷新所有屏幕
         */
        void refreshAllLayers(boolean isScrolling);

        /**
         * 当前workspace是否正在滚动
         */
        boolean isScrolling();

        /**
         * 按新的格子尺寸重新布局各屏
         */
        void relayoutPages();

        /**
         * 滚动到指定页
         */
        void snapToPage(int page);

        /**
         * 拖动区域变化时回调
         */
        @Override
        void onDragRegionChanged(Rect rect);

        /**
         * 添加条目到指定的层上
         * @param coming 进入拖动的视图
         * @param container 容器
         * @param screenId screenID
         * @param cellX x坐标
         * @param cellY y坐标
         * @param spanX 横向占用的格子个数
         * @param spanY 纵向占用的格子个数
         * @param delay 是否延后添加
         */
        void addItemToScreen(View coming,long container,long screenId,int cellX,int cellY,int spanX,int spanY,boolean delay);

        /**
         * 拖动落点位置回调
         * @param dropView 拖动对象的父布局
         * @param dropLoc x ,y坐标
         */
        @Override
        void onDragLocation(ViewParent dropView,int[] dropLoc);

        /**
         * 将被拖动图标移动到指定View
         * @param dragView 拖动的view
         * @param target 目标view
         * @param coefficient 系数
         * @param delayRunnable 完成后执行
         */
        void animateViewIntoPosition(DragView dragView,View target,final int coefficient,final Runnable delayRunnable);

        /**
         * 当前是否处于拖动（编辑）状态
         */
        boolean isDragging();

        /**
         * 页面是否正在移动
         */
        boolean isPageMoving();

        View getItemView(AppItemInfo info);

        View getAppItemView(ContactsItemInfo info);

        View getShortcutItemView(MagnifierItemInfo info);

        View getDefaultItemView(DefaultItemInfo info);

        View getWidgetItemView(WidgetItemInfo info);

        void addItem(DragItem dragItem);

        boolean containsItem(DragItem dragItem);

        void onDrop(DragSource dragSource, boolean success);

        void updateContentBounds();

        boolean resetTouchState();

        void removeEmptyScreens(boolean keepReservedScreen);

        default CellLayout bindScreen(long screenId) { return getOrAddScreen(screenId); }

        default CellLayout addNewScreen(long screenId) { return appendScreen(screenId); }

        default void addInScreen(View view, long container, long screenId, int cellX, int cellY, int spanX, int spanY, boolean delay) {
            addItemToScreen(view, container, screenId, cellX, cellY, spanX, spanY, delay);
        }

        default CellLayout findCellLayoutAt(DragSource dragSource, float x, float y) { return findDropTarget(dragSource, x, y); }

        default void animateDropView(DragView dragView, View target, int duration, Runnable onComplete) {
            animateViewIntoPosition(dragView, target, duration, onComplete);
        }

        default void snapToScreen(int page) { snapToPage(page); }

        default void setDragRegion(Rect rect) { onDragRegionChanged(rect); }

        default void mapDragLocation(ViewParent parent, int[] location) { onDragLocation(parent, location); }

        default void onResumed() { refreshAllLayers(false); }

        default void hideSearchScreen() { relayoutPages(); }

    }



}

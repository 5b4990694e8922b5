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
import com.vivo.simplelauncher.data.item.DefaultItemInfo2;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragListener;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.ui.drag.DragTarget;
import com.vivo.simplelauncher.ui.drag.DragView;

/**
 * Both interfaces are DragTarget and DragListener, so both get drag events. WorkspaceCallbacks
 * also takes lifecycle, launcher state and DragController.WorkspaceListener events. Screens are
 * keyed by long id: getScreenIndex maps an id to its position and getScreenIdAt goes back.
 * createItemView is overloaded per item type, and Java picks the overload from the argument's
 * declared type at compile time. Callers must therefore hold the specific type to reach the
 * matching overload. addItemToScreen takes a screen id, container id, cell origin and spans; delay
 * defers the add.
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
        void bindScreen(ScreenInfo screenInfo,CellLayout cellLayout);

        /**
         * 设置是否响应用户的触控
         * @param interactive false: 不响应 / true : 响应
         */
        void setInteractive(boolean interactive);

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

        /**
         * 添加空屏幕
         */
        void addEmptyScreen();

        /**
         * 查询是否有待添加的screen
         */
        boolean hasPendingScreen();

        /**
         * 查询当前是否可以滚动
         */
        boolean canScroll();

    }

    /**
     * 工作区view，负责管理cellLayout及其中item的view
     */
    public interface WorkspaceView extends PresentableView<WorkspaceCallbacks>, DragTarget, DragListener {

        /**
         * 获取cell layout的view root
         * @param info screen id
         */
        CellLayout getScreenCellLayout(long info);

        /**
         * 创建应用icon图标
         * @param appItemInfo 应用数据
         * @return view
         */
        View createItemView(AppItemInfo appItemInfo);

        /**
         * 创建联系人icon图标
         * @param dataItem 联系人数据
         * @return view
         */
        View createItemView(ContactsItemInfo dataItem);

        /**
         * 创建放大镜图标
         * @param dataItem 数据
         * @return view
         */
        View createItemView(MagnifierItemInfo dataItem);

        /**
         * 创建item图标
         * @param dataItem 数据
         * @return 被创建的view
         */
        View createItemView(DefaultItemInfo dataItem);

        /**
         * 创建item图标
         * @param dataItem 数据
         * @return 被创建的view
         */
        View createItemView(DefaultItemInfo2 dataItem);

        /**
         * 获取拖动源在指定坐标下所在的CellLayout
         * @param dragSource 拖动源
         * @param x x坐标
         * @param y y坐标
         */
        CellLayout getCellLayoutUnder(DragSource dragSource, float x, float y);

        /**
         * 根据screenID 寻找已经被创建好的layout
         * @param screenId 层的ID
         */
        CellLayout findCellLayout(long screenId);

        /**
         * 设置是否允许滚动
         */
        void setScrollEnabled(boolean enabled);

        /**
         * 设置是否在编辑模式
         */
        void setEditMode(boolean value);

        /**
         * 得到当前workspace完全显示的cellLayout页
         */
        CellLayout getCurrentCellLayout();

        /**
         * 获取第一页的layout
         */
        CellLayout getFirstCellLayout();

        /**
         * 刷新所有屏幕
         */
        void refreshScreens();

        /**
         * 当前workspace是否正在滚动
         */
        boolean isScrolling();

        /**
         * 滚动到当前屏幕
         */
        void snapToCurrentScreen();

        /**
         * 设置当前页
         */
        void setCurrentScreen(int i);

        /**
         * 拖动区域变化时回调
         */
        @Override
        void onDragRegionChanged(Rect rect);

        /**
         * 添加条目到指定的层上
         * @param coming 进入拖动的视图
         * @param screenId screenID
         * @param container 容器
         * @param cellX x坐标
         * @param cellY y坐标
         * @param spanX 横向占用的格子个数
         * @param spanY 纵向占用的格子个数
         * @param delay 是否延后添加
         */
        void addItemToScreen(View coming,long screenId,long container,int cellX,int cellY,int spanX,int spanY,boolean delay);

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
        void animateDragView(DragView dragView,View target,final int coefficient,final Runnable delayRunnable);

    }



}

package com.vivo.simplelauncher.ui.contract;

import android.view.View;

import com.vivo.simplelauncher.LauncherStateListener;
import com.vivo.simplelauncher.PresentableView;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.drag.DragSource;
import com.vivo.simplelauncher.util.OccupancyGrid;

/**
 * CellLayoutCallbacks answers grid questions and drives drag, highlight and editing. The grid
 * questions are occupancy, free areas, and the nearest vacant or best-fit area. CellLayoutView is
 * bound to these callbacks through PresentableView and reports grid counts, cell size and gaps.
 * isAreaFree and isCellAvailable take cell coordinates with spans. findNearestVacantArea and
 * findNearestArea take pixel coordinates and return the area found as an int array. ignoreView
 * lets a view's own cells be skipped in the check; it is null when adding a new view.
 */
public class CellLayoutHost {

    /**
     * CellLayout view外的与其他模块沟通的callbacks
     */
    public interface CellLayoutCallbacks extends LauncherStateListener {

        /**
         * 获取view的OccupancyGrid
         * @return the occupancy grid 格子被占用情况
         */
        OccupancyGrid getOccupancyGrid();

        /**
         * 拖动源进入cell layout时回调
         * @param dragSource 进入的拖动源
         * @param layout 被进入的cell layout 本体
         */
        void onDragSourceEntered(DragSource dragSource,CellLayout layout);

        /**
         * 是否启用拖动
         * @param value 是否启用
         */
        void setDragEnabled(boolean value);

        /**
         * @return 该区域是否未被占用
         */
        boolean isAreaFree(int cellX,int cellY,int spanX,int spanY);

        /**
         * 查看该区域是否可以放置
         * @param ignoreView 忽略的view
         */
        boolean isCellAvailable(int originX,int originY,int spanX,int spanY,View ignoreView,int[] movable);

        /**
         * 查询occupancy grid被占用的情况，寻找可以被放置的空闲区域
         * @param ignoreView 忽略的view，添加view时为null
         * @return 找到的区域
         */
        int[] findNearestVacantArea(int pixelX,int pixelY,int spanX,int spanY,int minSpanX,
                                    int minSpanY,View ignoreView,int[] direction,int[] pixelOccupied,int mode);

        /**
         * 在指定X,Y的pixel附近寻找最适合该大小View占用的区域
         * @param ignoreFirstCollision 忽略第一个collision对象
         * @return 找到的区域
         */
        int[] findNearestArea(int pixelX,int pixelY,int spanX,int spanY,int minSpanX,int minSpanY,
                              boolean ignoreFirstCollision,int[] pixelOccupied,int[] resultSpan);

        /**
         * 清空所有高亮标记的格子
         */
        void clearHighlight();

        /**
         * 设置格子是否高亮标记
         */
        void setHighlightEnabled(boolean value);

        /**
         * 重置layout
         */
        void resetLayout();

        /**
         * 设置编辑状态
         */
        void setEditing(boolean value);

        /**
         * 刷新layout
         */
        void refreshLayout();

        /**
         * 查询view是否有拖动
         */
        boolean hasDragItem();

        /**
         * 取消掉拖动
         */
        void cancelDrag();

        /**
         * 获取该view的数据
         */
        ScreenInfo getScreenInfo();

    }

    /**
     * 与CellLayoutCallbacks连接的View
     */
    public interface CellLayoutView extends PresentableView<CellLayoutCallbacks> {

        /**
         * 设置CellLayout的view所在格子
         * @param child cell view
         * @param cellX x坐标
         * @param cellY y坐标
         * @param span 横跨格子数量
         * @param crossFade  是否启用过渡
         */
        void setChildPosition(View child, int cellX, int cellY, int span, boolean crossFade);

        /**
         * 设定层所处的状态
         */
        void setState(boolean isExpand,SimpleMainLauncher.LauncherState state);

        /**
         * 获取x轴方向的格子数量
         */
        int getCellCountX();

        /**
         * 获取y轴方向的格子数量
         */
        int getCellCountY();

        /**
         *  获取cell的高
         */
        int getCellHeight();

        /**
         * 获取cell的宽
         */
        int getCellWidth();

        /**
         * 获取竖向间距
         */
        int getHeightGap();

        /**
         * 获取横向间距
         */
        int getWidthGap();

        /**
         * 项目占用情况是否发生变化
         */
        void setItemPlacementDirty(boolean value);

        /**
         * 设置是否使用临时坐标
         */
        void setUseTempCords(boolean useTempCords);

    }


}

package com.torviria.core.utils;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Builds "G2" rounded-corner paths. Each corner is a 40 degree circular arc joined to both edges
 * by cubic curves. Each corner uses 1.3 * radius of each edge it touches, rounded or not.
 */
public class G2CornerUtil {

    /**
     * 默认圆角的圆角半径
     */
    public static final float DEFAULT_RADIUS = 2.6f;

    /**
     * 获取G2圆角路径，四个角都为圆角
     *
     * @param path      路径，为空时新建
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param radius    圆角半径
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(Path path, float maxWidth, float maxHeight, float radius) {
        return getG2RoundConerPath(path, 0, 0, maxWidth, maxHeight, radius, true, true, true, true);
    }

    /**
     * 获取G2圆角路径
     *
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param radius    圆角半径
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(float maxWidth, float maxHeight, float radius) {
        return getG2RoundConerPath(null, 0, 0, maxWidth, maxHeight, radius, true, true, true, true);
    }

    /**
     * 获取G2圆角路径
     *
     * @param maxWidth     最大宽度
     * @param maxHeight    最大高度
     * @param radius       圆角半径
     * @param topCorner    是否让上面两个角显示圆角
     * @param bottomCorner 是否让下面两个角显示圆角
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(float maxWidth, float maxHeight, float radius, boolean topCorner, boolean bottomCorner) {
        // topCorner sets both top corners and bottomCorner sets both bottom corners. The full
        // overload orders the flags leftTop, rightTop, rightBottom, leftBottom.
        return getG2RoundConerPath(null, 0, 0, maxWidth, maxHeight, radius, topCorner, topCorner, bottomCorner, bottomCorner);
    }

    /**
     * 获取G2圆角路径
     *
     * @param left         左边界
     * @param top          上边界
     * @param right        右边界
     * @param bottom       下边界
     * @param radius       圆角半径
     * @param topCorner    是否让上面两个角显示圆角
     * @param bottomCorner 是否让下面两个角显示圆角
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(float left, float top, float right, float bottom, float radius, boolean topCorner, boolean bottomCorner) {
        return getG2RoundConerPath(null, left, top, right, bottom, radius, topCorner, topCorner, bottomCorner, bottomCorner);
    }

    /**
     * 获取G2圆角路径，四个角都为圆角
     *
     * @param left   左边界
     * @param top    上边界
     * @param right  右边界
     * @param bottom 下边界
     * @param radius 圆角半径
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(float left, float top, float right, float bottom, float radius) {
        return getG2RoundConerPath(null, left, top, right, bottom, radius, true, true, true, true);
    }

    /**
     * 获取G2圆角路径
     *
     * @param left              左边界
     * @param top               上边界
     * @param right             右边界
     * @param bottom            下边界
     * @param radius            圆角半径
     * @param leftTopCorner     是否让左上角圆角
     * @param rightTopCorner    是否让右上角圆角
     * @param rightBottomCorner 是否让右下角圆角
     * @param leftBottomCorner  是否让左下角圆角
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(float left, float top, float right, float bottom, float radius, boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner, boolean leftBottomCorner) {
        return getG2RoundConerPath(null, left, top, right, bottom, radius, leftTopCorner, rightTopCorner, rightBottomCorner, leftBottomCorner);
    }

    /**
     * 获取G2圆角路径
     *
     * @param path              路径，为空时新建
     * @param left              左边界
     * @param top               上边界
     * @param right             右边界
     * @param bottom            下边界
     * @param radius            圆角半径
     * @param leftTopCorner     是否让左上角圆角
     * @param rightTopCorner    是否让右上角圆角
     * @param rightBottomCorner 是否让右下角圆角
     * @param leftBottomCorner  是否让左下角圆角
     * @return 圆角路径
     */
    public static Path getG2RoundConerPath(Path path, float left, float top, float right, float bottom, float radius, boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner, boolean leftBottomCorner) {
        // A passed path is reset and reused, and the same object is returned; null allocates a new
        // one.
        Path pathTemp;
        if (path == null) {
            pathTemp = new Path();
        } else {
            path.reset();
            pathTemp = path;
        }

        float width = right - left;
        float height = bottom - top;
        // 宽高一方为负数
        if (width < 0 || height < 0) {
            VLogUtils.i("getG2RoundConerPath is  null");
            return pathTemp;
        }
        // 25度对应弧度
        double tangencyDegree = 0.4363323129985824;
        // 半径太大，返回普通圆角路径
        if (radius * 2.6f > width || radius * 2.6f > height) {
            VLogUtils.i("Return to normal rounded corners, g2 corner path radius max is " + radius);
            return getNormalCornerPath(pathTemp, left, top, right, bottom, radius, leftTopCorner, rightTopCorner, rightBottomCorner, leftBottomCorner);
        }
        //以下计算均顺时针方向计算
        // 25度时圆弧上的点相对圆弧外接矩形顶点的偏移
        float pr_x = (float) (radius - Math.cos(tangencyDegree) * radius);
        float pr_y = (float) (radius - Math.sin(tangencyDegree) * radius);

        float pt_xy_diff = radius * 0.01F;//移动辅助控制点
        // The outer control point sits 0.75 * radius from the corner, i.e. 5.5 before the 13 start
        // point for radius 10.
        float rsX = radius * 0.55F;//r * 1.3f - r * 0.75f

        float rtPs = radius * 1.3F;
        float startY = top + rtPs;
        // The path starts on the left edge 1.3 * radius below the top and runs clockwise. Every
        // corner block starts and ends 1.3 * radius from its corner, so the straight edges between
        // blocks are the same whichever corners are rounded.
        pathTemp.moveTo(left, startY);//定位到圆角起始点

        if (leftTopCorner) {
            float ltArcX = left + pr_x;
            float ltArcY = top + pr_y;
            pathTemp.cubicTo(left, startY - rsX,
                    ltArcX - pt_xy_diff, ltArcY,
                    ltArcX, ltArcY);
            // The cubic ends exactly at the arc's start point, so arcTo adds no visible connecting
            // line. The arc sweeps 205 to 245 degrees; the other corners use 295-335, 25-65 and
            // 115-155.
            pathTemp.arcTo(new RectF(left, top, left + radius * 2, top + radius * 2), 180 + 25, 40);
            float ltEndX = left + rtPs;
            pathTemp.cubicTo(left + pr_y, top + pr_x - pt_xy_diff,
                    ltEndX - rsX, top,
                    ltEndX, top);
        } else {
            // A square corner still ends at the 1.3 * radius point, so the next lineTo works
            // unchanged.
            pathTemp.lineTo(left, top);
            pathTemp.lineTo(left + rtPs, top);
        }

        float rtPsX_1 = right - rtPs;
        pathTemp.lineTo(rtPsX_1, top);
        if (rightTopCorner) {
            float rtArcX = right - pr_y;
            float rtArcY = top + pr_x;
            pathTemp.cubicTo(rtPsX_1 + rsX, top,
                    rtArcX, rtArcY - pt_xy_diff,
                    rtArcX, rtArcY);
            pathTemp.arcTo(new RectF(right - radius * 2, top, right, top + radius * 2), 270 + 25, 40);
            pathTemp.cubicTo(right - pr_x + pt_xy_diff, top + pr_y,
                    right, startY - rsX,
                    right, startY);
        } else {
            pathTemp.lineTo(right, top);
            pathTemp.lineTo(right, startY);
        }

        float rbStartY = bottom - rtPs;
        pathTemp.lineTo(right, rbStartY);
        if (rightBottomCorner) {
            float rbArcX = right - pr_x;
            float rbArcY = bottom - pr_y;
            pathTemp.cubicTo(right, rbStartY + rsX,
                    rbArcX + pt_xy_diff, rbArcY,
                    rbArcX, rbArcY);
            pathTemp.arcTo(new RectF(right - radius * 2, bottom - radius * 2, right, bottom), 25, 40);
            pathTemp.cubicTo(right - pr_y, bottom - pr_x + pt_xy_diff,
                    rtPsX_1 + rsX, bottom,
                    rtPsX_1, bottom);
        } else {
            pathTemp.lineTo(right, bottom);
            pathTemp.lineTo(rtPsX_1, bottom);
        }

        float lbStartX = left + rtPs;
        pathTemp.lineTo(lbStartX, bottom);
        if (leftBottomCorner) {
            float lbArcX = left + pr_y;
            float lbArcY = bottom - pr_x;
            pathTemp.cubicTo(lbStartX - rsX, bottom,
                    lbArcX, lbArcY + pt_xy_diff,
                    lbArcX, lbArcY);
            pathTemp.arcTo(new RectF(left, bottom - radius * 2, left + radius * 2, bottom), 90 + 25, 40);
            pathTemp.cubicTo(left + pr_x - pt_xy_diff, bottom - pr_y,
                    left, rbStartY + rsX,
                    left, rbStartY);
        } else {
            pathTemp.lineTo(left, bottom);
            pathTemp.lineTo(left, rbStartY);
        }
        pathTemp.lineTo(left, startY);
        VLogUtils.i("getG2RoundConerPath is  nonull");
        pathTemp.close();
        return pathTemp;
    }

    /**
     * 获取普通圆角
     * @param pathTemp 需要设置矩形圆角
     * @param left 左边界
     * @param top 上边界
     * @param right 右边界
     * @param bottom 下边界
     * @param radius 圆角大小
     * @param leftTopCorner 左上角是否需要圆角
     * @param rightTopCorner 右上角是否需要圆角
     * @param rightBottomCorner  右下角是否需要圆角
     * @param leftBottomCorner  左下角是否需要圆角
     * @return 圆角路径，宽高为负数时返回null
     */
    public static Path getNormalCornerPath(Path pathTemp, float left, float top, float right, float bottom, float radius, boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner, boolean leftBottomCorner) {
        // Returns null for a negative size. Width and height are truncated to int before the
        // checks, so 29.9 counts as 29.
        if (pathTemp == null) {
            pathTemp = new Path();
        } else {
            pathTemp.reset();
        }
        int width = (int) (right - left);
        int height = (int) (bottom - top);
        if (width < 0 || height < 0) {
            VLogUtils.i("getNormalCornerPath is  null");
            return null;
        }
        // The radius is clamped to half the shorter side. For example, 100 x 30 with radius 20
        // gives 15.
        if (radius * 2 > width || radius * 2 > height) {
            radius = Math.min(width, height) / 2F;
            VLogUtils.i("normal corner path radius max is " + radius);
        }
        // This is the diameter, the side of each corner arc's bounding square.
        float realRadius = 2F * radius;
        float startX = left;
        float startY = top + radius;
        // 从左上角开始顺时针运动，执行movto
        pathTemp.moveTo(startX, startY);
        if (leftTopCorner) {
            pathTemp.arcTo(new RectF(left, top, left + realRadius, top + realRadius), 180F, 90F);
        } else {
            pathTemp.lineTo(startX, top);
            pathTemp.lineTo(left + radius, top);
        }
        pathTemp.lineTo(right - radius, top);
        if (rightTopCorner) {
            pathTemp.arcTo(new RectF(right - realRadius, top, right, top + realRadius), 270F, 90F);
        } else {
            pathTemp.lineTo(right, top);
            pathTemp.lineTo(right, startY);
        }
        pathTemp.lineTo(right, bottom - radius);
        if (rightBottomCorner) {
            pathTemp.arcTo(new RectF(right - realRadius, bottom - realRadius, right, bottom), 0F, 90F);
        } else {
            pathTemp.lineTo(right, bottom);
            pathTemp.lineTo(right - radius, bottom);
        }
        pathTemp.lineTo(left + radius, bottom);
        if (leftBottomCorner) {
            pathTemp.arcTo(new RectF(left, bottom - realRadius, left + realRadius, bottom), 90F, 90F);
        } else {
            pathTemp.lineTo(left, bottom);
            pathTemp.lineTo(left, bottom - radius);
        }
        pathTemp.lineTo(startX, startY);
        pathTemp.close();
        return pathTemp;
    }

    /**
     * 设置view的圆角，
     * 默认上下左右都有
     *
     * @param view   显示g2圆角
     * @param radius 设置的圆角半径
     * @return 圆角设置成功  true:   false:
     */
    public static boolean setViewG2Corner(View view, float radius) {
        return setViewG2Corner(view, 0, 0, radius, true, true, true, true);
    }

    /**
     * 设置view的圆角，
     * 默认上下左右都有
     *
     * @param view   显示g2圆角
     * @param width  圆角路径宽度
     * @param height 圆角路径高度
     * @param radius 设置的圆角半径
     * @return 圆角设置成功  true:   false:
     */
    public static boolean setViewG2Corner(View view, float width, float height, float radius) {
        return setViewG2Corner(view, width, height, radius, true, true, true, true);
    }


    /**
     * 设置view的圆角，
     * 根据宽高以左上角作为新的原点进行绘制
     *
     * @param view              显示g2圆角
     * @param radius            设置的圆角半径
     * @param leftTopCorner     左上角是否需要圆角
     * @param rightTopCorner    右上角是否需要圆角
     * @param rightBottomCorner 右下角是否需要圆角
     * @param leftBottomCorner  左下角是否需要圆角
     * @return 圆角设置成功  true:   false:
     */
    public static boolean setViewG2Corner(View view, float radius, boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner, boolean leftBottomCorner) {
        return setViewG2Corner(view, 0, 0, radius, leftTopCorner, rightTopCorner, rightBottomCorner, leftBottomCorner);
    }


    /**
     * 设置view的圆角，
     * 圆角新原点坐标系中 左上角开始绘制，
     *
     * @param view              显示g2圆角
     * @param width             圆角路径宽度
     * @param height            圆角路径高度
     * @param radius            设置的圆角半径
     * @param leftTopCorner     左上角是否需要圆角
     * @param rightTopCorner    右上角是否需要圆角
     * @param rightBottomCorner 右下角是否需要圆角
     * @param leftBottomCorner  左下角是否需要圆角
     * @return 圆角设置成功  true:   false:
     */
    public static boolean setViewG2Corner(View view, float width, float height, float radius, boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner, boolean leftBottomCorner) {
        // Returns false only for a null view.
        if (view == null) {
            return false;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            // One path is kept per provider and refilled on every outline query.
            private Path g2Path = new Path();

            @Override
            public void getOutline(View view, Outline outline) {

                // A width or height of 0 or less means the view's size at outline time is used, so
                // the outline follows layout changes.
                float wTemp = width > 0 ? width : view.getWidth();
                float hTemp = height > 0 ? height : view.getHeight();

                getG2RoundConerPath(g2Path, 0, 0, wTemp, hTemp, radius, leftTopCorner, rightTopCorner, rightBottomCorner, leftBottomCorner);

                // A path outline is used only on TIRAMISU and later. Earlier versions, and an empty
                // path, get a plain round rect with the same radius.
                if (!g2Path.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    outline.setPath(g2Path);
                    outline.setAlpha(0.99f);
                } else {
                    outline.setRoundRect(0, 0, (int) wTemp, (int) hTemp, radius);
                }
            }
        });
        // The outline provider is always installed; clipping is on only for a positive radius.
        view.setClipToOutline(radius > 0);
        return true;
    }

}

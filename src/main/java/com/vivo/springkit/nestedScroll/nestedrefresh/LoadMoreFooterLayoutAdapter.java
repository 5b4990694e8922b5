package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 加载更多 Footer 适配器基类
 * 继承此类可以轻松创建自定义的 Footer 布局
 * 所有回调默认为空实现，按需重写即可
 *
 * <p>使用方法：
 * <pre>
 * public class MyCustomFooter extends LoadMoreFooterLayoutAdapter {
 *     public MyCustomFooter(Context context, AttributeSet attrs) {
 *         super(context, attrs);
 *     }
 *
 *     @Override
 *     public void onLoadStart() {
 *         // 实现加载开始的动画
 *     }
 *
 *     @Override
 *     public void onLoadComplete() {
 *         // 实现加载完成的效果
 *     }
 *
 *     @Override
 *     public void onNoMoreData() {
 *         // 实现无更多数据的显示
 *     }
 *
 *     @Override
 *     public void onLoadError() {
 *         // 实现加载错误的显示
 *     }
 * }
 * </pre>
 */
public class LoadMoreFooterLayoutAdapter extends FrameLayout implements LoadMoreFooter, ScrollableFooter {

    /**
     * Inflation from XML calls this two-argument form; passing 0 as defStyleAttr means no theme
     * default style is applied to the footer.
     */
    public LoadMoreFooterLayoutAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A subclass that needs a style attribute calls this form directly, since the two-argument one
     * always passes 0.
     */
    public LoadMoreFooterLayoutAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void reset() {
        // 默认空实现
    }

    /**
     * Empty here, so a subclass that does not override it ignores every state change and keeps its
     * initial look.
     */
    @Override
    public void updateState(int state, boolean isBottomBouncing, boolean canScrollUp, boolean contentExceedsScreen) {
        // 默认空实现
    }

    @Override
    public void onLoadStart() {
        // 默认空实现
    }

    @Override
    public void onLoadComplete() {
        // 默认空实现
    }

    @Override
    public void onNoMoreData() {
        // 默认空实现
    }

    @Override
    public void onLoadError() {
        // 默认空实现
    }
}

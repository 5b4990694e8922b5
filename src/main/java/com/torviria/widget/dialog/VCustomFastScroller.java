/*
 * Adapts a VFastScroller to the CustomFastScroller interface for a scrolling view. initScroller
 * builds the scroller with zero padding, the normal scroll bar shown, the fast-state bar and text
 * popup off, and ScrollViewHelper as its view source; any error there yields null. The constructor
 * then reads the inherited fastScroller field as a VFastScroller. The remaining methods forward to
 * it, and do nothing or return 0 or false while it is null.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.scrollbar.Predicate;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;

public class VCustomFastScroller extends CustomFastScroller {
    private VFastScroller vFastScroller = null;

    public VCustomFastScroller(ViewGroup scrollView) {
        super(scrollView);
        // A failed cast is swallowed and leaves vFastScroller null, which every forwarding method
        // checks.
        try {
            vFastScroller = (VFastScroller) fastScroller;
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected Object initScroller(ViewGroup scrollView) {
        VFastScroller fastScroller = null;
        try {
            fastScroller = new VFastScrollerBuilder(scrollView)
                    .setPadding(0, 0, 0, 0)
                    .setViewHelper(new ScrollViewHelper(scrollView)).build();
            fastScroller.setFastScrollBarEnabled(false);//隐藏fast状态时的，滑动条
            fastScroller.setScrollBarEnabled(true);//显示normal状态时的滑动条
            fastScroller.setTextPopupViewEnabled(false);
        } catch (Throwable ignored) {
            return null;
        }
        return fastScroller;
    }

    @Override
    public Object getFastScroller() {
        return vFastScroller;
    }

    @Override
    public int getFastThumbHeight() {
        if (vFastScroller != null) {
            return vFastScroller.getFastThumbHeight();
        }
        return 0;
    }

    @Override
    public void onScrollChanged() {
        if (vFastScroller != null) {
            vFastScroller.onScrollChanged();
        }
    }

    @Override
    public void onScrollChanged(float paramFloat) {
        if (vFastScroller != null) {
            vFastScroller.onScrollChanged(paramFloat);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (vFastScroller != null) {
            return vFastScroller.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (vFastScroller != null) {
            vFastScroller.setScrollbarPadding(top, bottom);
        }
    }

    @Override
    public void setScrollBarEnabled(boolean enabled) {
        if (vFastScroller != null) {
            vFastScroller.setScrollBarEnabled(enabled);
        }
    }

    /**
     * Feeds scroll metrics from the wrapped view to the scroller. Only a VCustomScrollView
     * supplies them; for any other view, every extent, offset and range is 0.
     */
    private static class ScrollViewHelper implements VFastScroller.ViewHelper {
        private final ViewGroup mView;

        public ScrollViewHelper(ViewGroup view) {
            this.mView = view;
        }

        /**
         * Registers nothing on the view. Scroll and touch changes reach the scroller through the
         * outer class's onScrollChanged and onTouchEvent.
         */
        public void addOnScrollChangedListener(Runnable onScrollChanged) {
        }

        public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEvent) {
        }

        public int getHorizontScrollExtent() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getHorizontalScrollOExtent();
            }
            return 0;
        }

        public int getHorizontalScrollOffset() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getHorizontalScrollOffset();
            }
            return 0;
        }

        public int getHorizontalScrollRange() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getHorizontalScrollRange();
            }
            return 0;
        }

        public ViewGroupOverlay getOverlay() {
            return this.mView.getOverlay();
        }

        /**
         * No popup text is given; the popup is also turned off in initScroller.
         */
        public CharSequence getPopupText() {
            return null;
        }

        public int getVerticalScrollExtent() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getVerticalScrollExtent();
            }
            return 0;
        }

        public int getVerticalScrollOffset() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getVerticalScrollOffset();
            }
            return 0;
        }

        public int getVerticalScrollRange() {
            if ((this.mView instanceof VCustomScrollView)) {
                return ((VCustomScrollView) this.mView).getVerticalScrollRange();
            }
            return 0;
        }

        /**
         * Scrolling requested by the scroller is applied straight to the wrapped view.
         */
        public void scrollBy(int x, int y) {
            this.mView.scrollBy(x, y);
        }

    }

}

/*
 * Adapts a VFastListView to the scroller's ViewHelper interface by passing scroll extent, offset
 * and range queries straight to the view. It supplies popup text for the first visible item, and
 * it sends drag offsets to the view's fast-scroll hook. No scroll or touch listeners are
 * registered here.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

class ListViewHelper implements VFastScroller.ViewHelper {
    private final VFastListView mView;
    private final PopupTextProvider mPopupTextProvider;

    public ListViewHelper(VFastListView view, PopupTextProvider popupTextProvider) {
        mView = view;
        mPopupTextProvider = popupTextProvider;
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no child is laid out. Otherwise it returns the
     * list's first visible position, and getPopupText uses only that.
     */
    private int getFirstItemAdapterPosition() {
        if (mView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }

        return mView.getFirstVisiblePosition();
    }

    @Override
    public int getHorizontScrollExtent() {
        return mView.getHorizontalScrollOExtent();
    }

    @Override
    public int getHorizontalScrollOffset() {
        return mView.getHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollRange() {
        return mView.getHorizontalScrollRange();
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        return mView.getOverlay();
    }

    @Override
    public CharSequence getPopupText() {
        // An explicit provider wins. Otherwise the adapter is used if it implements
        // PopupTextProvider. Any adapter type, or null, is accepted.
        PopupTextProvider popupTextProvider = mPopupTextProvider;
        if (popupTextProvider == null) {
            Object adapter = mView.getAdapter();
            if (adapter instanceof PopupTextProvider) {
                popupTextProvider = (PopupTextProvider) adapter;
            }
        }
        if (popupTextProvider == null) {
            return null;
        }

        // The popup text always describes the first visible item, so an empty list yields no text.
        int firstAdapterPosition = getFirstItemAdapterPosition();
        if (firstAdapterPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        return popupTextProvider.getPopupText(firstAdapterPosition);
    }

    @Override
    public int getVerticalScrollExtent() {
        return mView.getVerticalScrollExtent();
    }

    @Override
    public int getVerticalScrollOffset() {
        return mView.getVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollRange() {
        return mView.getVerticalScrollRange();
    }

    @Override
    public void scrollBy(int dx, int dy) {
        // This does not scroll the view itself. It hands both offsets to the view's
        // setFastScrollOffset, which decides how to move.
        mView.setFastScrollOffset(dx, dy);
    }

    /**
     * The runnable is dropped, so the helper sends no scroll-change callback from this view.
     */
    @Override
    public void addOnScrollChangedListener(Runnable onScrollChanged) {
    }

    /**
     * No touch listener is attached, and the predicate is never called.
     */
    @Override
    public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEvent) {

    }
}

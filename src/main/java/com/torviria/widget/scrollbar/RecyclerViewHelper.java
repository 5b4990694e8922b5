/*
 * Adapts a RecyclerView to the scroller's ViewHelper interface. Scroll metrics pass straight
 * through to the compute* methods. Scroll and touch events are wired in through RecyclerView
 * listeners, and the popup overlay is taken from the nearest ancestor of a named nested-scroll
 * class, or from the view itself. Popup text comes from an explicit provider or a providing
 * adapter. It is resolved for the first laid-out child, and only a vertical LinearLayoutManager
 * can supply that child's position.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewHelper implements VFastScroller.ViewHelper {
    private final androidx.recyclerview.widget.RecyclerView mView;
    private final PopupTextProvider mPopupTextProvider;
    /**
     * Optional. Once set, scroll events go to this scroller instead of to the runnable given to
     * addOnScrollChangedListener.
     */
    private VFastScroller mFastScroller;

    public RecyclerViewHelper(@NonNull RecyclerView view, PopupTextProvider popupTextProvider) {
        mView = view;
        mPopupTextProvider = popupTextProvider;
    }

    /**
     * Accepts any View, but the cast throws ClassCastException unless the view is a RecyclerView.
     */
    public RecyclerViewHelper(@NonNull View view, PopupTextProvider popupTextProvider) {
        mView = (RecyclerView) view;
        mPopupTextProvider = popupTextProvider;
    }

    @Nullable
    private static ViewGroup findSuitableParent(View view) {
        // Same walk as in NestedScrollViewHelper. It starts at the view itself and returns the
        // first ancestor of the named class, or null at the root.
        do {
            if (PopupStyles.isTargetView(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")) {
                return (ViewGroup) view;
            }
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
            }
        } while (view != null);
        return null;
    }

    private int getFirstItemAdapterPosition() {
        if (mView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Child 0 is the first laid-out child, which can differ from the first fully visible item
        // when items are partly scrolled off.
        View firstVisibleItem = mView.getChildAt(0);
        // With a layout manager that is not a vertical LinearLayoutManager, no position is found,
        // so getPopupText returns null.
        LinearLayoutManager lm = getVerticalLinearLayoutManager();
        if (lm == null) {
            return RecyclerView.NO_POSITION;
        }
        return lm.getPosition(firstVisibleItem);
    }

    /**
     * Horizontal linear layouts return null here, as do any other layout manager types.
     */
    private LinearLayoutManager getVerticalLinearLayoutManager() {
        RecyclerView.LayoutManager layoutManager = mView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return null;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        if (llm.getOrientation() != LinearLayoutManager.VERTICAL) {
            return null;
        }
        return llm;
    }

    @Override
    public void addOnScrollChangedListener(Runnable onScrollChanged) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The scroller is checked on every scroll, so setFastScroller can be called before
                // or after this listener is added. The runnable runs only while no scroller is
                // set.
                if (mFastScroller != null) {
                    mFastScroller.onScrollChanged(dx, dy);
                } else {
                    onScrollChanged.run();
                }
            }
        });
    }

    @Override
    public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEvent) {
        mView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Returning the predicate's result lets it take over the gesture. After an
                // intercept, RecyclerView sends the rest of the gesture to onTouchEvent.
                return onTouchEvent.test(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The predicate still sees each event once the gesture is taken over, but its
                // result is ignored here.
                onTouchEvent.test(e);
            }
        });
    }

    @Override
    public int getHorizontScrollExtent() {
        return mView.computeHorizontalScrollExtent();
    }

    @Override
    public int getHorizontalScrollOffset() {
        return mView.computeHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollRange() {
        return mView.computeHorizontalScrollRange();
    }

    public int getItemCount() {
        // Returns 0 when no layout manager is attached, so callers get a count without a null
        // check.
        if (mView == null || mView.getLayoutManager() == null) {
            return 0;
        }
        return mView.getLayoutManager().getItemCount();
    }

    @NonNull
    @Override
    public ViewGroupOverlay getOverlay() {
        // Drawing into an ancestor's overlay lets the popup extend past the RecyclerView's bounds.
        final ViewGroup suitableParent = findSuitableParent(mView);
        final ViewGroup view = suitableParent == null ? mView : suitableParent;
        return view.getOverlay();
    }

    @Nullable
    @Override
    public CharSequence getPopupText() {
        // An explicit provider takes priority, and otherwise the adapter is used if it implements
        // PopupTextProvider.
        PopupTextProvider popupTextProvider = mPopupTextProvider;
        if (popupTextProvider == null) {
            RecyclerView.Adapter adapter = mView.getAdapter();
            if (adapter instanceof PopupTextProvider) {
                popupTextProvider = (PopupTextProvider) adapter;
            }
        }
        if (popupTextProvider == null) {
            return null;
        }

        int firstAdapterPosition = getFirstItemAdapterPosition();
        if (firstAdapterPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        return popupTextProvider.getPopupText(firstAdapterPosition);
    }

    @Override
    public int getVerticalScrollExtent() {
        return mView.computeVerticalScrollExtent();
    }

    @Override
    public int getVerticalScrollOffset() {
        return mView.computeVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollRange() {
        return mView.computeVerticalScrollRange();
    }

    @Override
    public void scrollBy(int x, int y) {
        mView.scrollBy(x, y);
    }

    /**
     * Jumps straight to the adapter position without a smooth scroll.
     */
    public void scrollToPosition(int position) {
        if (mView != null) {
            mView.scrollToPosition(position);
        }
    }

    /**
     * Passing null restores delivery of scroll changes to the runnable.
     */
    public void setFastScroller(VFastScroller fastScroller) {
        mFastScroller = fastScroller;
    }
}

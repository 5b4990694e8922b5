/*
 * Adapts a VFastNestedScrollView to the scroller's ViewHelper interface. Scroll metric queries and
 * scrollBy pass straight to the view, and no popup text is offered. The popup overlay is taken
 * from the nearest ancestor of the class named in findSuitableParent, or from the view itself, so
 * popups can draw outside the view's own bounds. The listener hooks register nothing.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.annotation.Nullable;

public class NestedScrollViewHelper implements VFastScroller.ViewHelper {
    private final VFastNestedScrollView mView;
    private final PopupTextProvider mPopupTextProvider;

    public NestedScrollViewHelper(VFastNestedScrollView view, PopupTextProvider popupTextProvider) {
        mView = view;
        mPopupTextProvider = popupTextProvider;
    }

    /**
     * Walks up from the view itself through ViewGroup parents and returns the first one that is an
     * instance of the named class. If that class cannot be loaded, each check fails and the walk
     * ends with null at the root.
     */
    @Nullable
    private static ViewGroup findSuitableParent(View view) {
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

    @Override
    public void addOnScrollChangedListener(Runnable onScrollChanged) {
    }

    @Override
    public void addOnTouchEventListener(Predicate<MotionEvent> onTouchEvent) {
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
        // Falls back to the scroll view's own overlay when no ancestor of the named class is
        // present.
        final ViewGroup suitableParent = findSuitableParent(mView);
        final ViewGroup view = suitableParent == null ? mView : suitableParent;
        return view.getOverlay();
    }

    @Nullable
    @Override
    public CharSequence getPopupText() {
        // This always returns null, so a fast scroller using this helper gets no popup text.
        return null;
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
    public void scrollBy(int offsetX, int offsetY) {
        // Offsets go straight to View.scrollBy on the nested scroll view.
        mView.scrollBy(offsetX, offsetY);
    }
}

/*
 * Lets a presenter be attached to a view, and exposes the child-access, redraw and relayout calls
 * of an Android View.
 */
package com.vivo.simplelauncher;

import android.view.View;

public interface PresentableView<T> {
    void setPresenter(T presenter);

    int getChildCount();

    View getChildAt(int index);

    void invalidate();

    void requestLayout();
}

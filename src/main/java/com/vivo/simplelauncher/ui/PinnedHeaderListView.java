package com.vivo.simplelauncher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The contact list. It holds the header view set by MultiContactSelectView and the first visible
 * position that the scroll listener reports.
 */
public class PinnedHeaderListView extends ListView {
    private View pinnedHeaderView;
    private int pinnedPosition = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        this.pinnedHeaderView = view;
        requestLayout();
    }

    public void updatePinnedHeader(int firstVisiblePosition) {
        if (this.pinnedHeaderView != null && this.pinnedPosition != firstVisiblePosition) {
            this.pinnedPosition = firstVisiblePosition;
            invalidate();
        }
    }
}

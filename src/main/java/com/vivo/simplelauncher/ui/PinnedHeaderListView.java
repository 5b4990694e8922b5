/*
 * Keeps a header label drawn over the top of the list while it scrolls. updatePinnedHeader picks
 * the label and sets pinnedHeaderShown; onMeasure and onLayout size and place the header;
 * dispatchDraw paints it last. The header view is drawn by hand here rather than as a list row, so
 * setPinnedHeaderView must come before updates for anything to show.
 */
package com.vivo.simplelauncher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The contact list. The header view set by MultiContactSelectView stays drawn at the top of the
 * list and shows the section label of the first visible row, which the scroll listener reports;
 * the adapter gives the sections as a SectionIndexer.
 */
public class PinnedHeaderListView extends ListView {
    private View pinnedHeaderView;
    private boolean pinnedHeaderShown = false;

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
        if (pinnedHeaderView == null) {
            return;
        }
        ListAdapter adapter = getAdapter();
        SectionIndexer indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        // The value is -1 when the adapter is not a SectionIndexer. For example, if position 12
        // maps to section 2, the label becomes getSections()[2].
        int section = indexer == null ? -1 : indexer.getSectionForPosition(firstVisiblePosition);
        // The header is hidden when there is no section or the list has no rows yet.
        pinnedHeaderShown = section >= 0 && getChildCount() > 0;
        if (pinnedHeaderShown && pinnedHeaderView instanceof TextView) {
            ((TextView) pinnedHeaderView).setText(String.valueOf(indexer.getSections()[section]));
        }
        // A redraw is needed because dispatchDraw reads pinnedHeaderShown.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is measured with the list's own specs, so its width follows the list.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pinnedHeaderView != null) {
            // The header is always placed at the list's top-left, whatever the scroll offset.
            pinnedHeaderView.layout(0, 0, pinnedHeaderView.getMeasuredWidth(), pinnedHeaderView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderShown) {
            // It is drawn after the rows so it covers whichever row sits beneath it.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }
}

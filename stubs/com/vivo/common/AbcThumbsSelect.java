// Stand-in for the ROM's letter index bar com.vivo.common.AbcThumbsSelect: a column of letters
// ("~" for starred, A to Z, "#"); touching or sliding over one hands its TextView to the listener.
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbcThumbsSelect extends LinearLayout {
    private View.OnClickListener thumbsTouchListener;
    private View lastTouched;

    public AbcThumbsSelect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbcThumbsSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        addThumb(context, "~");
        for (char c = 'A'; c <= 'Z'; c++) {
            addThumb(context, String.valueOf(c));
        }
        addThumb(context, "#");
    }

    private void addThumb(Context context, String letter) {
        TextView thumb = new TextView(context);
        thumb.setText(letter);
        thumb.setGravity(Gravity.CENTER);
        thumb.setTextColor(BbkTitleView.TEXT_COLOR);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setThumbsTouchListener(View.OnClickListener listener) {
        thumbsTouchListener = listener;
    }

    /**
     * Gives every letter this height in pixels instead of an equal share of the bar.
     */
    public void setThumbsTextHeight(int height) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            lp.height = height;
            lp.weight = 0f;
        }
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            View thumb = findThumbAt((int) event.getY());
            if (thumb != null && thumb != lastTouched) {
                lastTouched = thumb;
                if (thumbsTouchListener != null) {
                    thumbsTouchListener.onClick(thumb);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastTouched = null;
        }
        return true;
    }

    private View findThumbAt(int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}

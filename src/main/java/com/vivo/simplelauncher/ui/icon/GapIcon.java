/*
 * Draws a placeholder slot that reports no children. It only toggles its pressed look while
 * touched, leaving click handling and the return value to ItemIcon's onTouchEvent.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GapIcon extends ItemIcon {

    private Context context;

    public GapIcon(Context context) {
        super(context, null);
        this.context = context;
    }

    public GapIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Down sets the pressed state and up or cancel clears it; moves and other actions leave it
        // as it is.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                setIconPressed(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                setIconPressed(false);
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}

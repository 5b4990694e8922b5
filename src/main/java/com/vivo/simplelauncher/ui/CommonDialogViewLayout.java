package com.vivo.simplelauncher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CommonDialogViewLayout extends LinearLayout {
    public CommonDialogViewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CommonDialogViewLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private void setChildAlpha(float alpha) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    /**
     * ACTION_DOWN dims every child to 0.7 alpha. ACTION_MOVE leaves it. Any other action restores
     * full alpha. The event then goes on to the default handling.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setChildAlpha(0.7f);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                setChildAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(motionEvent);
    }
}

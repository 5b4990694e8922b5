/*
 * Wraps a VProgressBar behind the CustomProgressBar interface, with the bar chosen by a numeric
 * progress type. initProgressBar creates the bar, and each other method forwards to it and does
 * nothing while it is null.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.torviria.widget.components.progress.VProgressBar;

class VCustomProgressBar extends CustomProgressBar {
    /**
     * Field initializers run after the superclass constructor returns. So this replaces whatever
     * mVProgressBar held at that point with the inherited mView cast to VProgressBar.
     */
    private VProgressBar mVProgressBar = (VProgressBar)mView;

    public VCustomProgressBar(Context mContext, int mType) {
        super(mContext, mType);
    }

    @Override
    protected View initProgressBar(Context context, int progressType) {
        // Type 0 gives a default bar. Type 1 uses the theme's horizontal progress style, and if
        // the theme resolves no resource the field keeps its previous value. Type 2 uses a fixed
        // horizontal style. Types 1 and 2 start determinate at 0, and any other type returns the
        // field unchanged, which may be null.
        switch (progressType) {
            case 0:
                mVProgressBar = new VProgressBar(context);
                break;
            case 1:
                TypedValue typedValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.progressBarStyleHorizontal, typedValue, true);
                if (typedValue.resourceId != 0) {
                    mVProgressBar = new VProgressBar(context, null, 0, typedValue.resourceId);
                    mVProgressBar.setIndeterminate(false);
                    mVProgressBar.setProgress(0);
                }
                break;
            case 2:
                mVProgressBar = new VProgressBar(context, null, 0,
                        com.torviria.widget.components.R.style.TorviRia_VProgressBar_Horizontal_Rom13_5);
                mVProgressBar.setIndeterminate(false);
                mVProgressBar.setProgress(0);
                break;
            default:
                break;
        }
        return mVProgressBar;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        // Every forwarder below checks for null, so calls made while no bar exists are ignored.
        if (mVProgressBar != null) {
            mVProgressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public void setLoaingColor(int loadingStartColor, int loadingEndColor) {
        if (mVProgressBar != null) {
            mVProgressBar.setLoaingColor(loadingStartColor, loadingEndColor);
        }
    }

    @Override
    public void closeRepeat() {
        if (mVProgressBar != null) {
            mVProgressBar.closeRepeat();
        }
    }

    @Override
    public void openRepeat(Context context, int defstylename) {
        if (mVProgressBar != null) {
            mVProgressBar.openRepeat(context, defstylename);
        }
    }

    @Override
    public void enableFollowSystemColor(boolean enable) {
        if (mVProgressBar != null) {
            mVProgressBar.enableFollowSystemColor(enable);
        }
    }

    @Override
    public void setProgressDrawableAlternative() {
        if (mVProgressBar != null) {
            mVProgressBar.setProgressDrawableAlternative();
        }
    }
}

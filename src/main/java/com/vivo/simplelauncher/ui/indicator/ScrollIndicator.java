/*
 * Draws a slider image whose width is an equal share of this view's measured width and whose
 * horizontal translation marks the current level. The setters redraw the slider only when a value
 * changes.
 */
package com.vivo.simplelauncher.ui.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.simplelauncher.R;

public class ScrollIndicator extends LinearLayout {

    private ImageView slider;
    private Animator alphaAnimator;

    private int currentLevel;
    private int totalLevel;

    private boolean ready = false;

    public ScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateSlider() {
        // With no levels there is no share to compute, and returning here also avoids dividing by
        // zero.
        if (totalLevel == 0) {
            return;
        }
        // Example: a measured width of 610 and four levels give 152 pixels per level, so level 2
        // moves the slider by 304; before the first measure the width is 0, which gives a
        // zero-width slider.
        int levelWidth = getMeasuredWidth() / totalLevel;
        float translation = currentLevel * (levelWidth);

        slider.getLayoutParams().width = levelWidth;
        slider.requestLayout();
        slider.setTranslationX(translation);
        slider.invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slider = (ImageView)findViewById(R.id.simple_scrooling_indicator_slider);
        alphaAnimator = ObjectAnimator.ofFloat(slider, "alpha", 1.0f);
        alphaAnimator.setDuration(150);
    }

    public void setCurrentLevel(int level) {
        if (currentLevel != level) {
            currentLevel = level;
            updateSlider();
        }
    }

    public void setTotalLevel(int total) {
        if (totalLevel != total) {
            totalLevel = total;
            updateSlider();
        }
    }
}

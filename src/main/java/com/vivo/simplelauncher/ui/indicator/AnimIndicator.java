/*
 * Wraps a CountIndicator and an ImageView, both looked up by id once the layout is inflated. It
 * gives the image view to the count indicator as its sliding overlay and forwards every level,
 * drawable and scroll-progress call to it. animateToState moves the whole view vertically between
 * the workspace position and an offset computed for the other launcher states. onFinishInflate
 * must have run before any forwarding method, because countIndicator stays null until then.
 */
package com.vivo.simplelauncher.ui.indicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.anim.Interpolators;

public class AnimIndicator extends RelativeLayout implements LevelIndicator{

    private Context context;

    private CountIndicator countIndicator = null;

    private ImageView animView = null;

    public AnimIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public AnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @Override
    public void updateProgress(int offset, int pageWidth) {
        // The offset is the drag distance in pixels across all pages; the count indicator turns it
        // into a page index and an animation frame.
        countIndicator.moveAnimIndicator(offset, pageWidth);

    }

    @Override
    public void animateToState(SimpleMainLauncher.LauncherState state) {
        clearAnimation();
        float translation = getTranslationY();
        float offset = 0.f;
        // Only the workspace state rests at zero translation; every other state moves the view to
        // the offset the utility computes.
        if (SimpleMainLauncher.LauncherState.WORKSPACE != state) {
            SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
            offset = SimpleUtilities.getSliderIndicatorOffset(launcher, launcher.getWorkspace(), 0.9f);
        }

        // Starting from the current translation lets a new call take over smoothly from a move
        // already in progress.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY",
                translation, offset);
        anim.setDuration(300L);
        anim.setInterpolator(Interpolators.interpolator);
        anim.start();
    }

    public int getCurrentLevel() {
        return countIndicator.getCurrentLevel();
    }

    public int getTotalLevel() {
        return countIndicator.getTotalLevel();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countIndicator = (CountIndicator)findViewById(R.id.simple_slider_count_indicator);
        animView = (ImageView) findViewById(R.id.simple_indicator_anim);
        // Must follow both lookups so the count indicator can show its first animation frame on
        // the overlay.
        countIndicator.setIndicatorAnim(animView);
    }

    public void setActiveIndicator(Drawable drawable) {
        countIndicator.setActiveIndicator(drawable);
    }

    @Override
    public void setCurrentLevel(int level) {
        countIndicator.setCurrentLevel(level);
    }

    public void setNormalIndicator(Drawable drawable) {
        countIndicator.setNormalIndicator(drawable);
    }

    @Override
    public void setTotalLevel(int total) {
        countIndicator.setTotalLevel(total);
    }

}

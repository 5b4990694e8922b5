/*
 * Holds the dot-or-text indicator and the scrolling bar, both looked up by id after inflation.
 * Level values are recorded here and passed to both children, while scroll progress and drawables
 * go only to the AnimIndicator. animateToState slides the whole container vertically in the same
 * way as AnimIndicator. Every touch gesture is intercepted, so the children never receive touches.
 * Setters must not be called before onFinishInflate, because the child references are null until
 * then.
 */
package com.vivo.simplelauncher.ui.indicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.anim.Interpolators;

/**
 * Level indicator combining the dot/text indicator and the scrolling bar; the total level count is
 * passed to both indicators.
 */
public class SliderIndicator extends FrameLayout implements LevelIndicator {

    private Context context;
    private Resources resources;

    private AnimIndicator animIndicator;
    private ScrollIndicator scrollIndicator;

    private Drawable popDrawable;
    private TextView levelText;

    private int currentLevel;
    private int totalLevel;

    private int popWidth;
    private int popHeight;

    private int popOffsetX;
    private int popOffsetY;

    private enum IndicatorState {
        NORMAL, PRESSED, SCROLL
    };

    private IndicatorState state = IndicatorState.NORMAL;

    public SliderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public void updateProgress(int offset, int pageWidth) {
        // Only the dot indicator animates with the drag; the scrolling bar moves only when the
        // level changes.
        animIndicator.updateProgress(offset, pageWidth);
    }

    @Override
    public void animateToState(SimpleMainLauncher.LauncherState state) {
        clearAnimation();
        float translation = getTranslationY();
        float offset = 0.f;
        // Non-workspace states move the view to a computed offset; the workspace state returns it
        // to zero, starting from the current translation.
        if (SimpleMainLauncher.LauncherState.WORKSPACE != state) {
            SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
            offset = SimpleUtilities.getSliderIndicatorOffset(launcher, launcher.getWorkspace(), 0.9f);
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY",
                translation, offset);
        anim.setDuration(300L);
        anim.setInterpolator(Interpolators.interpolator);
        anim.start();
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        animIndicator = (AnimIndicator)findViewById(R.id.simple_slider_anim_indicator);
        scrollIndicator = (ScrollIndicator) findViewById(R.id.simple_slider_scrolling_indicator);
        
        // The pop drawable's intrinsic size and the dimension offsets are read once, here.
        popDrawable = resources.getDrawable(R.drawable.indicator_pop, null);
        popWidth = popDrawable.getIntrinsicWidth();
        popHeight = popDrawable.getIntrinsicHeight();

        popOffsetX = resources.getDimensionPixelSize(R.dimen.workspace_indicator_pop_x);
        popOffsetY = resources.getDimensionPixelSize(R.dimen.workspace_indicator_pop_y);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event routes all touches to this view's onTouchEvent instead of
        // to its children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    public void setActiveIndicator(Drawable drawable) {
        animIndicator.setActiveIndicator(drawable);
    }

    @Override
    public void setCurrentLevel(int level) {
        // The level is stored as given, while the count indicator clamps its own copy, so
        // getCurrentLevel here can differ from the level the dots show for an out-of-range value.
        currentLevel = level;
        animIndicator.setCurrentLevel(level);
        scrollIndicator.setCurrentLevel(level);
        if (levelText != null) {
            // The optional label shows the level one-based, so level 0 reads 1.
            levelText.setText(String.valueOf(level + 1));
        }
    }

    public void setNormalIndicator(Drawable drawable) {
        animIndicator.setNormalIndicator(drawable);
    }

    @Override
    public void setTotalLevel(int total) {
        // The same total goes to both children; each skips its work when its own value is
        // unchanged.
        totalLevel = total;
        animIndicator.setTotalLevel(total);
        scrollIndicator.setTotalLevel(total);
    }

}

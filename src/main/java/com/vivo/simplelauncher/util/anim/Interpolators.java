package com.vivo.simplelauncher.util.anim;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

/**
 * The launcher's shared animation curves.
 */
public final class Interpolators {

    /** Accelerates, then decelerates: for views that move or fade in place. */
    public static final TimeInterpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /** Starts fast and settles: for the page indicator. */
    public static final TimeInterpolator interpolator = new DecelerateInterpolator(1.5f);

    private Interpolators() {
    }

    /**
     * Loads the class, so the curves are built at start rather than on the first animation.
     */
    public static void init() {
        STANDARD.getInterpolation(0f);
    }

    /**
     * A float animator on the standard curve.
     */
    public static ValueAnimator ofFloat(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(STANDARD);
        return animator;
    }
}

/*
 * Computes scroll positions over time for two kinds of motion. startScroll sets up a
 * fixed-duration move in mode 0. On each call, computeScrollOffset reads the animation clock,
 * turns the elapsed time into a fraction and updates currX and currY through the caller's
 * interpolator or the built-in viscous curve. Mode 1 instead reads distance from a spline table
 * that the static block builds once, and it clamps to the min and max bounds. The caller polls
 * computeScrollOffset each frame and reads getCurrX and getCurrY until it returns false.
 */
package com.vivo.simplelauncher.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {

    /**
     * 0 is a startScroll move driven by a time fraction; 1 follows the SPLINE_X table and clamps
     * to the bounds; any other value reports unfinished without moving until the time runs out.
     */
    private int mode;
    private boolean flywheel;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;

    private float deltaX;
    private float deltaY;
    /**
     * Cached 1/duration, so each frame multiplies instead of dividing.
     */
    private float durationReciprocal;

    private float currVelocity;
    private int distance;

    private boolean finished;

    private float scrollFriction;
    private float physicalPpi;
    private float decelerationCoeff;
    private float frictionDeceleration;

    private TimeInterpolator interpolator;


    /**
     * Not final: the static block sets it so that viscousFluid(1) comes out as exactly 1.
     */
    private static float VISCOUS_NORM;
    private final static float VISCOUS_SCALE = 8.0f;

    private final static float LOG_DECEL = (float) (Math.log(0.78) / Math.log(0.9));
    private final static float[] SPLINE_X = new float[101];
    private final static float[] SPLINE_Y = new float[101];


    static {

        // These lower bounds carry over from one step to the next. That is sound because the
        // target i/100 only grows and both cubics rise over [0, 1].
        float eXmin = 0.0f;
        float eYmin = 0.0f;

        // For each of 100 steps, the first loop bisects the cubic's parameter until the first
        // curve hits i/100 within 1e-5, then stores the second curve's value at that parameter.
        // The second loop does the same with the two curves swapped.
        for (int i = 0; i < 100; i++) {

            float percent, coeff;
            float tX0 = i / 100.0f;
            float eXmax = 1.0f;
            float eYmax = 1.0f;

            while (true) {

                percent = (eXmin + (eXmax - eXmin) / 2.0f);
                coeff = 3.0f * percent * (1.0f - percent);

                float tX =
                        coeff * ((1.0f - percent) * 0.175f + percent * 0.35000002f) + percent * percent * percent;
                if (Math.abs(tX - tX0) < 1E-5) {
                    break;
                } else if (tX > tX0) {
                    eXmax = percent;
                } else {
                    eXmin = percent;
                }

            }

            SPLINE_X[i] =
                    coeff * ((1.0f - percent) * 0.5f + percent) + percent * percent * percent;

            while (true) {

                percent = (eYmin + (eYmax - eYmin) / 2.0f);
                coeff = 3.0f * percent * (1.0f - percent);
                float tY =
                        coeff * ((1.0f - percent) * 0.5f + percent) + percent * percent * percent;
                if (Math.abs(tY - tX0) < 1E-5) {
                    break;
                } else if (tY > tX0) {
                    eYmax = percent;
                } else {
                    eYmin = percent;
                }

            }

            SPLINE_Y[i] =
                    coeff * ((1.0f - percent) * 0.175f + percent * 0.35000002f) + percent * percent * percent;
        }

        // The last entry is pinned to 1 so that a finished curve lands exactly on the end.
        SPLINE_Y[100] = SPLINE_X[100] = 1.0f;

        // Reset to 1 first so the call below returns the raw, unscaled value that gets inverted.
        VISCOUS_NORM = 1.0f;
        VISCOUS_NORM = 1.0f / viscousFluid(1.0f);

    }

    static float viscousFluid(float progress) {
        float result;
        // Progress is stretched by 8. Below 1 it follows one exponential form; above 1 a second
        // exponential is rescaled into the range from start to 1. The result is then multiplied by
        // VISCOUS_NORM.
        progress *= VISCOUS_SCALE;
        if (progress < 1.0f) {
            result = (progress - (1.0f - (float) Math.exp(-progress)));
        } else {
            float start = 0.36787945f;
            result = 1.0f - (float) Math.exp(1.0f - progress);
            result = start + (1.0f - start) * result;
        }
        result *= VISCOUS_NORM;
        return result;

    }

    private float physicalCoeff(float gravity) {
        float g = 9.80665f;
        return g * 39.37f * physicalPpi * gravity;
    }

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        // flywheel defaults to true for apps targeting Honeycomb or later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        // Starts finished, so computeScrollOffset returns false until a scroll begins.
        this.finished = true;
        this.scrollFriction = ViewConfiguration.getScrollFriction();
        this.interpolator = interpolator;
        // Display density scaled by 160; both physicalCoeff results below depend on it.
        this.physicalPpi = context.getResources().getDisplayMetrics().density * 160.0f;
        this.frictionDeceleration = physicalCoeff(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
        this.decelerationCoeff = physicalCoeff(0.84f);
    }

    /**
     * 直接设置X方向的终点，并重新开始滚动
     * @param finalX 新的终点X
     */
    public void setFinalX(int finalX) {
        // Only the end and deltaX change, while startTime and duration stay as they were. An
        // active mode 0 scroll therefore keeps its clock and heads for the new end over the time
        // that is left.
        this.finalX = finalX;
        deltaX = (this.finalX - startX);
        finished = false;
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // A duration of 0 gives an infinite reciprocal, but the first computeScrollOffset call
        // then takes the elapsed branch and jumps straight to the end.
        durationReciprocal = 1.0f / this.duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    public final int getFinalX() {
        return finalX;
    }

    public final int getFinalY() {
        return finalY;
    }


    public boolean computeScrollOffset() {

        if (finished) {
            return false;
        }

        // Elapsed time is cast to int milliseconds.
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (timePassed < duration) {
            switch (mode) {
                case 0:
                    // Example: startX 0, dx 100 and duration 250 give a fraction of 0.5 at 125 ms.
                    // viscousFluid turns that into about 0.97, so currX becomes 97.
                    float fraction = timePassed * durationReciprocal;
                    fraction = (null == interpolator ? viscousFluid(fraction)
                            : interpolator.getInterpolation(fraction));
                    currX = startX + Math.round(fraction * deltaX);
                    currY = startY + Math.round(fraction * deltaY);
                    return true;
                case 1:
                    float t = timePassed / (float)duration;
                    // t lies in [0, 1) here, so index runs from 0 to 99; the guard below keeps
                    // index + 1 inside the 101-entry table.
                    int index = (int) (t * 100);
                    float distanceCoef = 1.0f;
                    float velocityCoef = 0.0f;
                    if (index < 100) {
                        float t_inf = index / (float)100;
                        float t_sup = (index + 1) / (float)100;
                        float d_inf = SPLINE_X[index];
                        float d_sup = SPLINE_X[index + 1];
                        // The slope of the table segment gives the velocity factor, and distance
                        // is interpolated linearly within the segment. currVelocity scales the
                        // slope by distance per duration and by 1000, which gives units per
                        // second.
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = d_inf + (t - t_inf) * velocityCoef;
                    }
                    currVelocity = velocityCoef * distance / duration * 1000.0f;
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Clamping can reach the end before time runs out; only then does control fall
                    // through and finish.
                    if (!(currX == finalX && currY == finalY)) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }

        } else {
            currX = finalX;
            currY = finalY;
        }

        // Reached on timeout or on early arrival. It still returns true once so the caller draws
        // the final position, and later calls return false.
        finished = true;
        return true;

    }

    /**
     * Jumps to the end position without waiting for the clock.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }
}

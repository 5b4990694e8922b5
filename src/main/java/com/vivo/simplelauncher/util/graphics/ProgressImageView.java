/*
 * Draws an image under a color filter and, once progress is set, draws the same image again inside
 * a centered circle whose radius grows with progress. The full radius is taken once from the first
 * bitmap's opaque bounds and kept in static fields that every instance shares. setProgress only
 * updates the radius, so a redraw must follow, as the animation listener does by calling
 * invalidate after each step.
 */
package com.vivo.simplelauncher.util.graphics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressImageView extends ImageView {

    private static int defaultWidth = -1;
    private static int defaultHeight = -1;
    private static float defaultScale = -1;

    /**
     * These are static and set only once, so the base comes from whichever instance first receives
     * a non-null bitmap.
     */
    private static int clipStart = -1;
    private static int clipRadiusBase = -1;

    private int progress = -1;
    private int lastProgress = -1;
    /**
     * Stays -1 until setProgress runs after the base is known, and onDraw skips the circle pass
     * while it is -1.
     */
    private int clipRadius = -1;

    private boolean animated = true;

    private int pendingProgress = -1;

    private boolean drawEnabled = true;

    private static ColorFilter normalFilter = new PorterDuffColorFilter(0x89000000, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter pressedTint = new PorterDuffColorFilter(0xB9000000, PorterDuff.Mode.SRC_ATOP);
    private static ColorFilter pressedOverlay = new PorterDuffColorFilter(0x6F000000, PorterDuff.Mode.SRC_ATOP);

    private ValueAnimator.AnimatorUpdateListener animationListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = (int) animation.getAnimatedValue();
                    setProgress(progress);
                    invalidate();
                }
            };

    Path clipPath = new Path();

    /**
     * Does nothing after the first successful call. The base radius is half the width of the
     * bitmap's opaque area, so bounds 80 pixels wide give 40.
     */
    private static void setProgressRegion(Bitmap bitmap) {
        if (clipStart == -1 && clipRadiusBase == -1 && bitmap != null) {
            Rect r = new Rect();
            IconProcessUtil.findOpaqueBounds(bitmap, r);
            clipRadiusBase = r.width() / 2;
            clipStart = 0;
        }
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void invalidate() {
        if (!drawEnabled) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        ColorFilter filter;
        ColorFilter overlayFilter = null;
        if (!isPressed()) {
            filter = normalFilter;
        } else {
            filter = pressedTint;
            overlayFilter = pressedOverlay;
        }

        drawable.setColorFilter(filter);

        super.onDraw(canvas);

        // This second pass clips to the progress circle and draws the image again with the overlay
        // filter. That filter is null when not pressed, so the revealed area shows the image
        // without a filter.
        if (clipRadius != -1) {
            final int save = canvas.save();
            clipPath.reset();
            clipPath.addCircle(getWidth() / 2, getHeight() / 2, clipRadius, Path.Direction.CCW);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);

            // set clip color filter
            drawable.setColorFilter(overlayFilter);

            super.onDraw(canvas);
            // Restoring to the saved count removes the circular clip, so later drawing on this
            // canvas is not confined to it.
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setProgressRegion(bm);
    }

    public void setProgress(int progress) {
        this.progress = progress;

        if (clipRadiusBase != -1 && clipStart != -1) {
            // The radius grows linearly from zero at progress 0 to the full base at 100. With base
            // 40 and start 0, progress 50 gives 50 * 40 / 100 = 20. Multiplying before dividing
            // keeps small steps from being lost to integer truncation.
            clipRadius = progress * (clipRadiusBase - clipStart) / 100;
        }
    }
}

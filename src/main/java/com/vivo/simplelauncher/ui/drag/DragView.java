/*
 * Draws the dragged bitmap as a child of the drag layer and makes it follow the finger by
 * translation. The constructor builds a 150 ms animator that grows the view from its initial scale
 * to 1. show() attaches the view, sizes its layout params to the bitmap and posts that animator's
 * start; when it ends without cancel(), the DragController singleton is told via onDragViewReady.
 * One Paint is shared by setAlpha, the cross-fade in onDraw and the color-filter animation started
 * by setColor.
 */
package com.vivo.simplelauncher.ui.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatArrayEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.DragLayer;
import com.vivo.simplelauncher.util.anim.Interpolators;
import com.vivo.simplelauncher.util.graphics.ColorMatrixHelper;

import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class DragView extends View {
    private static final int ALPHA_CONST = 255;
    /**
     * Static, so every DragView shares it. When it is not 1, the scale-in also fades alpha from 1
     * toward this value.
     */
    static float sFinalAlpha = 1f;

    private Bitmap bitmap;


    /**
     * Set in the constructor to the full bitmap bounds. The getters below dereference it, so it
     * must stay non-null.
     */
    private Rect dragRegion = null;


    private final DragLayer dragLayer;

    /**
     * Registration point inside the bitmap that stays under the finger. It is subtracted from
     * touch coordinates to get the view's top-left.
     */
    private final int touchOffsetX;
    private final int touchOffsetY;
    private final float initialScale;

    private Bitmap crossFadeBitmap;


    private float intrinsicIconScaleFactor = 1f;


    private final int blurSizeOutline;

    /**
     * Singleton that is notified when the scale-in animation finishes.
     */
    final DragController controller;
    /**
     * Reused by animateTo as the target point handed to the drag layer.
     */
    private final int[] location = new int[2];

    private ValueAnimator colorAnimator;

    public DragView(SimpleMainLauncher launcher, Bitmap bitmap,
                    int registrationX, int registrationY, final float scale) {
        super(launcher);
        dragLayer = launcher.getDragLayer();
        controller = DragController.getInstance();

        setScaleX(scale);
        setScaleY(scale);

        // Progress runs 0 to 1. With scale 0.8 at progress 0.5, the view scale is 0.8 + 0.5·0.2 =
        // 0.9. With sFinalAlpha 0.5, alpha is 0.25 + 0.5 = 0.75.
        this.scaleAnimator = Interpolators.ofFloat(0f, 1f);
        this.scaleAnimator.setDuration(150);
        this.scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setScaleX(scale + (value * (1f - scale)));
                setScaleY(scale + (value * (1f - scale)));
                if (DragView.sFinalAlpha != 1f) {
                    setAlpha((value * DragView.sFinalAlpha) + ((1f - value) * 1f));
                }
                // Stops the animation once the view is detached. A cancel still fires
                // onAnimationEnd, so the end listener below runs unless cancelled is set.
                if (getParent() == null) {
                    animation.cancel();
                }
            }
        });
        this.scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() sets this flag before cancelling the animator, so a cancelled drag
                // never reports its view as ready.
                if (!DragView.this.cancelled) {
                    DragView.this.controller.onDragViewReady();
                }
            }
        });

        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The getters below read dragRegion, so it starts as the whole bitmap.
        setDragRegion(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        this.touchOffsetX = registrationX;
        this.touchOffsetY = registrationY;
        this.initialScale = scale;
        // onMeasure ignores the specs and uses the bitmap size, so the measured size is known
        // before the view is attached.
        final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);
        // setAlpha writes into this paint, so it must not run before this line.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.blurSizeOutline = getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline);

        setElevation(getResources().getDimension(R.dimen.drag_elevation));
    }

    /**
     * lastX and lastY hold the last touch point. shiftX and shiftY are added on top in
     * updateTranslation.
     */
    private int lastX, lastY, shiftX, shiftY;
    ValueAnimator scaleAnimator;
    private boolean cancelled = false;

    /**
     * addView must come before setLayoutParams. The scale-in is posted so it starts on a later
     * UI-thread pass, after the view is attached.
     */
    public void show(int touchX, int touchY) {
        this.dragLayer.addView(this);
        final DragLayer.CustomLayoutParams lp = new DragLayer.CustomLayoutParams(0, 0);
        lp.width = this.bitmap.getWidth();
        lp.height = this.bitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        setTouchPosition(touchX, touchY);
        post(new Runnable() {
            public void run() {
                DragView.this.scaleAnimator.start();
            }
        });
    }

    /**
     * Converts the touch point to a top-left position: touch (300,500) with offset (40,60) gives
     * (260,440). The shared location array is overwritten on each call.
     */
    public void animateTo(int toTouchX, int toTouchY, Runnable onCompleteRunnable, int duration) {
        final int[] from = this.location;
        from[0] = toTouchX - this.touchOffsetX;
        from[1] = toTouchY - this.touchOffsetY;
        this.dragLayer.animateDropToPoint(this, from, 1f, this.initialScale, this.initialScale, 0, onCompleteRunnable, duration);
    }

    /**
     * Becomes true on the first onDraw and is never reset.
     */
    private boolean drawn = false;

    public boolean isDrawn() {
        return this.drawn;
    }

    /**
     * The flag is set first so the end callback triggered by cancel() skips onDragViewReady.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.scaleAnimator != null && this.scaleAnimator.isRunning()) {
            this.scaleAnimator.cancel();
        }
    }

    public void setTouchPosition(int x, int y) {
        this.lastX = x;
        this.lastY = y;
        updateTranslation();
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    /**
     * Removes the view only while attached, so calling it twice is harmless.
     */
    public void remove() {
        if (getParent() != null) {
            this.dragLayer.removeView(this);
        }
    }

    public int getBlurSizeOutline() {
        return this.blurSizeOutline;
    }

    public Rect getDragRegion() {
        return this.dragRegion;
    }

    public int getDragRegionHeight() {
        return this.dragRegion.height();
    }

    public int getDragRegionLeft() {
        return this.dragRegion.left;
    }

    public int getDragRegionTop() {
        return this.dragRegion.top;
    }

    public int getDragRegionWidth() {
        return this.dragRegion.width();
    }

    private Point dragVisualizeOffset = null;

    public Point getDragVisualizeOffset() {
        return this.dragVisualizeOffset;
    }

    public float getInitialScale() {
        return this.initialScale;
    }

    public float getIntrinsicIconScaleFactor() {
        return this.intrinsicIconScaleFactor;
    }

    /**
     * 0 draws only the main bitmap. Values above 0 blend toward crossFadeBitmap.
     */
    float crossFadeProgress = 0f;

    /**
     * At progress 0.25 the main bitmap is drawn with alpha (int)(255·0.75) = 191 and the
     * cross-fade bitmap with (int)(255·0.25) = 63. The second bitmap is scaled to cover the main
     * one: a 50 px wide cross-fade over a 100 px bitmap gets x scale 2.
     */
    protected void onDraw(Canvas canvas) {
        this.drawn = true;
        // Blend the drag bitmap into the cross-fade bitmap while progress is above zero
        boolean crossFade = this.crossFadeProgress > 0f && this.crossFadeBitmap != null;
        if (crossFade) {
            int alpha = ALPHA_CONST;
            if (crossFade) {
                alpha = (int) (ALPHA_CONST * (1f - this.crossFadeProgress));
            }
            this.paint.setAlpha(alpha);
        }
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
        if (crossFade) {
            this.paint.setAlpha((int) (ALPHA_CONST * this.crossFadeProgress));
            int savedCount = canvas.save();
            canvas.scale(((1f * this.bitmap.getWidth()) / this.crossFadeBitmap.getWidth()),
                    ((1f * this.bitmap.getHeight()) / this.crossFadeBitmap.getHeight()));
            canvas.drawBitmap(this.crossFadeBitmap, 0.0f, 0.0f, this.paint);
            canvas.restoreToCount(savedCount);
        }
    }


    /**
     * The size always matches the bitmap, whatever the parent asks.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    Paint paint;

    /**
     * Mirrors the view alpha into the paint: 0.5 gives paint alpha (int)(127.5) = 127.
     */
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        this.paint.setAlpha((int) (ALPHA_CONST * alpha));
        invalidate();
    }

    /**
     * The 20-float matrix the color animator writes into. It is null until the first animated
     * setColor.
     */
    float[] colorMatrix;

    /**
     * A nonzero color desaturates the bitmap, then applies the helper's color scale. Zero with no
     * prior matrix clears the filter at once. Zero after a previous color animates back to the
     * identity matrix.
     */
    public void setColor(int color) {
        if (this.paint == null) {
            this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }
        if (color != 0) {
            final ColorMatrix desaturate = new ColorMatrix();
            desaturate.setSaturation(0.0f);
            final ColorMatrix plus = new ColorMatrix();
            ColorMatrixHelper.setColorScale(color, plus);
            desaturate.postConcat(plus);
            animateColorMatrix(desaturate.getArray());
        } else if (this.colorMatrix == null) {
            this.paint.setColorFilter(null);
            invalidate();
        } else {
            animateColorMatrix(new ColorMatrix().getArray());
        }
    }

    /**
     * Translation is touch minus registration offset plus shift: touch (300,500), offset (40,60),
     * no shift gives (260,440).
     */
    private void updateTranslation() {
        setTranslationX((this.lastX - this.touchOffsetX) + this.shiftX);
        setTranslationY((this.lastY - this.touchOffsetY) + this.shiftY);
    }

    public void setCrossFadeBitmap(Bitmap crossFadeBitmap) {
        this.crossFadeBitmap = crossFadeBitmap;
    }

    public void setDragRegion(Rect r) {
        this.dragRegion = r;
    }

    public void setDragVisualizeOffset(Point p) {
        this.dragVisualizeOffset = p;
    }


    public void setIntrinsicIconScaleFactor(float intrinsicIconScaleFactor) {
        this.intrinsicIconScaleFactor = intrinsicIconScaleFactor;
    }

    /**
     * Starts from the current matrix, or identity on first use. The start values are copied into a
     * fresh array because FloatArrayEvaluator writes each frame into the array it was given, which
     * would otherwise overwrite the start values it reads. Any previous animator is cancelled so
     * only one writes the array. Each frame wraps the array in a new filter and redraws.
     */
    private void animateColorMatrix(float[] finalMatrix) {
        float[] currentMatrix;
        if (this.colorMatrix == null) {
            currentMatrix = new ColorMatrix().getArray();
        } else {
            currentMatrix = this.colorMatrix;
        }
        this.colorMatrix = Arrays.copyOf(currentMatrix, currentMatrix.length);
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
        }
        this.colorAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(this.colorMatrix), currentMatrix, finalMatrix);
        this.colorAnimator.setDuration(120);
        this.colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                DragView.this.paint.setColorFilter(new ColorMatrixColorFilter(DragView.this.colorMatrix));
                DragView.this.invalidate();
            }
        });
        this.colorAnimator.start();
    }
}

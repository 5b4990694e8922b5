/*
 * Floating copy of a dragged item's bitmap that follows the finger inside the DragLayer. The
 * constructor copies the bitmap, sizes the view to it and prepares a scale-up animation; show()
 * attaches the view and starts that animation, and setTouchPosition() then moves it by translation
 * so the registration point stays under the touch. The drag controller is told when the scale-up
 * ends unless release() came first. Drawing can cross-fade to a second bitmap, and setColor()
 * animates a desaturate-and-tint color filter on the shared paint.
 */
package com.vivo.simplelauncher.ui.dragndrop;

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
import com.vivo.simplelauncher.util.animUtil.ValueAnimatorFactory;
import com.vivo.simplelauncher.util.graphics.ColorMatrixHelper;

import java.util.Arrays;

/**
 * 拖拽过程中显示的VIEW。
 */
@SuppressLint("ViewConstructor")
public class DragView extends View {

    final DragController dragController;

    private final DragLayer dragLayer;
    private Bitmap dragBitmap;
    private float intrinsicIconScaleFactor = 1f;
    private final int[] location = new int[2];
    private Point visualizeOffset = null;
    private Rect dragRegion = null;
    private final int registrationX;
    private final int registrationY;
    private final float initialScale;
    private int touchX;
    private int touchY;
    private int adjustX;
    private int adjustY;
    private boolean drawn = false;
    private Bitmap crossFadeBitmap;
    float crossFadeProgress = 0f;
    Paint paint;
    private boolean released = false;
    private final int blurSizeOutline;

    float[] colorMatrix;
    private ValueAnimator colorAnimator;
    ValueAnimator scaleAnimator;
    /**
     * Static, so one value applies to every DragView; at 1 the scale animation leaves alpha
     * untouched.
     */
    static float alphaOverride = 1f;

    public DragView(SimpleMainLauncher launcher, Bitmap bitmap, int registrationX, int registrationY, final float scale) {
        super(launcher);

        dragLayer = launcher.getDragLayer();
        dragController = DragController.getInstance();

        // Starts at the caller's scale; scaleAnimator then grows it to 1.
        setScaleX(scale);
        setScaleY(scale);

        // 设置动画
        scaleAnimator = ValueAnimatorFactory.ofFloat(0f, 1f);
        scaleAnimator.setDuration(150);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                // Linear blend from scale to 1, e.g. scale 0.9 at value 0.5 gives 0.9 + 0.5 * 0.1
                // = 0.95.
                setScaleX(scale + (value * (1 - scale)));
                setScaleY(scale + (value * (1 - scale)));
                // Alpha moves from 1 at value 0 to alphaOverride at value 1.
                if (alphaOverride != 1) setAlpha((1 - value) + (alphaOverride * value));
                // View已被移除时取消动画。
                if (getParent() == null) animation.cancel();
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also ends the animator, so release() sets released first to keep a
                // cancelled animation from reporting completion.
                if (!released) dragController.onDragViewAnimationEnd();
            }
        });
        // 创建cache。
        dragBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The drag region defaults to the whole bitmap until a caller sets a narrower one.
        setDragRegion(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        this.registrationX = registrationX;
        this.registrationY = registrationY;
        initialScale = scale;

        // 进行静态measure。
        int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // onMeasure ignores the specs and reports the bitmap size, so measuring here gives valid
        // measured dimensions before the view is attached.
        measure(ms, ms);

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        blurSizeOutline = getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline);
        setElevation(getResources().getDimension(R.dimen.drag_elevation));
    }

    public void setIntrinsicIconScaleFactor(float scaleFactor) {
        intrinsicIconScaleFactor = scaleFactor;
    }

    public float getIntrinsicIconScaleFactor() {
        return intrinsicIconScaleFactor;
    }

    public int getDragRegionLeft() {
        return dragRegion.left;
    }

    public int getDragRegionTop() {
        return dragRegion.top;
    }

    public int getDragRegionWidth() {
        return dragRegion.width();
    }

    public int getDragRegionHeight() {
        return dragRegion.height();
    }

    public void setDragVisualizeOffset(Point p) {
        visualizeOffset = p;
    }

    public Point getDragVisualizeOffset() {
        return visualizeOffset;
    }

    public void setDragRegion(Rect r) {
        dragRegion = r;
    }

    public Rect getDragRegion() {
        return dragRegion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(dragBitmap.getWidth(), dragBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawn = true;
        final boolean hasCrossFadeBitmap = crossFadeProgress > 0 && crossFadeBitmap != null;

        if (hasCrossFadeBitmap) {
            // Base bitmap fades out as the overlay fades in, e.g. progress 0.25 draws the base at
            // alpha 191 and the overlay at 63.
            int alpha = hasCrossFadeBitmap ? (int) (255 * (1 - crossFadeProgress)) : 255;
            paint.setAlpha(alpha);
        }
        canvas.drawBitmap(dragBitmap, 0.0f, 0.0f, paint);
        if (hasCrossFadeBitmap) {
            paint.setAlpha((int) (255 * crossFadeProgress));
            final int count = canvas.save();
            // Stretches the cross-fade bitmap to the drag bitmap's size, e.g. drag width 100 and
            // overlay width 200 give a scale of 0.5.
            canvas.scale(1f * dragBitmap.getWidth() / crossFadeBitmap.getWidth(),
                    1f * dragBitmap.getHeight() / crossFadeBitmap.getHeight());
            canvas.drawBitmap(crossFadeBitmap, 0f, 0f, paint);
            canvas.restoreToCount(count);
        }
    }

    public void setCrossFadeBitmap(Bitmap crossFadeBitmap) {
        this.crossFadeBitmap = crossFadeBitmap;
    }

    /**
     * Nonzero color animates to a desaturated matrix tinted by that color; zero with no matrix yet
     * clears the filter at once; zero after a tint animates back to the identity matrix.
     */
    public void setColor(int color) {
        if (paint == null) {
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }

        if (color != 0) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrix temp = new ColorMatrix();
            ColorMatrixHelper.applyColor(color, temp);
            cm.postConcat(temp);
            animateColorMatrix(cm.getArray());
        } else if (colorMatrix == null) {
            paint.setColorFilter(null);
            invalidate();
        } else {
            animateColorMatrix(new ColorMatrix().getArray());
        }
    }

    private void animateColorMatrix(float[] target) {
        // The previous array is kept as the fixed start value, and colorMatrix becomes a fresh
        // copy that the FloatArrayEvaluator overwrites on every frame.
        float[] from = colorMatrix != null ? colorMatrix : new ColorMatrix().getArray();
        colorMatrix = Arrays.copyOf(from, from.length);
        // Cancelled before replacement so two animators never write the same matrix.
        if (colorAnimator != null) colorAnimator.cancel();

        colorAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(colorMatrix), from, target);
        colorAnimator.setDuration(120);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Builds a new filter each frame from the array the evaluator has just updated.
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                invalidate();
            }
        });
        colorAnimator.start();
    }

    public boolean isDrawn() {
        return drawn;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Keeps the paint's alpha in step with the view's, scaled from 0..1 to 0..255.
        paint.setAlpha((int) (alpha * 255));
        invalidate();
    }

    public void show(int touchX, int touchY) {
        dragLayer.addView(this);
        // customPosition marks the view as placed by its own coordinates; the size follows the
        // bitmap.
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = dragBitmap.getWidth();
        lp.height = dragBitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        setTouchPosition(touchX, touchY);

        // Posted so the scale-up starts on a later pass of the UI thread, after the view has been
        // added and positioned.
        post(new Runnable() {
            @Override
            public void run() {
                scaleAnimator.start();
            }
        });
    }

    public void release(){
        released = true;
        if (scaleAnimator != null && scaleAnimator.isRunning()) scaleAnimator.cancel();
    }

    public void setTouchPosition(int x, int y) {
        touchX = x;
        touchY = y;
        updateTranslation();
    }

    public void animateTo(int x, int y, Runnable onFinishRunnable, int duration) {
        // Top-left target chosen so the registration point lands on (x, y), e.g. x 300 with
        // registrationX 40 gives 260.
        location[0] = x - registrationX;
        location[1] = y - registrationY;
        dragLayer.animateView(this, location, 1f, initialScale, initialScale, 0, onFinishRunnable, duration);
    }

    private void updateTranslation() {
        // Same offset rule as animateTo, applied as translation so the view tracks the finger
        // without relayout.
        setTranslationX(touchX - registrationX + adjustX);
        setTranslationY(touchY - registrationY + adjustY);
    }

    public void remove() {
        // Only removes when attached, so calling it twice is harmless.
        if (getParent() != null) dragLayer.removeView(this);
    }

    public int getBlurSizeOutline() {
        return blurSizeOutline;
    }

    public float getInitialScale() {
        return initialScale;
    }
}

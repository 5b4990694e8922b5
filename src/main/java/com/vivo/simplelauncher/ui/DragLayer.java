package com.vivo.simplelauncher.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.contract.FolderHost;
import com.vivo.simplelauncher.ui.drag.DragController;
import com.vivo.simplelauncher.ui.drag.DragView;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.Logger;

/**
 * @描述: 拖拽处理
 */
public class DragLayer extends FrameLayout implements FolderHost.FolderView {

    FolderHost.FolderCallbacks presenter;

    private ValueAnimator dropAnimator = null;
    private ValueAnimator dragAnimator = null;
    private TimeInterpolator interpolator = new DecelerateInterpolator(1.5f);

    private DragView dragView = null;
    private int anchorScrollX = 0;
    private View anchorView = null;

    private float backgroundAlpha = 0.0f;
    private boolean inputLocked = false;
    private DragController touchController = DragController.getInstance();

    @Override
    public void setPresenter(Object presenter) {
        // Any object that is not a FolderHost.FolderCallbacks throws ClassCastException here.
        setPresenter((FolderHost.FolderCallbacks) presenter);
    }

    /**
     * Lets onLayout place a child at an absolute offset in this layer. The offset is ignored
     * unless customPosition is true.
     */
    public static class CustomLayoutParams extends FrameLayout.LayoutParams {

        // The position on the screen, if set.
        public int offsetX, offsetY;

        // Whether the layout params are set in a custom position
        public boolean customPosition = false;

        public CustomLayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        public String toString() {
            return "DragLayer.LayoutParams:customPosition="+customPosition+
                    ", x="+offsetX+", y="+offsetY+", width="+width+", height="+height;
        }
    }

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

    }

    /**
     * Maps the point from the coordinate system of the provided {@param descendant} to the
     * coordinate system of this view, walking up through its parents. The point is transformed
     * in place; the accumulated scale-factor is returned.
     */
    public float mapPointToLayer(View descendant, int[] pt) {
        // Applies the descendant's own matrix before adding its left and top. Its own scroll is
        // not subtracted because that scroll moves only its content. For example, point (10, 20)
        // in a child at left 100, top 50 with identity matrix, whose parent is this layer, becomes
        // (110, 70) and returns 1.
        float[] localPos = {pt[0], pt[1]};
        descendant.getMatrix().mapPoints(localPos);
        // Only the X scale is accumulated, and callers use the result for both axes.
        float scale = descendant.getScaleX() * 1.0f;
        localPos[0] += descendant.getLeft();
        localPos[1] += descendant.getTop();

        View v = descendant;
        while (true) {
            ViewParent parent = v.getParent();
            // Stops at this layer or at the first non-View parent. For a view outside this layer,
            // the point ends up relative to its topmost view.
            if (!(parent instanceof View) || parent == this) {
                break;
            }
            v = (View) parent;
            v.getMatrix().mapPoints(localPos);
            scale *= v.getScaleX();
            // A parent's scroll shifts its children on screen, so it is taken off here.
            localPos[0] += v.getLeft() - v.getScrollX();
            localPos[1] += v.getTop() - v.getScrollY();
        }
        
        // Rounded only once at the end, so fractional offsets from matrices are not lost at each
        // level.
        pt[0] = Math.round(localPos[0]);
        pt[1] = Math.round(localPos[1]);
        
        return scale;
    }

    /**
     * Safe to call with nothing in flight. Removes the drag view from the controller and forgets
     * it.
     */
    public void cancelDrag() {
        if (dropAnimator != null) {
            dropAnimator.cancel();
        }
        if (null != dragView) {
            touchController.removeDragView(dragView);
        }
        dragView = null;
        invalidate();
    }

    /**
     * 获取view绘制在全局窗口的区域在DragLayer里面的相对坐标
     *
     * @param view
     * @param outRect
     */
    public void getViewRectInLayer(View view, Rect outRect) {
        int[] loc = new int[2];
        // Find the location of the DragLayer in the Window
        getLocationInWindow(loc);
        // Copy the layer's position out now, because the same array is overwritten by the child's
        // location below.
        int xPos = loc[0];
        int yPos = loc[1];

        // Find the location of the child in the Window
        view.getLocationInWindow(loc);
        int childLeft = loc[0] - xPos;
        int childTop = loc[1] - yPos;
        // Uses measured size, so any scale on the view is not reflected in the rect.
        outRect.set(childLeft, childTop, childLeft + view.getMeasuredWidth(),
                childTop + view.getMeasuredHeight());
    }

    /**
     * Animates the drag view from the rect at (destX, destY) to the rect at
     * (finalOffsetX, finalOffsetY), both sized like the drag view.
     */
    public void animateDragViewTo(final DragView dragView,
            final int destX, final int destY,
            final int finalOffsetX, final int finalOffsetY,
            final float finalAlpha, final float initScaleXFactor,
            final float initScaleYFactor, final float finalScaleXFactor,
            final float finalScaleYFactor, final Runnable onCompleteRunnable,
            final int stayDuringFinished, final int duration,
            final View anchorView) {
        // Both rects are sized from the drag view's measured size at call time.
        final Rect r = new Rect(destX, destY,  destX + dragView.getMeasuredWidth(),
        		destY + dragView.getMeasuredHeight());
        Rect final_r = new Rect(finalOffsetX, finalOffsetY, finalOffsetX + dragView.getMeasuredWidth(),
        		finalOffsetY + dragView.getMeasuredHeight());

        // Null interpolators make alpha and motion follow the animator's own decelerating value.
        animateDropToRect(dragView, r, final_r,
        			finalAlpha, initScaleXFactor, initScaleYFactor,
		        	finalScaleXFactor, finalScaleYFactor, duration, 
		        	null, null,
		        	onCompleteRunnable, stayDuringFinished, anchorView);

    }

    /**
     * Animates a view representing an common drag operation view into a new r. 
     *
     * @param dragView The view being dragged.
     * @param r The initial r of the animatingView.
     * @param final_rect The final r of the animatingView.
     * @param finalAlpha The ending alpha of the dragView.
     * @param initScaleXFactor The initial scale of the dragView x.
     * @param initScaleYFactor The initial scale of the dragView y.
     * @param finalScaleXFactor The final scale of the dragView x.
     * @param finalScaleYFactor The final scale of the dragView y.
     * @param duration The duration of the animation, or a negative value for a default duration
     *          based on the distance.
     * @param motionInterpolator The interpolator used for the translation.
     * @param alphaInterpolator The interpolator used for the alpha.
     * @param onCompleteRunnable The action to run when the animation is complete.
     * @param stayDuringFinished 0 to cancel the drag once the animation duration has elapsed.
     */
    
    public void animateDropToRect(final DragView dragView, final Rect r, final Rect final_rect,
            final float finalAlpha, final float initScaleXFactor, final float initScaleYFactor,
            final float finalScaleXFactor, final float finalScaleYFactor,
            int duration, final Interpolator motionInterpolator,
            final Interpolator alphaInterpolator, final Runnable onCompleteRunnable,
            final int stayDuringFinished, final View anchorView) {
 
        // Distance between the top-left corners only.
        final float dist = (float) Math.hypot(final_rect.left - r.left, 
        																final_rect.top - r.top);

        Resources res = getResources();
        final float maxDist = (float) res.getInteger(R.integer.config_dropAnimMaxDist);
        
        // Calculate the duration
        if (duration < 0) {
            // Example with a max duration of 500, maxDist 1000 and dist 500:
            // DecelerateInterpolator(1.5) gives 1 - 0.5^3 = 0.875, so the duration becomes 437 ms.
            // It is then raised to the minimum if below it.
            duration = res.getInteger(R.integer.config_dropAnimMaxDuration);
	        // At or beyond maxDist the full maximum duration is kept.
	        if (dist < maxDist) {
	            duration *= interpolator.getInterpolation(dist / maxDist);
	        }

	        // The minimum only applies to a derived duration. An explicit non-negative duration is
	        // used as given.
	        duration = Math.max(duration, res.getInteger(R.integer.config_dropAnimMinDuration));
        }

        TimeInterpolator finalInterpolator = null;
        // Fall back to the default interpolator unless both custom interpolators are given
        if (alphaInterpolator == null || motionInterpolator == null) {
            finalInterpolator = interpolator;
        }
        
        final TimeInterpolator fInterp = finalInterpolator;
        // Captured once, so every frame blends from the values at the start rather than from the
        // previous frame.
        final float startAlpha = dragView.getAlpha();
        final float startScaleX = dragView.getScaleX();
        startDragAnimation(dragView, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();

                    final int width = dragView.getMeasuredWidth();
                    final int height = dragView.getMeasuredHeight();

                    float alphaPercent = (alphaInterpolator == null) ? value : alphaInterpolator.getInterpolation(value);
                    float motionPercent = (motionInterpolator == null) ? value : motionInterpolator.getInterpolation(value);

                    float initialScaleX = initScaleXFactor * startScaleX;
                    float initialScaleY = initScaleYFactor * startScaleX;
                    float finalScaleX = finalScaleXFactor * value;
                    float finalScaleY = finalScaleYFactor * value;
                    // Scale follows the raw value, not motionPercent. For example, initial scale
                    // 1, final 0.8 and value 0.5 give 0.4 + 0.5 = 0.9.
                    float dragViewScaleX = finalScaleX + (1 - value) * initialScaleX;
                    float dragViewScaleY = finalScaleY + (1 - value) * initialScaleY;
                    float dragViewAlpha = (finalAlpha * alphaPercent) + (startAlpha * (1 - alphaPercent));

                    // Animate the view
                    float initialLeft = r.left + (initialScaleX - 1f) * width / 2f;
                    float initialTop = r.top + (initialScaleY - 1f) * height / 2f;
                    
                    // Moves from the scale-adjusted start to final_rect's corner by motionPercent.
                    // For example, width 100 at initial scale 1.2 puts the start 10 px right of
                    // r.left.
                    int x = (int) (initialLeft + Math.round((final_rect.left - initialLeft) * motionPercent));
                    int y = (int) (initialTop + Math.round((final_rect.top - initialTop) * motionPercent));
                    
                    // Account for scrolling
                    int anchorScrollDeltaX = 0;
                    // Follows the anchor's scroll since the animation began. For example, scrollX
                    // 0 at start, 200 now and scale 0.5 shift x by -100.
                    if (DragLayer.this.anchorView != null) {
                    	anchorScrollDeltaX = 
                    				(int) (DragLayer.this.anchorView.getScaleX() 
                    								* (anchorScrollX - DragLayer.this.anchorView.getScrollX()));
                    }
                    x = x - DragLayer.this.dragView.getScrollX() + anchorScrollDeltaX;
                    y = y - DragLayer.this.dragView.getScrollY();
                    
                    DragLayer.this.dragView.setTranslationX(x);
                    DragLayer.this.dragView.setTranslationY(y);
                    DragLayer.this.dragView.setScaleX(dragViewScaleX);
                    DragLayer.this.dragView.setScaleY(dragViewScaleY);
                    DragLayer.this.dragView.setAlpha(dragViewAlpha);
                }
            }, duration, fInterp, onCompleteRunnable, stayDuringFinished, anchorView);
    }
    
    /**
     * Starts an animation to drop the dragView onto the specified view.
     *
     * @param dragView The view being dragged.
     * @param child The view to drop to.
     * @param duration The duration of the animation.
     * @param onCompleteRunnable The action to run when the animation is complete.
     * @param anchorView If not null, the dragView position is corrected by this view's scroll
     *        offset while animating.
     */
    public void animateDropToCell(final DragView dragView, View child, int duration,
            final Runnable onCompleteRunnable, View anchorView) {
        // A null child or a detached child returns early. In both cases onCompleteRunnable is
        // never run and the drag view is not moved.
        if (child == null) {
        	return;
        }
        
        // The child's parent must be a CellLayout, or the cast throws.
        final CellLayout parent = (CellLayout) child.getParent();
        if (parent == null) {
            if (Logger.logEnabled) {
                if (child instanceof ItemIcon) {
                	final ItemIcon view = (ItemIcon)child;
                	final ItemInfo info = view.getPresenter().getItemInfo();
                	if (info != null) {
	            		Logger.logDebug("Launcher.DragLayer", "child.getParent() return null iteminfo is " + info);
                	}
                }
                Logger.logDebug("Launcher.DragLayer", "child.getParent() return null!");
            }
            return;
        }
        final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // Measure first so the measured sizes used below are current.
        parent.measureChild(child);

        Rect r = new Rect();
        getViewRectInLayer(dragView, r);

        int coord[] = new int[2];
        float childScale = child.getScaleX();
        // Offsets lp by half the shrink so the target is the scaled child's visible corner. For
        // example, 100 px wide at scale 0.8 adds 10.
        coord[0] = lp.x + (int) (child.getMeasuredWidth() * (1 - childScale) / 2);
        coord[1] = lp.y + (int) (child.getMeasuredHeight() * (1 - childScale) / 2);
        // Combines the child's own scale with every ancestor scale up to this layer.
        float layerScale = mapPointToLayer((View)child.getParent(), coord) * childScale;

        int toX = coord[0];
        int toY = coord[1];
        
        final float childScaleF;
        if (child instanceof TextView) {
            TextView tv = (TextView) child;
            // Divides out the drag view's icon scale so the final scale matches icon to icon.
            childScaleF = layerScale / dragView.getIntrinsicIconScaleFactor();

            // Compensate for the scale when positioning the textView
            toY = (int) (toY - dragView.getMeasuredHeight() * (1 - childScaleF) / 2);

            // Account for the drag offset
            if (dragView.getDragVisualizeOffset() != null) {
            	toY -= Math.round(dragView.getDragVisualizeOffset().y * childScaleF);
            }
            
            // Centres horizontally. For example, a 200 px drag view over a 100 px child at
            // layerScale 1 moves left by 50.
            toX -= (dragView.getMeasuredWidth() - Math.round(layerScale * child.getMeasuredWidth()))/2; 
        } else {
            childScaleF = layerScale;
        }

        int left = r.left; 
        int top = r.top;
        
        final View view = child;
        // Hides the real cell so only the drag view is seen landing. The completion runnable shows
        // it again.
        view.setVisibility(INVISIBLE);
        
        // Passing 0 for stayDuringFinished removes the drag view once the duration has elapsed.
        animateDragViewTo(dragView, left, top, toX, toY, 1.0f, 1.0f, 
        	1.0f, childScaleF, childScaleF, new Runnable() {
                @Override
				public void run() {
                    // Show the cell again once the drop animation is over.
                    view.setVisibility(VISIBLE);

                    if (onCompleteRunnable != null) {
                        onCompleteRunnable.run();
                    }
                }
            }, 0, duration, anchorView);
    }
    
    /**
     * Moves the drag view from where it is now to finalPos (its top-left in this layer), scaling it
     * to the final scale; the drag view is removed and onCompleteRunnable runs when it arrives.
     */
    public void animateDropToPoint(DragView dragView, int[] finalPos,
    		float finalScaleX, float finalScaleY, float rotation,
    		int duration, Runnable onCompleteRunnable, int toEdgeDistance) {
        Rect r = new Rect();
        getViewRectInLayer(dragView, r);
        animateDragViewTo(dragView, r.left, r.top, finalPos[0], finalPos[1], 1.0f, 1.0f, 1.0f,
                finalScaleX, finalScaleY, onCompleteRunnable, 0, duration, null);
    }

    /**
     * Sets the alpha of the background.
     */
    public void setBackgroundAlpha(float alpha) {
        // Invalidates only on a real change.
        if (this.backgroundAlpha != alpha) {
        	this.backgroundAlpha = alpha;
            invalidate();
        }
    }

    /**
     * While the settings guide shows, touch input is locked as lockInput does.
     */
    public void setGuideMode(boolean flag, int duration) {
        lockInput(flag, duration);
    }

    /**
     * Blocks touch input; when locking, input is released again after the given duration
     * (1000 ms if the duration is not positive).
     *
     * @param flag
     * @param duration
     */

    public void lockInput(boolean flag, int duration) {
    	
    	// Passing false unlocks at once. Each lock posts its own unlock, and a pending one still
    	// clears the flag when it runs.
    	this.inputLocked = flag;
    	
    	if (this.inputLocked) {
	    	if (duration <= 0) {
	    		duration = 1000;
	    	}
	    	
	    	postDelayed(new Runnable() {
	    		@Override
				public void run() {
	    			
	    			inputLocked = false;
	    		}
	    	}, duration);
    	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (inputLocked) {
    		if (Logger.logEnabled) {
				Logger.logDebug("Launcher.DragLayer", "screen is locked");
    		}
    		// While locked, every event is consumed before children or TouchRouter see it.
    		return true;
    	} else {
	    	// The router is updated before dispatch, so onInterceptTouchEvent sees the state for
	    	// this event.
	    	TouchRouter.getInstance().updateState(ev);
	    	return super.dispatchTouchEvent(ev);
    	}
    }
    
	public void setPresenter(FolderHost.FolderCallbacks presenter) {
		this.presenter = presenter;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return TouchRouter.getInstance().isInState(ev, TouchRouter.TouchTarget.DRAGLAYER);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Place children whose params carry a custom position
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only custom params with customPosition set are re-laid. width and height are used as
            // pixel sizes, so MATCH_PARENT or WRAP_CONTENT would give a negative size.
            if (lp instanceof CustomLayoutParams) {
            	CustomLayoutParams clp = (CustomLayoutParams) lp;
	            if (clp.customPosition) {
	                child.layout(clp.offsetX, clp.offsetY,
	                		clp.offsetX + clp.width,
	                		clp.offsetY + clp.height);
	            }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The controller comes from getInstance at construction. The fallback applies only if that
    	// returned null.
    	if (touchController != null) {
	        return touchController.onTouchEvent(event);
    	} else {
    		return super.onTouchEvent(event);
    	}
    }
    
    public void startDragAnimation(final DragView dragView, 
    						final ValueAnimator.AnimatorUpdateListener animatorUpdateListener,
    						final int duration, final TimeInterpolator interpolator, 
    						final Runnable animationEndRunnable, final int cancelAtEnd, 
    						final View anchorView) {
    	
    	// Only one animator drives the drag view at a time.
    	if (dropAnimator != null) {
    		dropAnimator.cancel();
    	}
    	
		this.dragView = dragView;
		this.dragView.cancel();
		this.dragView.requestLayout();
    	
        if (anchorView != null) {
        	// Scroll at the start. The update listener measures drift from this value.
        	anchorScrollX = anchorView.getScrollX();
        }
        this.anchorView = anchorView;
        // Touch input stays blocked for the animation's duration.
        lockInput(true, duration);
        dropAnimator = new ValueAnimator();
    
        dropAnimator.setInterpolator(interpolator);
        dropAnimator.setDuration(duration);
        dropAnimator.setFloatValues(0f, 1f);
        dropAnimator.addUpdateListener(animatorUpdateListener);
    	if (animationEndRunnable != null) {
    		// Runs after the duration by time, not by animator end, so it still runs if the
    		// animator is cancelled earlier.
    		postDelayed(animationEndRunnable, duration);
    	}
    	
        postDelayed(new Runnable(){
			@Override
			public void run() {
				// Non-zero cancelAtEnd leaves the drag view for the caller to remove.
				if (cancelAtEnd == 0) {
					cancelDrag();
				}
			}
        }, duration);
    			
        dropAnimator.start();
    }    
}

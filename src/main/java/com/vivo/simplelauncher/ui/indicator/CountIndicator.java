/*
 * Shows the page position either as a row of dot images, when there are at most ten levels, or as
 * a formatted text label when there are more, by swapping the visibility of two child views.
 * setupViews builds both children and the list of animation frames from the constructor.
 * setTotalLevel adds or removes dots and then reapplies the current level through setCurrentLevel,
 * which marks one dot active. During a drag, moveAnimIndicator places an overlay image over the
 * dot being left and picks a frame by how far the drag has gone; the next setCurrentLevel hides it
 * again.
 */
package com.vivo.simplelauncher.ui.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class CountIndicator extends LinearLayout {

    private Context context;

    /**
     * Zero-based index of the highlighted level, kept within 0 to totalLevel - 1 by
     * setCurrentLevel.
     */
    private int currentLevel;

    private LinearLayout dotContainer;
    private TextView digitalText;

    private int totalLevel;
    /**
     * True while the dot row is shown; chooses which view setCurrentLevel updates.
     */
    private boolean useDots;

    private Drawable activeDrawable;
    private Drawable normalDrawable;
    /**
     * Overlay frames keyed by their position in the resource array, from 0 to size - 1.
     */
    private SparseArray<Drawable> animDrawables;

    private ImageView animView;

    public CountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    /**
     * data and view initialise
     */
    private void setupViews() {
        Resources res = context.getResources();
        activeDrawable = res.getDrawable(R.drawable.launcher_count_indicator_active, null);
        normalDrawable = res.getDrawable(R.drawable.launcher_count_indicator_normal, null);

        // Frames are read in array order so that each key equals the frame position that
        // moveAnimIndicator computes.
        TypedArray ta = res.obtainTypedArray(R.array.indicator_anim);
        if (ta != null) {
            animDrawables = new SparseArray<Drawable>();
            int len = ta.length();
            for (int i = 0; i < len; i++) {
                animDrawables.put(i, ta.getDrawable(i));
            }
        }
        ta.recycle();

        dotContainer = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dotContainer.setOrientation(getOrientation());
        addView(dotContainer, lp);

        float textSize = res.getDimension(R.dimen.indicator_digitalindicator_textsize);
        float marginTop = res.getDimension(R.dimen.indicator_digitalindicator_margine_top);
        digitalText = new TextView(context);
        digitalText.setTextColor(Color.WHITE);
        digitalText.setShadowLayer(1.5f, 0, 1.5f, Color.BLACK);
        digitalText.setGravity(Gravity.CENTER);
        digitalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        digitalText.setWidth(res.getDimensionPixelSize(R.dimen.digital_indicator_width));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.topMargin = (int) marginTop;
        addView(digitalText, lp);

        currentLevel = SimpleUtilities.clamp(currentLevel, 0, totalLevel - 1);

        // At construction totalLevel is still 0, so this branch runs and adds no dots until
        // setTotalLevel is called.
        if (totalLevel <= 10) {
            dotContainer.setVisibility(VISIBLE);
            digitalText.setVisibility(GONE);
            useDots = true;

            for (int i = 0; i < totalLevel; i++) {
                addDotView();
            }

            // With no dots yet, getChildAt returns null, which is why the check is needed.
            ImageView dot = (ImageView) dotContainer.getChildAt(currentLevel);
            if (dot != null) {
                Drawable draw = activeDrawable;
                // A LevelListDrawable is switched to the frame for this level; other drawables are
                // shown as they are.
                if (activeDrawable instanceof LevelListDrawable) {
                    activeDrawable.setLevel(currentLevel);
                }
                dot.setImageDrawable(draw);
            }
        } else {
            dotContainer.setVisibility(GONE);
            digitalText.setVisibility(VISIBLE);
            useDots = false;
            String text = LauncherEnvironmentManager.getInstance().formatCellSize(getResources(), currentLevel + 1, totalLevel);
            digitalText.setText(text);
        }
    }

    private void addDotView() {
        ImageView child = new ImageView(context);
        child.setImageDrawable(normalDrawable);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Equal weight spreads the dots evenly along the container.
        lp.weight = 1.f;
        lp.gravity = Gravity.CENTER;
        dotContainer.addView(child, lp);
    }

    public void moveAnimIndicator(int offset, int pageWidth) {
        // Nothing is drawn at or before the first page, at or past the last page, in text mode,
        // without an overlay, or for a non-positive page width; the last check also keeps the
        // division below from dividing by zero.
        if (offset <= 0) {
            return;
        }
        if (offset >= (totalLevel - 1) * pageWidth) {
            return;
        }
        if (totalLevel > 10) {
            return;
        }
        if (animView == null) {
            return;
        }
        if (pageWidth <= 0) {
            return;
        }

        // Example: offset 1500 and pageWidth 1000 give level 1 and a relative offset of 500; with
        // eleven frames the index is 500 / 1000 * 10 = 5.
        int whichLevel = offset / pageWidth;
        int relativeOffset = offset % pageWidth;
        if (relativeOffset == 0) {
            return;
        }

        ImageView dot = (ImageView) dotContainer.getChildAt(currentLevel);
        // The resting active dot is reset to normal so only the overlay shows the highlight during
        // the drag.
        dot.setImageDrawable(normalDrawable);
        int arrayIndex = (int) (relativeOffset * 1.f / pageWidth * (animDrawables.size() - 1));

        // The overlay lines up with the dot of the page being left, whichLevel, not with the
        // current level.
        animView.setX(dotContainer.getChildAt(whichLevel).getX());
        animView.setImageDrawable(animDrawables.get(arrayIndex));
        if (animView.getVisibility() != VISIBLE)
            animView.setVisibility(VISIBLE);
    }

    /**
     * Returns current level.
     *
     * @return current level
     */
    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Returns total number of level.
     *
     * @return total number of level
     */
    public int getTotalLevel() {
        return totalLevel;
    }

    /**
     * Sets drawable for active indicator.
     *
     * @param drawable active indicator drawable.
     */
    public void setActiveIndicator(Drawable drawable) {
        // The old drawable is unscheduled only when a different one replaces it.
        if (!drawable.equals(activeDrawable)) {
            activeDrawable.unscheduleSelf(null);
        }
        activeDrawable = drawable;
    }

    /**
     * Sets current level.
     *
     * @param level current level
     */
    public void setCurrentLevel(int level) {
        // Out-of-range values are clamped, so a caller may pass a level beyond the total.
        level = SimpleUtilities.clamp(level, 0, totalLevel - 1);
        if (useDots) {
            int count = dotContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView child = (ImageView) dotContainer.getChildAt(i);
                if (i == level) {
                    Drawable draw = activeDrawable;
                    if (activeDrawable instanceof LevelListDrawable) {
                        activeDrawable.setLevel(level);
                    }
                    child.setImageDrawable(draw);
                    // In dot mode, hiding the overlay is posted to run after the current message,
                    // whereas text mode hides it at once.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (animView != null) {
                                if (animView.getVisibility() == VISIBLE)
                                    animView.setVisibility(GONE);
                            }
                        }
                    });
                } else {
                    child.setImageDrawable(normalDrawable);
                }
            }
        } else {
            // Text mode passes the one-based level with the total; for example, zero-based level
            // 11 of 15 is passed as 12 and 15.
            String text = LauncherEnvironmentManager.getInstance().formatCellSize(getResources(), level + 1, totalLevel);
            digitalText.setText(text);
            if (animView != null) {
                if (animView.getVisibility() == VISIBLE)
                    animView.setVisibility(GONE);
            }
        }
        currentLevel = level;
    }

    public void setIndicatorAnim(ImageView anim) {
        animView = anim;
        // Frame 0 is shown first; animDrawables must already be filled, which setupViews does when
        // the array resource loads.
        animView.setImageDrawable(animDrawables.get(0));
    }

    public void setIndicatorArray(int resId) {
        TypedArray ta = getResources().obtainTypedArray(resId);
        if (ta != null) {
            // Reuses the existing map but clears it, so frames from an earlier array do not
            // linger.
            animDrawables = animDrawables == null ? new SparseArray<Drawable>() : animDrawables;
            animDrawables.clear();
            int len = ta.length();
            for (int i = 0; i < len; i++) {
                animDrawables.put(i, ta.getDrawable(i));
            }
        }
        ta.recycle();
    }

    /**
     * Sets drawable for normal indicator.
     *
     * @param drawable normal indicator drawable.
     */
    public void setNormalIndicator(Drawable drawable) {
        if (!drawable.equals(normalDrawable)) {
            normalDrawable.unscheduleSelf(null);
        }
        normalDrawable = drawable;
    }

    /**
     * Sets total number of level.
     *
     * @param total total number of level
     */
    public void setTotalLevel(int total) {
        // Equal totals return early, so the dot row is not rebuilt and the current level is not
        // reapplied.
        if (total == totalLevel) {
            return;
        }
        totalLevel = total;
        if (totalLevel <= 10) {
            dotContainer.setVisibility(VISIBLE);
            digitalText.setVisibility(GONE);
            useDots = true;

            // Example: five existing dots and a new total of three give diff 2, and removeViews(3,
            // 2) drops the last two; a total of seven instead adds two.
            int existView = dotContainer.getChildCount();
            int diff = Math.abs(total - existView);
            if (total > existView) {
                for (int i = 0; i < diff; i++) {
                    addDotView();
                }
            } else {
                dotContainer.removeViews(dotContainer.getChildCount() - diff, diff);
            }
        } else {
            // Existing dots are kept but hidden in text mode, so a later switch back only adds or
            // removes the difference.
            dotContainer.setVisibility(GONE);
            digitalText.setVisibility(VISIBLE);
            useDots = false;
        }

        // Reapplies the level so it is clamped to the new range and the active dot or the text
        // reflects the new total.
        setCurrentLevel(currentLevel);
    }

}

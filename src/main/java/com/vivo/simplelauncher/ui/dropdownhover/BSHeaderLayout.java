/*
 * Header for a pull-down-and-hold list: a title bar and an image that plays frames of a holding
 * animation. The constructor inflates the layout, wraps four drawables in a HoldingDrawable, and
 * converts the dp margins to pixels. Scroll callers feed progress and frames through
 * setHoldingProgress and setHoldingFrame, and onLayout caches the image's bottom, which
 * getImageViewBottom returns to them. Tapping the image asks the attached HoldingLayout, if any,
 * to animate its reset.
 */
package com.vivo.simplelauncher.ui.dropdownhover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 下拉悬停的header部分，包含标题栏和悬停动画图片。
 */
public class BSHeaderLayout extends BaseHeaderLayout implements View.OnClickListener {

    private State state = State.NORMAL;
    private LinearLayout header;
    private BbkTitleView titleView;
    private Button leftButton;
    private ImageView holdingImageView;
    private HoldingDrawable holdingDrawable;
    private HoldingLayout holdingLayout;
    private Map<String, Object> subViews;
    private int zoomTopMargin;
    /**
     * Holds dp only until the constructor runs; convertMarginsToPx replaces both margin values
     * with pixels in place.
     */
    private int topMarginDp = 12;
    private int secondaryMarginDp = 0;
    private int titleHeight;
    private int imageHeight;
    private int imageBottom;
    private float zoomFactor = 0.67f;
    private float maxScale = 1;
    private boolean pivotPending = true;
    private boolean zoomEnabled;
    private boolean animateHolding = true;
    /**
     * Loaded in this order and passed to HoldingDrawable as its frames.
     */
    private int[] holdingDrawableIds = {
            R.drawable.vigour_holding_sun,
            R.drawable.vigour_holding_hill,
            R.drawable.vigour_holding_mountain,
            R.drawable.vigour_holding_plane
    };
    private Drawable[] holdingDrawables = new Drawable[holdingDrawableIds.length];

    private Context context;

    public BSHeaderLayout(Context context) {
        this(context, null);
    }

    public BSHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(R.layout.vigour_bsheader_layout);
        convertMarginsToPx();
    }

    private void convertMarginsToPx() {
        int val = topMarginDp;
        topMarginDp = dpToPx(val);
        val = secondaryMarginDp;
        secondaryMarginDp = dpToPx(val);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached here so getImageViewBottom returns positions from the latest layout; before the
        // first layout it returns 0.
        imageBottom = holdingImageView.getBottom();
        imageHeight = holdingImageView.getHeight();
        if (titleView != null) {
            titleHeight = titleView.getHeight();
        }
        // Done once: pivot at the left edge and vertical centre, so scaling the left button keeps
        // it anchored at its left side.
        if (zoomEnabled && pivotPending && leftButton != null) {
            pivotPending = false;
            leftButton.setPivotX(0);
            leftButton.setPivotY(leftButton.getMeasuredHeight() / 2f);
        }
    }

    private void applyState(State state) {
        switch (state) {
            default:
                break;
        }
    }

    private int dpToPx(int dp) {
        // Uses the system display density and rounds to nearest, e.g. 12 dp at density 3.0 gives
        // (int)(36 + 0.5) = 36 px.
        int result = (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
        return result;
    }

    public void inflateLayout(int layoutId) {
        View root = LayoutInflater.from(context).inflate(layoutId, this);

        header = (LinearLayout) root.findViewById(R.id.header);
        titleView = (BbkTitleView) root.findViewById(R.id.title);
        // The inflated layout must contain a BbkTitleView with id title, or this call throws.
        leftButton = titleView.getLeftButton();
        holdingImageView = (ImageView) root.findViewById(R.id.holdingImg);
        holdingImageView.setOnClickListener(this);

        for (int i = 0; i < holdingDrawables.length; i++) {
            holdingDrawables[i] = getResources().getDrawable(holdingDrawableIds[i], null);
        }

        holdingDrawable = new HoldingDrawable(holdingDrawables);
        holdingImageView.setImageDrawable(holdingDrawable);

        subViews = new HashMap<>();
        // Callers look up the title view by the string key "BbkTitleView".
        subViews.put("BbkTitleView", titleView);
    }

    @Override
    public int getImageViewBottom() {
        Logger.log("BSHeaderLayout", "getCriticalViewTop: " + imageBottom);
        return imageBottom;
    }

    @Override
    public void setState(State newState) {
        // With zoom enabled the state is reapplied even when it has not changed.
        if (state != newState || zoomEnabled) {
            state = newState;
            applyState(newState);
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setHoldingProgress(int offsetY, int delta, boolean up) {
        holdingDrawable.setProgress(offsetY, delta, up);
    }

    @Override
    public void setHoldingFrame(int frame) {
        holdingDrawable.setFrame(frame);
    }

    @Override
    public Map<String, Object> getSubViews() {
        return subViews;
    }

    @Override
    public void setHoldingLayout(HoldingLayout holdingLayout) {
        this.holdingLayout = holdingLayout;
    }

    @Override
    public void setZoomEffect(boolean enable) {
        zoomEnabled = enable;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        // topMarginDp already holds pixels here, and the margin is set whether zoom is being
        // enabled or disabled.
        zoomTopMargin = lp.topMargin = topMarginDp;
        titleView.setLayoutParams(lp);

    }

    @Override
    public void onClick(View v) {
        // Ignored until setHoldingLayout has supplied a target.
        if (holdingLayout != null && holdingImageView.equals(v)) {
            holdingLayout.animateReset();
        }
    }
}

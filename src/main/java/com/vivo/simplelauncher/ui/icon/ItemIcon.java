/*
 * Renders a launcher item as a TextView whose top compound drawable is the icon and whose text is
 * the title, and paints two overlays over it: a notification count badge and a remove button, each
 * a Badge that scales in or out over a series of posted redraws. Every touch event is first
 * forwarded to the presenter, then run through a long-press detector that uses a 100 ms
 * DelayedTask while the launcher is dragging and a LongPressHelper otherwise; both paths end in
 * presenter.onLongPress(). A wiggle loop moves the view through wiggleOffsets every 25 ms until
 * stopped or reset. The presenter must be set before touch input, setTag with an ItemInfo or
 * getItemType, and release() detaches the helpers, after which touch handling cannot run.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.AttrIds;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.contract.HotseatHost;
import com.vivo.simplelauncher.util.DelayedTask;
import com.vivo.simplelauncher.util.LongPressHelper;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.graphics.ColorMatrixHelper;
import com.vivo.simplelauncher.util.graphics.IconProcessUtil;

public abstract class ItemIcon extends TextView implements HotseatHost.HotseatCallbacks {
    
    private static final String TAG = "SimpleLauncher.ItemIcon";
    /**
     * Maximum finger travel in pixels, per axis, for a move during a drag to still count as a long
     * press.
     */
    private static final int DRAG_THRESHOLD = 60;
    /**
     * Multiplier applied to the remove-button drawable's intrinsic size when building
     * removeBtnBounds.
     */
    public static float removeBtnScale = 1.2f;
    /**
     * Remove-button drawables are static, so they are loaded once on first use and shared by every
     * ItemIcon.
     */
    protected static Drawable removeBtnNormal;
    protected static Drawable removeBtnPressed;
    protected static Drawable badgeBackground;
    /**
     * Static rectangle computed once, by the first icon that creates a remove button, and shared
     * by all icons afterwards.
     */
    public static Rect removeBtnBounds;
    /**
     * Wiggle frames as {dx, dy} in pixels, doubled when applied: one small loop around the rest
     * position.
     */
    static int[][] wiggleOffsets = {{0, 0}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}};
    /**
     * Intrinsic width of the current badge drawable; layoutBadge uses it so the badge's right edge
     * stays a fixed distance from the cell's right edge.
     */
    private int badgeWidth;
    /**
     * Used by LongPressHelper on the non-drag path; it reports the long press to the presenter and
     * consumes the click.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ItemIcon.this.presenter.onLongPress();
            return true;
        }
    };
    private LongPressHelper longPressHelper;
    /**
     * Receives every touch event, long presses, the title colour and bound ItemInfo tags; null
     * until setPresenter and again after release().
     */
    protected HotseatHost.HotseatView presenter;
    /**
     * Fires 100 ms after ACTION_DOWN on the drag path; setting longPressDone first stops the
     * ACTION_MOVE path from reporting the same gesture again.
     */
    DelayedTask.OnExpiredListener timerListener = new DelayedTask.OnExpiredListener() {
        @Override
        public void onExpired(DelayedTask taskObject) {
            ItemIcon.this.longPressDone = true;
            ItemIcon.this.presenter.onLongPress();
        }
    };
    private DelayedTask pressTimer;
    private Drawable icon;

    private boolean centerVertically;
    private int textColor;
    /**
     * Starts true and is only ever cleared, by applyTextColor when the title colour is dark.
     */
    private boolean lightIcon = true;
    private boolean pressed = false;
    /**
     * Darkens the icon by painting translucent black over its opaque pixels only, so transparent
     * corners stay clear.
     */
    private ColorFilter pressedFilter = new PorterDuffColorFilter(Color.argb(111, 0, 0, 0),
            PorterDuff.Mode.SRC_ATOP);
    /**
     * Index into wiggleOffsets of the frame currently applied.
     */
    private int animFrame;
    /**
     * Zero steps the wiggle forward through the frames; any other value steps backward.
     */
    private int animDirection;
    private boolean jiggling = false;
    /**
     * Set by resetWiggle or setAnimationStopped(true); while true the posted runnable stops
     * scheduling further frames.
     */
    private boolean animStopped = true;
    /**
     * When true, wiggle frames still advance and reschedule but the view's translation is left
     * alone.
     */
    private boolean mTranslationLocked = false;
    private float downX;
    private float downY;
    private long downTime;
    private boolean longPressDone = false;
    protected boolean showingRemoveBtn = false;
    protected boolean dragging = false;
    protected Badge removeBtn = null;
    protected Badge badge = null;
    /**
     * Drives the wiggle loop: each run removes itself from the queue and steps again only while
     * jiggling and not stopped, so resetWiggle or a stop ends the loop on the next tick.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            ItemIcon.this.removeCallbacks(this);
            if (jiggling && !animStopped) {
                stepWiggle();
            }
        }
    };

    /**
     * Overlay drawable drawn on top of the icon, optionally scaled in or out over a few frames.
     */
    protected abstract class Badge {
        /**
         * Scale factors for each animation frame, from 0 up to just under 1; a frame past the end
         * is drawn at full size.
         */
        private float[] alphaSteps;
        private Drawable drawable = null;
        private Drawable pressedDrawable = null;
        private int offsetX = 0;
        private int offsetY = 0;
        /**
         * Whether draw() paints at all; cleared once a hidden badge has finished its last frame,
         * so a hidden badge costs nothing per draw.
         */
        private boolean needDraw = false;
        private boolean shown = false;
        private boolean animating = false;
        private int duration = 200;
        /**
         * Current animation frame; counts up while showing and down while hiding, and leaves the
         * table range to end the animation.
         */
        private int step = 0;
        /**
         * Badge's own pressed flag, separate from the icon's; it only selects which drawable
         * getCurrentDrawable returns.
         */
        private boolean pressed = false;

        public Badge(boolean showing) {
            this.shown = showing;
            this.initSteps();
        }

        private void initSteps() {
            // With the default 200 ms duration, 200 / 16 is integer division giving 12 frames, so
            // the steps are 0/12, 1/12 … 11/12.
            int elapsedTime = Math.round((float) (this.duration / 16));
            this.alphaSteps = new float[elapsedTime];
            for (int i = 0; i < elapsedTime; ++i) {
                this.alphaSteps[i] = (float) i / (float) elapsedTime;
            }
        }

        /**
         * Returns the pressed drawable while pressed, falling back to the normal drawable when no
         * pressed variant was set.
         */
        public Drawable getCurrentDrawable() {
            Drawable currentDrawable;
            if (!this.pressed) {
                currentDrawable = this.drawable;
            } else {
                currentDrawable = this.pressedDrawable;
                if (currentDrawable == null) {
                    currentDrawable = this.drawable;
                }
            }
            return currentDrawable;
        }

        public void setOffsetX(int x) {
            this.offsetX = x;
        }

        public int getOffsetX() {
            return this.offsetX;
        }

        public void setOffsetY(int y) {
            this.offsetY = y;
        }

        public int getOffsetY() {
            return this.offsetY;
        }

        public void setDrawables(Drawable clNormal, Drawable clPressed) {
            this.drawable = clNormal;
            this.pressedDrawable = clPressed;
        }

        /**
         * A change of pressed state forces the badge fully visible with no animation and repaints
         * the drawable's intrinsic area at the view origin; without a normal drawable only the
         * flag is recorded.
         */
        public void setPressedState(boolean press) {
            Logger.logDebug(TAG, "BadgeIcon setIsPressed:" + press + " mNeedDraw:" + needDraw + " mShow:" + shown + " mForAnim:" + animating);
            if (this.pressed != press) {
                this.pressed = press;
                if (this.drawable == null) {
                    return;
                }
                this.needDraw = true;
                this.shown = true;
                this.animating = false;
                int iconWidth = this.drawable.getIntrinsicWidth();
                int iconHeight = this.drawable.getIntrinsicHeight();
                invalidate(0, 0, iconWidth, iconHeight);
            }
        }

        public void showRemoveBtn(boolean press) {
            setPressedState(press);
        }

        /**
         * Only a real change of visibility restarts the animation: showing starts at frame 0,
         * hiding at the last frame. The badge area, offset by the view's scroll, is invalidated
         * even when nothing changed. Without a drawable the call does nothing, so hiding a badge
         * that was never filled is a no-op.
         */
        public void show(boolean show, boolean bShowAnim) {
            if (this.drawable == null) {
                return;
            }
            if (show != this.shown) {
                this.shown = show;
                this.animating = bShowAnim;
                this.step = this.shown ? 0 : this.alphaSteps.length - 1;
                this.needDraw = true;
            }
            int iconWidth = this.drawable.getIntrinsicWidth();
            int iconHeight = this.drawable.getIntrinsicHeight();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int left = this.offsetX + scrollX;
            int top = this.offsetY + scrollY;
            invalidate(left, top, left + iconWidth, top + iconHeight);
        }

        /**
         * Paints one frame; alpha is the frame's scale factor from the step table, 0 to 1.
         */
        public abstract void drawFrame(Canvas canvas, float alpha);

        /**
         * Picks this frame's factor, advances the step, paints and, while frames remain, posts
         * another invalidate. With 12 steps, showing draws steps 0 to 11 then step 12 at full size
         * and stops at 13, 13 frames in all; hiding draws steps 11 down to 0, stops at -1 and then
         * clears needDraw.
         */
        public void draw(Canvas canvas) {
            if (this.drawable != null && this.needDraw) {
                float[] alphaSteps = this.alphaSteps;
                int maxSteps = alphaSteps.length;
                float alpha;
                int currentStep;
                if (this.shown) {
                    if (!this.animating) {
                        alpha = 1.0F;
                    } else {
                        currentStep = this.step;
                        // A step at or beyond the table end means the show animation has reached
                        // full size.
                        if (currentStep < maxSteps) {
                            if (currentStep < 0) {
                                alpha = 0.0F;
                            } else {
                                alpha = alphaSteps[currentStep];
                            }
                        } else {
                            alpha = 1.0F;
                        }
                        this.step = currentStep + 1;
                    }
                } else if (!this.animating) {
                    alpha = 0.0F;
                } else {
                    currentStep = this.step;
                    if (currentStep < maxSteps && currentStep >= 0) {
                        alpha = alphaSteps[currentStep];
                    } else {
                        alpha = 0.0F;
                    }
                    this.step = currentStep - 1;
                }
                this.drawFrame(canvas, alpha);
                // Keep redrawing while the animation has frames left
                if (this.animating && this.step <= maxSteps && this.step >= 0) {
                    int iconWidth = this.drawable.getIntrinsicWidth();
                    int iconHeight = this.drawable.getIntrinsicHeight();
                    ItemIcon.this.postInvalidate(0, 0, iconWidth, iconHeight);
                    return;
                }
                if (!this.shown) {
                    this.needDraw = false;
                }
            }
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    /**
     * Sets title size and icon padding from the launcher environment, reads the text colour
     * (default white) and vertical centring flag (default true) from the view's styled attributes,
     * and wires both long-press mechanisms to their listeners.
     */
    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        // The environment font size is taken as raw pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, env.getTitleFontSize());
        this.setCompoundDrawablePadding(env.getIconTitlePadding());
        TypedArray styles =
                context.obtainStyledAttributes(attrs, AttrIds.Styleable.ItemIcon);
        // Indexes 1 and 0 are positions within the ItemIcon styleable array, not attribute ids.
        this.textColor = styles.getColor(1, Color.WHITE);
        this.centerVertically = styles.getBoolean(0, true);
        // The TypedArray must be recycled after the values are read.
        styles.recycle();
        this.longPressHelper = new LongPressHelper(this.longClickListener);
        this.longPressHelper.setView(this);
        this.pressTimer = new DelayedTask();
        this.pressTimer.setListener(this.timerListener);
    }

    public ItemIcon(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The presenter sees every event, including ones a child or this view later consumes,
        // before normal dispatch runs.
        this.presenter.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclass hook; with the base value of false, setBadgeCount always hides the badge.
     */
    protected boolean hasBadge() {
        return false;
    }

    /**
     * Unlike setIconPressed, this runs even when the icon is not marked pressed, resetting every
     * compound drawable to full opacity and no filter.
     */
    public void clearPressedState() {
        boolean changed = false;
        this.pressed = false;
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable draw : drawables) {
            if (draw != null) {
                draw.setAlpha(255);
                draw.setColorFilter(null);
                changed = true;
            }
        }
        if (changed) {
            invalidate();
        }
    }

    /**
     * Run on every draw so the badge stays anchored to the current cell width and badge width. For
     * example, a 200 px cell, a 10 px right margin and a 40 px badge give an x offset of 150.
     */
    private void layoutBadge() {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        int width = env.getCellWidth();
        int notificationRight = (int) getResources().getDimension(R.dimen.app_badge_notification_right);
        int notificationTop = (int) getResources().getDimension(R.dimen.app_badge_notification_top);
        if (badge != null) {
            badge.setOffsetX(width - notificationRight - badgeWidth);
            badge.setOffsetY(notificationTop);
        }
    }

    /**
     * Squares the icon to the environment icon size and sets it as the top compound drawable; null
     * removes the icon.
     */
    private void applyDrawable(Drawable drawable) {
        if (drawable != null) {
            LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
            int iconSize = env.getIconSize();
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Hands the attribute colour to the presenter rather than setting it here, and marks the icon
     * as not light when the colour's luminance is below 180.
     */
    private void applyTextColor() {
        presenter.setTextColor(this.textColor);
        float lumin = ColorMatrixHelper.getLuminance(textColor);
        if (lumin < 180) {
            lightIcon = false;
        }
    }

    /**
     * Creates the badge lazily, hidden, with a provisional offset taken from the default badge
     * background because the new badge has no drawable yet. A positive count on an item whose
     * hasBadge() is true builds a fresh count drawable, re-anchors it by its own width and shows
     * it at once; anything else hides it without animation.
     */
    public void setBadgeCount(int count) {
        int offsetX;
        Resources res = getResources();
        if (this.badge == null) {
            this.badge = new Badge(false) {
                @Override
                public void drawFrame(Canvas canvas, float alpha) {
                    Drawable d = this.getCurrentDrawable();
                    if (d == null) {
                        return;
                    }
                    int scrollX = ItemIcon.this.getScrollX();
                    int scrollY = ItemIcon.this.getScrollY();
                    int w = d.getIntrinsicWidth();
                    int h = d.getIntrinsicHeight();
                    // The factor scales the drawable into a dw by dw square centred in its
                    // intrinsic box, with the canvas clipped to that box.
                    int dw = (int) ((float) w * alpha);
                    int cx = (w - dw) / 2;
                    int cy = (h - dw) / 2;

                    canvas.save();
                    canvas.translate((float) (getOffsetX() + scrollX), (float) (getOffsetY() + scrollY));
                    canvas.clipRect(new Rect(0, 0, w, h));
                    d.setBounds(cx, cy, cx + dw, dw + cy);
                    d.draw(canvas);
                    canvas.restore();
                }
            };
            LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
            int width = env.getCellWidth();
            int notificationRight = (int) res.getDimension(R.dimen.app_badge_notification_right);
            int notificationTop = (int) res.getDimension(R.dimen.app_badge_notification_top);
            Drawable badgeDrawable = this.badge.getCurrentDrawable();
            if (badgeDrawable == null) {
                badgeDrawable = res.getDrawable(R.mipmap.icon_bg_notification_badge, null);
            }
            this.badgeWidth = badgeDrawable.getIntrinsicWidth();
            offsetX = width - notificationRight - this.badgeWidth;
            this.badge.setOffsetX(offsetX);
            this.badge.setOffsetY(notificationTop);
        }
        boolean hasBadge = hasBadge();
        if (count > 0 && hasBadge) {
            Drawable badgeDrawable = IconProcessUtil.createBadgeDrawable(count, res);
            int w = badgeDrawable.getIntrinsicWidth();
            if (this.badgeWidth != w) {
                this.badgeWidth = w;
            }
            LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
            int width = env.getCellWidth();
            int notificationRight = (int) res.getDimension(R.dimen.app_badge_notification_right);
            offsetX = width - notificationRight - w;
            this.badge.setOffsetX(offsetX);
            int notificationTop = (int) res.getDimension(R.dimen.app_badge_notification_top);
            this.badge.setOffsetY(notificationTop);
            // No pressed variant is given, so the badge always draws the count drawable.
            this.badge.setDrawables(badgeDrawable, null);
            this.badge.show(true, false);
        } else {
            this.badge.show(false, false);
        }
    }

    public void updateNotificationNum(int count) {
        setBadgeCount(count);
    }

    /**
     * Only a real change touches the drawables: pressed applies the dark filter and alpha 180 of
     * 255, released restores full opacity and no filter.
     */
    public void setIconPressed(boolean pressed) {
        if (pressed != this.pressed) {
            this.pressed = pressed;
            Drawable[] drawables = getCompoundDrawables();
            boolean changed = false;
            for (Drawable d : drawables) {
                if (d != null) {
                    if (pressed) {
                        d.setColorFilter(pressedFilter);
                        d.setAlpha(180);
                    } else {
                        d.setAlpha(255);
                        d.setColorFilter(null);
                    }
                    changed = true;
                }
            }
            if (changed) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        long now;
        float x;
        float y;
        int deltaX;
        int deltaY;
        boolean onPressLongPress = SimpleMainLauncher.getInstance().isDragging();
        Logger.logDebug(TAG, "ItemIcon onTouchEvent, customLongPress: " + onPressLongPress);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.downTime = System.currentTimeMillis();
                this.longPressDone = false;
                if (onPressLongPress) {
                    // Cancelling first restarts the 100 ms countdown from this touch instead of
                    // any earlier one.
                    this.pressTimer.cancel();
                    this.pressTimer.scheduleIn(100L);
                } else {
                    this.longPressHelper.start();
                }
                // Turns off TextView's built-in long click so that only the paths here report long
                // presses.
                this.setLongClickable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                now = System.currentTimeMillis();
                boolean isLP = false;
                // longPressDone keeps a gesture that the timer or an earlier move already reported
                // from being reported again.
                if ( !this.longPressDone && (now - downTime) > 100 ) {
                    isLP = true;
                }
                if (isLP) {
                    if (onPressLongPress) {
                        x = ev.getX();
                        y = ev.getY();
                        deltaX = (int) Math.abs(x - this.downX);
                        deltaY = (int) Math.abs(y - this.downY);
                        // Still within the touch slop: treat as a long press
                        if (deltaX <= DRAG_THRESHOLD && deltaY <= DRAG_THRESHOLD) {
                            this.pressTimer.cancel();
                            this.longPressDone = true;
                            this.presenter.onLongPress();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both detectors are stopped so a long press cannot fire after the finger is
                // lifted or the gesture is cancelled.
                this.pressTimer.cancel();
                this.longPressHelper.cancel();
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        this.applyDrawable(this.icon);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setTitleColor(int color) {
        setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.centerVertically) {
            // Center icon plus title vertically inside the available height
            LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
            int iconSize = env.getIconSize();
            Paint p = getPaint();
            Paint.FontMetrics fm = p.getFontMetrics();
            // Total content height is the icon, the icon-to-title gap and the full font height.
            // For example, a 300 px parent, 120 px icon, 10 px gap and 40 px text give 170 px of
            // content and a top padding of 65; content taller than the parent gives a negative
            // padding.
            int dy = getCompoundDrawablePadding() + iconSize + (int) Math.ceil(fm.bottom - fm.top);
            int parentH = MeasureSpec.getSize(heightMeasureSpec);
            int top = (parentH - dy) / 2;
            this.setPadding(this.getPaddingLeft(), top, this.getPaddingRight(), this.getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.removeBtn != null) {
            this.removeBtn.draw(canvas);
        }
        if (this.badge != null) {
            layoutBadge();
            this.badge.draw(canvas);
        }
    }

    /**
     * Repeated calls while the button is already showing return early. The first call on a view
     * builds the remove Badge from the shared drawables and dimension offsets; each later call
     * just shows it, with the animated form taking 13 frames to scale in.
     */
    public void showRemoveBtn(boolean animate) {
        Logger.logDebug(TAG, "showRemoveBtn, animated: " + animate + ", " + getPresenter().describe());
        if (this.showingRemoveBtn) {
            Logger.logDebug(TAG, "mShowingRemoveBtn is true, return");
            return;
        }
        this.showingRemoveBtn = true;
        if (removeBtnNormal == null) {
            removeBtnNormal = getResources().getDrawable(R.mipmap.remove_btn_normal, null);
        }
        if (removeBtnPressed == null) {
            removeBtnPressed = getResources().getDrawable(R.mipmap.remove_btn_pressed, null);
        }
        if (this.removeBtn == null) {
            this.removeBtn = new Badge(false) {
                @Override
                public void drawFrame(Canvas canvas, float alpha) {
                    Drawable d = getCurrentDrawable();
                    if (d == null) {
                        return;
                    }
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    int w = d.getIntrinsicWidth();
                    int h = d.getIntrinsicHeight();
                    int dw = (int) ((float) w * alpha);
                    int fx = (w - dw) / 2;
                    int fy = (h - dw) / 2;

                    canvas.save();
                    canvas.translate(getOffsetX() + scrollX,
                            getOffsetY() + scrollY);

                    Rect clip = new Rect(0, 0, w, h);
                    canvas.clipRect(clip);
                    d.setBounds(fx, fy, fx + dw, dw + fy);
                    d.draw(canvas);
                    canvas.restore();
                }
            };
            this.removeBtn.setDrawables(removeBtnNormal, removeBtnPressed);
            int offsetX = (int) getResources().getDimension(R.dimen.app_badge_remove_icon_left);
            int offsetY = (int) getResources().getDimension(R.dimen.app_badge_remove_icon_top);
            this.removeBtn.setOffsetX(offsetX);
            this.removeBtn.setOffsetY(offsetY);
            if (removeBtnBounds == null) {
                // With removeBtnScale of 1.2, a 40 px drawable gives a 48 by 48 rectangle anchored
                // at the remove-button offset.
                int width = (int) ((float) removeBtnNormal.getIntrinsicWidth() * removeBtnScale);
                int height = (int) ((float) removeBtnNormal.getIntrinsicHeight() * removeBtnScale);
                removeBtnBounds = new Rect(offsetX, offsetY, offsetX + width, offsetY + height);
            }
        }
        if (animate) {
            this.removeBtn.show(true, true);
        } else {
            this.removeBtn.show(true, false);
        }
    }

    public boolean acceptsDrop(ItemInfo iInfo, ItemAttributes attributes) {
        return false;
    }

    /**
     * Does nothing unless a matching showRemoveBtn is in effect; the Badge object is kept so a
     * later show can reuse it.
     */
    public void hideRemoveBtn(boolean animate) {
        if (!this.showingRemoveBtn) {
            return;
        }
        this.showingRemoveBtn = false;
        if (removeBtnNormal != null && this.removeBtn != null) {
            if (animate) {
                this.removeBtn.show(false, true);
            } else {
                this.removeBtn.show(false, false);
            }
        }
    }

    /**
     * Only a change of state has any effect; restarting steps a frame at once, which reschedules
     * the loop.
     */
    public void setAnimationStopped(boolean stop) {
        if (this.animStopped != stop) {
            this.animStopped = stop;
            if (!this.animStopped) {
                stepWiggle();
            }
        }
    }

    /**
     * Advances or rewinds the frame with wrap-around, applies twice the frame's offsets as
     * translation, then schedules the next step 25 ms later. The eight frames make one loop about
     * every 200 ms.
     */
    public void stepWiggle() {
        int len = wiggleOffsets.length;
        if (this.animDirection == 0) {
            this.animFrame++;
            this.animFrame %= len;
        } else {
            --this.animFrame;
            if (this.animFrame < 0) {
                this.animFrame = len - 1;
            }
        }
        if (!this.mTranslationLocked) {
            this.setTranslationX(2.0F * (float) wiggleOffsets[this.animFrame][0]);
            this.setTranslationY(2.0F * (float) wiggleOffsets[this.animFrame][1]);
        }
        postDelayed(this.animRunnable, 25);
    }

    /**
     * The frame advances before it is applied, so the first position shown is the one after
     * startFrame. For example, startFrame 9 with direction 0 wraps to 1, and frame 2 {1, 1} is
     * applied as a 2 px shift on each axis.
     */
    public void startWiggle(int startFrame, int direction) {
        this.animFrame = startFrame % wiggleOffsets.length;
        this.animDirection = direction;
        this.jiggling = true;
        this.animStopped = false;
        stepWiggle();
    }

    /**
     * Clearing the flags makes any already posted runnable stop on its next run.
     */
    public void resetWiggle() {
        this.setTranslationX(0.0F);
        this.setTranslationY(0.0F);
        this.jiggling = false;
        this.animStopped = true;
        this.animFrame = 0;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public boolean isJiggling() {
        return this.jiggling;
    }

    /**
     * Cancels both detectors, detaches their listeners and drops every reference, so the view must
     * not handle further touch input or presenter calls afterwards.
     */
    public void release() {
        this.pressTimer.cancel();
        this.pressTimer.setListener(null);
        this.pressTimer = null;
        this.longPressHelper.cancel();
        this.longPressHelper.setView(null);
        this.longPressHelper = null;
        this.timerListener = null;
        this.presenter = null;
        this.longClickListener = null;
        this.animRunnable = null;
    }

    public int getItemType() {
        return presenter.getType();
    }

    public HotseatHost.HotseatView getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(Object presenter) {
        this.setPresenter((HotseatHost.HotseatView) presenter);
    }

    /**
     * Applying the text colour needs the presenter, so the title colour is only handed over once a
     * presenter is set.
     */
    public void setPresenter(HotseatHost.HotseatView presenter) {
        this.presenter = presenter;
        this.applyTextColor();
    }

    @Override
    public void setTag(int key, Object tag) {
        if (tag != null && tag instanceof ItemInfo) {
            presenter.bindItem((ItemInfo) tag);
        }
        super.setTag(key, tag);
    }
}

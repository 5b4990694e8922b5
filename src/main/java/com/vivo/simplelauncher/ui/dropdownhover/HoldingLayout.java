/*
 * Provides a vertical layout whose first child is a header and whose second child is expected to
 * be a ListView; dragging down while the list is at its top reveals the header. To do this the
 * whole layout scrolls to a negative scrollY, and drags past the header bottom are damped.
 * dispatchTouchEvent feeds every event to the velocity tracker and tracks the primary pointer.
 * onInterceptTouchEvent decides whether to take the gesture from the list, and onTouchEvent drives
 * onHeaderDrag while the finger moves. On release, onTouchEvent starts a fling, spring or snap on
 * the FlingScroller, and onScrollUpdate reads the scroller's position back into scrollY.
 * headerBottom, maxOverscroll and maxZoom are only set after the first global layout, so the touch
 * math depends on that pass having run.
 */
package com.vivo.simplelauncher.ui.dropdownhover;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vivo.simplelauncher.ui.dropdownhover.scroll.FlingScroller;
import com.vivo.simplelauncher.ui.dropdownhover.scroll.HeaderScrollable;
import com.vivo.simplelauncher.util.Logger;

import java.util.Map;

/**
 * This Layout is used as root view to implement widget drop down hover effect.<br>
 * HoldingLayout holds a HeaderLayout and a ListView vertically, the HeaderLayout being the first child.
 * User is able to expose the header by dragging the layout down.<br> <br>
 * The layout hierarchy is as follows:
 * <pre>
 *     LinearLayout(holding layout) <br>
 *               |--- headerlayout <br>
 *               |--- ListView <br>
 * </pre>
 * You could customize your own HeaderLayout by overriding {@link BaseHeaderLayout}, or change style of header layout by using pre-defined
 * {@link HeaderType}
 */
public class HoldingLayout extends LinearLayout implements HeaderScrollable {

    private static final String TAG = "HoldingLayout";

    /**
     * Absolute scroll distance at ACTION_DOWN. On release it is compared with scrollYAtRelease to
     * tell whether the gesture opened the header further.
     */
    private int scrollYAtDown;
    private int scrollYAtRelease;

    /**
     * enable intercept or not
     */
    private boolean interceptEnabled = true;

    /**
     * touch slop to prevent scrolling while user click on other views such as ListItem
     */
    private int touchSlop = 2;

    /**
     * normal no header status offset
     */
    private int restOffset = 0;

    /**
     * threshold to adjust the Scrolling
     */
    private int flingThreshold = 2000;

    /**
     * max Scrolling velocity
     */
    private int maxVelocity = 12000;

    /**
     * bottom offset
     */
    private int headerOffset = 0;

    /**
     * Set on a release that springs back. The first onScrollUpdate then scales flingVelocity by
     * getFlingFactor and clears this flag.
     */
    private boolean pendingFling;

    /**
     * While true, onScrollUpdate hands leftover velocity to the list once the header is almost
     * closed.
     */
    private boolean flinging;

    /**
     * Converted to px in initConfig; the scroll position at or below which the fling is passed on
     * to the list.
     */
    private int headerTypeDelay = 3;

    /**
     * Marks a gesture handed to the list, either by an upward drag at rest or by a failed pull;
     * dispatchTouchEvent clears it when a pull down becomes possible again.
     */
    private boolean overscrolling;

    private boolean intercepting;

    /**
     * Negated release velocity in px/s, so an upward release gives a positive value.
     */
    private int flingVelocity;

    /**
     * Scroll distance at which the header is fully shown (the hold position), read from the header
     * after layout.
     */
    private int headerBottom;

    /**
     * Divisor that getZoomScale reaches at the end of zoomRange, derived in updateLayoutMetrics.
     */
    private float maxZoom;

    /**
     * Applied as top padding in initConfig so the header starts above the visible area;
     * updateLayoutMetrics later replaces this padding with -headerBottom.
     */
    private int topOffset = -222;

    /**
     * downX and downY hold the previous event position used by the intercept and touch handlers,
     * and lastTouchX and lastTouchY hold the one tracked in dispatchTouchEvent.
     */
    private float downX, downY, lastTouchY, lastTouchX;

    /**
     * When true, ACTION_DOWN never starts interception on a partially open header.
     */
    private boolean scrollLocked;
    /**
     * True when the gesture began with the header fully open or beyond; an upward release then
     * sets pendingSnap.
     */
    private boolean headerPassed;

    private int minPadding = 0;

    private int overscrollDistance = 200;

    /**
     * The list's top padding, which is where its first child sits when the list is scrolled to its
     * top.
     */
    private int listPaddingTop;

    private AbsListView listView;

    private BaseHeaderLayout headerLayout;

    private HeaderStateListener headerStateListener;

    private ScrollDistanceListener scrollDistanceListener;

    private Context context;

    private FlingScroller scroller;

    private WindowManager windowManager;

    private int screenHeight;

    /**
     * When set, the next down or move while the list is scrolled aborts the scroller animation
     * instead of dragging the header.
     */
    private boolean pendingSnap;

    /**
     * Pointer followed by dispatchTouchEvent; activePointerId below is followed by onTouchEvent.
     */
    private int initialPointerId;

    private int activePointerId;

    /**
     * Furthest scroll distance allowed, equal to headerBottom + zoomRange.
     */
    private int maxOverscroll;

    private boolean zoomEffect;

    /**
     * Converted to px in initScroller; the extra distance past headerBottom over which drags are
     * damped.
     */
    private int zoomRange = 100;

    private HeaderType headerType = HeaderType.BS;

    private VelocityTracker velocityTracker;

    private final int defaultOffset = -1;

    private int minDistance = 12;

    public HoldingLayout(Context context) {
        this(context, null);
    }

    public HoldingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initConfig sets padding before addHeaderLayout adds the header as child 0, so inflated
     * children come after it and the ListView is expected at index 1.
     */
    public HoldingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initConfig(context);
        addHeaderLayout(context);
        initScroller(context);
    }

    private void initConfig(Context context) {
        // Each field is converted exactly once; with density 3, touchSlop 2 dp becomes (int)(6 +
        // 0.5) = 6 px.
        touchSlop = dpToPx(touchSlop);
        headerOffset = dpToPx(headerOffset);
        minDistance = dpToPx(minDistance);
        minPadding = dpToPx(minPadding);
        restOffset = dpToPx(restOffset);

        topOffset = dpToPx(topOffset);
        headerTypeDelay = dpToPx(headerTypeDelay);
        setTopPadding(topOffset);

        overscrollDistance = dpToPx(overscrollDistance);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    private void addHeaderLayout(Context context) {
        // The header always starts as the BS type, which matches the headerType default, so
        // setHeaderLayoutType(BS) does nothing afterwards.
        headerLayout = new BSHeaderLayout(context);
        headerLayout.setHoldingLayout(this);
        headerType = HeaderType.BS;
        LayoutParams headerLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(headerLayout, headerLp);
    }

    private void initScroller(Context context) {
        scroller = new FlingScroller(context);
        zoomRange = dpToPx(zoomRange);
    }

    /**
     * Sets only the top padding; left, right and bottom padding are reset to 0.
     */
    private void setTopPadding(int top) {
        setPadding(0, top, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If child 1 is not a ListView, listView stays null and isListViewAtTop reports true, so
        // every downward pull can open the header.
        if (getChildAt(1) instanceof ListView) {
            listView = (ListView) getChildAt(1);
        } else {
            Logger.d(TAG, "please check HoldingLayout, this layout need ListView");
        }
        // One-shot listener: it removes itself, so the metrics are computed on the first global
        // layout only.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayoutMetrics();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Resets the header to NORMAL and derives the sizes. With headerBottom 600, zoomRange 300 and
     * screenHeight 2400, maxOverscroll = 900 and maxZoom = floorDiv(1800, 300) = 6. The negative
     * top padding then hides the header. zoomRange must be nonzero because floorDiv divides by it.
     */
    private void updateLayoutMetrics() {
        if (headerLayout == null) {
            throw new IllegalStateException("please check HoldingLayout, HeaderLayout");
        }

        if (null != listView) {
            listPaddingTop = listView.getPaddingTop();
        }

        headerLayout.setState(BaseHeaderLayout.State.NORMAL);
        if (headerStateListener != null) {
            headerStateListener.onHeaderStateChanged(0);
        }

        headerBottom = headerLayout.getImageViewBottom();
        int top = headerBottom;
        int bottom = screenHeight - top;

        maxOverscroll = headerBottom + zoomRange;
        maxZoom = floorDiv(bottom, zoomRange);
        setPadding(getPaddingLeft(), -headerBottom, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Used for overscrolling drag because {@link #onInterceptTouchEvent(MotionEvent)} won't be
     * called after {@link #requestDisallowInterceptTouchEvent(boolean)} is called,
     * so we can use dispatchTouchEvent to check whether the listview in top edge
     * or not, and re-assign some values.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event reaches the tracker here, including the ones the intercept handler never
        // sees once a child disallows interception.
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                initialPointerId = event.getPointerId(0);
                lastTouchX = event.getX(0);
                lastTouchY = event.getY(0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int upIndex = event.getActionIndex();
                // When the tracked pointer lifts, tracking moves to the other pointer, at index 1
                // or 0.
                if (event.getPointerId(upIndex) == initialPointerId) {
                    final int newIndex = upIndex == 0 ? 1 : 0;
                    initialPointerId = event.getPointerId(newIndex);
                    lastTouchX = event.getX(newIndex);
                    lastTouchY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(initialPointerId);

                // A lost pointer ends handling without passing the event to the children.
                if (InvalidPointerId == initialPointerId || InvalidPointerId == pointerIndex) {
                    return false;
                }

                final float dy = event.getY(pointerIndex) - lastTouchY;
                // Once a gesture handed to the list can pull down again, the intercept origin is
                // reset and interception is re-allowed so onInterceptTouchEvent sees the rest of
                // the gesture. Otherwise, if the header is fully open while the list is scrolled
                // past its top, the header springs closed.
                if (overscrolling && canPullDown(dy)) {
                    overscrolling = false;
                    downX = lastTouchX;
                    downY = lastTouchY;
                    requestDisallowInterceptTouchEvent(false);
                } else if (isListViewBeyondTop()) {
                    animateReset();
                }
                lastTouchY = event.getY(pointerIndex);
                lastTouchX = event.getX(pointerIndex);
                break;
            }

        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, children get every event, and onTouchEvent also declines.
        if (!interceptEnabled) {
            return false;
        }

        final int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);

                // With a snap pending and the list scrolled, a new down stops the animation and
                // leaves the gesture to the children. The origin is still updated after the
                // switch.
                if (null != scroller && listView != null) {
                    if (!isListViewAtTop()) {
                        if (pendingSnap) {
                            pendingSnap = false;
                            scroller.abortAnimation();
                            intercepting = false;
                            break;
                        }
                    }
                }
                downX = event.getX(0);
                downY = event.getY(0);
                scrollYAtDown = Math.abs(getScrollY());

                //init fling params
                flingVelocity = 0;

                int scrollY = Math.abs(getScrollY());
                headerPassed = scrollY >= headerBottom;
                // Intercepts at once only when the header is partly open. For example, with
                // headerBottom 600, a scrollY of -300 is caught, but 0 or -600 is not.
                intercepting = !(0 == scrollY || headerBottom == scrollY) && !scrollLocked && isListViewAtTop();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX(pointerIndex) - downX;
                float dy = event.getY(pointerIndex) - downY;
                float absX = Math.abs(dx);
                float absY = Math.abs(dy);

                // Because downX and downY are overwritten after every event, dx and dy are
                // per-event deltas, and the slop is compared against a single move.
                if (absX > absY || absY < touchSlop) {
                    //if user is scrolling horizontally, still assign the intercepting to false to save the check
                    intercepting = false;
                } else {
                    if (0 != absY) {
                        //assign intercepting corresponding to the drag direction
                        intercepting = canPullDown(dy);
                        // An upward drag at rest belongs to the list; the flag lets
                        // dispatchTouchEvent reclaim the gesture if the direction reverses.
                        if (getScrollY() == 0 && dy < 0) {
                            //upward drag on the initial position, re-check the pull down later in dispatchTouchEvent
                            overscrolling = true;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        downX = event.getX(pointerIndex);
        downY = event.getY(pointerIndex);
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interceptEnabled) {
            return false;
        }
        final int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                scrollYAtDown = Math.abs(getScrollY());
                // Returning true keeps the rest of the gesture here when no child consumed the
                // down.
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerId = event.getPointerId(pointerIndex);
                downY = event.getY(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Same pending-snap case as in intercept. This event's action is rewritten to DOWN
                // and re-dispatched so the children start a fresh gesture.
                if (null != scroller && listView != null) {
                    if (!isListViewAtTop()) {
                        if (pendingSnap) {
                            pendingSnap = false;
                            scroller.abortAnimation();

                            // restart the gesture so the ListView receives it
                            event.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(event);

                            overscrolling = true;
                            break;
                        }
                    }
                }

                // A finger drag takes over from any running animation.
                scroller.stopAnimation();
                final int activePointerIndex = event.findPointerIndex(activePointerId);

                if (InvalidPointerId == initialPointerId || InvalidPointerId == activePointerIndex) {
                    return false;
                }

                // Delta since the previous move; a positive value means the finger moved down.
                final float dy = event.getY(activePointerIndex) - downY;
                downY = event.getY(activePointerIndex);

                // A pull down moves the header. Otherwise the header returns to NORMAL and the
                // event is replayed as a DOWN so the list scrolls.
                if (canPullDown(dy)) {
                    onHeaderDrag(dy);
                } else {
                    headerLayout.setState(BaseHeaderLayout.State.NORMAL);
                    if (headerStateListener != null) {
                        headerStateListener.onHeaderStateChanged(0);
                    }
                    //ListView touch event
                    event.setAction(MotionEvent.ACTION_DOWN);
                    dispatchTouchEvent(event);
                    overscrolling = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = event.getPointerId(pointerIndex);
                if (activePointerId == pointerId) {
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    downY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                scroller.setSnapToHold(false);
                activePointerId = -1;
                final int height = headerBottom;
                // Velocity in px/s, capped at maxVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                final int scrollY = getScrollY();
                scrollYAtRelease = Math.abs(scrollY);
                // Released short of the hold position. If 0.2·vY > 2000 (vY above 10000 px/s), the
                // header flings toward height. If it was released past the halfway point after
                // opening further, it springs to hold. Otherwise it returns to rest. Example: with
                // height 600, down at 200, release at 400 and vY 3000, the header springs to hold.
                if (scrollYAtRelease < height) { //scroll into holding frame
                    final float vY = velocityTracker.getYVelocity();

                    // An upward release from a gesture that started fully open arms pendingSnap
                    // for the next touch.
                    if (vY < 0 && headerPassed) {
                        pendingSnap = true;
                    }

                    final float flingYVelocity = vY * 0.2f;

                    //scroll into holding frame
                    if (flingYVelocity > flingThreshold) {
                        //adjust scrolling duration by velocity while fling into holding frame
                        scroller.fling(-scrollY, (int) flingYVelocity, 0, height, zoomRange);
                    } else if (scrollYAtRelease > height / 2 && scrollYAtRelease - scrollYAtDown > 0) {
                        scroller.setSnapToHold(true);
                        scroller.springTo(-getScrollY(), height, 0, 200, 28.0);
                    } else {
                        //adjust velocity while flinging back to top offset
                        flingVelocity = (int) -vY;
                        flinging = true;
                        pendingFling = true;
                        // Past halfway with an upward velocity over 100 px/s, the header snaps to
                        // 0; slower releases spring to restOffset.
                        if (scrollYAtRelease > height / 2 && vY < -100.0f) {
                            scroller.snapTo(-getScrollY(), 0, (int) vY);
                        } else {
                            scroller.springTo(-getScrollY(), restOffset, (int) vY, 150, 30.0);
                        }
                    }
                } else { //scroll into hold frame
                    // At or beyond the hold position, the header animates back to headerBottom.
                    scroller.animateTo(-getScrollY(), headerBottom);
                }
                scroller.start(this);
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Past headerBottom, the delta is divided by getZoomScale. With headerBottom 600, zoomRange
     * 300, maxZoom 6 and absY 750, the scale is 5/300·150+1 = 3.5, so a 35 px drag becomes 10 px.
     * Header progress is reported relative to headerBottom there, and relative to 0 before it.
     */
    private void onHeaderDrag(float deltaY) {
        final int scrollY = getScrollY();
        final int absY = Math.abs(scrollY);
        int _ny = (int) (absY + deltaY);

        if (BaseHeaderLayout.State.SCROLL != headerLayout.getState()) {
            headerLayout.setState(BaseHeaderLayout.State.SCROLL);
            if (headerStateListener != null) {
                headerStateListener.onHeaderStateChanged(1);
            }
        }

        if (_ny > headerBottom) { //scrolling to bottom region
            deltaY /= getZoomScale(absY - headerBottom);
            _ny = (int) (absY + deltaY) - headerBottom;
            _ny = _ny > 0 ? _ny : 0;
            headerLayout.setHoldingProgress(_ny, zoomRange, true);
            headerLayout.setHoldingFrame(headerBottom);
        } else {
            _ny = _ny > 0 ? _ny : 0;
            headerLayout.setHoldingProgress(_ny, headerBottom, false);
            headerLayout.setHoldingFrame(_ny);
        }

        // scrollY is not positive while open, so this means the upward delta reaches past rest;
        // for example, scrollY -20 with deltaY -30 clamps to 0.
        if (deltaY < 0 && scrollY - deltaY >= 0) {
            scrollTo(0, 0);  //back to top
            if (scrollDistanceListener != null) {
                scrollDistanceListener.onScrollDistanceChanged(0, headerBottom);
            }
            return;
        }

        // A downward drag that would pass maxOverscroll pins the layout at that limit.
        boolean lareThanMaxOverscroll = (absY + deltaY) >= maxOverscroll;
        if (deltaY > 0 && lareThanMaxOverscroll) { //overscrolling max range
            scrollTo(0, -maxOverscroll);
            return;
        }

        if (scrollDistanceListener != null) {
            // Reports the distance before this move, clamped to [0, headerBottom].
            _ny = absY < headerBottom ? absY : headerBottom;
            _ny = _ny > 0 ? _ny : 0;
            scrollDistanceListener.onScrollDistanceChanged(_ny, headerBottom);
        }

        //HoldingLayout drag down
        scrollBy(0, -(int) deltaY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            // dispatchTouchEvent obtains a new tracker if events arrive after this.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window visibility changes with the header held, the header collapses without
        // animation.
        if (headerLayout != null
                && BaseHeaderLayout.State.HOLD == headerLayout.getState()) {
            collapseHeader();
        }
    }

    private static final int InvalidPointerId = -1;

    /**
     * Converts dp into px using the system display density.
     *
     * @param dp target size which unit is dp
     * @return corresponding size which unit is px
     */
    private int dpToPx(int dp) {
        // Uses the system display density and rounds by adding 0.5 before truncating.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * True when the list is at its top and either the header is already partly open, or it is at
     * rest and the finger moves down.
     */
    private boolean canPullDown(float deltaY) {
        Logger.d(TAG, "isListViewInTopEdge: " + isListViewAtTop() + " scrollY: " + getScrollY() + " deltaY: " + deltaY);
        return isListViewAtTop()
                && (getScrollY() < 0 || (0 == getScrollY() && deltaY > 0));
    }

    /**
     * True when the header is open at least to headerBottom and the list's first child is above
     * the list's top padding, meaning the list content has scrolled.
     */
    private boolean isListViewBeyondTop() {
        return null != listView && null != listView.getChildAt(0)
                && Math.abs(getScrollY()) >= headerBottom
                && listView.getFirstVisiblePosition() >= 0
                && listView.getChildAt(0).getTop() < listPaddingTop;
    }

    @Override
    public void onScrollUpdate() {
        final int scrolledPosition = scroller.getCurrentPosition();
        if (scrollDistanceListener != null) {
            int scrolledDistance = scrolledPosition < headerBottom ? scrolledPosition : headerBottom;
            scrolledDistance = scrolledDistance > 0 ? scrolledDistance : 0;
            scrollDistanceListener.onScrollDistanceChanged(scrolledDistance, headerBottom);
        }

        if (pendingFling) {
            // The compound assignment truncates to int. For example, 7200 × (4800/9600) = 3600;
            // velocities of 2400 or less become 0.
            flingVelocity *= getFlingFactor(flingVelocity);
            pendingFling = false;
        }

        if (flinging && flingVelocity > 2400) {
            // Once almost closed, the excess over 2400 goes to the list, for example
            // list.fling(3600 − 2400 = 1200), and only once per release.
            if (scrolledPosition <= headerTypeDelay) {
                flinging = false;
                if (null != listView) {
                    listView.fling(flingVelocity - 2400);
                }
            }
        }

        // Reaching rest stops the animation and clears header progress.
        if (scrolledPosition <= 0) {
            scrollTo(0, 0); //reach top
            scroller.stopAnimation();
            headerLayout.setHoldingProgress(0, headerBottom, false);
            headerLayout.setHoldingFrame(0);
            return;
        }

        boolean beyondHeader = scrolledPosition - headerBottom > 0;

        if (beyondHeader) {
            headerLayout.setHoldingProgress(scrolledPosition - headerBottom, zoomRange, beyondHeader);
        } else {
            headerLayout.setHoldingProgress(scrolledPosition, headerBottom, beyondHeader);
            headerLayout.setHoldingFrame(scrolledPosition);
        }

        // Clamps the applied scroll to maxOverscroll.
        scrollTo(0, -(scrolledPosition >= maxOverscroll ? maxOverscroll : scrolledPosition));
        postInvalidateOnAnimation();
    }


    @Override
    public void updateHeaderState() {
        final int scrollY = getScrollY();
        final int scrolledDistance = Math.abs(scrollY);
        if (scrollY >= 0) {
            if (headerStateListener != null) {
                headerStateListener.onHeaderStateChanged(0);
            }
            headerLayout.setState(BaseHeaderLayout.State.NORMAL);
        }

        if (headerBottom == scrolledDistance) {
            if (headerStateListener != null) {
                headerStateListener.onHeaderStateChanged(2);
            }
            headerLayout.setState(BaseHeaderLayout.State.HOLD);
        }
    }

    /**
     * check whether listview in top edge or not
     */
    private boolean isListViewAtTop() {
        // A missing or empty list counts as being at its top.
        return listView == null
                || listView.getChildAt(0) == null
                || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() == listPaddingTop);
    }

    /**
     * Rises linearly from 1 at progress 0 to maxZoom at progress zoomRange; a negative progress or
     * a zero zoomRange gives 1.
     */
    private float getZoomScale(int progress) {
        if (0 == zoomRange || progress < 0) {
            return 1;
        }
        float s = (maxZoom - 1) / zoomRange;
        return s * progress + 1;
    }

    /**
     * Puts the new header at the old one's index in the same parent, then recomputes the metrics
     * after the next layout.
     */
    private void replaceHeaderLayout(BaseHeaderLayout newLayout, BaseHeaderLayout oldLayout) {
        if (null == newLayout) {
            return;
        }
        final ViewGroup parent = (ViewGroup) oldLayout.getParent();
        final int index = parent.indexOfChild(oldLayout);

        if (null != oldLayout) {
            parent.removeView(oldLayout);
        }
        headerLayout = newLayout;
        headerLayout.setHoldingLayout(this);
        parent.addView(newLayout, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayoutMetrics();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    public Map<String, Object> getHeaderSubViews() {
        return headerLayout.getSubViews();
    }

    public void setListView(ListView lv) {
        this.listView = lv;
    }

    /**
     * Animate holding layout from current to {@link #restOffset} position
     */
    public void animateReset() {
        // Springs from the current position to restOffset; does nothing at rest.
        int scrollY = getScrollY();
        if (null != scroller && 0 != (scrollY)) {
            scroller.setSnapToHold(false);
            scroller.springTo(-scrollY, restOffset, 0, 150.0, 30.0);
            scroller.start(this);
        }
    }

    /**
     * Jumps to rest without animation and reports state 0 and distance 0.
     */
    public void collapseHeader() {
        int scrollY = getScrollY();
        if (0 == scrollY) {
            return;
        }

        scrollTo(0, 0);
        headerLayout.setState(BaseHeaderLayout.State.NORMAL);
        if (headerStateListener != null) {
            headerStateListener.onHeaderStateChanged(0);
        }
        if (scrollDistanceListener != null) {
            scrollDistanceListener.onScrollDistanceChanged(0, headerBottom);
        }

    }

    /**
     * Returns early when the type is unchanged; BS is the only type.
     */
    public void setHeaderLayoutType(HeaderType headerType) {
        if (headerType == this.headerType) {
            return;
        }
        this.headerType = headerType;
        BaseHeaderLayout newHeaderLayout = headerLayout;
        switch (headerType) {
            case BS:
                newHeaderLayout = new BSHeaderLayout(context);
                break;
        }
        replaceHeaderLayout(newHeaderLayout, headerLayout);
    }

    public void setHeaderLayout(BaseHeaderLayout headerLayout) {
        // The instanceof check rejects only null.
        if (!(headerLayout instanceof BaseHeaderLayout)) {
            return;
        }
        replaceHeaderLayout(headerLayout, this.headerLayout);
    }

    public void setHeaderStateChangedListener(HeaderStateListener listener) {
        this.headerStateListener = listener;
    }

    public void setZoomEffect(boolean enabled) {
        this.zoomEffect = enabled;
        headerLayout.setZoomEffect(zoomEffect);
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public void setHeaderScrollDistanceListener(ScrollDistanceListener listener) {
        this.scrollDistanceListener = listener;
    }


    /**
     * Rounds toward negative infinity. For example, floorDiv(-7, 2): r = -3, the signs differ and
     * -6 ≠ -7, so the result is -4. A zero y throws ArithmeticException.
     */
    public static int floorDiv(int x, int y) {
        int r = x / y;
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    private static final int DEFAULT_FLING_MIN_VELOCITY = 2400;

    private static final int DEFAULT_FLING_MAX_VELOCITY = 12000;

    /**
     * Clamps the velocity to [2400, 12000] and maps it linearly onto [0, 1].
     */
    private float getFlingFactor(int velocity) {
        if (velocity <= DEFAULT_FLING_MIN_VELOCITY) {
            velocity = DEFAULT_FLING_MIN_VELOCITY;
        }

        if (velocity >= DEFAULT_FLING_MAX_VELOCITY) {
            velocity = DEFAULT_FLING_MAX_VELOCITY;
        }

        return (velocity - DEFAULT_FLING_MIN_VELOCITY)
                * (1.0f / (DEFAULT_FLING_MAX_VELOCITY - DEFAULT_FLING_MIN_VELOCITY));
    }

    /**
     * State codes passed to listeners: 0 normal, 1 scrolling, 2 holding.
     */
    public interface HeaderStateListener {
        /**
         * @param newState 0 for normal, 1 for scrolling, 2 for holding
         */
        void onHeaderStateChanged(int newState);
    }

    public interface ScrollDistanceListener {
        /**
         * Called while {@link HoldingLayout} scrolling to check whether header has been opened or not
         *
         * @param scrolledDistance scrolled distance from beginning
         * @param maxDistance      max scroll distance allowed
         */
        void onScrollDistanceChanged(int scrolledDistance, int maxDistance);
    }

    public enum HeaderType {
        BS
    }
}

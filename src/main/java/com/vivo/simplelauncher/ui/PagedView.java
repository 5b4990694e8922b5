/*
 * A horizontally paged container: onMeasure sizes each child to the padded viewport, onLayout
 * places the children side by side and records each left edge in mPageOffsets, and
 * updateContentBounds turns those edges into a content width. Touch input flows from
 * onInterceptTouchEvent, which claims a gesture once horizontal motion passes the touch slop, to
 * onTouchEvent, which scrolls with the finger and on release picks a target page from distance and
 * velocity. The target then goes through flingToPage or snapToPageInternal into startPageScroll,
 * which drives the FlingScroller. computeScroll steps that scroller each frame and copies
 * mNextPage into mCurrentPage once it stops. In cyclic mode scrollTo wraps the pixel offset around
 * one lap and dispatchDraw shifts the wrapped pages by whole laps, while mScrollOffset keeps the
 * unwrapped position.
 */
package com.vivo.simplelauncher.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.vivo.simplelauncher.ui.indicator.LevelIndicator;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

/**
 * Subclasses supply the pages as children and may override the drag, scroll and page-moving hooks,
 * all of which are empty here except onPageEndMoving and onScrollEnded.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Settled page index; setCurrentPage clamps it into [0, child count - 1].
     */
    protected int mCurrentPage;
    /**
     * Target page of a running scroll, or -1 when there is none, in which case getNextPage reports
     * mCurrentPage.
     */
    protected int mNextPage = -1;
    protected LevelIndicator mPageIndicator;
    /**
     * -1001 marks that no restore is pending; onLayout applies any other value once the page count
     * changes and then resets it to -1001.
     */
    protected int mRestorePage = -1001;
    //代表没有切换的时候
    protected int mTouchState = 0;

    protected int mTouchSlop;
    // Flag to avoid calling onPageBeginMoving / onPageEndMoving multiple times
    private boolean mPageMoving = false;
    private boolean mScrollPending = false;

    // Scale applied to the measured width of the pages.
    private float mLayoutScale = 1.0f;

    /**
     * Reused by dispatchDraw on every frame, so no array is allocated while drawing.
     */
    protected int[] mVisiblePageRange = new int[2];

    /**
     * The cycle actually in effect: true only when cycling is enabled and there are at least two
     * pages. It is recomputed on every child add or remove and in setCycleScrollEnable.
     */
    protected boolean mIsCyclic = false;
    private boolean mEnableCycle = false;

    // Page Spacing
    private int mPageSpacing = -1;
    /**
     * Position at which scrolling was last applied; it moves only when a drag step is actually
     * scrolled.
     */
    private float mLastX, mLastY;
    /**
     * Sum of absolute horizontal movement in the current gesture; ACTION_UP needs more than 25 px
     * of it before a release counts as a fling.
     */
    private float mTotalMotion;
    private float mDownX, mDownY;
    /**
     * Fraction of a pixel that the integer scrollBy dropped, added into the next move so slow
     * drags lose no distance.
     */
    private float mResidualDelta;
    private int mMaxFlingVelocity;

    /**
     * While true, the first layout that has a valid current page jumps the scroll to that page and
     * then clears the flag.
     */
    protected boolean mInitialScrollPending = true;
    // Scrolling state
    protected boolean mScrolling = false;
    protected boolean mPendingFlag = false;
    /**
     * The three velocities below are in pixels per second, scaled by screen density from 500, 250
     * and 1500 per density unit.
     */
    private int mFlingVelocity;
    private int mSlowSnapVelocity;
    private int mMaxSettleVelocity;
    // Lays the pages out from the last child to the first.
    protected boolean mRightToLeft;
    // Handles scrolling between pages.
    private FlingScroller mScroller;
    private Interpolator mDefaultInterpolator;
    private VelocityTracker mVelocityTracker;
    private int mActivePointerId;
    /**
     * Left edge of each page from the latest onLayout, indexed by child index; pages that were
     * GONE keep a stale or zero entry.
     */
    private int[] mPageOffsets;
    private int mLastChildCount;
    private int mScrollLimit;
    /**
     * Length of one lap of the cyclic scroll: the last page's right edge plus one page spacing.
     */
    private int mContentWidth;
    /**
     * Logical scroll position. In cyclic mode it can be negative or larger than the content width,
     * while getScrollX stays wrapped inside one lap.
     */
    private int mScrollOffset;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a left-to-right pager with haptic feedback off; initScroller sets up the scroller,
     * thresholds and the hierarchy listener.
     */
    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);

        mRightToLeft = false;

        initScroller();
    }

    /**
     * Eases a distance ratio between 0 and 1 with a sine curve.
     */
    private float sineInfluence(float direction) {
        // Maps a ratio from 0 to 1 onto a sine that is 0 at 0.5, negative below it and positive
        // above it; flingToPage uses it to shape the settle distance.
        return (float) Math.sin((float) ((direction - 0.5f) * 0.4712389167638204));
    }

    /**
     * Returns 0 for a null child, otherwise the measured width multiplied by the layout scale;
     * only the content width uses this.
     */
    private int getScaledChildWidth(View childView) {
        if (childView == null) {
            return 0;
        }

        return (int) (childView.getMeasuredWidth() * mLayoutScale);
    }

    /**
     * Obtains the tracker lazily on the first event of a gesture; resetTouchState and
     * ACTION_UP/CANCEL in interception recycle it.
     */
    private void addToVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Stops the animation where it is; with true it also drops mNextPage so getNextPage falls back
     * to the current page.
     */
    private void abortScroll(boolean scrollTo) {
        mScroller.abortAnimation();
        if (scrollTo) {
            setNextPage(-1);
        }
    }

    /**
     * Halves an overscroll distance and caps the result at half the view width. With width 1000, a
     * delta of 300 gives 150, -300 gives -150, and 1200 gives 0.6, which is capped to 0.5 and so
     * returns 500.
     */
    private int clampedScrollDelta(int delta) {
        float dampenValue = (delta * 1.0f) / getMeasuredWidth() * 0.5f;
        if (dampenValue == 0) {
            return 0;
        }

        if (Math.abs(dampenValue) > 0.5f) {
            dampenValue = dampenValue / Math.abs(dampenValue) * 0.5f;
        }

        return Math.round(dampenValue * getMeasuredWidth());
    }

    /**
     * Compares the viewport centre (offset plus half the width) with each page's centre and
     * returns the nearest page, or -1 when there are no children. Ties keep the lower index
     * because the comparison is strict. With width 1000 and pages at 0 and 1000, an offset of 600
     * puts the centre at 1100, which is 600 from page 0 and 400 from page 1, so page 1 wins.
     */
    private int getClosestPage(int childOffset) {
        int closestPage = -1;
        int delta = childOffset + getMeasuredWidth() / 2;
        int minDistance = Integer.MAX_VALUE;
        for (int index = 0; index < getChildCount(); index++) {
            int childWidth = getChildAt(index).getMeasuredWidth() / 2;
            int distance = Math.abs(delta - (getPageOffset(index) + childWidth));
            if (distance < minDistance) {
                minDistance = distance;
                closestPage = index;
            }
        }

        return closestPage;
    }

    /**
     * Pushes values only when the total is positive and the current level lies in [0, total]; a
     * total of 0 resets the indicator, and any other combination, such as a current level of -1,
     * leaves it unchanged.
     */
    private void updateIndicator(int totalLevel, int currentLevel) {
        if (mPageIndicator != null) {
            if (totalLevel > 0 && currentLevel >= 0 && currentLevel <= totalLevel) {
                mPageIndicator.setTotalLevel(totalLevel);
                mPageIndicator.setCurrentLevel(currentLevel);
            } else if (totalLevel == 0) {
                mPageIndicator.setTotalLevel(0);
            }
        }
    }

    /**
     * The scroller must exist before setDefaultInterpolator runs, because that call sets the
     * interpolator on it. Registering this view as its own hierarchy listener is what keeps the
     * content bounds and cycle flag current as pages come and go.
     */
    private void initScroller() {
        mScroller = new FlingScroller(getContext());
        setDefaultInterpolator(new EaseOutQuintInterpolator());

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mFlingVelocity = (int) (metrics.density * 500);
        mSlowSnapVelocity = (int) (metrics.density * 250);
        mMaxSettleVelocity = (int) (metrics.density * 1500);

        setOnHierarchyChangeListener(this);
        setWillNotDraw(false);
    }

    /**
     * For example, with the last page at offset 2200, a scaled width of 1000 and a spacing of 100,
     * the content width is 3300. With no pages both values become 0.
     */
    private void updateContentBounds() {
        int pageCount = getChildCount();
        int newScrollLimit;
        if (pageCount == 0) {
            mContentWidth = 0;
            newScrollLimit = 0;
        } else {
            int lastChildIndex = pageCount - 1;
            // This uses offsets from the latest onLayout. It runs from the hierarchy callbacks
            // before the new layout, so it is corrected again from onLayout. The trailing page
            // spacing makes it one lap of the cyclic scroll.
            mContentWidth = getPageOffset(lastChildIndex)
                    + getScaledChildWidth(getChildAt(lastChildIndex)) + mPageSpacing;

            newScrollLimit = getPageOffset(getChildCount() - 1);
        }

        mScrollLimit = newScrollLimit;
    }

    /**
     * Ends a gesture: frees the tracker, leaves the drag state and forgets the active pointer.
     */
    private void resetTouchState() {
        recycleVelocityTracker();
        mTouchState = 0;
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Floor modulo, giving a result in [0, count) for negative input too: (-1, 3) gives 2 and (7,
     * 3) gives 1. A count of 0 returns 0. It is also applied to pixel offsets, with the content
     * width as the count.
     */
    public int wrapIndex(int index, int count) {
        if (count == 0) {
            return 0;
        }

        return (index % count + count) % count;
    }

    /**
     * Uses the unwrapped mScrollOffset and a fixed 750 ms animation.
     */
    protected void snapToClosestPage() {
        scrollToPageWithDuration(getClosestPage(mScrollOffset), 750);
    }

    protected void snapToPage(int page) {
        scrollToPageWithDuration(page, 750);
    }

    /**
     * The middle argument is passed to startPageScroll as the distance in pixels to scroll from
     * mScrollOffset, not as an absolute position.
     */
    protected void smoothScrollToPage(int page, int scrollOffset, int durationMillis) {
        startPageScroll(page, durationMillis, scrollOffset, false, null);
    }

    /**
     * Sets the clamped target as mNextPage before anything else, so abortScroll(false) below keeps
     * it. When velocityTracker is true the duration becomes 0 and computeScroll runs at once to
     * apply the jump. A duration of 0 otherwise becomes one millisecond per pixel, so a delta of
     * 400 animates for 400 ms. The scroll always starts from mScrollOffset, and the indicator
     * shows the target page while the animation runs.
     */
    protected void startPageScroll(int newPage, int duration, int delta, boolean velocityTracker,
                                   TimeInterpolator timeInterpolator) {
        int totalPages = getChildCount();
        newPage = SimpleUtilities.clamp(newPage, 0, totalPages - 1);
        setNextPage(newPage);
        notifyPageBeginMoving();
        awakenScrollBars(duration);

        if (velocityTracker) {
            duration = 0;
        } else if (duration == 0) {
            duration = Math.abs(delta);

        }

        if (duration != 0) {
            notifyScrollStarted();
        }

        if (!mScroller.isFinished()) {
            abortScroll(false);
        }

        if (timeInterpolator != null) {
            mScroller.setInterpolator(timeInterpolator);
        } else {
            mScroller.setInterpolator(mDefaultInterpolator);
        }

        mScroller.startScroll(mScrollOffset, 0, delta, 0, duration);
        if (velocityTracker) {
            notifyScrollEnded();
            computeScroll();
        }

        mScrollPending = true;
        invalidate();
        int totalLevel = getChildCount();
        updateIndicator(totalLevel, getNextPage());

    }

    protected void snapToPageAnimated(int page, int duration, TimeInterpolator timeInterpolator) {
        snapToPageInternal(page, duration, false, timeInterpolator);
    }

    /**
     * With no pages nothing happens. In cyclic mode a page outside [0, count) becomes a real page
     * plus whole laps. For example, with 3 pages and a content width of 3300, page -1 wraps to 2
     * with pageDiff (-1 - 2) / 3 * 3300 = -3300, so the scroll moves left past zero instead of
     * back across every page.
     */
    protected void snapToPageInternal(int newPage, int duration, boolean velocityTracker,
                                      TimeInterpolator timeInterpolator) {
        int pageCount = getChildCount();
        if (pageCount == 0) {
            return;
        }

        int pageDiff = 0;
        if (mIsCyclic) {
            int wrappedPage = wrapIndex(newPage, pageCount);
            pageDiff = (newPage - wrappedPage) / pageCount * mContentWidth;
            newPage = wrappedPage;
        } else {
            newPage = SimpleUtilities.clamp(newPage, 0, getChildCount() - 1);
        }
        int newX = getPageOffset(newPage) + pageDiff;
        int delta = newX - mScrollOffset;
        startPageScroll(newPage, duration, delta, velocityTracker, timeInterpolator);
    }

    protected void handleDragMove(MotionEvent event) {
        checkDragStart(event, 1.0f);
    }

    /**
     * Compares only horizontal travel with the slop scaled by multiplier; vertical travel is
     * ignored here. It returns when the active pointer is no longer in the event. Once past the
     * slop it starts the drag and asks parents not to intercept. Resetting mLastX to the current x
     * means the slop distance itself is never scrolled.
     */
    protected void checkDragStart(MotionEvent ev, float multiplier) {
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex == -1) {
            return;
        }

        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        int thredshold = Math.round(multiplier * mTouchSlop);
        boolean xMoved = Math.abs(x - mLastX) > thredshold;
        if (xMoved) {
            mTouchState = 1;

            mTotalMotion += Math.abs(mLastX - x);
            onDragStart();
            notifyScrollStarted();
            notifyPageBeginMoving();

            mLastX = x;
            mResidualDelta = 0;
            requestDisallowInterceptTouchEvent(true);
        }

    }

    /**
     * Marks the scroller as finished without moving it.
     **/
    public void stopScroll(boolean resetTo) {
        mScroller.setFinished(true);
        if (resetTo) {
            setNextPage(-1);
        }
    }

    protected void getVisiblePageRange(int[] dest) {
        computeVisiblePages(dest, false);
    }

    /**
     * Fills dest with the first and last page index that overlap the viewport, or -1 for both when
     * there are no children. neighbourhoodPages picks layout left edges over getX, which includes
     * translation. In cyclic mode the indices may be negative or at least the child count; callers
     * wrap them and shift them by whole laps.
     */
    protected void computeVisiblePages(int[] dest, boolean neighbourhoodPages) {
        int childCount = this.getChildCount();
        if (childCount > 0) {
            int pageLeft = 0;
            int pageRight = 0;
            int width = getMeasuredWidth();
            if (mIsCyclic) {
                int viewPortLeft = getScrollX();

                // Brings the scroll position into [0, content width] so the walk below starts
                // within one lap.
                while (viewPortLeft < 0) {
                    viewPortLeft += mContentWidth;
                }

                while (viewPortLeft > mContentWidth) {
                    viewPortLeft -= mContentWidth;
                }

                int viewPortRight = viewPortLeft + width;
                // Walk backwards through the wrapped pages until one ends at the viewport's left edge.
                int currentPage = 0;
                // Lap number of index -1, which is always -1 for a positive count.
                int wrapAround = (-1 - wrapIndex(-1, childCount)) / childCount;
                View currPage = getChildAt(wrapIndex(-1, childCount));
                while (currPage.getX() + currPage.getWidth() + wrapAround * mContentWidth > viewPortLeft) {
                    currentPage--;
                    int previousPage = currentPage - 1;
                    wrapAround = (previousPage - wrapIndex(previousPage, childCount)) / childCount;
                    currPage = getChildAt(wrapIndex(previousPage, childCount));
                }

                currPage = getChildAt(wrapIndex(currentPage, childCount));
                // Steps forward past pages that end at or before the viewport's left edge; this
                // runs only once the backward walk has reached a non-negative index.
                while (currentPage >= 0 && currentPage < childCount - 1
                        && (neighbourhoodPages ? currPage.getLeft() : currPage.getX())
                        + currPage.getWidth() <= viewPortLeft) {
                    currentPage++;
                    currPage = getChildAt(currentPage);
                }

                pageLeft = currentPage;
                pageRight = Math.max(0, currentPage);

                // Grows the right index, adding a lap of content width each time the index passes
                // the child count, until a page starts at or after the viewport's right edge.
                int nextIndex = pageRight + 1;
                View nextPage = getChildAt(nextIndex % childCount);
                wrapAround = (nextIndex - wrapIndex(nextIndex, childCount)) / childCount;
                while ((neighbourhoodPages ? nextPage.getLeft() : nextPage.getX())
                        + wrapAround * mContentWidth < viewPortRight) {
                    pageRight++;
                    nextIndex = pageRight + 1;
                    wrapAround = nextIndex / childCount;
                    nextPage = getChildAt(nextIndex % childCount);
                }
            } else {
                // Advances the left index past every page whose right edge lies at or before
                // getScrollX, stopping at the last page.
                View currentPage = getChildAt(0);

                pageLeft = 0;
                while (pageLeft < childCount - 1
                        && (neighbourhoodPages ? currentPage.getLeft() : currentPage.getX())
                        + currentPage.getWidth() <= getScrollX()) {
                    ++pageLeft;
                    currentPage = getChildAt(pageLeft);
                }

                View nextPage = getChildAt(pageLeft + 1);
                // The index check comes first, so when pageLeft is the last page the null child
                // beyond it is never dereferenced.
                for (pageRight = pageLeft; pageRight < childCount - 1 && (neighbourhoodPages ? nextPage.getLeft() : nextPage.getX()) < getScrollX()
                        + width; ) {
                    ++pageRight;
                    nextPage = getChildAt(pageRight + 1);
                }
            }

            dest[0] = pageLeft;
            dest[1] = pageRight;
        } else {
            dest[0] = -1;
            dest[1] = -1;
        }
    }

    /**
     * Returns 0 before the first layout and for any index outside the recorded offsets.
     */
    public int getPageOffset(int page) {
        if (mPageOffsets != null && page >= 0 && page < mPageOffsets.length) {
            return mPageOffsets[page];
        }
        return 0;
    }

    /**
     * Jumps without animation to the current page's offset, or to 0 when the index is out of
     * range. The scroller's final x is set too, so a later ACTION_DOWN sees no remaining distance;
     * the scroller is then marked finished and mNextPage is cleared.
     */
    protected void restoreCurrentPageScroll() {
        int currentPage = getCurrentPage();
        int offset = 0;
        if (currentPage >= 0 && currentPage < getChildCount()) {
            offset = getPageOffset(currentPage);
        }

        scrollTo(offset, 0);
        mScroller.setFinalX(offset);
        stopScroll(true);
    }

    /**
     * Releases slower than the slow-snap velocity use the fixed 750 ms snap. Otherwise the
     * duration comes from an eased distance and a velocity floored at the settle velocity. For
     * example, at density 1 with width 1000, a delta of 500 gives ratio 0.5, a sine of 0 and a
     * distance of 500. A velocity of 1000 rises to 1500, 500/1500 s rounds to 333 ms, and times 4
     * gives 1332 ms.
     */
    protected void flingToPage(int newPage, int velocity) {
        if (Math.abs(velocity) < mSlowSnapVelocity) {
            scrollToPageWithDuration(newPage, 750);
            return;
        }

        int pageCount = getChildCount();
        int pageDiff = 0;

        if (mIsCyclic) {
            int wrappedPage = wrapIndex(newPage, pageCount);
            pageDiff = (newPage - wrappedPage) / pageCount * mContentWidth;
            newPage = wrappedPage;
        } else {
            newPage = SimpleUtilities.clamp(newPage, 0, getChildCount() - 1);
        }

        int pageWidth = getMeasuredWidth() / 2;
        int newScrollX = getPageOffset(newPage) + pageDiff;
        int delta = newScrollX - mScrollOffset;
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * pageWidth));
        float distance = pageWidth + pageWidth * sineInfluence(distanceRatio);

        velocity = Math.abs(velocity);
        velocity = Math.max(mMaxSettleVelocity, velocity);

        int duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        smoothScrollToPage(newPage, delta, duration);
    }

    protected void onDragStart() {

    }

    protected void scrollToPageWithDuration(int newPage, int duration) {
        snapToPageAnimated(newPage, duration, null);
    }

    /**
     * When computeScrollOffset returns true the view moves to the scroller's current position and
     * invalidates, which brings the next call. Otherwise a pending mNextPage is committed through
     * setCurrentPage. In cyclic mode the offset is then kept within one lap, and on page 0 it
     * switches to the negative equivalent when that is no farther from zero. The end notifications
     * fire only when no drag is active.
     */
    @Override
    public void computeScroll() {
        boolean scrollFinished = mScroller.computeScrollOffset();
        if (scrollFinished) {
            int newX = mScroller.getCurrX();
            if (newX != getScrollX() || mScroller.getCurrY() != getScrollY()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            invalidate();
        } else if (mNextPage != -1) {
            setCurrentPage(mNextPage);

            setNextPage(-1);

            boolean isCycleEnable = mIsCyclic;
            if (isCycleEnable) {
                mScrollOffset = wrapIndex(mScrollOffset, mContentWidth);
                if (getCurrentPage() == 0) {
                    int difference = mScrollOffset - mContentWidth;
                    if (Math.abs(difference) <= mScrollOffset) {
                        mScrollOffset = difference;
                    }
                }
            }

            if (mTouchState == 0) {
                notifyScrollEnded();
                notifyPageEndMoving();
            }
        }
    }

    protected void onDragEnd() {

    }

    /**
     * 只绘制可见的页面，循环滚动时平移绕回的页面
     **/
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Pages are drawn from the right index down to the left one, so lower indices are painted
        // last and sit on top. The clip matches the scrolled viewport.
        int childCount = getChildCount();
        if (childCount > 0) {
            int[] visiblePages = mVisiblePageRange;
            getVisiblePageRange(visiblePages);

            int visiblePageLeft = visiblePages[0];
            int visiblePageRight = visiblePages[1];
            if (visiblePageLeft != -1 || visiblePageRight != -1) {
                long drawingTime = getDrawingTime();
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(),
                        getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                for (int index = visiblePageRight; index >= visiblePageLeft; index--) {
                    int realIndex = wrapIndex(index, childCount);
                    View child = getChildAt(realIndex);
                    if (child == null) {
                        continue;
                    }

                    canvas.save();
                    // Shifts a wrapped page by its lap count times the content width: with 3
                    // pages, index -1 draws child 2 one lap to the left.
                    canvas.translate((index - wrapIndex(index, childCount)) / childCount * mContentWidth, 0);
                    drawChild(canvas, child, drawingTime);
                    canvas.restore();
                }

                canvas.restore();
                // Drag and animation progress reach the indicator only while a page move is in
                // progress.
                if (mPageIndicator != null && mPageMoving) {
                    mPageIndicator.updateProgress(getScrollX(), getMeasuredWidth());
                }
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    protected void onPageBeginMoving() {

    }

    /**
     * The default updates the indicator to the target page; an override that does not call super
     * skips this.
     */
    protected void onPageEndMoving() {
        updateIndicator(getChildCount(), getNextPage());
    }

    /**
     * The flag limits the hook to one call per move until notifyPageEndMoving clears it; the
     * scroll start/end pair below works the same way.
     */
    protected void notifyPageBeginMoving() {
        if (!mPageMoving) {
            mPageMoving = true;
            onPageBeginMoving();
        }
    }

    protected void notifyPageEndMoving() {
        if (mPageMoving) {
            mPageMoving = false;
            onPageEndMoving();
        }
    }

    protected boolean isPageMoving() {
        return mPageMoving;
    }

    protected void notifyScrollStarted() {
        if (!mScrolling) {
            mScrolling = true;
            onScrollStarted();
        }
    }

    protected void notifyScrollEnded() {
        if (mScrolling) {
            mScrolling = false;
            onScrollEnded();
        }
    }

    protected boolean isScrolling() {
        return mScrolling;
    }

    protected void onScrollStarted() {

    }

    /**
     * Clears mPendingFlag at the end of each scroll.
     */
    protected void onScrollEnded() {
        mPendingFlag = false;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public LevelIndicator getIndicator() {
        return mPageIndicator;
    }

    public int getNextPage() {
        return mNextPage == -1 ? getCurrentPage() : mNextPage;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        updateContentBounds();
        updateIndicator(getChildCount(), getNextPage());

        mIsCyclic = mEnableCycle && getChildCount() > 1;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        updateContentBounds();
        int pageCount = getChildCount();
        updateIndicator(pageCount, getNextPage());
        mIsCyclic = mEnableCycle && pageCount > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        addToVelocityTracker(ev);
        int childrenCount = getChildCount();

        if (childrenCount <= 0) {
            Logger.logError("Launcher.PagedView", "child count <=0 , return");
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getActionMasked();
        // The pointer tied to this action; a negative id makes the method defer to the superclass.
        int pointId = ev.getPointerId(ev.getActionIndex());
        if (pointId < 0) {
            Logger.logError("Launcher.PagedView", "we got a invalid pointerId: " + pointId + ", so just return");
            return super.onInterceptTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == 1) {
                    return true;
                }
                if (mActivePointerId != MotionEvent.INVALID_POINTER_ID) {
                    handleDragMove(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch down records the start position and decides whether a running scroll is
                // close enough to its end to be stopped.
                float x = ev.getX();
                mDownX = x;
                mLastX = x;
                float y = ev.getY();
                mDownY = y;
                mLastY = y;
                mTotalMotion = 0;
                mResidualDelta = 0;
                mActivePointerId = pointId;
                float finalX = (float) mScroller.getFinalX();
                float currentX = (float) mScroller.getCurrX();
                // This is the remaining scroll distance in pixels, not a velocity; the slop half
                // uses integer division.
                float flingVelocity = Math.abs(finalX - currentX);
                //动画已经结束 或者 剩余的距离 小于 touchSlop/2
                boolean isPageAnimating = mScroller.isFinished() || (flingVelocity < mTouchSlop / 2);
                // Near the end, the animation is cut short, its target page is committed and the
                // view jumps to the final position. Otherwise the touch counts as a drag from the
                // start and the event is intercepted at once.
                if (isPageAnimating) {
                    mTouchState = 0;
                    boolean scrollUnfinished = !mScroller.isFinished();
                    mScroller.abortAnimation();
                    if (scrollUnfinished) {
                        setCurrentPage(getNextPage());
                        notifyScrollEnded();
                    }
                    if (flingVelocity > 0) {
                        scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
                    }
                } else {
                    mTouchState = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                mTouchState = 0;
                break;
            default:
                break;

        }

        if (mTouchState == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 把页面横向依次排开，并在竖直方向居中
     **/
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (getChildCount() == 0) {
            return;
        }

        int start = 0;
        int end = childCount;
        int border = 1;
        if (mRightToLeft) {
            start = childCount - 1;
            end = -1;
            border = -1;
        }

        if (mPageOffsets == null || childCount != mLastChildCount) {
            mPageOffsets = new int[childCount];
        }

        int childLeft = getPaddingLeft();
        int padding = getPaddingBottom() + getPaddingTop();
        for (int index = start; index != end; index += border) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // Centres each child in the padded height: with height 1000, no padding and a
                // child of 800, the top is 100.
                int childTop = getPaddingTop() + (getMeasuredHeight() - padding
                        - child.getMeasuredHeight()) / 2;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                mPageOffsets[index] = childLeft;
                childLeft += child.getMeasuredWidth() + mPageSpacing;
            }
        }

        // Must follow the offset loop, because the content width is built from the new offsets.
        updateContentBounds();

        // If we were in the middle of restoring page scrolling, restore it.
        if (mInitialScrollPending && getCurrentPage() >= 0 && getCurrentPage() < childCount) {
            restoreCurrentPageScroll();
            mInitialScrollPending = false;
        }

        // Re-apply the current page once the page count has changed.
        if (mScroller.isFinished() && mLastChildCount != childCount) {
            if (mRestorePage != -1001) {
                setCurrentPage(mRestorePage);
                mRestorePage = -1001;
            } else {
                setCurrentPage(getNextPage());
            }
        }

        mLastChildCount = childCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == 0 || heightMode == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthSize <= 0 || sizeHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int heightPadding = getPaddingTop() + getPaddingBottom();
        int widthPadding = getPaddingLeft() + getPaddingRight();
        int childMaxHeight = 0;

        final int childCount = getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            final View child = getChildAt(childIndex);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams layoutParams = child.getLayoutParams();
            int childWidthSpec;
            int childHeightSpec;

            if (layoutParams.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - widthPadding,
                        MeasureSpec.AT_MOST);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - widthPadding,
                        MeasureSpec.EXACTLY);
            }

            if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(sizeHeight - heightPadding,
                        MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(sizeHeight - heightPadding,
                        MeasureSpec.EXACTLY);
            }


            child.measure(childWidthSpec, childHeightSpec);
            childMaxHeight = Math.max(childMaxHeight, child.getMeasuredHeight());
        }

        //we derive the size of self based on the size of the tallest child.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.AT_MOST
                ? childMaxHeight + heightPadding : sizeHeight);
        // A spacing of -1 means it is derived from the first page. With width 1080, no padding and
        // a page 900 wide, the guess is 90 and the spacing becomes max(90, 1080 - 90 - 900) = 90;
        // a full-width page gives 0.
        if (mPageSpacing == -1) {
            int guessPageSpacing =
                    getPaddingLeft() + (widthSize - widthPadding - getChildAt(0).getMeasuredWidth()) / 2;
            mPageSpacing = Math.max(guessPageSpacing, widthSize - guessPageSpacing -
                    getChildAt(0).getMeasuredWidth());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() <= 0) {
            return super.onTouchEvent(event);
        }

        addToVelocityTracker(event);
        final int action = event.getActionMasked();
        int pointerId = event.getPointerId(event.getActionIndex());
        int curPage = getCurrentPage();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Only the pointer that started the gesture moves the pages.
                if (pointerId != mActivePointerId) {
                    break;
                }

                if (mTouchState == 1) {
                    float x = event.getX();
                    // A positive delta, from the finger moving left, increases the scroll. With
                    // mLastX 500, a residual of 0.4 and x 497.2, the delta is 3.2: it scrolls 3
                    // and carries 0.2.
                    float delta = mLastX + mResidualDelta - x;
                    mTotalMotion += Math.abs(delta);

                    if (Math.abs(delta) > 1.0f) {
                        int scrollBy = (int) (delta);
                        scrollBy(scrollBy, 0);

                        mLastX = x;
                        mResidualDelta = delta - scrollBy;
                    } else {
                        // mLastX is not updated here, so sub-pixel moves accumulate until they
                        // pass one pixel.
                        awakenScrollBars();
                    }
                } else {
                    handleDragMove(event);
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch halts any scroll; when interception already set the drag state, the
                // drag notifications start here.
                if (!mScroller.isFinished()) {
                    abortScroll(false);
                }

                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mResidualDelta = 0;
                mTotalMotion = 0;
                mActivePointerId = pointerId;
                if (mTouchState == 1) {
                    onDragStart();
                    notifyScrollStarted();
                    notifyPageBeginMoving();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == 1) {
                    snapToClosestPage();
                    onDragEnd();
                }

                resetTouchState();
                break;
            case MotionEvent.ACTION_UP:
                // A release past 40% of the page width, or a fling of more than 25 px of motion
                // above the fling velocity, moves one page; directions swap right to left.
                // skipNext keeps the current page when a drag past 33% is flung back the other
                // way. At density 1 with width 1000, a delta of +350 and a velocity of -2000 gives
                // skipNext, so the view returns to curPage. Without cycling, the edge pages snap
                // to the closest page.
                if (mTouchState == 1) {
                    float upX = event.getX();
                    VelocityTracker velocityTracker = this.mVelocityTracker;
                    // Velocity in pixels per second, capped at mMaxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int delta = (int) (upX - mDownX);
                    int childWidth = getChildAt(getCurrentPage()).getMeasuredWidth();
                    mTotalMotion += Math.abs(mLastX + mResidualDelta - upX);
                    boolean isMoveEnough = Math.abs(delta) > 0.4f * childWidth;
                    boolean fling = mTotalMotion > 25f && Math.abs(velocity) > mFlingVelocity;
                    boolean skipNext = Math.abs(delta) > 0.33f * childWidth
                            && Math.signum(velocity) != Math.signum(delta) && fling;
                    boolean isLeftScroll = mRightToLeft ? (delta > 0) : (delta < 0);
                    boolean isLeftScrollVol = mRightToLeft ? (velocity > 0) : (velocity < 0);
                    boolean movedSafelyLeft = (isMoveEnough && !isLeftScroll && !fling)
                            || (fling && !isLeftScrollVol);
                    boolean movedSafelyRight = (isMoveEnough && isLeftScroll && !fling)
                            || (fling && isLeftScrollVol);

                    int finalPage;
                    if (movedSafelyLeft && (curPage > 0 || mIsCyclic)) {
                        finalPage = skipNext ? curPage : curPage - 1;
                        flingToPage(finalPage, velocity);
                    } else if (movedSafelyRight && (curPage < getChildCount() - 1 || mIsCyclic)) {
                        finalPage = skipNext ? curPage : curPage + 1;
                        flingToPage(finalPage, velocity);
                    } else {
                        snapToClosestPage();
                    }

                    onDragEnd();
                }

                resetTouchState();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(mScrollOffset + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        mScrollOffset = x;
        if (mIsCyclic && mContentWidth > 0) {
            x = wrapIndex(x, mContentWidth);
        } else {
            int scrollLimit = getPageOffset(getChildCount() - 1);
            if (x < 0 || x > scrollLimit) {
                // Past either edge, only the distance beyond that edge is damped. That
                // makes each overscroll move at most half as far as the finger.
                int edge = x < 0 ? 0 : scrollLimit;
                x = edge + clampedScrollDelta(x - edge);
            }
        }

        super.scrollTo(x, y);
    }

    /**
     * Stops any animation and clears its target first. With no children the stored page is left
     * unchanged; otherwise the page is clamped, the view jumps to it and the indicator updates.
     */
    public void setCurrentPage(int currentPage) {
        if (!mScroller.isFinished()) {
            abortScroll(true);
        }

        if (getChildCount() == 0) {
            return;
        }

        mCurrentPage = SimpleUtilities.clamp(currentPage, 0, getChildCount() - 1);
        restoreCurrentPageScroll();
        updateIndicator(getChildCount(), getNextPage());
        invalidate();
    }

    /**
     * Takes effect immediately only when there are at least two pages; otherwise it waits for the
     * next child change.
     */
    protected void setCycleScrollEnable(boolean enable) {
        mEnableCycle = enable;
        mIsCyclic = mEnableCycle && getChildCount() > 1;
    }

    /**
     * Also applied to the scroller at once; startPageScroll sets it again for each scroll that
     * passes no interpolator.
     */
    public void setDefaultInterpolator(Interpolator interpolator) {
        mDefaultInterpolator = interpolator;
        mScroller.setInterpolator(mDefaultInterpolator);
    }

    public void setIndicator(LevelIndicator indicator) {
        mPageIndicator = indicator;
    }

    /**
     * In the shown code the scale only feeds the content width through getScaledChildWidth, not
     * the child positions.
     */
    protected void setLayoutScale(float scale) {
        mLayoutScale = scale;
        requestLayout();
    }

    public void setNextPage(int nextPage) {
        mNextPage = nextPage;
    }

    /**
     * Passing -1 makes the next measure derive the spacing from the first page.
     */
    protected void setPageSpacing(int spacing) {
        mPageSpacing = spacing;
        requestLayout();
    }

    /**
     * Used at the next layout in which the page count has changed and no scroll is running.
     */
    public void setRestorePage(int restorePage) {
        mRestorePage = restorePage;
    }

    /**
     * Computes (t - 1)^5 + 1: 0 at t = 0, 1 at t = 1 and 0.96875 at t = 0.5, so most of the motion
     * happens early and the end slows down.
     */
    public static class EaseOutQuintInterpolator implements Interpolator {
        public EaseOutQuintInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            --t;
            return t * t * t * t * t + 1.0F;
        }
    }
}

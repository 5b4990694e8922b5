/*
 * Draws a vertical index bar into one bitmap that the ImageButton shows, and turns touches and
 * accessibility scroll actions into index callbacks. The bar holds letters plus optional header
 * and footer bitmaps. The full list lives in alphabetBackup, while alphabet holds the rows
 * actually drawn: the same items in full mode, or, in simpled mode, a list rebuilt by rebuildItems
 * in which non-fixed entries collapse into "." rows and indexPositions records each row's starting
 * backup index. onMeasure picks the mode from the available height, and onLayout and onDraw call
 * updateSize, which renders a new bitmap whenever needsRelayout is set. Positions given to
 * listeners and setActivePostion are backup indices.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VThumbSelector extends ImageButton {
    /**
     * isFixedItem treats items whose text is in this list as fixed, so simpled mode keeps them as
     * rows of their own.
     */
    private static final List<String> specialLabels = Arrays.asList("#", "#", "A", "a", "Z", "z");
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of one row in pixels, set by updateItemMetrics: text height plus padding, never less
     * than activeHeight.
     */
    protected int itemHeight = 0;
    /**
     * Content width of the last rendered bitmap, which is the view width minus horizontal padding.
     * It is the row width used when centering labels and header or footer bitmaps.
     */
    private int viewWidth = 0;
    /**
     * Together with lastHeight, the outer size seen by the last updateSize call; a different size
     * forces a new bitmap.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private int textHeight = 0;
    private int activeWidth = 0;
    private int activeHeight = 0;
    private int activeRadius = 0;
    /**
     * Rows actually drawn: the same objects as alphabetBackup in full mode, a mix of backup items
     * and generated "." items in simpled mode.
     */
    private List<IndexItem> alphabet = new ArrayList<IndexItem>();
    /**
     * In simpled mode this runs parallel to alphabet: for each row, the backup index where that
     * row starts. It maps touches to positions and places the indicator.
     */
    private List<Integer> indexPositions = new ArrayList<Integer>();
    /**
     * Complete entry list set by setAlphabet or setAlphabetContent; positions reported to
     * listeners index into this list.
     */
    private List<IndexItem> alphabetBackup = new ArrayList<IndexItem>();
    /**
     * Bitmaps drawn as extra rows above the labels, and below them for footers; they count toward
     * row totals but never collapse.
     */
    private List<Bitmap> headers = new ArrayList<Bitmap>();
    private List<Bitmap> footers = new ArrayList<Bitmap>();

    /**
     * Set whenever something that affects the bitmap changes; updateSize renders only while it is
     * true and clears it afterwards.
     */
    private boolean needsRelayout = true;
    /**
     * True while rows are collapsed to fit limitedHeight.
     */
    private boolean simpledMode = false;
    /**
     * When true, onMeasure switches simpled mode on and off from the measured height; it is off by
     * default.
     */
    private boolean autoSwitchMode = false;
    /**
     * Backup index the indicator sits on, and in simpled mode always a row start. -1 means none,
     * which draws the indicator on the first row.
     */
    private int activePosition = -1;
    /**
     * Backup index last selected or announced; in simpled mode it may lie inside a collapsed row.
     */
    private int selectedPosition = -1;
    /**
     * Gap added above the first row to honour gravity, computed in updateSize.
     */
    protected int topOffset = 0;
    private Context context = null;
    private Vibrator vibrator;
    /**
     * Re-read from system settings on each ACTION_DOWN; it gates vibration together with
     * lraSupported.
     */
    private boolean hapticFeedbackEnabled = false;
    /**
     * Static, so the value read by the most recent constructor is shared by every instance.
     */
    private static boolean lraSupported;
    private SlideListener slideListener = null;
    /**
     * Height the rows must fit into in simpled mode; 0 means no limit, which makes rebuildItems
     * keep every item.
     */
    private int limitedHeight = 0;
    protected boolean fadeEnabled = true;
    protected boolean touching = false;
    protected float touchY = 0;
    protected int toastBgColor = 0;
    protected boolean hasToastBgColor = false;
    protected boolean autoAdaptNightMode = true;
    /**
     * 0 pins the rows to the top, 2 to the bottom, and any other value centers them.
     */
    private int gravity = 1;

    protected boolean globalThemeApplied = false;
    protected float romVersion;

    /**
     * Also used as the paint when drawing header and footer bitmaps.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VThumbSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VThumbSelector(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        VReflectionUtils.setNightMode(this, 0);
        // Global theme detection
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);

        // Pixel fallbacks used when the style gives no value: a 16dp by 16dp indicator with 3dp
        // corners.
        float density = context.getResources().getDisplayMetrics().density;
        int defaultItemHeight = (int) (16 * density);
        int defaultItemWidth = (int) (16 * density);
        int defaultActiveRadius = (int) (3 * density);
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.VThumbSelector, defStyleAttr, R.style.Vigour_Widget_VThumbSelector);
        // When auto switching is on, measured heights below this enter simpled mode; the default
        // is 1000dp.
        this.autoSwitchHeight = (int) a.getDimension(R.styleable.VThumbSelector_autoSwitchHeight, 1000 * density);
        // Read dimension attrs
        float textSize = a.getDimension(R.styleable.VThumbSelector_thumbSelectorTextSize, 12 * density);
        textPaint.setTextSize(textSize);
        // Text color — pass resourceID to helper
        int textColorRedId = a.getResourceId(R.styleable.VThumbSelector_thumbSelectorTextColor, R.color.torviria_vindexbar_text_color);
        // The resource id passes through the global-theme lookup so an applied theme can replace
        // the color by name.
        textColorRedId = VGlobalThemeUtils.getGlobalIdentifier(context, textColorRedId, globalThemeApplied, "torviria_vindexbar_text_color", "color", "vivo");
        textPaint.setColor(VResUtils.getColor(context, textColorRedId));
        romVersion = VRomVersionUtils.getMergedRomVersion(context);
        // From merged ROM version 13 on, the label typeface weight is set. The new-weight path
        // takes the size in dp, so 36px at density 3 gives 12.
        if (romVersion >= 13) {
            Typeface typeface;
            if (VTextWeightUtils.isNewTextWeight()) {
                typeface = VTextWeightUtils.getHanYiTypefaceRom14(50, (int) (textSize / density));
            } else {
                typeface = VTextWeightUtils.getHanYiTypeface(60);
            }
            textPaint.setTypeface(typeface);
        }

        textPaint.setAntiAlias(true);
        // ---- Active height (active dot may be taller than text)
        defaultItemHeight = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveHeight, defaultItemHeight);
        this.activeHeight = defaultItemHeight;
        // ---- Active width
        defaultItemWidth = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveWidth, defaultItemWidth);
        this.activeWidth = defaultItemWidth;
        // ---- Active radius
        defaultActiveRadius = (int) a.getDimension(R.styleable.VThumbSelector_thumbSelectorActiveRadius, defaultActiveRadius);
        this.activeRadius = defaultActiveRadius;
        // ---- Active color
        int activeColorResId = a.getResourceId(R.styleable.VThumbSelector_thumbSelectorActiveColor, R.color.torviria_vindexbar_active_color_rom14_0);
        activeColorResId = VGlobalThemeUtils.getGlobalIdentifier(context, activeColorResId, globalThemeApplied, "torviria_vindexbar_active_color_rom14_0", "color", "vivo");
        int activeColorInt = VResUtils.getColor(context, activeColorResId);
        activePaint.setColor(activeColorInt);
        // ---- Follow color
        followColor = a.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowColor, VThemeIconUtils.getFollowSystemColor());
        // ---- Follow radius
        followRadius = a.getBoolean(R.styleable.VThumbSelector_thumbSelectorFollowRadius, VThemeIconUtils.getFollowSystemFillet());
        this.vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        // Only the exact value "1" enables vibration; a failed read returns the default "0".
        lraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
        a.recycle();
        this.context = context;
        // Must run after the text paint and activeHeight are set, because itemHeight derives from
        // both.
        updateItemMetrics();
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    /**
     * Serves the accessibility scroll steps. It interrupts pending speech, announces the
     * alphabetBackup entry at index, then informs the listener and vibrates when enabled. An
     * out-of-range index loses only the announcement, because that exception is caught and
     * printed, and the listener still receives the index.
     */
    private void notifySelected(int index) {
        try {
            ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).interrupt();
            String text = VResUtils.getString(context, R.string.torviria_vindex_selected, getAlphabetBackup().get(index).getText());
            announceForAccessibility(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (slideListener != null) {
            slideListener.onIndexSelected(VThumbSelector.this, index);
        }
        if (lraSupported && hapticFeedbackEnabled) {
            performVibration();
        }
    }

    /**
     * Padding is 2 or 4 times the density truncated to an int, so density 2.75 gives 4px or 8px.
     * Example: ascent -15, descent 4 and leading 0 give textHeight 19; at density 3 in full mode
     * itemHeight is 12 + 19 = 31, or 48 if activeHeight is 48.
     */
    private void updateItemMetrics() {
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = simpledMode ? 2 * (int) density : 4 * (int) density;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (int) (fontMetrics.descent + Math.abs(fontMetrics.ascent + fontMetrics.leading));
        itemHeight = padding + textHeight;
        if (activeHeight > itemHeight) {
            itemHeight = activeHeight;
        }
    }

    /**
     * Rebuilds alphabet from alphabetBackup after recomputing every fixed flag. When collapsing
     * (forceRebuild with a positive limitedHeight) it fits the rows into limitedHeight /
     * itemHeight slots. Otherwise every backup item becomes a row and the view is shown. It ends
     * with refreshView, which does nothing while the view is not visible.
     */
    private void rebuildItems(boolean forceRebuild) {
        int backupItemCount = alphabetBackup.size();
        for (int i = 0; i < backupItemCount; i++) {
            IndexItem item = alphabetBackup.get(i);
            item.setFixed(isFixedItem(i, backupItemCount, item));
        }
        // A snapshot to iterate while alphabet and indexPositions are cleared and refilled.
        List<IndexItem> backupItem = new ArrayList<IndexItem>();
        backupItem.addAll(alphabetBackup);
        alphabet.clear();
        indexPositions.clear();
        if (forceRebuild && limitedHeight > 0) {
            // Number of row slots that fit, for example 310px / 31px = 10.
            int limitedCount = limitedHeight / itemHeight;
            VLogUtils.d("VThumbSelector", "limitedCount=" + limitedCount);
            // Provisional: the visibility is set again once fixed items are counted.
            setVisibility(limitedCount > 3 ? View.VISIBLE : View.INVISIBLE);
            // Counts the rows that must stay: headers, footers, then fixed items in order until
            // the slots run out. Fixed items past that point lose their flag and collapse, and the
            // flag stays cleared, because isFixedItem keeps an item's own flag unless it is first,
            // last or a special label.
            int specialNumber = headers.size() + footers.size();
            for (IndexItem item : backupItem) {
                if (item.isFixed()) {
                    if (specialNumber >= limitedCount) {
                        item.setFixed(false);
                        continue;
                    }
                    specialNumber++;
                }
            }
            VLogUtils.d("VThumbSelector", "specialNumber=" + specialNumber);
            // Hidden when the kept rows alone fill every slot.
            setVisibility(specialNumber < limitedCount ? View.VISIBLE : View.INVISIBLE);
            // Number of non-fixed backup items; adding the header and footer counts cancels their
            // share of specialNumber. For 26 letters A to Z with A and Z fixed and no headers,
            // specialNumber is 2 and remain is 24.
            int remain = backupItem.size() - specialNumber + headers.size() + footers.size();
            int number = 2;
            // Number of "." rows that fit when each dot is followed by one shown label, so each
            // dot costs two slots: (10 - 2 - 1) / 2 = 3.
            int remainNoSpecial = ((limitedCount - specialNumber) - 1) / 2;
            // Spreads the non-fixed items over those dots: (24 - 3) / (3 + 1) = 5.
            int groupSize = (remain - remainNoSpecial) / (remainNoSpecial + 1);
            int nextGroupSize = groupSize + 1;
            // Estimates the rows needed with one more item per group and takes the larger group if
            // it would overflow. In the example (2 + (19 / 6 + 1) * 2 - 1) * 31 = 279, which fits
            // in 310, so groupSize stays 5.
            if ((specialNumber + ((remain - groupSize) / nextGroupSize + 1) * 2 - 1) * itemHeight > limitedHeight) {
                groupSize = nextGroupSize;
            }
            // Items per "." row; never fewer than 2.
            if (groupSize > 1) {
                number = groupSize;
            }
            // non-fixed items are collapsed into "." entries of "number" items each
            List<IndexItem> subitem = new ArrayList<IndexItem>();
            int totalSize = backupItem.size();
            int subCount = 0;
            // For the example this yields A, .(B to F), G, .(H to L), M, .(N to R), S, .(T to Y),
            // Z, which is 9 rows with indexPositions 0, 1, 6, 7, 12, 13, 18, 19, 25.
            for (int i = 0; i < totalSize; i++) {
                IndexItem item = backupItem.get(i);
                // Reached for a fixed item, or for the first item after a group has filled up.
                if (item.isFixed() || subCount == number) {
                    // Taken for fixed items, at the end of the list, or when the following item is
                    // not fixed: the item becomes its own row and a new group starts. When a full
                    // group is followed by one non-fixed item and then a fixed one, the else
                    // branch folds that item into the preceding "." row, as Y joins T to X before
                    // Z.
                    if (subCount != number || i >= totalSize - 1 || !backupItem.get(i + 1).isFixed() || item.isFixed()) {
                        // The last item, a fixed one, arrives while a partial group is pending and
                        // the previous item is not fixed. The partial group has no dot, so the
                        // last shown row and the last two recorded starts are removed. The items
                        // from that row up to the previous item are then appended to the sub-items
                        // of the row that is now last. Errors are printed and the last item is
                        // still added below.
                        if (subCount < number && i == backupItem.size() - 1 && i > 0 && !backupItem.get(i - 1).isFixed()) {
                            try {
                                indexPositions.remove(indexPositions.size() - 1);
                                indexPositions.remove(indexPositions.size() - 1);
                                alphabet.remove(alphabet.size() - 1);
                                for (int j = i - subCount - 1; j < i; j++) {
                                    alphabet.get(alphabet.size() - 1).getSubItems().add(backupItem.get(j));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Resets the group; the subitem list is cleared and reused for the next
                        // group.
                        subCount = 0;
                        subitem.clear();
                        alphabet.add(item);
                        indexPositions.add(i);
                    } else if (item.isFixed()) {
                        alphabet.add(item);
                        indexPositions.add(i);
                    } else {
                        // Appends the item to the sub-items of the last row, which is the "." row
                        // just completed.
                        int index = alphabet.size();
                        subitem.add(item);
                        alphabet.get(index - 1).setSubItems(subitem, true);
                    }
                } else {
                    // A group's start index is recorded when its first item arrives, but its "."
                    // row is added only once the group is full.
                    if (subCount == 0) {
                        indexPositions.add(i);
                    }
                    subCount++;
                    subitem.add(item);
                    if (subCount == number) {
                        // The dot row carries its group as sub-items, which resolveTouchPosition
                        // uses to pick an entry within the row.
                        IndexItem dotItem = new IndexItem(".", false);
                        dotItem.setDot(true);
                        dotItem.setSubItems(subitem, true);
                        alphabet.add(dotItem);
                    }
                }
            }
        } else {
            for (IndexItem item : backupItem) {
                alphabet.add(item);
            }
            setVisibility(View.VISIBLE);
        }
        refreshView();
    }

    /**
     * Draws the whole bar into a new ARGB_8888 bitmap of the content size. The indicator goes
     * first so the labels sit on top of it, then header bitmaps, labels and footer bitmaps, one
     * per row of itemHeight from paddingTop + topOffset down.
     */
    private Bitmap renderBitmap(int width, int height) {
        Canvas canvas = new Canvas();
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Row counter for this pass; it shadows the field of the same name.
        int lastHeight = 0;
        int itemWidth = this.viewWidth;
        // Read before updateItemMetrics refreshes the field, so the rows in this pass use the
        // earlier value while the indicator uses the refreshed one.
        int itemHeight = this.itemHeight;
        canvas.setBitmap(bitmap);
        //考虑到字体resize监听，这里每次画view前计算一下itemHeight
        this.updateItemMetrics();
        // The indicator is centered horizontally at half the bitmap width.
        drawActiveIndicator(width / 2, canvas);
        int realTopOffset = getPaddingTop() + topOffset;
        for (Bitmap header : this.headers) {
            Rect srcRect = new Rect(0, 0, header.getWidth(), header.getHeight());
            float left = 0;
            if (itemWidth > header.getWidth()) {
                // Centers a narrower bitmap horizontally.
                left = (itemWidth - header.getWidth()) / 2;
            }
            // The destination runs from left to itemWidth and is one row high, so the bitmap is
            // scaled to fit; the row counter advances inside the expression.
            canvas.drawBitmap(header, srcRect, new Rect((int) left, realTopOffset + itemHeight * lastHeight, itemWidth,
                    (realTopOffset + itemHeight * lastHeight++) + itemHeight), textPaint);
        }
        for (int i = 0; i < this.getAlphabet().size(); i++) {
            IndexItem indexItem = this.getAlphabet().get(i);
            String label = "";
            if (indexItem != null && !TextUtils.isEmpty(indexItem.getText())) {
                label = indexItem.getText();
            }
            int realTopOffset2 = realTopOffset;
            float textLeft = 0;
            // Labels narrower than the row are centered; wider ones start at x 0.
            if (itemWidth > textPaint.measureText(label)) {
                textLeft = (itemWidth - textPaint.measureText(label)) / 2.0f;
            }
            // The baseline is row top + half the spare height + textHeight - |descent|, which
            // centers the text box. With itemHeight 31, textHeight 19 and descent 4 it lies 6 + 19
            // - 4 = 21 below the row top. A "." is raised by a further textHeight / 4, here 4px to
            // 17, to sit nearer mid-row.
            if (label.equals(".")) {
                canvas.drawText(label, textLeft, realTopOffset2 + (lastHeight * itemHeight + ((itemHeight - textHeight) / 2) + textHeight - Math.abs(fontMetrics.descent) - textHeight / 4), textPaint);
            } else {
                canvas.drawText(label, textLeft, realTopOffset2 + (lastHeight * itemHeight + ((itemHeight - textHeight) / 2) + textHeight - Math.abs(fontMetrics.descent)), textPaint);
            }
            lastHeight++;
        }
        // Footers continue the same row counter after the labels.
        for (Bitmap footer : this.footers) {
            Rect srcRect = new Rect(0, 0, footer.getWidth(), footer.getHeight());
            float left = 0;
            if (itemWidth > footer.getWidth()) {
                left = (itemWidth - footer.getWidth()) / 2;
            }
            canvas.drawBitmap(footer, srcRect, new Rect((int) left, realTopOffset + (itemHeight * lastHeight), itemWidth,
                    realTopOffset + ((itemHeight * lastHeight++) + itemHeight)), textPaint);
        }
        return bitmap;
    }

    /**
     * size 1 comes from onDraw with the canvas size and 2 from onLayout; for 1, a nonzero measured
     * size that differs wins. It renders only when the content area is positive, there are rows,
     * and needsRelayout is set or the outer size changed.
     */
    private void updateSize(int width, int height, int size) {
        if (size == 1) {
            int oldHeight = getMeasuredHeight();
            int oldWidth = getMeasuredWidth();
            if (oldHeight > 0 && oldHeight != height) {
                height = oldHeight;
            }
            if (oldWidth > 0 && oldWidth != width) {
                width = oldWidth;
            }
        }
        int currentViewWidth = (width - getPaddingLeft()) - getPaddingRight();
        int currentViewHeight = (height - getPaddingTop()) - getPaddingBottom();
        if (currentViewWidth > 0 && currentViewHeight > 0) {
            if (!(lastWidth == width && lastHeight == height)) {
                lastWidth = width;
                this.lastHeight = height;
                needsRelayout = true;
            }
            if (needsRelayout && getVisibleItemCount() > 0) {
                this.viewWidth = currentViewWidth;
                int gravity = this.gravity;
                // Example: content 600px and 9 rows of 31px (279px) give topOffset 0 at the top,
                // 321 at the bottom and 160 centered. Overflowing rows clamp it to 0.
                if (gravity == 0) {
                    this.topOffset = 0;
                } else if (gravity == 2) {
                    this.topOffset = currentViewHeight - (getVisibleItemCount() * itemHeight);
                } else {
                    this.topOffset = (currentViewHeight - (getVisibleItemCount() * itemHeight)) / 2;
                }
                if (this.topOffset <= 0) {
                    this.topOffset = 0;
                }
                // onDraw has already drawn the previous image in this pass, so a bitmap set from
                // there shows from a later draw.
                setImageBitmap(renderBitmap(currentViewWidth, currentViewHeight));
                this.needsRelayout = false;
            }
        }
    }

    /**
     * The parameter is the x center, since the caller passes half the width. The rectangle is
     * activeWidth by activeHeight around that x and getActiveCenterY().
     */
    private void drawActiveIndicator(int measuredWidth, Canvas canvas) {
        int pointY = getActiveCenterY();
        RectF oval = new RectF(measuredWidth - (activeWidth / 2), pointY - (activeHeight / 2),
                measuredWidth + (activeWidth / 2), pointY + (activeHeight / 2));
        // 绘制圆角矩形
        canvas.drawRoundRect(oval, activeRadius, activeRadius, activePaint);
    }

    /**
     * Returns {row start backup index, selected backup index}; in full mode both equal the row
     * index. In simpled mode a touch above the first row gives {0, 0}. A touch at or beyond the
     * view height, measured from the first row, or a row with no recorded start gives the -1000
     * pair, which onTouchEvent skips.
     */
    private int[] resolveTouchPosition(MotionEvent event, int index, int iViewBaseY) {
        int[] targetPositions = new int[]{0, 0};
        if (!simpledMode) {
            targetPositions[0] = index;
            targetPositions[1] = index;
            return targetPositions;
        }
        float y = event.getY() - iViewBaseY;
        if (y <= 0) {
            targetPositions[0] = 0;
            targetPositions[1] = 0;
            return targetPositions;
        }
        if (y >= getHeight()) {
            targetPositions[0] = -1000;
            targetPositions[1] = -1000;
            return targetPositions;
        }
        try {
            targetPositions[0] = indexPositions.get(index);
            int targetPosition = targetPositions[0];
            try {
                List<IndexItem> subitems = alphabet.get(index).getSubItems();
                if (subitems != null && subitems.size() > 0) {
                    int count = subitems.size();
                    // Splits the row into count slices of integer height and offsets from the row
                    // start. Example: row 1 of 31px holding B to F (start 1, 5 items) with y 51
                    // gives (51 - 31) / (31 / 5 = 6) = 3, so the selection is 1 + 3 = 4, E.
                    int offset = (int) ((y - (index * itemHeight)) / (itemHeight / count));
                    targetPosition += offset;
                }
            } catch (Exception ex) {
                VLogUtils.e("VThumbSelector", "getSimpledModePosition ex, ex=", ex);
            }
            targetPositions[1] = targetPosition;
        } catch (Exception ex) {
            targetPositions[0] = -1000;
            targetPositions[1] = -1000;
        }
        return targetPositions;
    }

    /**
     * Reflective handle to android.os.SystemProperties.get, looked up once and shared by all
     * instances.
     */
    private static Method systemPropertiesGet = null;

    /**
     * Returns defvalue when the class or method is unavailable or the call throws; exceptions are
     * swallowed.
     */
    public static String getSystemProperty(String key, String defvalue) {
        String value = defvalue;
        try {
            if (systemPropertiesGet == null) {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                systemPropertiesGet = systemProperties.getMethod("get", new Class[]{String.class, String.class});
            }
            value = (String) systemPropertiesGet.invoke(null, new Object[]{key, defvalue});
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Same row-height formula as updateItemMetrics, but without the activeHeight floor and without
     * writing fields; onMeasure uses the full-mode value to test whether every row fits.
     */
    private int computeItemHeight(boolean simple) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = simple ? 2 * (int) density : 4 * (int) density;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int textHeight = (int) (fontMetrics.descent + Math.abs(fontMetrics.ascent + fontMetrics.leading));
        return padding + textHeight;
    }

    /**
     * Null or empty text is never fixed. The first and last item always are, as are special
     * labels. Any other item keeps its existing flag, so callers can pre-mark items.
     */
    private boolean isFixedItem(int index, int totalCount, IndexItem item) {
        if (item == null || TextUtils.isEmpty(item.getText())) {
            return false;
        }
        if (index == 0 || index == totalCount - 1) {
            return true;
        }
        if (specialLabels.contains(item.getText())) {
            return true;
        }
        return item.isFixed();
    }

    /**
     * Row count at full size: every backup item plus header and footer rows.
     */
    private int getBackupItemCount() {
        return alphabetBackup.size() + headers.size() + footers.size();
    }

    /**
     * Unlike setSimpledMode, it also rebuilds when forceRebuild is set with the mode unchanged,
     * which onMeasure does when limitedHeight changes. Metrics are refreshed first because padding
     * depends on the mode and rebuildItems divides by itemHeight.
     */
    private void updateSimpledMode(boolean simple, boolean forceRebuild) {
        if (alphabetBackup == null) {
            return;
        }
        if (simpledMode != simple || forceRebuild) {
            simpledMode = simple;
            updateItemMetrics();
            rebuildItems(simple);
        }
    }

    /**
     * Reflectively calls a method named "vibratorPro" taking (int, long, int) on the vibrator's
     * runtime class. getDeclaredMethod finds it only if that exact class declares it; otherwise
     * the exception is printed and nothing vibrates. The returned value is unboxed and discarded.
     */
    private void performVibration() {
        if (vibrator == null) {
            return;
        }
        Class<?> clazz = vibrator.getClass();
        Method vibratorProMethod;
        try {
            vibratorProMethod = clazz.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
            if (vibratorProMethod != null) {
                int constant = 112;
                int constant2 = -1;
                int intensity = -1;
                Object tempRet = vibratorProMethod.invoke(vibrator, new Object[]{constant, constant2, intensity});
                ((Long) tempRet).longValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Out-of-range positions become -1 and are then ignored. In simpled mode a position inside a
     * collapsed row snaps to that row's start, so with starts 0, 1, 6, 7, 12 position 9 becomes 7.
     * A change sets both activePosition and selectedPosition and requests layout so the bitmap is
     * rendered again.
     */
    protected void scrollToPosition(int position) {
        if (position >= getBackupItemCount() || position < 0) {
            position = -1;
        }
        if (simpledMode && !indexPositions.contains(position)) {
            int listSize = indexPositions.size();
            for (int i = 0; i < listSize; i++) {
                if (position > indexPositions.get(i) && (i == listSize - 1 || position < indexPositions.get(i + 1))) {
                    position = indexPositions.get(i);
                }
            }
        }
        if (position >= 0 && position != activePosition) {
            this.activePosition = position;
            this.selectedPosition = position;
            needsRelayout = true;
            requestLayout();
        }
    }

    /**
     * From ACTION_DOWN until ACTION_UP the parent is asked not to intercept, so a scrolling parent
     * does not take over a drag along the bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Clips the given view to a rounded rectangle of the given radius. The provider reads the view
     * size each time the outline is requested, and null is ignored.
     */
    protected void applyRoundOutline(View view, final float radius) {
        if (view == null) return;

        ViewOutlineProvider provider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };

        view.setOutlineProvider(provider);
        view.setClipToOutline(true);
    }
    //主题色适配
    private boolean followColor;
    //圆角色适配
    private boolean followRadius;

    //主题色
    protected void updateSystemColors() {
        // Routes the theme helper's color choice, governed by followColor, to the four hooks
        // below. They are empty in this class, so colors change only where they are overridden.
        VThemeIconUtils.setSystemColorOS4(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                VThumbSelector.this.setThumbSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                VThumbSelector.this.setThumbSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                VThumbSelector.this.setThumbSystemColorRom13AndLess(alpha);
            }

            @Override
            public void setViewDefaultColor() {
                VThumbSelector.this.resetColorToDefault();
            }
        });
    }

    /**
     * Uses radius level 1 unless followRadius is set, in which case it takes the system fillet
     * level; the result goes to setThumbRadius, which is empty here.
     */
    protected void updateThumbRadius() {
        int radius = 1;
        if (followRadius) {
            radius = VThemeIconUtils.getSystemFilletLevel();
        }
        setThumbRadius(radius);
    }

    /**
     * Color and radius hooks called from updateSystemColors and updateThumbRadius; in this class
     * they do nothing.
     */
    protected void resetColorToDefault() {

    }
    protected void setThumbRadius(int radius) {
    }
    protected void setThumbSystemColorByDayModeRom14(final int[] colors) {

    }

    protected void setThumbSystemColorNightModeRom14(final int[] colors) {

    }

    protected void setThumbSystemColorRom13AndLess(float alpha) {

    }

    /**
     * In simpled mode activePosition is a row start, so its row number is looked up in
     * indexPositions, and a miss gives -1. Rows 0 or below use the first row's center. Example:
     * topOffset 160, paddingTop 0, row 2 and itemHeight 31 give 160 + 62 + 15 = 237. Rows are
     * counted from the first drawn row, which is a header when headers exist.
     */
    protected int getActiveCenterY() {
        int selectY = topOffset + getPaddingTop();
        int targetPosition = activePosition;
        int firstPosition = 0;
        if (simpledMode) {
            try {
                targetPosition = indexPositions.indexOf(activePosition);
            } catch (Exception ex) {

            }
        }
        if (targetPosition > firstPosition) {
            selectY += (targetPosition * itemHeight) + itemHeight / 2;
        } else {
            selectY += itemHeight / 2;
        }
        return selectY;
    }
    /**
     * Returns the live list, not a copy; editing it skips the fixed-flag and relayout steps the
     * setters perform.
     */
    public List<IndexItem> getAlphabet() {
        return alphabet;
    }

    public List<IndexItem> getAlphabetBackup() {
        return alphabetBackup;
    }

    public int getAutoSwitchHeight() {
        return autoSwitchHeight;
    }

    /**
     * Height needed at the current itemHeight: every backup row in full mode or only the collapsed
     * rows in simpled mode, plus vertical padding.
     */
    public float getDrawHeight() {
        float height = itemHeight * getBackupItemCount() + getPaddingTop() + getPaddingBottom();
        if (simpledMode) {
            height = itemHeight * getVisibleItemCount() + getPaddingTop() + getPaddingBottom();
        }
        return height;
    }

    /**
     * Live list; after adding bitmaps, refreshView sets needsRelayout so they are drawn.
     */
    public List<Bitmap> getFooter() {
        return footers;
    }

    public List<Bitmap> getHeader() {
        return headers;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Converts the color only when auto adaptation is on and the theme helper reports night mode;
     * otherwise it is returned unchanged.
     */
    protected int adjustNightColor(Context context, int color) {
        if (autoAdaptNightMode && VThemeIconUtils.isNightMode(context)) {
            return VThemeIconUtils.changeToNightModeColor(color);
        }
        return color;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Theme colors and corner radius are applied again after each configuration change.
        updateSystemColors();
        updateThumbRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        // Draws the current image first, then lets updateSize render a new bitmap if one is
        // needed.
        updateSize(canvas.getWidth(), canvas.getHeight(), 1);
    }

    /**
     * Presents the bar as a scrollable SeekBar whose content description is the selected entry's
     * text. selectedPosition is clamped into the backup range and written back, so -1 becomes 0. A
     * non-empty customRoleDescription replaces the default role text.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        String valueDesc = "";
        if (alphabetBackup != null && alphabetBackup.size() > 0) {
            int position = selectedPosition;
            if (selectedPosition < 0) {
                position = 0;
            }
            selectedPosition = position;
            if (position >= alphabetBackup.size()) {
                selectedPosition = alphabetBackup.size() - 1;
            }
            valueDesc = alphabetBackup.get(selectedPosition).getText();
        }
        if (!TextUtils.isEmpty(valueDesc) && (valueDesc.equals("#") || valueDesc.equals("#"))) {
            info.setContentDescription(valueDesc);
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", !TextUtils.isEmpty(customRoleDescription) ? customRoleDescription : getResources().getString(R.string.torviria_vindex_role_description_rom13_5));
        } else {
            info.setContentDescription(valueDesc);
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", !TextUtils.isEmpty(customRoleDescription) ? customRoleDescription : getResources().getString(R.string.torviria_vindex_role_description_rom13_5));
        }
        // The scroll actions added below are handled by performAccessibilityAction.
        info.setScrollable(true);
        info.setClassName(SeekBar.class.getName());
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD;
        info.addAction(action);
        AccessibilityNodeInfo.AccessibilityAction scrollForwardAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD;
        info.addAction(scrollForwardAction);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rendering from layout means the bitmap can be ready before the first draw.
        updateSize(right - left, bottom - top, 2);
    }

    /**
     * With autoSwitchMode, a height below autoSwitchHeight, or one too short for every row at
     * full-mode height, enters simpled mode with limitedHeight set to it, forcing a rebuild only
     * when the height changed. A height of 0, or one that fits all rows, gives full mode. Without
     * autoSwitchMode the view stays in full mode and the height is raised to fit every row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int initWidth = getMeasuredWidth();
        int initHeight = getMeasuredHeight();
        // Metrics are refreshed before the height tests, since the font or mode may have changed
        // since the last pass.
        updateItemMetrics();
        int minHeight = computeItemHeight(false);
        if (autoSwitchMode) {
            if (initHeight > 0) {
                if (autoSwitchHeight > 0 && initHeight < autoSwitchHeight) {
                    boolean forceRebuild = initHeight != limitedHeight;
                    limitedHeight = initHeight;
                    updateSimpledMode(true, forceRebuild);
                } else {
                    // Full-mode height of every row; for example 26 rows of 31px with no padding
                    // need 806px.
                    int scaleHeight = minHeight * getBackupItemCount() + getPaddingTop() + getPaddingBottom();
                    if (initHeight >= scaleHeight) {
                        limitedHeight = 0;
                        setSimpledMode(false);
                    } else {
                        boolean forceRebuild = initHeight != limitedHeight;
                        limitedHeight = initHeight;
                        updateSimpledMode(true, forceRebuild);
                    }
                }
            } else {
                limitedHeight = 0;
                setSimpledMode(false);
            }
        } else {
            limitedHeight = 0;
            setSimpledMode(false);
            // In full mode a shorter measured height is raised to this total.
            int requiredHeight = minHeight * getBackupItemCount() + getPaddingTop() + getPaddingBottom();
            if (initHeight < requiredHeight) {
                int requiredHeightNoBottom = minHeight * getBackupItemCount() + getPaddingTop();
                initHeight = requiredHeightNoBottom + getPaddingBottom();
            }
        }
        int textMaxWidth = 0;
        // Unless the width is exact, it grows to the widest drawn label or the indicator width,
        // plus horizontal padding, and never shrinks below the measured width.
        if (widthMode != MeasureSpec.EXACTLY) {
            for (IndexItem item : alphabet) {
                String label = "";
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    label = item.getText();
                }
                if (textMaxWidth < (int) textPaint.measureText(label)) {
                    textMaxWidth = (int) textPaint.measureText(label);
                }
            }
            if (textMaxWidth < activeWidth) {
                textMaxWidth = activeWidth;
            }
            int minWidth = textMaxWidth + (getPaddingLeft() + getPaddingRight());
            if (minWidth > initWidth) {
                initWidth = minWidth;
            }
        }
        // Only when no height was measured and the mode is not exact: rows times itemHeight plus
        // padding, clamped to the maximum and minimum height.
        if (heightMode != MeasureSpec.EXACTLY && initHeight == 0) {
            int minHeightYet = (itemHeight * getBackupItemCount()) + getPaddingTop() + getPaddingBottom();
            if (minHeightYet > getMaxHeight()) {
                minHeightYet = getMaxHeight();
            } else if (minHeightYet < getMinimumHeight()) {
                minHeightYet = getMinimumHeight();
            }
            initHeight = minHeightYet;
        }
        // The final size is passed as exact specs so the ImageButton measures to exactly these
        // values.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(initWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(initHeight, MeasureSpec.EXACTLY));
    }

    /**
     * A DOWN outside the rows returns false, so the gesture is not consumed. Otherwise y maps to a
     * row clamped into range, resolveTouchPosition turns it into backup positions, and the action
     * decides what changes. Every event that gets this far, skipped ones included, reaches
     * onTouchPositionChanged and returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getY() < (topOffset + getPaddingTop()) || event.getY() > topOffset + getPaddingTop() + ((getVisibleItemCount() - 1) * itemHeight) + itemHeight) {
                return false;
            }
        }
        int baseY = topOffset + getPaddingTop();
        if (getVisibleItemCount() > 0 && itemHeight > 0) {
            // Example: baseY 160, itemHeight 31 and y 230 give row 70 / 31 = 2.
            int index = (int) ((event.getY() - baseY) / itemHeight);
            if (index < 0) {
                index = 0;
            }
            if (index >= getVisibleItemCount()) {
                index = getVisibleItemCount() - 1;
            }
            // Y center of the touched row, handed to onTouchPositionChanged.
            int toastOffset = (itemHeight / 2) + baseY;
            if (index > 0) {
                toastOffset += index * itemHeight;
            }
            int[] selectedPositions = resolveTouchPosition(event, index, baseY);
            int targetPosition = selectedPositions[0];
            int selectedPosition = selectedPositions[1];
            touchY = event.getY();
            // Skipped when the -1000 marker comes back, or when a DOWN resolves to a negative
            // position.
            if (!(targetPosition == -1000 || (targetPosition < 0 && event.getAction() == MotionEvent.ACTION_DOWN))) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        if (targetPosition >= 0 && targetPosition != activePosition) {
                            needsRelayout = true;
                            invalidate();
                        }
                        // The listener and the announcement fire when either the row or the entry
                        // within it changes. activePosition and selectedPosition change only
                        // inside this block, so without a listener the indicator stays where the
                        // DOWN put it.
                        boolean positionChanged = (targetPosition >= 0 && targetPosition != activePosition)
                                || (selectedPosition >= 0 && selectedPosition != this.selectedPosition);
                        if (slideListener != null && positionChanged) {
                            try {
                                ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).interrupt();
                                String text = VResUtils.getString(context, R.string.torviria_vindex_selected, getAlphabetBackup().get(selectedPosition).getText());
                                announceForAccessibility(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            slideListener.onIndexSelected(VThumbSelector.this, selectedPosition);
                            activePosition = targetPosition;
                            this.selectedPosition = selectedPosition;
                            if (lraSupported && hapticFeedbackEnabled) {
                                performVibration();
                            }
                        }//if
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing touching lets setActivePostion move the indicator again.
                        touching = false;
                        needsRelayout = true;
                        invalidate();
                        if (slideListener != null) {
                            slideListener.onTouchReleased(VThumbSelector.this);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The haptic setting is read once per gesture, and a missing setting
                        // counts as enabled.
                        hapticFeedbackEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
                        if (lraSupported && hapticFeedbackEnabled) {
                            performVibration();
                        }
                        if (slideListener != null) {
                            // The pressed callback receives the resolved entry even when the row
                            // is unchanged.
                            slideListener.onIndexPressed(VThumbSelector.this, selectedPosition);
                        }
                        if (targetPosition >= 0 && targetPosition != activePosition) {
                            activePosition = targetPosition;
                            this.selectedPosition = selectedPosition;
                            needsRelayout = true;
                            invalidate();
                        }
                        break;
                }//switch
            }//if
            onTouchPositionChanged(event, targetPosition, selectedPosition, toastOffset);
        }
        return true;
    }

    /**
     * Called for every handled touch with the resolved positions and the row center; it does
     * nothing in this class.
     */
    protected void onTouchPositionChanged(MotionEvent event, int targetPosition, int selectedPosition, int toastOffset) {
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!isEnabled()) {
            return false;
        }
        // 8192 and 4096 are the platform ids of ACTION_SCROLL_BACKWARD and ACTION_SCROLL_FORWARD.
        // Here 8192 steps to the next backup entry and 4096 to the previous one, within bounds,
        // and both return true even at the ends. notifySelected gets the position before any
        // simpled-mode snapping, and setActivePostion does nothing during a touch.
        if (action == 8192) {
            if (selectedPosition < alphabetBackup.size() - 1) {
                int nextPos = selectedPosition + 1;
                setActivePostion(nextPos);
                notifySelected(nextPos);
            }
            return true;
        } else if (action == 4096) {
            if (selectedPosition > 0) {
                int nextPos = selectedPosition - 1;
                setActivePostion(nextPos);
                notifySelected(nextPos);
            }
            return true;
        } else {
            return super.performAccessibilityAction(action, arguments);
        }
    }

    public void setActiveColor(int color) {
        this.activePaint.setColor(color);
        refreshView();
    }

    /**
     * A taller indicator also raises itemHeight, but only when updateItemMetrics next runs.
     */
    public void setActiveHeight(int activeHeight) {
        this.activeHeight = activeHeight;
        refreshView();
    }

    /**
     * Ignored while a finger is on the bar, so programmatic moves cannot override the touch
     * position.
     */
    public void setActivePostion(int position) {
        VLogUtils.d("VThumbSelector", "setActivePostion, isTouching=" + touching);
        if (touching) {
            return;
        }
        scrollToPosition(position);
    }

    public void setActiveRadius(int activeRadius) {
        this.activeRadius = activeRadius;
        refreshView();
    }

    public void setActiveWidth(int activeWidth) {
        this.activeWidth = activeWidth;
        refreshView();
    }

    /**
     * Wraps each string in a new IndexItem shared by alphabet and alphabetBackup and marks the
     * fixed items. It resets simpledMode to false without a rebuild, and null leaves both lists
     * empty.
     */
    public void setAlphabet(List<String> alphabet) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        if (alphabet != null) {
            int alphabetSize = alphabet.size();
            for (int i = 0; i < alphabetSize; i++) {
                IndexItem item = new IndexItem(alphabet.get(i), false);
                item.setFixed(isFixedItem(i, alphabetSize, item));
                this.alphabet.add(item);
                this.alphabetBackup.add(item);
            }
        }
        simpledMode = false;
        refreshView();
    }

    /**
     * Stores the caller's items directly and overwrites their fixed flags.
     */
    public void setAlphabetContent(List<IndexItem> items) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        if (items != null) {
            int alphabetSize = items.size();
            for (int i = 0; i < alphabetSize; i++) {
                IndexItem item = items.get(i);
                item.setFixed(isFixedItem(i, alphabetSize, item));
                this.alphabet.add(item);
                this.alphabetBackup.add(item);
            }
        }
        simpledMode = false;
        refreshView();
    }

    public void setAutoAdaptNightMode(boolean autoAdapt) {
        this.autoAdaptNightMode = autoAdapt;
    }

    private int autoSwitchHeight;

    /**
     * Read in onMeasure, so the new threshold applies from the next measure pass.
     */
    public void setAutoSwitchHeight(int height) {
        this.autoSwitchHeight = height;
    }

    private String customRoleDescription = "";

    /**
     * Non-empty text replaces the default role description in onInitializeAccessibilityNodeInfo.
     */
    public void setCusRolDes(String des) {
        this.customRoleDescription = des;
    }

    public void setEnableAutoSwitchMode(boolean autoSwitch) {
        // Read only in onMeasure, so the change applies from the next measure pass.
        autoSwitchMode = autoSwitch;
    }


    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        updateSystemColors();
    }

    public void setFollowRadius(boolean followRadius) {
        this.followRadius = followRadius;
        updateThumbRadius();
    }

    /**
     * Relayout is requested only while visible; otherwise the new gravity applies at the next
     * render.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (getVisibility() == View.VISIBLE) {
            needsRelayout = true;
            requestLayout();
        }
    }

    /**
     * Rebuilds only when the mode actually changes; turning it on collapses rows only if
     * limitedHeight is positive.
     */
    public void setSimpledMode(boolean simpleMode) {
        if (alphabetBackup == null) {
            return;
        }
        if (this.simpledMode != simpleMode) {
            this.simpledMode = simpleMode;
            updateItemMetrics();
            rebuildItems(simpleMode);
        }
    }

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        refreshView();
    }

    /**
     * Text size changes row height, so the metrics are recomputed before the relayout.
     */
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        updateItemMetrics();
        refreshView();
    }

    /**
     * Records the color, then applies the theme colors again through the hooks.
     */
    public void setToastBgColor(int color) {
        toastBgColor = color;
        hasToastBgColor = true;
        updateSystemColors();
    }

    /**
     * The typeface changes font metrics and therefore itemHeight.
     */
    public void setTypeface(Typeface tf) {
        textPaint.setTypeface(tf);
        updateItemMetrics();
        refreshView();
    }
    /**
     * Rows currently drawn, collapsed or full, plus header and footer rows.
     */
    protected int getVisibleItemCount() {
        return alphabet.size() + headers.size() + footers.size();
    }

    /**
     * Does nothing while the view is not visible; those changes wait until needsRelayout is set
     * again or the size changes.
     */
    public void refreshView() {
        if (getVisibility() == View.VISIBLE) {
            needsRelayout = true;
            requestLayout();
        }
    }

    /**
     * Indices are backup positions. onIndexPressed fires on ACTION_DOWN, onIndexSelected on moves
     * and accessibility steps, and onTouchReleased on UP or CANCEL.
     */
    public interface SlideListener {
        void onIndexPressed(View view, int index);
        void onIndexSelected(View view, int index);
        void onTouchReleased(View view);
    }
}

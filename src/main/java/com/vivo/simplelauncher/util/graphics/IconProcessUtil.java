package com.vivo.simplelauncher.util.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

public class IconProcessUtil {
    private static final String TAG = "IconProcessUtil";

    public static int scaleFactor = 2;

    private static Canvas scratchCanvas = new Canvas();


    private static Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Rect savedBounds = new Rect();

    private static int iconWidth = -1;
    private static int iconHeight = -1;

    private static Rect maskBounds = new Rect();
    private static Rect bgBounds = new Rect();
    private static int maskRadius = -1;
    private static int bgRadius = -1;

    private static boolean isSymmetric = false;

    private static boolean initialized = false;

    private static Bitmap maskBitmap = null;
    /**
     * Pixels with alpha above this value (out of 255) count as part of the shape.
     */
    private static int alphaThreshold = 100;

    private static int bgWidth = -1;
    private static int bgHeight = -1;
    private static int canvasWidth = -1;
    private static int canvasHeight = -1;
    private static int offsetX = 0;
    private static int offsetY = 0;

    private static int coverWidth = -1;

    private static int coverHeight = -1;

    /**
     * The 1% overscan keeps the background edge from showing around a scaled icon.
     */
    private static float scaleMargin = 1.01f;

    private static int[] topPoint = new int[2];
    private static int[] leftPoint = new int[2];

    private static Rect getRadius = new Rect();
    private static Rect radiusRect = new Rect();
    private static Bitmap cachedBitmap = null;
    private static Rect tmpRect = new Rect();

    /**
     * Estimates the corner radius of the opaque shape in src and writes its bounds into rect. It
     * reads topPoint and leftPoint, so findOpaqueBounds must run first. Returns -1 unless the
     * shape is nearly square and symmetric and the radius is under a quarter of the bitmap size.
     */
    static int detectRadius(int[] srcBuffer, Bitmap src, Rect rect) {
        int width = src.getWidth();
        int height = src.getHeight();

        double[] symmetric = new double[2];
        findOpaqueBounds(src, rect);
        measureSymmetry(symmetric, rect, srcBuffer, src);

        // The two diagonals differ by under 10 px for a shape that is symmetric corner to corner.
        boolean isSymmetrical = Math.abs(symmetric[0] - symmetric[1]) < 10;

        // topPoint is the leftmost opaque pixel of the top row and leftPoint is the topmost opaque
        // pixel of the left column, so for a rounded square both distances approximate the corner
        // radius. With bounds at (10, 10) and a corner radius of 20, the points are (30, 10) and
        // (10, 30), giving 20 for both.
        int radiusX = Math.abs(topPoint[0] - leftPoint[0]);
        int radiusY = Math.abs(topPoint[1] - leftPoint[1]);

        float maxValue = 0;
        int minValue = 0;
        if (rect.width() > rect.height()) {
            maxValue = rect.width() * 1f;
            minValue = rect.height();
        } else {
            maxValue = rect.height() * 1f;
            minValue = rect.width();
        }

        int radius = Math.min(radiusX, radiusY);

        Logger.logInfo(TAG, "isSymmetrical : " + isSymmetrical + ", width is: " + width
                + ",height is: " + height + ", radiusX is: " + radiusX + ", radiusY is:" + radiusY);

        // A zero minValue makes this float division infinite, so a degenerate shape falls through
        // to -1.
        if (isSymmetrical && maxValue / minValue < 1.1f) {
            if (radius < width * 0.25 && radius < height * 0.25 && Math.abs(radiusX - radiusY) < 11) {
                return radius;
            }
        }

        return -1;
    }

    private static Bitmap drawMaskedIcon(Context context, Bitmap scratchBitmap, Drawable app,
                                        Rect sTmpRect, Bitmap background, int iconRadius) {
        Canvas maskedCanvas = new Canvas();
        int layer = maskedCanvas.save();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] start = new int[2];
        int[] end = new int[2];
        int[] center = new int[2];

        if (iconRadius == -1) {
            computeIconRadius(scratchBitmap, sTmpRect);
            if (Logger.logEnabled) {
                Logger.logDebug(TAG, "get radius again");
            }
        }

        Bitmap sized = null;

        if (iconRadius == -1) {
            float scale = 0;
            scale = maskBounds.width() * 1f / maskBitmap.getWidth();

            Bitmap tempBitmap = Bitmap.createBitmap((int) (background.getWidth() * scale),
                    (int) (background.getHeight() * scale), Bitmap.Config.ARGB_8888);
            maskedCanvas.setBitmap(tempBitmap);
            // The drawable's bounds are saved and restored so the caller's drawable keeps its own
            // layout after being drawn here.
            savedBounds.set(app.getBounds());
            app.setBounds(0, 0, (int) (maskBitmap.getWidth() * scale), (int) (maskBitmap
                    .getHeight() * scale));
            app.draw(maskedCanvas);
            app.setBounds(savedBounds);

            findOpaqueBounds(tempBitmap, sTmpRect);
            start[0] = sTmpRect.left + sTmpRect.width() / 2;
            start[1] = sTmpRect.top + sTmpRect.height() / 2;
            end[0] = maskBounds.left + maskBounds.width() / 2;
            end[1] = maskBounds.top + maskBounds.height() / 2;
            int offsetX = start[0] - end[0];
            int offsetY = start[1] - end[1];

            sized = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            maskedCanvas.restoreToCount(layer);
            maskedCanvas.setBitmap(sized);
            maskedCanvas.drawBitmap(tempBitmap, 0, 0, paint);
            // DST_IN keeps the icon only where the mask is opaque. The offset lines up the centres
            // of the icon's and the mask's opaque areas.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskedCanvas.drawBitmap(maskBitmap, offsetX, offsetY, paint);
        } else {
            // Scales the icon's opaque area to cover the background's opaque area with a 1%
            // margin. With bgBounds 100 wide and an opaque width of 80: 100 * 1.01 / 80 = 1.2625.
            float scaleX = bgBounds.width() * scaleMargin / sTmpRect.width();
            float scaleY = bgBounds.height() * scaleMargin / sTmpRect.height();

            // If the icon's scaled corners would be rounder than the background's, the icon is
            // enlarged further so its corners fall outside the background's. With iconRadius 20,
            // scale 1.2625 and bgRadius 20: ra = (int) 5.25 * 2 = 10. On a 100 px bitmap, temp =
            // 110 * 1.01 / 100 ≈ 1.111, so the scale grows to about 1.40.
            if ((iconRadius * scaleX > bgRadius || iconRadius * scaleY > bgRadius)) {
                float expand = Math.max(scaleX, scaleY);
                int ra = (int) (expand * iconRadius - bgRadius);
                ra *= 2;
                float temp = (scratchBitmap.getWidth() + ra) * scaleMargin
                        / scratchBitmap.getWidth();
                scaleX *= temp;
                scaleY *= temp;
            }

            Bitmap tempBitmap;
            tempBitmap = Bitmap.createBitmap((int) (scratchBitmap.getWidth() * scaleX),
                    (int) (scratchBitmap.getHeight() * scaleY), Bitmap.Config.ARGB_8888);
            maskedCanvas.setBitmap(tempBitmap);
            savedBounds.set(app.getBounds());
            app.setBounds(0, 0, (int) (scratchBitmap.getWidth() * scaleX),
                    (int) (scratchBitmap.getHeight() * scaleY));
            app.draw(maskedCanvas);
            app.setBounds(savedBounds);
            findOpaqueBounds(tempBitmap, sTmpRect);

            start[0] = sTmpRect.left + sTmpRect.width() / 2;
            start[1] = sTmpRect.top + sTmpRect.height() / 2;
            end[0] = maskBounds.left + maskBounds.width() / 2;
            end[1] = maskBounds.top + maskBounds.height() / 2;
            // When the scaled icon is taller than the mask, the mask is the destination and SRC_IN
            // keeps icon pixels inside it. The offset sign flips because the icon is now the drawn
            // source.
            if (maskBitmap.getHeight() < tempBitmap.getHeight()) {
                int offsetX = end[0] - start[0];
                int offsetY = end[1] - start[1];

                sized = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                maskedCanvas.restoreToCount(layer);
                maskedCanvas.setBitmap(sized);
                maskedCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskedCanvas.drawBitmap(tempBitmap, offsetX, offsetY, paint);
            } else {
                int offsetX = start[0] - end[0];
                int offsetY = start[1] - end[1];

                sized = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                maskedCanvas.restoreToCount(layer);
                maskedCanvas.setBitmap(sized);
                maskedCanvas.drawBitmap(tempBitmap, 0, 0, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                maskedCanvas.drawBitmap(maskBitmap, offsetX, offsetY, paint);
            }
        }
        // Centres the clipped icon's opaque area on the background's opaque area.
        findOpaqueBounds(sized, sTmpRect);

        start[0] = sTmpRect.left + sTmpRect.width() / 2;
        start[1] = sTmpRect.top + sTmpRect.height() / 2;
        end[0] = bgBounds.left + bgBounds.width() / 2;
        end[1] = bgBounds.top + bgBounds.height() / 2;
        int offsetX = end[0] - start[0];
        int offsetY = end[1] - start[1];

        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                Bitmap.Config.ARGB_8888);
        maskedCanvas.restoreToCount(layer);
        maskedCanvas.setBitmap(result);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The background is painted underneath only when no icon radius was found. A rounded icon
        // is returned clipped but without a background.
        if (iconRadius == -1) {
            maskedCanvas.drawBitmap(background, 0, 0, paint);
        }
        maskedCanvas.drawBitmap(sized, offsetX, offsetY, paint);

        return result;
    }

    private static Bitmap drawCoveredIcon(Context context, Drawable app, Rect sTmpRect,
                                         Bitmap bgMask, Drawable background, float factor, float iconRadius) {
        Bitmap scratchBitmap = Bitmap.createBitmap(coverWidth, coverHeight,
                Bitmap.Config.ARGB_8888);
        Canvas coverCanvas = new Canvas();
        coverCanvas.setBitmap(scratchBitmap);
        float dis = 0;
        float scaleX = 0;
        float scaleY = 0;

        scaleX = coverWidth * 1f / bgMask.getWidth();
        scaleY = coverHeight * 1f / bgMask.getHeight();

        Rect bounds = new Rect();
        bounds.set((int) (maskBounds.left * scaleX), (int) (maskBounds.top * scaleY),
                (int) (maskBounds.right * scaleX), (int) (maskBounds.bottom * scaleY));
        // If the mask's opaque area, scaled into cover space, exceeds the visible icon size on
        // both axes, the target box becomes an iconWidth square centred in the cover and shifted
        // by offsetX and offsetY.
        if (!(maskBounds.width() * scaleX <= iconWidth || maskBounds.height() * scaleY <= iconHeight)) {
            int x = (coverWidth - iconWidth) / 2;
            x += offsetX;
            int y = (coverHeight - iconHeight) / 2;
            y += offsetY;
            bounds.set(x, y, x + iconWidth, y + iconHeight);
        }
        // A factor of 0 or less means use the default: 1 when the icon has a detected radius, 0.85
        // otherwise.
        if (iconRadius != -1) {
            if (!(factor > 0)) {
                factor = 1;
            }
        } else {
            if (!(factor > 0)) {
                factor = 0.85f;
            }
        }
        // A factor of 1 takes the larger scale so the opaque area fills the box and the mask crops
        // the overflow. Smaller factors take the smaller scale so it fits inside. With a 100x100
        // box, an 80x60 opaque area and 0.85: min(85/60, 85/80) = 1.0625.
        if (factor == 1) {
            dis = Math.max(bounds.height() * factor / sTmpRect.height(), bounds.width() * factor
                    / sTmpRect.width());
        } else {
            dis = Math.min(bounds.height() * factor / sTmpRect.height(), bounds.width() * factor
                    / sTmpRect.width());
        }
        // Translates so the centre of the scaled opaque area lands on the centre of the box.
        float scaleW = bounds.width() / 2 + bounds.left;
        scaleW -= (sTmpRect.width() / 2 + sTmpRect.left) * dis;
        float scaleH = bounds.height() / 2 + bounds.top;
        scaleH -= (sTmpRect.height() / 2 + sTmpRect.top) * dis;

        // Only the size is used. For a BitmapDrawable this is its own bitmap's size, otherwise the
        // intrinsic size capped by toBitmap.
        Bitmap appImg = toBitmap(app);

        int appWidth = appImg.getWidth();
        int appHeight = appImg.getHeight();
        savedBounds.set(app.getBounds());
        app.setBounds((int) scaleW, (int) scaleH, (int) Math.ceil(scaleW
                + (float) appWidth * dis), (int) Math.ceil(scaleH + (float) appHeight * dis));
        app.draw(coverCanvas);
        app.setBounds(savedBounds);

        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix.postScale(scaleX, scaleY);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        coverCanvas.drawBitmap(bgMask, matrix, paint);

        // Layer order: background, then the masked icon, then the icon_cover overlay on top.
        Bitmap result = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas safe = new Canvas();
        safe.setBitmap(result);
        int left = (canvasWidth - coverWidth) / 2;
        int top = (canvasHeight - coverHeight) / 2;
        savedBounds.set(background.getBounds());
        background.setBounds(left, top, left + coverWidth, top + coverHeight);
        background.draw(safe);
        background.setBounds(savedBounds);

        safe.drawBitmap(scratchBitmap, left, top, null);
        final Resources res = context.getResources();
        Drawable none = res.getDrawable(R.mipmap.icon_cover, null);
        none.setBounds(left, top, left + coverWidth, top + coverHeight);
        none.draw(safe);
        safe.setBitmap(null);
        coverCanvas.setBitmap(null);
        scratchBitmap.recycle();

        return result;
    }

    public static Drawable createRoundedIconDrawable(Drawable icon) {
        Context context = LauncherApplication.getAppContext();
        final Bitmap bitmap = roundIcon(icon);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap decodeBitmap(byte[] cachedBytes) {
        // Null or empty input returns null. BitmapFactory also returns null for bytes it cannot
        // decode.
        if (cachedBytes == null) {
            return null;
        } else if (cachedBytes.length == 0) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length);
        }
    }

    public static Drawable createBadgeDrawable(int num, Resources res) {
        Bitmap bitmap;

        int singleNumWidth = res.getDimensionPixelSize(R.dimen.notification_num_per_num_width);
        int fontSize = res.getDimensionPixelSize(R.dimen.app_notification_fontsize_default);
        String unread = formatBadgeCount(num, res);
        int bgWidth = res.getDimensionPixelSize(R.dimen.app_notification_background_size);
        int bgHeight = bgWidth;
        int strLength = unread.length();

        // Two to five characters widen the badge by one digit width per extra character. Six or
        // more are capped at four extra widths.
        if ((strLength >= 2) && (strLength < 6)) {
            bgWidth += (unread.length() - 1) * singleNumWidth;
        } else if (strLength >= 6) {
            bgWidth += 4 * singleNumWidth;
        }

        bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(res.getColor(R.color.badge_bg_color, null));
        int topOffset = 0;

        // Longer strings use a smaller font and a larger topOffset, which makes the pill thinner.
        if (strLength == 2) {
            fontSize = res.getDimensionPixelSize(R.dimen.app_notification_font_offset_two);
            topOffset = res.getDimensionPixelSize(R.dimen.app_notification_offset_two);
        } else if (strLength == 3) {
            fontSize = res.getDimensionPixelSize(R.dimen.app_notification_font_offset_three);
            topOffset = res.getDimensionPixelSize(R.dimen.app_notification_offset_three);
        } else if (strLength == 4) {
            topOffset = res.getDimensionPixelSize(R.dimen.app_notification_offset_four);
            fontSize = res.getDimensionPixelSize(R.dimen.app_notification_font_offset_four);
        } else if (strLength >= 5) {
            topOffset = res.getDimensionPixelSize(R.dimen.app_notification_offset_five);
            fontSize = res.getDimensionPixelSize(R.dimen.app_notification_font_offset_five);
        }

        int bottomOffset = bgHeight - topOffset;
        canvas.drawRoundRect(0, topOffset, bgWidth, bottomOffset, bgWidth / 2, bgHeight / 2, paint);
        paint.setTextSize(fontSize);
        Rect textRect = new Rect();
        Rect bitmapRect = new Rect();
        paint.getTextBounds(unread, 0, strLength, textRect);
        Bitmap tempBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        paint.setColor(Color.WHITE);
        // The baseline is pushed down so the glyphs land inside the scratch bitmap. Their real
        // pixel bounds are then measured, and those bounds are centred on the pill's pixel bounds
        // instead of relying on font metrics.
        tempCanvas.drawText(unread, 0, textRect.height()+10, paint);

        // center the drawn text inside the badge background
        findOpaqueBounds(tempBitmap, textRect);
        findOpaqueBounds(bitmap, bitmapRect);

        float x = bitmapRect.width() / 2 + bitmapRect.left -
                (textRect.width() / 2 + textRect.left);
        float y = bitmapRect.height() / 2 + bitmapRect.top -
                (textRect.height() / 2 + textRect.top);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(tempBitmap, x, y, paint);
        tempBitmap.recycle();

        return new BitmapDrawable(res, bitmap);
    }

    private static String formatBadgeCount(long count, Resources res) {
        String badgeCount;
        String country = res.getConfiguration().locale.getCountry();
        NumberFormat format = NumberFormat.getInstance();
        // count is compared as a long, but an int argument can only equal Integer.MAX_VALUE here.
        if (SimpleUtilities.isFlagEnabled() && count >= Integer.MAX_VALUE) {
            badgeCount = "…";  // U+2026  Horizontal Ellipsis
        } else if (count > 9999) {
            // The country comes from the resources' locale, but NumberFormat uses the default
            // locale for the digits. A count of 0 or less gives an empty string, so no text is
            // drawn on the badge.
            badgeCount = "EG".equals(country) ? "+" + format.format(9999) : "9999+";
        } else if (count > 0) {
            badgeCount = "EG".equals(country) ? format.format(count) : String.valueOf(count);
        } else {
            badgeCount = "";
        }
        return badgeCount;
    }

    private static void init() {
        Context context = LauncherApplication.getAppContext();
        Resources resources = context.getResources();
        resources.getDisplayMetrics();
        iconWidth = (int) resources.getDimension(R.dimen.icon_vivsible_size);
        iconHeight = iconWidth;
        // Set before the mask is loaded. The maskBitmap null check keeps the mask and background
        // measurements from being redone on later calls.
        initialized = true;
        if (maskBitmap == null) {
            maskBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.icon_mask_app);
            Bitmap background = toBitmap(context.getResources().getDrawable(R.mipmap.icon_bg_one,
                    null));
            bgWidth = background.getWidth();
            bgHeight = background.getHeight();
            coverWidth = background.getWidth();
            coverHeight = background.getHeight();
            canvasWidth = bgWidth;
            // Uses bgWidth for both sides, so the output canvas is always square.
            canvasHeight = bgWidth;
            int[] srcBuffer = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
            int[] bgBuffer = new int[background.getWidth() * background.getHeight()];

            maskBitmap.getPixels(srcBuffer, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(),
                    maskBitmap.getHeight());
            background.getPixels(bgBuffer, 0, background.getWidth(), 0, 0, background.getWidth(),
                    background.getHeight());

            maskRadius = detectRadius(srcBuffer, maskBitmap, maskBounds);
            bgRadius = detectRadius(bgBuffer, background, bgBounds);

            // The clipping path is used only when both radii are found, each is under a third of
            // its shape, and the mask and background opaque boxes match exactly. Otherwise
            // composeCoveredIcon falls back to drawCoveredIcon.
            if (maskBitmap != null && maskRadius >= 0
                    && maskRadius < maskBounds.height() / 3
                    && maskRadius < maskBounds.width() / 3
                    && bgRadius >= 0
                    && bgRadius < bgBounds.width() / 3
                    && bgRadius < bgBounds.height() / 3
                    && (maskBounds.left == bgBounds.left)
                    && (maskBounds.right == bgBounds.right)
                    && (maskBounds.top == bgBounds.top)
                    && (maskBounds.bottom == bgBounds.bottom)) {
                isSymmetric = true;
            }

        }
    }

    /**
     * Finds the box of pixels whose alpha is above alphaThreshold. left and top are the first such
     * column and row, but right and bottom are the last ones, inclusive, so width() is one less
     * than the pixel count: opaque columns 10..89 give left 10, right 89, width 79. A fully
     * transparent bitmap leaves the rect at (0, 0, width, height). As a side effect it overwrites
     * the static topPoint and leftPoint, which detectRadius reads right after.
     */
    public static void findOpaqueBounds(Bitmap bitmap, Rect rect) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;

        boolean leftDone = true;
        boolean topDone = true;
        boolean rightDone = true;
        boolean bottomDone = true;

        for (int i = 0; i < height && topDone; i++) {
            for (int j = 0; j < width && topDone; j++) {
                if (Color.alpha(pixels[i * width + j]) > alphaThreshold) {
                    top = i;
                    topPoint[0] = j;
                    topPoint[1] = i;
                    topDone = false;
                    break;
                }
            }
        }

        for (int i = 0; i < width && leftDone; i++) {
            for (int j = 0; j < height && leftDone; j++) {
                if (Color.alpha(pixels[j * width + i]) > alphaThreshold) {
                    left = i;
                    leftPoint[0] = i;
                    leftPoint[1] = j;
                    leftDone = false;
                    break;
                }
            }
        }
        for (int i = width - 1; i >= 0 && rightDone; i--) {
            for (int j = 0; j < height && rightDone; j++) {
                if (Color.alpha(pixels[j * width + i]) > alphaThreshold) {
                    right = i;
                    rightDone = false;
                    break;
                }
            }
        }
        for (int i = height - 1; i >= 0 && bottomDone; i--) {
            for (int j = 0; j <= width - 1 && bottomDone; j++) {
                if (Color.alpha(pixels[i * width + j]) > alphaThreshold) {
                    bottom = i;
                    bottomDone = false;
                    break;
                }
            }
        }
        rect.set(left, top, right, bottom);
    }

    // Measures the two diagonals of the opaque area inside bounds: result[0] is
    // top-left to bottom-right, result[1] is top-right to bottom-left.
    private static void measureSymmetry(double[] result, Rect bounds, int[] pixels, Bitmap buffer) {
        int left = bounds.left;
        int right = bounds.right;
        int top = bounds.top;
        int bottom = bounds.bottom;
        int[] topPoint = new int[2];
        int[] bottomPoint = new int[2];
        int[] leftPoint = new int[2];
        int[] rightPoint = new int[2];

        int width = buffer.getWidth();
        int height = buffer.getHeight();

        // The pixels argument is replaced by a fresh read of buffer, so the caller's array is
        // never used.
        pixels = new int[width * height];
        buffer.getPixels(pixels, 0, width, 0, 0, width, height);

        int xTopLeft = left;
        int yTopLeft = top;
        // Each walk moves inward along a diagonal from one corner of bounds. If no opaque pixel is
        // hit, that point stays at (0, 0), which skews the diagonal length.
        while (xTopLeft < right && yTopLeft < bottom) {
            int alpha = (pixels[yTopLeft * width + xTopLeft] >> 24) & 0xff;
            if (alpha > alphaThreshold) {
                topPoint[0] = xTopLeft;
                topPoint[1] = yTopLeft;
                break;
            }
            xTopLeft++;
            yTopLeft++;
        }

        int x = left;
        int y = bottom - 1;

        int xTopRight = right;
        int yTopRight = top;

        int xBottomRight = right - 1;
        int yBottomRight = bottom - 1;

        while (xBottomRight >= left && yBottomRight >= top) {
            int alpha = (pixels[yBottomRight * width + xBottomRight] >> 24) & 0xff;
            if (alpha > alphaThreshold) {
                bottomPoint[0] = xBottomRight;
                bottomPoint[1] = yBottomRight;
                break;
            }
            xBottomRight--;
            yBottomRight--;
        }

        while (xTopRight >= left && yTopRight < bottom) {
            int alpha = (pixels[yTopRight * width + xTopRight] >> 24) & 0xff;
            if (alpha > alphaThreshold) {
                rightPoint[0] = xTopRight;
                rightPoint[1] = yTopRight;
                break;
            }
            xTopRight--;
            yTopRight++;
        }

        while (x < right && y >= top) {
            int alpha = (pixels[y * width + x] >> 24) & 0xff;
            if (alpha > alphaThreshold) {
                leftPoint[0] = x;
                leftPoint[1] = y;
                break;
            }
            x++;
            y--;
        }

        double n1 = Math.sqrt((bottomPoint[0] - topPoint[0]) * (bottomPoint[0] - topPoint[0])
                + (bottomPoint[1] - topPoint[1]) * (bottomPoint[1] - topPoint[1]));
        double n2 = Math.sqrt((leftPoint[0] - rightPoint[0]) * (leftPoint[0] - rightPoint[0])
                + (leftPoint[1] - rightPoint[1]) * (leftPoint[1] - rightPoint[1]));
        result[0] = n1;
        result[1] = n2;
    }

    public static byte[] bitmapToPng(Bitmap icon) {
        // The initial buffer is sized for raw ARGB so it rarely needs to grow. PNG is lossless, so
        // the quality value has no effect. Returns null if writing fails.
        int capacity = icon.getWidth() * icon.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(capacity);
        try {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            return null;
        } finally {
            SimpleUtilities.closeQuietly(out);
        }
        return out.toByteArray();
    }

    private static int computeIconRadius(Bitmap sourceBitmap, Rect result) {
        int[] srcBuffer = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
        sourceBitmap.getPixels(srcBuffer, 0, sourceBitmap.getWidth(), 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());
        return ColorMatrixHelper.detectRadius(srcBuffer, sourceBitmap, result);
    }


    public static Bitmap getRoundedIcon(Drawable drawable) {
        return roundIcon(drawable);
    }

    public static Bitmap getCoveredIcon(Drawable drawable) {
        return composeCoveredIcon(drawable);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own backing bitmap rather than a copy, so callers must not
        // recycle it.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Logger.logDebug(TAG, "drawable is " + drawable);
        }
        int defaultWidth = LauncherEnvironmentManager.getInstance().getIconSize();
        int defaultHeight = defaultWidth;

        int width = drawable != null ? drawable.getIntrinsicWidth() : defaultWidth;
        int height = drawable != null ? drawable.getIntrinsicHeight() : defaultHeight;

        // The intrinsic size is used only when positive and no larger in area than the default
        // square. With a default of 144, a 192x192 drawable is drawn at 144x144. A null drawable
        // yields a blank default-sized bitmap.
        if (width > 0 && height > 0 && width * height <= defaultWidth * defaultHeight) {
            defaultWidth = width;
            defaultHeight = height;
        }

        Bitmap bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight,
                Bitmap.Config.ARGB_8888);
        // scratchCanvas is shared static state and stays attached to the returned bitmap.
        scratchCanvas.setBitmap(bitmap);
        if (drawable != null) {
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, defaultWidth, defaultHeight);
            drawable.draw(scratchCanvas);
            drawable.setBounds(oldBounds);
        }

        return bitmap;
    }

    public static byte[] toPngBytes(Drawable drawable) {
        final Bitmap bitmap = toBitmap(drawable);
        return bitmapToPng(bitmap);
    }

    private static Bitmap composeCoveredIcon(Drawable drawable) {
        Context context = LauncherApplication.getAppContext();
        final Resources resources = context.getResources();
        final Drawable bgDrawable = resources.getDrawable(R.mipmap.icon_bg_one, null);
        Bitmap bg = toBitmap(bgDrawable);

        final Bitmap srcBitmap = toBitmap(drawable);

        // Mask and background measurements are computed lazily on the first call and then reused.
        if (!initialized) {
            init();
        }

        Rect parent = new Rect();
        findOpaqueBounds(srcBitmap, parent);

        int iconRadius = computeIconRadius(srcBitmap, parent);
        Logger.logDebug(TAG, "iconRadius is " + iconRadius);
        // A zero factor asks drawCoveredIcon for its default.
        if (!isSymmetric) {
            return drawCoveredIcon(context, drawable, parent, maskBitmap, bgDrawable,
                    0, iconRadius);
        } else {
            return drawMaskedIcon(context, srcBitmap, drawable, parent, bg, iconRadius);
        }
    }

    private static Bitmap roundIcon(Drawable drawable) {
        if (drawable == null)
            return null;

        Context context = LauncherApplication.getAppContext();
        int iconSize = LauncherEnvironmentManager.getInstance().getIconSize();
        int iconVisibleSize = LauncherEnvironmentManager.getInstance().getIconVisibleSize();
        Bitmap origBitmap = ColorMatrixHelper.getInstance(context).toFilteredBitmap(drawable);
        Rect parent = new Rect();
        findOpaqueBounds(origBitmap, parent);
        // Scales so the opaque width equals the visible icon size. With visible size 120 and
        // opaque width 100, scale is 1.2, and a 144 px source becomes 172x172. Both sides use the
        // width, so the result is square.
        float scale = iconVisibleSize * 1f / parent.width();

        Bitmap scaledBitmap = Bitmap.createBitmap(
                (int) (origBitmap.getWidth() * scale),
                (int) (origBitmap.getWidth() * scale),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(scaledBitmap);
        BitmapDrawable bd = new BitmapDrawable(origBitmap);
        bd.setBounds(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        bd.draw(canvas);

        final Bitmap result = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.setBitmap(result);
        Rect child = new Rect();
        findOpaqueBounds(scaledBitmap, child);

        // The opaque area is stretched into a centred square, so a non-square opaque area changes
        // its aspect ratio. With iconSize 144 and visible size 120, padding is 12 and the target
        // is 12..132.
        int padding = (iconSize - iconVisibleSize) / 2;
        canvas.drawBitmap(scaledBitmap, child,
                new Rect(padding, padding, iconSize - padding,
                iconSize - padding), paint);
        scaledBitmap.recycle();
        return result;
    }
}

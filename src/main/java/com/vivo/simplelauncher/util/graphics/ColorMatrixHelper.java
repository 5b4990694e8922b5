package com.vivo.simplelauncher.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;

/**
 * Colour helpers for icons and dragged views.
 */
public final class ColorMatrixHelper {
    private static ColorMatrixHelper instance;

    private ColorMatrixHelper(Context context) {
    }

    public static synchronized ColorMatrixHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ColorMatrixHelper(context);
        }
        return instance;
    }

    /**
     * A new bitmap of the drawable at its own size (the icon size when it has none), drawn with
     * bitmap filtering. The caller owns the result.
     */
    public Bitmap toFilteredBitmap(Drawable drawable) {
        int size = LauncherEnvironmentManager.getInstance().getIconSize();
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect saved = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(saved);
        return bitmap;
    }

    /**
     * The corner radius of the opaque shape, or -1 (see IconProcessUtil).
     */
    public static int detectRadius(int[] srcBuffer, Bitmap src, Rect rect) {
        return IconProcessUtil.detectRadius(srcBuffer, src, rect);
    }

    /**
     * Perceived brightness, 0 (black) to 255 (white).
     */
    public static float getLuminance(int color) {
        return 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
    }

    /**
     * Scales each channel by the colour's share of 255.
     */
    public static void setColorScale(int color, ColorMatrix matrix) {
        matrix.setScale(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }
}

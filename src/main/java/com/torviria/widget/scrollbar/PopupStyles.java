/*
 * Static styling and drawable helpers for the fast scroller. DEFAULT styles the popup TextView: it
 * sets size, placement, a tinted background whose color comes from the theme-color callback, and
 * text attributes. The remaining methods build thumb drawables, mirror bitmaps, convert dp to
 * pixels, test colors and device state, and check view classes by name. The background color and
 * drawable are stored in static fields, so every popup styled by DEFAULT overwrites the same two
 * values.
 */
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.function.Consumer;

public class PopupStyles {
    /**
     * Written by the theme-color callback in DEFAULT and read when the popup background is tinted.
     * It is static, so the last popup styled sets it for all.
     */
    private static int mPopupViewBgColor;

    /**
     * Holds the most recently built popup background. Each DEFAULT call replaces it.
     */
    private static Drawable mPopupViewBgDrawable;

    private PopupStyles() {
    }

    /**
     * The popup's layout params must be FrameLayout.LayoutParams, or the cast below throws
     * ClassCastException.
     */
    public static Consumer<TextView> DEFAULT = new Consumer<TextView>() {
        @Override
        public void accept(TextView popupView) {
            Resources resources = popupView.getResources();
            int defaultMinWidth = resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_minwidth_size);
            int defaultMinHeight = resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_minheight_size);

            popupView.setMinimumWidth(defaultMinWidth);
            popupView.setMinimumHeight(defaultMinHeight);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();
            // The popup is pinned to the right edge and centered vertically, with the end margin
            // taken from resources.
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            layoutParams.setMarginEnd(resources.getDimensionPixelOffset(R.dimen.vfastscroll_popupview_margin_end));
            popupView.setLayoutParams(layoutParams);

            // Exactly one of the callbacks below chooses the background color for the current
            // theme mode and system version.
            VThemeIconUtils.setSystemColorOS4(popupView.getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setMyDynamicColor() {
                    VThemeIconUtils.ISystemColorRom14.super.setMyDynamicColor();
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    VThemeIconUtils.ISystemColorRom14.super.setMyDynamicColorNightMode();
                }

                @Override
                public void setSystemColorByDayModeRom14(int[] systemColor) {
                    // Day mode uses element 2 of the system color array, and night mode uses
                    // element 1.
                    mPopupViewBgColor = systemColor[2];
                }

                @Override
                public void setSystemColorNightModeRom14(int[] systemColor) {
                    mPopupViewBgColor = systemColor[1];
                }

                @Override
                public void setSystemColorRom13AndLess(float rom) {
                    mPopupViewBgColor = VThemeIconUtils.getThemeColor(
                            popupView.getContext(),
                            "torviria.scrollbar.popupview.background_color",
                            resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                    // On version 13 and later, a system primary color replaces the theme color,
                    // but only when color mode is on and the color is not -1.
                    if (rom >= 13) {
                        boolean isColorMode = VThemeIconUtils.isSystemColorModeEnable();
                        int systemColor = VThemeIconUtils.getSystemPrimaryColor();
                        if (isColorMode && systemColor != -1) {
                            mPopupViewBgColor = systemColor;
                        }
                    }
                }

                @Override
                public void setViewDefaultColor() {
                    mPopupViewBgColor = VThemeIconUtils.getThemeColor(
                            popupView.getContext(),
                            "torviria.scrollbar.popupview.background_color",
                            resources.getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                }
            });

            // The tint reads mPopupViewBgColor as it stands at this point. If no callback has set
            // it yet, the previous value is used, or 0 on the first call.
            mPopupViewBgDrawable = DrawableCompat.wrap(resources.getDrawable(R.drawable.torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0));
            DrawableCompat.setTintList(mPopupViewBgDrawable, ColorStateList.valueOf(mPopupViewBgColor));
            popupView.setBackground(mPopupViewBgDrawable);
            // The popup is single-line with middle ellipsis, so long text keeps both its start and
            // its end.
            popupView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            popupView.setGravity(Gravity.CENTER);
            popupView.setIncludeFontPadding(false);
            popupView.setSingleLine(true);
            popupView.setTextColor(resources.getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5));
            popupView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size));
            VTextWeightUtils.setTextWeight70(popupView);
        }
    };

    /**
     * Returns a rectangle filled with one color. A size of -1 passed to setSize leaves that
     * dimension without an intrinsic size.
     */
    public static GradientDrawable createGradientDrawable(int width, int height, int startColor, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(startColor);
        return drawable;
    }

    public static int dp2px(Context context, int dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel. At density 2.75, 2 dp gives 5.5 + 0.5 = 6 px,
        // while 3 dp gives 8.25 + 0.5, which truncates to 8 px.
        return (int) (dp * density + 0.5f);
    }

    public static BitmapDrawable getRrlDrawable(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
        Bitmap oldBmp = ((BitmapDrawable) drawable).getBitmap();
        android.graphics.Canvas mCanvas = new android.graphics.Canvas();
        Bitmap bmp = Bitmap.createBitmap(context.getResources().getDisplayMetrics(),
                oldBmp.getWidth(), oldBmp.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bmp);
        Matrix matrix = new Matrix();
        // Scaling by -1 mirrors x, and translating by the width moves the image back on screen.
        // Pixel x = 0 lands at width and x = width lands at 0, giving a left-right flipped copy.
        matrix.postScale(-1, 1);
        matrix.postTranslate(oldBmp.getWidth(), 0);
        mCanvas.drawBitmap(oldBmp, matrix, null);
        BitmapDrawable scrollDrawable = new BitmapDrawable(bmp);
        return scrollDrawable;
    }

    public static LayerDrawable getThumbDrawable(Context context, int locationX, int color) {
        // The thumb is a 2 dp wide bar with 10 dp rounded corners, and its height is left to the
        // bounds it is drawn in.
        GradientDrawable gradientDrawable = createGradientDrawable(
                dp2px(context, 2),
                -1,
                color,
                dp2px(context, 10));
        Drawable[] drawables = new Drawable[1];
        drawables[0] = gradientDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // A locationX of 1 insets the bar from the start edge, and any other value insets it from
        // the end edge. The inset is 3 dp when isFlipOutsideScreen is true and 2 dp otherwise.
        if (locationX == 1) {
            layerDrawable.setLayerInsetStart(0, isFlipOutsideScreen(context) ? dp2px(context, 3) : dp2px(context, 2));
        } else {
            layerDrawable.setLayerInsetEnd(0, isFlipOutsideScreen(context) ? dp2px(context, 3) : dp2px(context, 2));
        }
        return layerDrawable;
    }

    public static boolean isDarkColor(int color, int bright) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Alpha is ignored, and all three channels must be at or below bright. With bright 0x40,
        // 0x303030 is dark, but 0x305030 is not because green 0x50 exceeds it.
        return red <= bright && green <= bright && blue <= bright;
    }

    private static boolean isFlipOutsideScreen(Context mContext) {
        Display display = null;
        try {
            // Below API 30 the display stays null, so the method returns false.
            if (Build.VERSION.SDK_INT >= 30) {
                display = mContext.getDisplay();
            }
        } catch (Exception e) {
            VLogUtils.d("mContext.getDisplay() == null, pkgName = " + mContext.getPackageName());
            return false;
        }
        // This is true only on a flip device whose current display id is 1.
        return (display != null && VDeviceUtils.isFlip() && display.getDisplayId() == 1);
    }

    public static void log(String tag, String msg) {
        // Messages are logged only while the shared debug switch is on.
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(tag, msg);
        }
    }

    public static boolean isTargetView(View view, String className) {
        try {
            // Resolves the class by name on each call. A class that is missing, or a null view,
            // yields false.
            final Class<?> clazz = Class.forName(className);
            if (clazz.isInstance(view)) {
                return true;
            }
        } catch (ClassNotFoundException e) {

        }
        return false;
    }
}

/*
 * Debug decorations for views, keyed by a library version string. Each public entry point checks a
 * flag read once from a system property when the class loads; while it is off, inputs come back
 * unchanged or nothing happens. getDebugPaint is the only exception. When the flag is on, the
 * version picks a color (blue for "5.0..." and red otherwise) and a text prefix ("V5", "V4" or
 * "V"). That color and prefix then go into bordered layer drawables, prefixed strings, view
 * backgrounds or an overlay badge. The overloads funnel into getDebugColor(String),
 * getDebugString(String) and the (Drawable, int, int) or (View, int, int) forms.
 */
package com.torviria.core.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;

/**
 * @Description : originui开发调试工具
 */
public class TorviRiaDebugUtils {
    private static final String TAG = "TorviRiaDebugUtils";

    private static final String DEBUG_PROPERTY = "persist.sys.torviria.debug";
    /**
     * Evaluated once at class load; only the exact value "1" turns debugging on, and a missing
     * property falls back to "0".
     */
    private static final boolean sDebuggable = VSystemPropertiesUtils.get(DEBUG_PROPERTY, "0").equals("1");
    private static final int DEBUG_COLOR_DEFAULT = Color.RED;
    private static final int DEBUG_COLOR_V5 = Color.BLUE;
    public static final int BORDER_WIDTH = 5;
    private static final String DEBUG_STRING_DEFAULT = "V";
    private static final String DEBUG_STRING_V4 = "V4";
    private static final String DEBUG_STRING_V5 = "V5";

    /**
     * Prefixes text with the version tag, e.g. "5.0.2" and "Save" give "V5Save".
     */
    public static CharSequence getDebugCharSequence(CharSequence charSequence, String aarVersion) {
        if (!sDebuggable) {
            return charSequence;
        }
        return getDebugString(aarVersion) + charSequence;
    }

    public static int getDebugColor(int defaultColor, String aarVersion) {
        if (!sDebuggable) {
            return defaultColor;
        }
        return getDebugColor(aarVersion);
    }

    /**
     * Ignores the debug flag, so callers get a version color even when debugging is off. For
     * example "5.0.1" maps to blue, while "4.2" or null map to red.
     */
    public static int getDebugColor(String aarVersion){
        if (aarVersion == null || TextUtils.isEmpty(aarVersion)) {
            return DEBUG_COLOR_DEFAULT;
        }
        //当前moudle的版本号以5.0开头，走这里
        if (aarVersion.startsWith("5.0")) {
            return DEBUG_COLOR_V5;
        }
        return DEBUG_COLOR_DEFAULT;
    }

    public static Drawable getDebugDrawable(Drawable original, int lineWidth, String aarVersion) {
        if (original == null) {
            return null;
        }
        if (!sDebuggable) {
            return original;
        }
        final int color = getDebugColor(aarVersion);
        return getDebugDrawable(original, lineWidth, color);
    }

    /**
     * Stacks a stroke-only rectangle above the original so the border is drawn on top of its
     * content. The border takes the LayerDrawable's bounds.
     */
    public static Drawable getDebugDrawable(Drawable original, int lineWidth, int color) {
        if (original == null) {
            return null;
        }
        if (!sDebuggable) {
            return original;
        }
        final Drawable[] drawables = new Drawable[2];
        drawables[0] = original;
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(lineWidth, color);
        drawables[1] = drawable;
        return new LayerDrawable(drawables);
    }

    public static Drawable getDebugDrawable(Drawable original, String aarVersion) {
        if (original == null) {
            return null;
        }
        if (!sDebuggable) {
            return original;
        }
        final int color = getDebugColor(aarVersion);
        return getDebugDrawable(original, BORDER_WIDTH, color);
    }

    public static String getDebugString(CharSequence original, String aarVersion) {
        if (!sDebuggable) {
            return original.toString();
        }
        return getDebugString(aarVersion) + original;
    }

    /**
     * Null or empty versions give "V"; "5.0..." gives "V5"; any "4." prefix gives "V4". Other
     * versions such as "6.1" fall through to "V".
     */
    public static String getDebugString(String aarVersion) {
        if (!sDebuggable) {
            return "";
        }
        String stringColor = DEBUG_STRING_DEFAULT;
        if (aarVersion == null || TextUtils.isEmpty(aarVersion)) {
            stringColor = DEBUG_STRING_DEFAULT;
        } else if (aarVersion.startsWith("5.0")) {
            stringColor = DEBUG_STRING_V5;
        } else if (aarVersion.startsWith("4.")) {
            stringColor = DEBUG_STRING_V4;
        }
        return stringColor;
    }

    public static String getDebugString(String original, String aarVersion) {
        if (!sDebuggable) {
            return original;
        }
        return getDebugString(aarVersion) + original;
    }

    public static void setViewBorder(View view, int lineWidth, String aarVersion) {
        if (!sDebuggable) {
            return;
        }
        setViewBorder(view, lineWidth, getDebugColor(aarVersion));
    }

    public static void setViewBorder(View view, String aarVersion) {
        if (!sDebuggable) {
            return;
        }
        setViewBorder(view, BORDER_WIDTH, getDebugColor(aarVersion));
    }

    /**
     * Wraps the view's current background, so each repeated call nests another border layer around
     * the previous result.
     */
    public static void setViewBorder(View view, int lineWidth, int color) {
        if (!sDebuggable) {
            return;
        }
        if (view == null) {
            return;
        }
        final Drawable[] drawables = new Drawable[2];
        drawables[0] = view.getBackground();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(lineWidth, color);
        drawables[1] = drawable;
        view.setBackground(new LayerDrawable(drawables));
    }


    public static void setTorviRiaDebugUtils(View view, String aarVersion) {
        if (view == null) {
            return;
        }
        if (!sDebuggable) {
            return;
        }
        // Waits 33 ms so the view has a chance to be laid out before its size is read.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                Drawable badge = new DebugDrawable(aarVersion);
                Rect badgeBounds = new Rect();
                view.getDrawingRect(badgeBounds);
                // If the drawing rect is empty, it falls back to the measured size. When that is
                // zero too, only an error is logged and the badge is still added with empty
                // bounds.
                if (badgeBounds.width() == 0 && badgeBounds.height() == 0) {
                    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                        VLogUtils.e(TAG, "setTorviRiaDebugUtils ERROR !!! , badgeBounds : " + badgeBounds.toString() + " , view : " + view);
                    } else {
                        badgeBounds.set(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    }
                }
                badge.setBounds(badgeBounds);
                // Added as an overlay, so the badge draws above the view without replacing its
                // background.
                view.getOverlay().add(badge);
            }
        }, 33);
    }

    /**
     * Unlike the other helpers it skips the debug flag, so it always returns an anti-aliased paint
     * with the version color and a 16 px text size.
     */
    public static Paint getTorviRiaDebugPaint(String aarVersion) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getDebugColor(aarVersion));
        paint.setTextSize(16.0f);
        return paint;
    }
}

package com.vivo.simplelauncher.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Maps rectangles and points between a view and one of its ancestors, through each view's
 * position, scroll and transform.
 */
public final class CellLayoutUtils {

    private CellLayoutUtils() {
    }

    /**
     * Sets rect to the descendant's bounds in the ancestor's coordinates.
     */
    public static void getDescendantRect(View descendant, View ancestor, Rect rect) {
        float[] pts = {0, 0, descendant.getWidth(), descendant.getHeight()};
        View v = descendant;
        while (v != ancestor && v != null) {
            if (v != descendant) {
                offset(pts, -v.getScrollX(), -v.getScrollY());
            }
            v.getMatrix().mapPoints(pts);
            offset(pts, v.getLeft(), v.getTop());
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        rect.set(Math.round(Math.min(pts[0], pts[2])), Math.round(Math.min(pts[1], pts[3])),
                Math.round(Math.max(pts[0], pts[2])), Math.round(Math.max(pts[1], pts[3])));
    }

    /**
     * Turns loc, a point in the ancestor's coordinates, into the descendant's content
     * coordinates (its scroll included).
     */
    public static void mapPointToDescendant(View descendant, ViewParent ancestor, int[] loc) {
        ArrayList<View> chain = new ArrayList<>();
        View v = descendant;
        while (v != null) {
            chain.add(v);
            if (v == ancestor) {
                break;
            }
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        float[] pt = {loc[0], loc[1]};
        Matrix inverse = new Matrix();
        for (int i = chain.size() - 1; i >= 0; i--) {
            View view = chain.get(i);
            if (i < chain.size() - 1 || view != ancestor) {
                // Into this view's own coordinates, from its parent's.
                offset(pt, -view.getLeft(), -view.getTop());
                view.getMatrix().invert(inverse);
                inverse.mapPoints(pt);
            }
            offset(pt, view.getScrollX(), view.getScrollY());
        }
        loc[0] = Math.round(pt[0]);
        loc[1] = Math.round(pt[1]);
    }

    private static void offset(float[] pts, float dx, float dy) {
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] += dx;
            pts[i + 1] += dy;
        }
    }
}

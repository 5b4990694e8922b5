/*
 * Supplies a fixed table of sixteen unit vectors evenly spaced around the circle, so drag code can
 * pick a direction by index. It declares no methods, and each entry is computed once when the
 * interface is initialized.
 */
package com.vivo.simplelauncher.ui.drag;

/**
 * Holds only the constant table below. Index k is the vector (cos(k·π/8), sin(k·π/8)), so indices
 * 0, 4, 8 and 12 are +x, +y, −x and −y, written as exact values rather than computed.
 */
public interface DragDirections {
    // Unit vectors for sixteen directions, stepping by a sixteenth of a full turn
    public static final float[][] DIRECTIONS = new float[][]{new float[]{1.0f, 0.0f},
            new float[]{(float) Math.cos(0.39269907865673304d), (float) Math.sin(0.39269907865673304d)},
            new float[]{(float) Math.cos(0.7853981852531433d), (float) Math.sin(0.7853981852531433d)},
            new float[]{(float) Math.cos(1.178097235970199d), (float) Math.sin(1.178097235970199d)},
            new float[]{0.0f, 1.0f},
            new float[]{(float) Math.cos(1.9634953932836652d), (float) Math.sin(1.9634953932836652d)},
            new float[]{(float) Math.cos(2.356194496154785d), (float) Math.sin(2.356194496154785d)},
            new float[]{(float) Math.cos(2.7488935505971313d), (float) Math.sin(2.7488935505971313d)},
            new float[]{-1.0f, 0.0f},
            new float[]{(float) Math.cos(3.5342917079105973d), (float) Math.sin(3.5342917079105973d)},
            new float[]{(float) Math.cos(3.9269907474517822d), (float) Math.sin(3.9269907474517822d)},
            new float[]{(float) Math.cos(4.319689865224063d), (float) Math.sin(4.319689865224063d)},
            new float[]{0.0f, -1.0f},
            new float[]{(float) Math.cos(5.1050880225375295d), (float) Math.sin(5.1050880225375295d)},
            new float[]{(float) Math.cos(5.497786998748779d), (float) Math.sin(5.497786998748779d)},
            new float[]{(float) Math.cos(5.8904861798509955d), (float) Math.sin(5.8904861798509955d)}};
}

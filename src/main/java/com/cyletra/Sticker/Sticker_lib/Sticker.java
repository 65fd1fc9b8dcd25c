package com.cyletra.Sticker.Sticker_lib;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * One item of a StickerView: something of a given width and height, placed on the view by its own
 * matrix (translate, scale, rotate), in view coordinates.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker through its matrix. */
    public abstract void draw(Canvas canvas);

    /** The four corners (left-top, right-top, right-bottom, left-bottom) mapped onto the view. */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** True when the view point (x, y) falls on the sticker, whatever its rotation. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] < getWidth() && point[1] >= 0 && point[1] < getHeight();
    }
}

package com.telrania.policer.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something a StickerView holds and draws: a box of getWidth() x getHeight() placed on the view
 * by its matrix. Flips mirror the drawing about the box centre and leave the matrix alone, so the
 * corners (and the icons on them) stay where they are.
 */
public abstract class Sticker {

    private final Matrix mMatrix = new Matrix();
    private boolean mFlippedHorizontally, mFlippedVertically;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
    }

    public void flip(boolean horizontally) {
        if (horizontally) mFlippedHorizontally = !mFlippedHorizontally;
        else mFlippedVertically = !mFlippedVertically;
    }

    /** Applies the matrix and the flips, so the subclass draws in its own 0,0..width,height box. */
    protected void applyTransform(Canvas canvas) {
        canvas.concat(mMatrix);
        canvas.scale(mFlippedHorizontally ? -1f : 1f, mFlippedVertically ? -1f : 1f,
                getWidth() / 2f, getHeight() / 2f);
    }

    /** The corners on the view: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        mMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}

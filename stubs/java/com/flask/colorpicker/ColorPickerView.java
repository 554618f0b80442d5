// Stand-in for the colour picker library (com.flask.colorpicker): only the members this app calls, written for this project.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row (wrapping into rows of {@link #COLUMNS}) of colour swatches spanning the hues; a tap selects
 * one, which gets a ring. Shown by the dialog that ColorPickerDialogBuilder builds.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }

    private static final int COLUMNS = 8;

    private final int[] mColors;
    private int mSelectedColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final WHEEL_TYPE mWheelType;

    /**
     * density colours of full saturation and value, hues spread evenly from red; the wheel type sets the
     * swatch shape (circles for CIRCLE, rounded squares for FLOWER).
     */
    public ColorPickerView(Context context, int density, int initialColor, WHEEL_TYPE wheelType) {
        super(context);
        int count = Math.max(1, density);
        mColors = new int[count];
        for (int i = 0; i < count; i++) {
            mColors[i] = Color.HSVToColor(new float[]{360f * i / count, 1f, 1f});
        }
        mSelectedColor = initialColor;
        mWheelType = wheelType;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.DKGRAY);
        mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    private int columns() {
        return Math.min(COLUMNS, mColors.length);
    }

    private float cellSize() {
        return (float) getWidth() / columns();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (48 * getResources().getDisplayMetrics().density * columns());
        }
        int rows = (mColors.length + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, width / columns() * rows);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        float radius = cell * 0.38f;
        for (int i = 0; i < mColors.length; i++) {
            float cx = (i % COLUMNS + 0.5f) * cell;
            float cy = (i / COLUMNS + 0.5f) * cell;
            mPaint.setColor(mColors[i]);
            if (mWheelType == WHEEL_TYPE.FLOWER) {
                canvas.drawRoundRect(cx - radius, cy - radius, cx + radius, cy + radius,
                        radius / 2, radius / 2, mPaint);
            } else {
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            if (mColors[i] == mSelectedColor) {
                canvas.drawCircle(cx, cy, radius + mRingPaint.getStrokeWidth() * 1.5f, mRingPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = cellSize();
            int column = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            int index = row * COLUMNS + column;
            if (column >= 0 && column < columns() && row >= 0 && index < mColors.length) {
                mSelectedColor = mColors[index];
                invalidate();
            }
        }
        return true;
    }
}

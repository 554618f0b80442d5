// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar): only the members this app calls, written for this project.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours blended from the seed colours, with a thumb the user drags; positions run
 * from 0 to the max position along the bar. An optional alpha bar below it sets the colour's alpha
 * (0 transparent at the left, max opaque at the right). Every touch down and move reports
 * (colorBarPosition, alphaBarPosition, color) to the listener.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private int[] mColorSeeds = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    private int mMaxPosition = 100;
    private int mColorBarPosition;
    private int mAlphaBarPosition;
    private boolean mShowAlphaBar;
    private float mBarHeight;
    private float mThumbHeight;
    private float mBarMargin;
    private OnColorChangeListener mOnColorChangeListener;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /** The bar the current touch moves: true for the alpha bar. */
    private boolean mTouchingAlpha;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // Only the standard view attributes are read here, unlike the library, which also reads
        // its own layout attributes such as colorSeeds, showAlphaBar, barHeight and thumbHeight;
        // in this stub those values come only from the setters.
        super(context, attrs);
        mBarHeight = dp(2);
        mThumbHeight = dp(16);
        mBarMargin = dp(5);
        mThumbStrokePaint.setStyle(Paint.Style.STROKE);
        mThumbStrokePaint.setColor(Color.WHITE);
        mThumbStrokePaint.setStrokeWidth(dp(2));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        mOnColorChangeListener = onColorChangeListener;
    }

    public void setMaxPosition(int maxPosition) {
        mMaxPosition = Math.max(1, maxPosition);
        mColorBarPosition = Math.min(mColorBarPosition, mMaxPosition);
        mAlphaBarPosition = Math.min(mAlphaBarPosition, mMaxPosition);
        invalidate();
    }

    /**
     * The seed colours from an array resource of colours.
     */
    public void setColorSeeds(int resId) {
        TypedArray array = getResources().obtainTypedArray(resId);
        int[] seeds = new int[array.length()];
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        if (seeds.length > 0) {
            mColorSeeds = seeds;
        }
        invalidate();
    }

    public void setColorBarPosition(int position) {
        mColorBarPosition = clamp(position);
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        mAlphaBarPosition = clamp(position);
        invalidate();
    }

    public void setShowAlphaBar(boolean show) {
        mShowAlphaBar = show;
        requestLayout();
        invalidate();
    }

    /** In dp. */
    public void setBarHeight(float barHeight) {
        mBarHeight = dp(barHeight);
        requestLayout();
        invalidate();
    }

    /** In dp. */
    public void setThumbHeight(float thumbHeight) {
        mThumbHeight = dp(thumbHeight);
        requestLayout();
        invalidate();
    }

    /** In dp: the space above, below and between the bars. */
    public void setBarMargin(float barMargin) {
        mBarMargin = dp(barMargin);
        requestLayout();
        invalidate();
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(mMaxPosition, position));
    }

    /**
     * The colour at the current colour bar position, blended between the two nearest seeds; its alpha
     * comes from the alpha bar when that bar is shown.
     */
    private int currentColor() {
        int color;
        if (mColorSeeds.length == 1) {
            color = mColorSeeds[0];
        } else {
            float t = (float) mColorBarPosition / mMaxPosition * (mColorSeeds.length - 1);
            int i = Math.min((int) t, mColorSeeds.length - 2);
            float f = t - i;
            int c0 = mColorSeeds[i];
            int c1 = mColorSeeds[i + 1];
            color = Color.argb(
                    Math.round(Color.alpha(c0) + (Color.alpha(c1) - Color.alpha(c0)) * f),
                    Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                    Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                    Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
        }
        if (mShowAlphaBar) {
            color = (color & 0x00FFFFFF) | (Math.round(255f * mAlphaBarPosition / mMaxPosition) << 24);
        }
        return color;
    }

    private float barLeft() {
        return getPaddingLeft() + mThumbHeight / 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mThumbHeight / 2;
    }

    private float colorBarCenterY() {
        return getPaddingTop() + mBarMargin + mThumbHeight / 2;
    }

    private float alphaBarCenterY() {
        return colorBarCenterY() + mThumbHeight + mBarMargin;
    }

    private float xOf(int position) {
        return barLeft() + (barRight() - barLeft()) * position / mMaxPosition;
    }

    private int positionOf(float x) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return 0;
        }
        return clamp(Math.round((x - barLeft()) / width * mMaxPosition));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mShowAlphaBar ? 2 : 1;
        int height = Math.round(getPaddingTop() + getPaddingBottom() + mBarMargin
                + rows * (mThumbHeight + mBarMargin));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft();
        float right = barRight();
        if (right <= left) {
            return;
        }
        int color = currentColor();

        float y = colorBarCenterY();
        mRect.set(left, y - mBarHeight / 2, right, y + mBarHeight / 2);
        mBarPaint.setShader(new LinearGradient(left, 0, right, 0, mColorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mBarPaint);
        drawThumb(canvas, xOf(mColorBarPosition), y, color | 0xFF000000);

        if (mShowAlphaBar) {
            float alphaY = alphaBarCenterY();
            mRect.set(left, alphaY - mBarHeight / 2, right, alphaY + mBarHeight / 2);
            mBarPaint.setShader(new LinearGradient(left, 0, right, 0, color & 0x00FFFFFF,
                    color | 0xFF000000, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mBarPaint);
            drawThumb(canvas, xOf(mAlphaBarPosition), alphaY, color);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        mThumbPaint.setColor(color);
        float radius = mThumbHeight / 2 - mThumbStrokePaint.getStrokeWidth();
        canvas.drawCircle(x, y, radius, mThumbPaint);
        canvas.drawCircle(x, y, radius, mThumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mTouchingAlpha = mShowAlphaBar
                        && event.getY() > (colorBarCenterY() + alphaBarCenterY()) / 2;
                // fall through: the thumb jumps to the touched place
            case MotionEvent.ACTION_MOVE:
                if (mTouchingAlpha) {
                    mAlphaBarPosition = positionOf(event.getX());
                } else {
                    mColorBarPosition = positionOf(event.getX());
                }
                invalidate();
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onColorChangeListener(mColorBarPosition, mAlphaBarPosition,
                            currentColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

package com.telrania.policer.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker: the drawable sets the box (its intrinsic size) and is drawn behind the text,
 * and the text is laid out with a StaticLayout across the box width, centred vertically.
 */
public class TextSticker extends Sticker {

    private final TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize, mMinTextSize;
    private Drawable mDrawable;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mAlpha = 255;
    private boolean mBold, mUnderline;

    public TextSticker(Context context) {
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mMaxTextSize);
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public float getTextsize() {
        return mTextPaint.getTextSize();
    }

    public void setTextsize(float size) {
        mTextPaint.setTextSize(size);
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
        mTextPaint.setFakeBoldText(bold);
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public void setUnderline(boolean underline) {
        mUnderline = underline;
        mTextPaint.setUnderlineText(underline);
    }

    /** Slants the text; a negative skew leans it right like italic. */
    public void setStyle(float skew) {
        mTextPaint.setTextSkewX(skew);
    }

    /** A grey shadow of this blur radius, offset by half of it; 0 removes the shadow. */
    public void setShadow(int radius) {
        mTextPaint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.GRAY);
    }

    /** Largest text size, from 32sp down to 6sp, at which the wrapped text fits the box height. */
    public void resizeText() {
        float size = mMaxTextSize;
        mTextPaint.setTextSize(size);
        while (size > mMinTextSize && createLayout().getHeight() > getHeight()) {
            size = Math.max(size - 2, mMinTextSize);
            mTextPaint.setTextSize(size);
        }
    }

    @SuppressWarnings("deprecation")
    private StaticLayout createLayout() {
        // The builder needs API 23; the app starts at 21.
        return new StaticLayout(mText, mTextPaint, getWidth(), mAlignment, 1f, 0f, true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
        mDrawable.draw(canvas);
        mTextPaint.setAlpha(mAlpha);
        StaticLayout layout = createLayout();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}

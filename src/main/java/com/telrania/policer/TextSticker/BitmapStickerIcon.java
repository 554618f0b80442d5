package com.telrania.policer.TextSticker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon StickerView draws on one corner of the current sticker. Gravity picks the corner:
 * 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. A touch within its circle goes to its
 * iconEvent.
 */
public class BitmapStickerIcon {

    private final Drawable mDrawable;
    private final int mGravity;
    private final float mRadius = 15 * Resources.getSystem().getDisplayMetrics().density;
    private float mX, mY;
    private StickerIconEvent mIconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        mDrawable = drawable;
        mGravity = gravity;
    }

    public StickerIconEvent getIconEvent() {
        return mIconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    /** Moves the icon onto its corner of the sticker's mapped corners. */
    void placeOn(float[] corners) {
        mX = corners[mGravity * 2];
        mY = corners[mGravity * 2 + 1];
    }

    boolean contains(float x, float y) {
        return (x - mX) * (x - mX) + (y - mY) * (y - mY) <= mRadius * mRadius;
    }

    void draw(Canvas canvas) {
        mDrawable.setBounds((int) (mX - mRadius), (int) (mY - mRadius), (int) (mX + mRadius), (int) (mY + mRadius));
        mDrawable.draw(canvas);
    }
}

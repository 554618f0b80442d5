/*
 * Turns touches into changes of the stickers' matrices and reports each change to a listener.
 * onInterceptTouchEvent claims a gesture only when its down lands on an icon or a sticker, and
 * onTouchEvent then routes it by action to onTouchDown, onTouchMove and onTouchUp. These share
 * mMode and a snapshot taken at the down (matrix, pivot, distance, angle), and every move rebuilds
 * the matrix from that snapshot. Icon events call back into the package-private remove, flip and
 * zoom methods. The listener is called without a null check, so it has to be set before any
 * sticker is added or touched.
 */
package com.telrania.policer.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children. One finger drags the sticker under it, two fingers scale
 * and rotate it, and the icons on the current sticker's corners pass their touches to their
 * events. While locked, touches pass through and the border and icons are not drawn.
 */
public class StickerView extends FrameLayout {

    /**
     * DRAG is one finger on a sticker, ZOOM_WITH_TWO_FINGER is a second finger added during a
     * drag, and ICON means the down hit a corner icon, so later moves and the release go to its
     * event.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM_WITH_TWO_FINGER = 2, MODE_ICON = 3;

    private final List<Sticker> mStickers = new ArrayList<>();
    /**
     * Holds the caller's list itself rather than a copy of it.
     */
    private List<BitmapStickerIcon> mIcons = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each move starts mMoveMatrix from mDownMatrix, so the sticker follows the total offset since
     * the down and no rounding piles up; Sticker.setMatrix copies the values, which lets one
     * mMoveMatrix be reused.
     */
    private final Matrix mDownMatrix = new Matrix(), mMoveMatrix = new Matrix();
    /**
     * A release within this many pixels of the down, on both axes, counts as a click.
     */
    private final int mTouchSlop;
    /**
     * mLastClickedSticker and mLastClickTime remember the previous click for double-tap detection.
     */
    private Sticker mCurrentSticker, mLastClickedSticker;
    private BitmapStickerIcon mCurrentIcon;
    private OnStickerOperationListener mOnStickerOperationListener;
    private boolean mLocked, mConstrained;
    private int mMode = MODE_NONE;
    /**
     * mMidPoint is the pivot of a zoom; mOldDistance and mOldRotation are the distance and angle
     * at the gesture's start, which later values are compared against.
     */
    private float mDownX, mDownY, mOldDistance, mOldRotation;
    private final PointF mMidPoint = new PointF();
    private long mLastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setColor(Color.WHITE);
        // The border is 2dp wide, e.g. 6 pixels at density 3.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    /** Keeps each sticker's centre inside the view while it is moved. */
    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons = icons;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mOnStickerOperationListener = listener;
    }

    /** Adds the sticker centred on the view, shrunk to fit if it is larger, and makes it current. */
    public void addSticker(Sticker sticker) {
        Matrix matrix = new Matrix();
        // The translation alone centres the box, e.g. a 2160x540 sticker in a 1080x1920 view moves
        // by (-540, 690).
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        // Before layout the width is 0, so the shrink is skipped and the sticker keeps its own
        // size.
        if (getWidth() > 0) {
            // Never enlarges: in the example above the scale is min(1, 0.5, 3.56) = 0.5 about
            // (540, 960), so the box then spans x from 0 to 1080.
            float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                    (float) getHeight() / sticker.getHeight()));
            matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        sticker.setMatrix(matrix);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        mOnStickerOperationListener.onStickerAdded(sticker);
        invalidate();
    }

    /**
     * Reached from an icon release, and an icon is only found while a sticker is current.
     */
    void removeCurrentSticker() {
        // Kept in a local variable so the listener still gets the removed sticker after the field
        // is cleared.
        Sticker sticker = mCurrentSticker;
        mStickers.remove(sticker);
        mCurrentSticker = null;
        mOnStickerOperationListener.onStickerDeleted(sticker);
        invalidate();
    }

    void flipCurrentSticker(boolean horizontally) {
        mCurrentSticker.flip(horizontally);
        mOnStickerOperationListener.onStickerFlipped(mCurrentSticker);
        invalidate();
    }

    /** Scales and rotates the current sticker about its centre as the point moves from the down point. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // The pivot is the sticker's centre from onTouchDown. If the finger was 100 pixels from
        // the centre at the down and is now 150, the scale is 1.5; if its angle went from 0 to 30
        // degrees, the sticker turns 30 degrees.
        float scale = distance(mMidPoint.x, mMidPoint.y, event.getX(), event.getY()) / mOldDistance;
        mMoveMatrix.set(mDownMatrix);
        mMoveMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
        mMoveMatrix.postRotate(rotation(mMidPoint.x, mMidPoint.y, event.getX(), event.getY()) - mOldRotation,
                mMidPoint.x, mMidPoint.y);
        mCurrentSticker.setMatrix(mMoveMatrix);
        invalidate();
    }

    /**
     * Ends an icon zoom; a two-finger zoom reports its end on ACTION_POINTER_UP instead.
     */
    void zoomFinished() {
        mOnStickerOperationListener.onStickerZoomFinished(mCurrentSticker);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the stickers in list order, so later stickers lie on top;
        // findSticker searches from the end for the same reason.
        super.dispatchDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mCurrentSticker == null || mLocked) return;
        float[] c = mCurrentSticker.getMappedCorners();
        // The corner array runs left-top, right-top, left-bottom, right-bottom, so the outline
        // goes through pairs 0-1, 2-3, 6-7, 4-5 and back to 0-1.
        canvas.drawLine(c[0], c[1], c[2], c[3], mBorderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], mBorderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], mBorderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            // Icons are placed again on every draw because the corners move whenever the matrix
            // changes.
            icon.placeOn(c);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down that hits something is claimed; every other down and all later events go to
        // the children as usual.
        return !mLocked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger only turns a drag into a zoom, so it is ignored during an icon
                // gesture.
                if (mCurrentSticker != null && mMode == MODE_DRAG) {
                    mMode = MODE_ZOOM_WITH_TWO_FINGER;
                    mDownMatrix.set(mCurrentSticker.getMatrix());
                    // The pivot is the middle between the two fingers and stays fixed for the
                    // whole zoom.
                    mMidPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mOldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mOldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the zoom, and since the mode becomes NONE the remaining
                // finger moves nothing until the next down.
                if (mMode == MODE_ZOOM_WITH_TWO_FINGER) {
                    mOnStickerOperationListener.onStickerZoomFinished(mCurrentSticker);
                    mMode = MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Takes the touch when it lands on an icon or a sticker; otherwise deselects and lets it pass. */
    private boolean onTouchDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        // Icons are tested before stickers, because a corner icon can lie over another sticker or
        // outside its own box.
        mCurrentIcon = findIcon(mDownX, mDownY);
        if (mCurrentIcon != null) {
            mMode = MODE_ICON;
        } else {
            mCurrentSticker = findSticker(mDownX, mDownY);
            if (mCurrentSticker == null) {
                mMode = MODE_NONE;
                mOnStickerOperationListener.onStickerNotClicked();
                invalidate();
                // Returning false leaves the gesture to others; the current sticker has been
                // cleared, so the border is gone after the redraw.
                return false;
            }
            mMode = MODE_DRAG;
            mOnStickerOperationListener.onStickerTouchedDown(mCurrentSticker);
        }
        // mCurrentSticker is set on both paths: findIcon only finds an icon while a sticker is
        // current.
        mDownMatrix.set(mCurrentSticker.getMatrix());
        PointF center = mCurrentSticker.getMappedCenter();
        mMidPoint.set(center.x, center.y);
        mOldDistance = distance(mMidPoint.x, mMidPoint.y, mDownX, mDownY);
        mOldRotation = rotation(mMidPoint.x, mMidPoint.y, mDownX, mDownY);
        if (mCurrentIcon != null) mCurrentIcon.getIconEvent().onActionDown(this, event);
        invalidate();
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (mMode == MODE_DRAG) {
            mMoveMatrix.set(mDownMatrix);
            // Moves by the total finger offset since the down.
            mMoveMatrix.postTranslate(event.getX() - mDownX, event.getY() - mDownY);
            if (mConstrained) {
                // Maps the box centre through the moved matrix and shifts it back inside the view,
                // e.g. a centre at x 1200 in a 1080-wide view moves by -120.
                float[] center = {mCurrentSticker.getWidth() / 2f, mCurrentSticker.getHeight() / 2f};
                mMoveMatrix.mapPoints(center);
                mMoveMatrix.postTranslate(Math.min(Math.max(center[0], 0), getWidth()) - center[0],
                        Math.min(Math.max(center[1], 0), getHeight()) - center[1]);
            }
            mCurrentSticker.setMatrix(mMoveMatrix);
        } else if (mMode == MODE_ZOOM_WITH_TWO_FINGER && event.getPointerCount() > 1) {
            // If the fingers were 200 pixels apart at the second down and are now 300, the scale
            // is 1.5.
            float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / mOldDistance;
            mMoveMatrix.set(mDownMatrix);
            mMoveMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
            mMoveMatrix.postRotate(rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                    - mOldRotation, mMidPoint.x, mMidPoint.y);
            mCurrentSticker.setMatrix(mMoveMatrix);
        } else if (mMode == MODE_ICON) {
            mCurrentIcon.getIconEvent().onActionMove(this, event);
        }
        invalidate();
    }

    /** A release near the down point is a click, and a second click on it in time is a double tap. */
    private void onTouchUp(MotionEvent event) {
        if (mMode == MODE_ICON) {
            mCurrentIcon.getIconEvent().onActionUp(this, event);
        } else if (mMode == MODE_DRAG && Math.abs(event.getX() - mDownX) < mTouchSlop
                && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            mOnStickerOperationListener.onStickerClicked(mCurrentSticker);
            // The click is reported first, and a second click on the same sticker within the
            // double-tap timeout is also reported as a double tap.
            if (mLastClickedSticker == mCurrentSticker
                    && event.getEventTime() - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                mOnStickerOperationListener.onStickerDoubleTapped(mCurrentSticker);
            }
            // Stored after the check, so three quick taps give a double tap on the second and
            // again on the third.
            mLastClickedSticker = mCurrentSticker;
            mLastClickTime = event.getEventTime();
        } else if (mMode == MODE_DRAG) {
            mOnStickerOperationListener.onStickerDragFinished(mCurrentSticker);
        }
        mMode = MODE_NONE;
        mCurrentIcon = null;
        invalidate();
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (mCurrentSticker == null) return null;
        float[] corners = mCurrentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : mIcons) {
            // Places each icon before testing it, so hits use the current corners even before the
            // next draw.
            icon.placeOn(corners);
            if (icon.contains(x, y)) return icon;
        }
        return null;
    }

    /** The topmost sticker under the point. */
    private Sticker findSticker(float x, float y) {
        // Searches from the end of the list, which holds the stickers drawn last and so on top.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) return mStickers.get(i);
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle in degrees in view coordinates, where y grows downward. A change from 170 to -170
        // gives -340, which rotates the same as +20.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * onStickerNotClicked is called when a down hits neither an icon nor a sticker; every other
     * callback gets the sticker concerned.
     */
    public interface OnStickerOperationListener {

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerNotClicked();
    }
}

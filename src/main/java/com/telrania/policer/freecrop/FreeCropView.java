/*
 * Shows a bitmap scaled to fit the screen, records one freehand finger path over it, and cuts the
 * bitmap to that closed path with a blurred edge. Three bitmap fields share the state:
 * mBitmapOriginal as loaded, mBitmapTemp as the current fitted and flipped base, and mBitmap as
 * what is drawn, which becomes the masked result after blurring. Lifting the finger closes the
 * path and locks touch until reset, rotate or flip clears it. Crops and user messages go back to
 * the host through ImageTouchListener.
 */
package com.telrania.policer.freecrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrania.policer.baseutils.BitmapResizer;

public final class FreeCropView extends View {

    private Paint mPaintPath, mPaintBitmapTouch;
    private Path mPath;
    private Bitmap mBitmap, mBitmapOriginal, mBitmapTouch, mBitmapTemp;
    /**
     * While true the dashed outline is hidden, because mBitmap already holds the masked result.
     */
    private boolean mIsBlurring;
    private ImageTouchListener mImageTouchListener;
    /**
     * Degrees applied to the original on each rotate: 0, 90, 180 or 270.
     */
    private int mRotation;
    /**
     * Becomes false once a stroke ends, so a second outline needs reset, rotate or flip.
     */
    private boolean mIsTouchable;
    /**
     * The display sizes bound the fitted bitmap; mXTouch and mYTouch anchor the magnifier preview.
     */
    private float mDisplayHeight, mDisplayWidth, mXTouch, mYTouch;
    private Context mContext;
    private float mBlurRadius = 40;

    @SuppressWarnings("unused")
    public FreeCropView(Context context) {
        super(context);
        init(context);
    }
    @SuppressWarnings("unused")
    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    @SuppressWarnings("unused")
    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mIsTouchable = true;
        // Must be set before getActionBarHeight below, which reads the theme through it.
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        // Leaves room for two action bar heights, e.g. 1920 - 2 * 168 = 1584 px available height.
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight() * 2;
        mPaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPath.setColor(Color.WHITE);
        mPaintPath.setStrokeWidth(10F);
        mPaintPath.setStyle(Paint.Style.STROKE);
        // Dashes of 10 px separated by 20 px gaps.
        mPaintPath.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        mPath = new Path();
        mPaintBitmapTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Falls back to 0 when the theme does not define an action bar size.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsTouchable) {
                    mPath.reset();
                    mPath.moveTo(motionEvent.getX(), motionEvent.getY());
                } else {
                    mImageTouchListener.showPopUp("Click on Done Button...");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchable) {
                    // Adds the points batched into this event as well, so fast strokes keep their
                    // shape.
                    for (int i = 0; i < motionEvent.getHistorySize(); i++) {
                        mPath.lineTo(motionEvent.getHistoricalX(i), motionEvent.getHistoricalY(i));
                    }
                    mPath.lineTo(motionEvent.getX(), motionEvent.getY());
                    mBitmapTouch = null;
                    // Magnified preview of the area around the finger, shown away from the edges only
                    if (motionEvent.getX() > 50 && motionEvent.getX() < getWidth() - 50
                            && motionEvent.getY() > 50 && motionEvent.getY() < getHeight() - 50) {
                        // The 50 px margin keeps the 100 x 100 square around the finger inside the
                        // drawing cache; it is scaled to 200 x 200 for a 2x preview that includes
                        // the drawn path.
                        setDrawingCacheEnabled(true);
                        mBitmapTouch =
                                Bitmap.createBitmap(getDrawingCache(),
                                        (int) motionEvent.getX() - 50,
                                        (int) motionEvent.getY() - 50,
                                        100, 100);
                        mBitmapTouch = Bitmap.createScaledBitmap(mBitmapTouch, 200, 200, false);
                        setDrawingCacheEnabled(false);
                        mXTouch = motionEvent.getX();
                        mYTouch = motionEvent.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTouchable) {
                    mBitmapTouch = null;
                    mPath.close();
                    // Touch stays locked until reset, rotate or flip sets it back to true.
                    mIsTouchable = false;
                    mImageTouchListener.showPopUp("Click on Done Button...");
                }
                break;
        }
        // Redraws after every event, so the path and preview follow the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            if (!mIsBlurring)
                canvas.drawPath(mPath, mPaintPath);
        }
        // The 200 px preview is centred horizontally on the finger, with its bottom edge 100 px
        // above it (top at y - 300).
        if(mBitmapTouch!=null)
        canvas.drawBitmap(mBitmapTouch, mXTouch - 100, mYTouch - 300, mPaintBitmapTouch);
    }

    private void blurEdges() {
        mIsBlurring = true;
        // Each blur restarts from the unmasked base, so moving the slider never stacks blur on an
        // earlier masked result.
        mBitmap = mBitmapTemp;
        mBitmap = getCroppedBitmap();
        invalidate();
    }

    public void setListener(ImageTouchListener imageTouchListener) {
        mImageTouchListener = imageTouchListener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        mBitmapOriginal = bitmap;
        setBitmap(mBitmapOriginal);
    }

    public void onResetClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        // Returns to the current rotated or flipped base, not the image as first loaded.
        mBitmap = mBitmapTemp;
        invalidate();
    }

    public void onFlipClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        Matrix matrix = new Matrix();
        // At 0 or 180 degrees the base is mirrored left to right (-1, 1); at 90 or 270 degrees it
        // is mirrored top to bottom (1, -1), both about its centre.
        matrix.postScale(mRotation == 90 || mRotation == 270 ? 1 : -1,
                mRotation == 90 || mRotation == 270 ? -1 : 1,
                mBitmapTemp.getWidth() / 2,
                mBitmapTemp.getHeight() / 2);
        // The flipped bitmap becomes the new base, so reset keeps the flip, while the next rotate
        // rebuilds from the original and drops it.
        mBitmap = mBitmapTemp =
                Bitmap.createBitmap(mBitmapTemp, 0, 0, mBitmapTemp.getWidth(), mBitmapTemp.getHeight(), matrix, true);
        invalidate();
    }

    public void onRotateClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        Matrix matrix = new Matrix();
        // The rotation accumulates 90, 180, 270, then 360 for this call, which is wrapped to 0 for
        // the next one.
        mRotation += 90;
        matrix.postRotate(mRotation, mBitmapOriginal.getWidth() / 2, mBitmapOriginal.getHeight() / 2);
        if (mRotation == 360) {
            mRotation = 0;
        }
        // Always built from the original, so each rotate is relative to the loaded image and not
        // to earlier flips.
        mBitmap = Bitmap.createBitmap(mBitmapOriginal, 0, 0, mBitmapOriginal.getWidth(), mBitmapOriginal.getHeight(), matrix, true);
        // setBitmap refits the result and resizes the view, since width and height swap at 90 and
        // 270 degrees.
        setBitmap(mBitmap);
        invalidate();
    }

    public void onCropClick() {
        if (!mPath.isEmpty()) {
            // With no listener set, a drawn outline produces no result.
            if (mImageTouchListener != null)
                mImageTouchListener.onCompleted(getCroppedBitmap());
        } else {
            mImageTouchListener.showPopUp("Please Crop the Image...");
        }
    }

    public boolean isImageCropped() {
        return !mPath.isEmpty();
    }

    public void setBlur(int blurRadius) {
        mBlurRadius = blurRadius;
        blurEdges();
    }

    private Bitmap getCroppedBitmap() {
        // Builds an alpha mask: the path is filled with a blur filter for a soft edge, then SRC_IN
        // keeps bitmap pixels only where that mask has alpha. Path coordinates match bitmap pixels
        // because the view is sized to the bitmap and draws it at 0,0.
        Bitmap croppedBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(mPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        return croppedBitmap;
    }

    private void setBitmap(Bitmap bitmap) {
        try {
            // The view's layout is then sized exactly to the fitted bitmap and centred, so touch
            // coordinates map one-to-one onto its pixels.
            mBitmap = new BitmapResizer().resizeBitmap(bitmap, (int) mDisplayWidth, (int) mDisplayHeight);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
            params.gravity = Gravity.CENTER;
            this.setLayoutParams(params);
            // The fitted bitmap also becomes the base that reset, flip and blur work from.
            mBitmapTemp = mBitmap;
            invalidate();
        } catch (Exception e) {
            Toast.makeText(mContext, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            try {
                ((Activity) mContext).finish();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles every bitmap field when the view leaves the window.
        if (mBitmap != null)
            mBitmap.recycle();
        if (mBitmapOriginal != null)
            mBitmapOriginal.recycle();
        if (mBitmapTemp != null)
            mBitmapTemp.recycle();
        if (mBitmapTouch != null)
            mBitmapTouch.recycle();
    }

    /**
     * Implemented by the host: onCompleted receives the cropped bitmap, and showPopUp receives
     * user messages.
     */
    public interface ImageTouchListener {
        void onCompleted(Bitmap bitmap);

        void showPopUp(String message);
    }
}

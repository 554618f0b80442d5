/*
 * Shows a loaded photo and lets the user paint translucent colour strokes over it or erase them
 * with a finger, then return the blended result as a bitmap. Touch events grow one of two paths,
 * picked by the erase flag, and onDraw replays both paths and then blends the bitmap in. setColor,
 * eraseShader and setNoneShader switch between painting, erasing and no input, and setColor and
 * setNoneShader also wipe all strokes. The first bitmap from setBitmap is kept apart from the one
 * on screen, so reset and getBitmap can return to it after changeBitmap.
 */
package com.telrania.policer.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class BeautyView extends View {

    private Paint mPaintColor, mPaintErase, mPaintBitmap;
    private Path mPathColor, mPathErase;
    private Bitmap mBitmap, mBitmapOriginal;
    private Context mContext;
    /**
     * mIsDrawable gates all touch drawing; mIsEraseMode picks which path a gesture extends.
     */
    private boolean mIsDrawable, mIsEraseMode;

    public BeautyView(Context context) {
        super(context);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The event is still consumed while drawing is off, so the gesture ends here and draws
        // nothing.
        if (!mIsDrawable) {
            return true;
        }

        switch (event.getAction()) {
            // Each gesture starts a new contour in the same path, so earlier strokes stay until a
            // path is reset; ACTION_UP needs no handling.
            case MotionEvent.ACTION_DOWN:
                if (mIsEraseMode) {
                    mPathErase.moveTo(event.getX(), event.getY());
                } else {
                    mPathColor.moveTo(event.getX(), event.getY());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsEraseMode) {
                    mPathErase.lineTo(event.getX(), event.getY());
                } else {
                    mPathColor.lineTo(event.getX(), event.getY());
                }
                invalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Erase strokes are drawn after every colour stroke, so their CLEAR mode removes colour
        // wherever they overlap, whatever order the strokes were made in.
        canvas.drawPath(mPathColor, mPaintColor);
        canvas.drawPath(mPathErase, mPaintErase);
        // DST_ATOP keeps the strokes already drawn on top of the bitmap and only where the bitmap
        // has pixels.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaintBitmap);
        }
    }

    public void setBitmap(String path) {
        mBitmapOriginal = mBitmap = BitmapFactory.decodeFile(path);
        // Sizes the view to the bitmap's pixel size, centred, using FrameLayout parameters, so
        // strokes and bitmap share the same coordinates from the top-left corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        invalidate();
    }

    public void changeBitmap(Bitmap bitmap) {
        // mBitmapOriginal is left as it is, so reset can bring the loaded image back.
        mBitmap = bitmap;
        invalidate();
    }

    public void setColor(int color) {
        mIsDrawable = true;
        mIsEraseMode = false;
        // A single paint serves the whole colour path, so old strokes are cleared rather than
        // recoloured.
        mPathColor.reset();
        mPathErase.reset();

        // Turns a colour resource id into RGB and fixes alpha at 100; for example 0xFF3366CC gives
        // "ff3366cc", and characters 2 to 8 give red 51, green 102 and blue 204.
        String colorString = Integer.toHexString(ContextCompat.getColor(mContext, color));
        mPaintColor.setARGB(100,
                Integer.decode("0x" + colorString.substring(2, 4)),
                Integer.decode("0x" + colorString.substring(4, 6)),
                Integer.decode("0x" + colorString.substring(6, 8)));
        invalidate();
    }

    public void setNoneShader() {
        mIsDrawable = false;
        mIsEraseMode = false;
        mPathColor.reset();
        mPathErase.reset();
        invalidate();
    }

    public void eraseShader() {
        mIsDrawable = true;
        mIsEraseMode = true;
        invalidate();
    }

    public void reset() {
        mBitmap = mBitmapOriginal;
        invalidate();
    }

    /**
     * Captures the view as drawn, with strokes blended with the bitmap, through the drawing cache,
     * which is switched on only for the capture.
     */
    public Bitmap getFinalBitmap() {
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmapOriginal;
    }

    private void init(Context context) {

        // A software layer gives the view its own pixel buffer, so the CLEAR and DST_ATOP modes
        // blend only with what this view has drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mContext = context;

        mPathColor = new Path();
        mPathErase = new Path();

        mPaintColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintColor.setStyle(Paint.Style.STROKE);
        // Both brushes are 50 pixels wide with round caps and joins, so the eraser covers exactly
        // what a colour stroke of the same motion painted.
        mPaintColor.setStrokeWidth(50f);
        mPaintColor.setStrokeCap(Paint.Cap.ROUND);
        mPaintColor.setStrokeJoin(Paint.Join.ROUND);
        // An alpha of 100 out of 255 leaves the photo visible under the paint.
        mPaintColor.setAlpha(100);

        mPaintErase = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintErase.setStyle(Paint.Style.STROKE);
        mPaintErase.setStrokeWidth(50f);
        mPaintErase.setStrokeCap(Paint.Cap.ROUND);
        mPaintErase.setStrokeJoin(Paint.Join.ROUND);
        mPaintErase.setColor(Color.TRANSPARENT);
        mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBitmap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }
}

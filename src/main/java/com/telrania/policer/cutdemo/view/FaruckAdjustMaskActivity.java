package com.telrania.policer.cutdemo.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.policer.R;

/**
 * Mask adjust screen. The caller puts the picture in mOriginal and the person mask (alpha where the
 * person is) in mMask before starting it. The mask is shown tinted over the picture, and the user
 * paints it on (restore) or off (erase) with a brush on a copy. Done puts the copy in mMask and
 * returns RESULT_OK; back leaves mMask as it was and returns RESULT_CANCELED.
 */
public class FaruckAdjustMaskActivity extends AppCompatActivity {

    public static Bitmap mOriginal;
    public static Bitmap mMask;

    // Brush width in screen pixels; it is converted to mask pixels at the start of each stroke.
    private static final float BRUSH_SIZE = 40f;

    private NoRecycleImageView mIvOriginal;
    private NoRecycleImageView mIvMask;
    private Button mBtnRestore;
    private Button mBtnErase;
    private Bitmap mMaskEdit;
    private Canvas mMaskCanvas;
    private Paint mPaintBrush;
    private boolean mIsEraseMode;
    private float mLastX, mLastY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_faruck_adjust_mask);

        // Segmentation can give no mask; there is then nothing to adjust.
        if (mOriginal == null || mOriginal.isRecycled() || mMask == null || mMask.isRecycled()) {
            finish();
            return;
        }

        // Strokes go to a copy, so mMask keeps the old mask until Done.
        mMaskEdit = mMask.copy(Bitmap.Config.ARGB_8888, true);
        mMaskCanvas = new Canvas(mMaskEdit);
        mPaintBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBrush.setColor(Color.WHITE);
        mPaintBrush.setStyle(Paint.Style.STROKE);
        mPaintBrush.setStrokeCap(Paint.Cap.ROUND);
        mPaintBrush.setStrokeJoin(Paint.Join.ROUND);

        mIvOriginal = findViewById(R.id.iv_adjust_original);
        mIvMask = findViewById(R.id.iv_adjust_mask);
        mIvOriginal.setImageBitmap(mOriginal);
        // Both views fit the same-sized bitmaps the same way, so the mask lies exactly over the
        // picture. Only the mask's alpha counts, so it is shown in one colour at half opacity.
        mIvMask.setImageBitmap(mMaskEdit);
        mIvMask.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mIvMask.setImageAlpha(128);
        mIvMask.setOnTouchListener((view, event) -> onMaskTouch(event));

        mBtnRestore = findViewById(R.id.btn_restore);
        mBtnErase = findViewById(R.id.btn_erase);
        mBtnRestore.setOnClickListener(view -> setEraseMode(false));
        mBtnErase.setOnClickListener(view -> setEraseMode(true));
        findViewById(R.id.btn_done).setOnClickListener(view -> {
            mMask = mMaskEdit;
            setResult(RESULT_OK);
            finish();
        });
        setEraseMode(false);
    }

    private void setEraseMode(boolean isEraseMode) {
        mIsEraseMode = isEraseMode;
        // Restore paints opaque mask pixels; erase clears them to transparent.
        mPaintBrush.setXfermode(isEraseMode ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        int activeClr = getResources().getColor(R.color.colorAccent);
        int inactiveClr = getResources().getColor(R.color.white);
        mBtnRestore.setTextColor(isEraseMode ? inactiveClr : activeClr);
        mBtnErase.setTextColor(isEraseMode ? activeClr : inactiveClr);
    }

    /**
     * Paints the brush into the mask along the finger. Touch points are mapped from the view to
     * mask pixels through the inverse of the view's image matrix.
     */
    private boolean onMaskTouch(MotionEvent event) {
        Matrix inverse = new Matrix();
        mIvMask.getImageMatrix().invert(inverse);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] values = new float[9];
                mIvMask.getImageMatrix().getValues(values);
                float scale = values[Matrix.MSCALE_X];
                mPaintBrush.setStrokeWidth(scale > 0 ? BRUSH_SIZE / scale : BRUSH_SIZE);
                float[] point = toMaskPoint(inverse, event.getX(), event.getY());
                mMaskCanvas.drawPoint(point[0], point[1], mPaintBrush);
                mLastX = point[0];
                mLastY = point[1];
                mIvMask.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Batched historical points keep fast strokes from turning into straight chords.
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
                    float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
                    float[] point = toMaskPoint(inverse, x, y);
                    mMaskCanvas.drawLine(mLastX, mLastY, point[0], point[1], mPaintBrush);
                    mLastX = point[0];
                    mLastY = point[1];
                }
                mIvMask.invalidate();
                break;
            }
        }
        return true;
    }

    private float[] toMaskPoint(Matrix inverse, float x, float y) {
        float[] point = {x - mIvMask.getPaddingLeft(), y - mIvMask.getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }
}

package com.telrania.policer.erase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import com.telrania.policer.baseutils.FitBitmapView

/**
 * Shows a bitmap scaled to fit the space it is given and clears the pixels the finger passes over.
 */
class EraseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FitBitmapView(context, attrs) {

    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mLastX = 0f
    private var mLastY = 0f

    // CLEAR writes transparent pixels into the bitmap itself, so the erased parts stay erased when
    // it is saved.
    private val mPaintErase = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the decoded bitmap is never changed.
     */
    fun setBitmap(bitmap: Bitmap) {
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(mBitmap!!)
        requestLayout()
        invalidate()
    }

    fun getBitmap(): Bitmap? = mBitmap

    override fun shownBitmap(): Bitmap? = mBitmap

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val canvas = mCanvas ?: return true
        // A 40 px brush on screen, whatever the scale of the bitmap.
        mPaintErase.strokeWidth = 40f / mScale
        val x = event.x / mScale
        val y = event.y / mScale
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                canvas.drawPoint(x, y, mPaintErase)
            }
            MotionEvent.ACTION_MOVE -> {
                // Historical points keep a fast stroke from becoming straight chords.
                for (i in 0 until event.historySize) {
                    val hx = event.getHistoricalX(i) / mScale
                    val hy = event.getHistoricalY(i) / mScale
                    canvas.drawLine(mLastX, mLastY, hx, hy, mPaintErase)
                    mLastX = hx
                    mLastY = hy
                }
                canvas.drawLine(mLastX, mLastY, x, y, mPaintErase)
            }
        }
        mLastX = x
        mLastY = y
        invalidate()
        return true
    }
}

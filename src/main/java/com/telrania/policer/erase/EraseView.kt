package com.telrania.policer.erase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows a bitmap scaled to fit the space it is given and clears the pixels the finger passes over.
 * The view measures itself to the scaled bitmap, so a touch divided by the scale is a bitmap pixel.
 */
class EraseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    private var mScale = 1f
    private var mLastX = 0f
    private var mLastY = 0f
    private val mPaintBitmap = Paint(Paint.FILTER_BITMAP_FLAG)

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

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = mBitmap
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Fits the bitmap inside the offered box keeping its aspect ratio, e.g. 600 x 800 in a
        // 300 x 300 box gives 225 x 300. With no limit the bitmap keeps its own size.
        val boxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            bitmap.width else MeasureSpec.getSize(widthMeasureSpec)
        val boxHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            bitmap.height else MeasureSpec.getSize(heightMeasureSpec)
        val scale = Math.min(boxWidth.toFloat() / bitmap.width, boxHeight.toFloat() / bitmap.height)
        setMeasuredDimension((bitmap.width * scale).toInt(), (bitmap.height * scale).toInt())
        // An empty box (a first pass before layout) keeps the last scale, so touches never divide
        // by 0.
        if (scale > 0f) mScale = scale
    }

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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mBitmap?.let {
            canvas.save()
            canvas.scale(mScale, mScale)
            canvas.drawBitmap(it, 0f, 0f, mPaintBitmap)
            canvas.restore()
        }
    }
}

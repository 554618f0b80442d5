package com.telrania.policer.baseutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows a bitmap scaled to fit the space it is given. The view measures itself to the scaled
 * bitmap, so a touch divided by mScale is a bitmap pixel.
 */
abstract class FitBitmapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    protected var mScale = 1f
    private val mPaintBitmap = Paint(Paint.FILTER_BITMAP_FLAG)

    /** The bitmap drawn; null shows nothing. */
    protected abstract fun shownBitmap(): Bitmap?

    /** Called after mScale changes. */
    protected open fun onScaleChanged() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = shownBitmap()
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
        if (scale > 0f && scale != mScale) {
            mScale = scale
            onScaleChanged()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        shownBitmap()?.let {
            canvas.save()
            canvas.scale(mScale, mScale)
            canvas.drawBitmap(it, 0f, 0f, mPaintBitmap)
            canvas.restore()
        }
    }
}

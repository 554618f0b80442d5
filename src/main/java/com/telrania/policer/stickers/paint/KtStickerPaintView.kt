package com.telrania.policer.stickers.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.telrania.policer.R
import com.telrania.policer.baseutils.FitBitmapView

/**
 * Paints brush strokes over a sticker bitmap, only where the sticker is opaque. The view measures
 * itself to the bitmap scaled to fit the space it is given, so its drawing cache is the painted
 * sticker and a touch divided by the scale is a bitmap pixel.
 */
class KtStickerPaintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FitBitmapView(context, attrs) {

    private class Stroke(val path: Path, val color: Int)

    private var mBitmapOriginal: Bitmap? = null
    private var mBitmap: Bitmap? = null
    private val mStrokes = ArrayList<Stroke>()
    private val mRedoStrokes = ArrayList<Stroke>()
    private var mBrushColor = ContextCompat.getColor(context, R.color.colorBrown)
    private var mIsMultiColorMode = false
    private var mIsBrushVisible = false
    private var mX = 0f
    private var mY = 0f

    // SRC_ATOP keeps the sticker's alpha, so strokes land only on its opaque pixels; the half alpha
    // tints them and keeps their texture.
    private val mPaintStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    private val mPaintBrush = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.WHITE
    }

    fun setBitmap(bitmap: Bitmap) {
        mBitmapOriginal = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        mStrokes.clear()
        mRedoStrokes.clear()
        render()
        requestLayout()
    }

    /**
     * In single colour mode every stroke takes this colour at once.
     */
    fun setBrushColor(color: Int) {
        mBrushColor = color
        render()
    }

    /**
     * Multi colour mode: each stroke keeps the colour it was drawn with.
     */
    fun setMultiColorMode(isMultiColorMode: Boolean) {
        mIsMultiColorMode = isMultiColorMode
        render()
    }

    fun setBrushVisibility(isVisible: Boolean) {
        mIsBrushVisible = isVisible
        invalidate()
    }

    fun onUndoClick() {
        if (mStrokes.isNotEmpty()) {
            mRedoStrokes.add(mStrokes.removeAt(mStrokes.size - 1))
            render()
        }
    }

    fun onRedoClick() {
        if (mRedoStrokes.isNotEmpty()) {
            mStrokes.add(mRedoStrokes.removeAt(mRedoStrokes.size - 1))
            render()
        }
    }

    /**
     * Redraws every stroke over a fresh copy of the sticker.
     */
    private fun render() {
        val original = mBitmapOriginal ?: return
        val bitmap = original.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        // A 30 px brush on screen, whatever the scale of the bitmap.
        mPaintStroke.strokeWidth = 30f / mScale
        for (stroke in mStrokes) {
            mPaintStroke.color = if (mIsMultiColorMode) stroke.color else mBrushColor
            mPaintStroke.alpha = 128
            canvas.drawPath(stroke.path, mPaintStroke)
        }
        mBitmap = bitmap
        invalidate()
    }

    override fun shownBitmap(): Bitmap? = mBitmap

    override fun onScaleChanged() = render()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mBitmapOriginal == null) return true
        mX = event.x
        mY = event.y
        mIsBrushVisible = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new stroke drops the undone ones. The zero-length line makes a tap a dot.
                val path = Path()
                path.moveTo(mX / mScale, mY / mScale)
                path.lineTo(mX / mScale, mY / mScale)
                mStrokes.add(Stroke(path, mBrushColor))
                mRedoStrokes.clear()
            }
            MotionEvent.ACTION_MOVE -> {
                if (mStrokes.isNotEmpty()) {
                    val path = mStrokes[mStrokes.size - 1].path
                    for (i in 0 until event.historySize) {
                        path.lineTo(event.getHistoricalX(i) / mScale, event.getHistoricalY(i) / mScale)
                    }
                    path.lineTo(mX / mScale, mY / mScale)
                }
            }
        }
        render()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The brush mark shows the brush size at the finger; it is hidden before a capture.
        if (mIsBrushVisible) {
            canvas.drawCircle(mX, mY, 15f, mPaintBrush)
        }
    }
}

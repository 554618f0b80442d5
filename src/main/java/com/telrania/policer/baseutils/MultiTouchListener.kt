package com.telrania.policer.baseutils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Moves the touched view with one finger; with two fingers it also scales it by the change in
 * finger distance and rotates it by the change in their angle. mOnTouch, when set, gets the
 * touched view at each touch down.
 */
class MultiTouchListener(private val mOnTouch: ((View) -> Unit)?) : View.OnTouchListener {

    private var mPrevX = 0f
    private var mPrevY = 0f
    private var mPrevSpan = 0f
    private var mPrevAngle = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Finger positions in the parent's coordinates: the event holds them in the view's own
        // coordinates, which move, scale and rotate with the view.
        val points = FloatArray(event.pointerCount * 2)
        for (i in 0 until event.pointerCount) {
            points[i * 2] = event.getX(i)
            points[i * 2 + 1] = event.getY(i)
        }
        view.matrix.mapPoints(points)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mOnTouch?.invoke(view)
            }
            MotionEvent.ACTION_MOVE -> {
                // The view follows the centre of the fingers.
                view.translationX += centreX(points) - mPrevX
                view.translationY += centreY(points) - mPrevY
                if (event.pointerCount >= 2) {
                    val span = span(points)
                    if (mPrevSpan > 0f && span > 0f) {
                        val scale = view.scaleX * span / mPrevSpan
                        view.scaleX = scale
                        view.scaleY = scale
                    }
                    view.rotation += angle(points) - mPrevAngle
                }
            }
        }

        // A finger going up no longer counts, so the next step starts from the ones left.
        val lifted = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        val remaining = FloatArray(points.size - if (lifted >= 0) 2 else 0)
        var j = 0
        for (i in 0 until event.pointerCount) {
            if (i == lifted) continue
            remaining[j++] = points[i * 2]
            remaining[j++] = points[i * 2 + 1]
        }
        if (remaining.isNotEmpty()) {
            mPrevX = centreX(remaining)
            mPrevY = centreY(remaining)
        }
        if (remaining.size >= 4) {
            mPrevSpan = span(remaining)
            mPrevAngle = angle(remaining)
        }
        return true
    }

    private fun centreX(points: FloatArray): Float {
        var sum = 0f
        for (i in points.indices step 2) sum += points[i]
        return sum / (points.size / 2)
    }

    private fun centreY(points: FloatArray): Float {
        var sum = 0f
        for (i in 1 until points.size step 2) sum += points[i]
        return sum / (points.size / 2)
    }

    private fun span(points: FloatArray): Float {
        return Math.hypot((points[2] - points[0]).toDouble(), (points[3] - points[1]).toDouble()).toFloat()
    }

    private fun angle(points: FloatArray): Float {
        return Math.toDegrees(Math.atan2((points[3] - points[1]).toDouble(), (points[2] - points[0]).toDouble())).toFloat()
    }
}

package com.telrania.policer.spiral.views

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.telrania.policer.cutdemo.view.NoRecycleImageView

/**
 * Touch listener for a back overlay of the spiral screen. One finger moves the overlay; two
 * fingers scale it and, when mIsRotateEnabled, rotate it. After every change the linked front
 * overlay gets the same translation, scale and rotation, so the pair moves as one. mOnTouched
 * runs on each first touch (ACTION_DOWN) with the touched view and the event. mType names the
 * overlay kind ("spiral", "border", "stroke").
 */
class FaruckSpiralMtl(
    private val mIsRotateEnabled: Boolean,
    private val mLinkedView: NoRecycleImageView?,
    val mType: String,
    private val mOnTouched: (View, MotionEvent) -> Unit
) : View.OnTouchListener {

    // Points are kept in the parent's coordinates (less the view's left/top), which do not change
    // when the view is moved, scaled or rotated.
    private var mLastX = 0f
    private var mLastY = 0f
    private var mLastSpan = 0f
    private var mLastAngle = 0f
    private var mLastMidX = 0f
    private var mLastMidY = 0f
    // Set when a finger goes down or up, so the next move only records the new fingers.
    private var mIsPointersChanged = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mOnTouched(view, event)
                remember(pointsOf(view, event))
                mIsPointersChanged = false
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> mIsPointersChanged = true
            MotionEvent.ACTION_MOVE -> {
                // The points are mapped before the view changes, with the matrix the event was
                // mapped with.
                val points = pointsOf(view, event)
                if (!mIsPointersChanged) {
                    if (points.size >= 4) {
                        val span = span(points)
                        if (mLastSpan > 0f) {
                            view.scaleX = view.scaleX * span / mLastSpan
                            view.scaleY = view.scaleY * span / mLastSpan
                        }
                        if (mIsRotateEnabled) {
                            view.rotation = view.rotation + angle(points) - mLastAngle
                        }
                        view.translationX = view.translationX + (points[0] + points[2]) / 2 - mLastMidX
                        view.translationY = view.translationY + (points[1] + points[3]) / 2 - mLastMidY
                    } else {
                        view.translationX = view.translationX + points[0] - mLastX
                        view.translationY = view.translationY + points[1] - mLastY
                    }
                    mLinkedView?.let {
                        it.translationX = view.translationX
                        it.translationY = view.translationY
                        it.scaleX = view.scaleX
                        it.scaleY = view.scaleY
                        it.rotation = view.rotation
                    }
                }
                remember(points)
                mIsPointersChanged = false
            }
        }
        return true
    }

    /** The first one or two pointers as x0, y0[, x1, y1] in the parent's coordinates. */
    private fun pointsOf(view: View, event: MotionEvent): FloatArray {
        val count = Math.min(event.pointerCount, 2)
        val points = FloatArray(count * 2)
        for (i in 0 until count) {
            points[i * 2] = event.getX(i)
            points[i * 2 + 1] = event.getY(i)
        }
        view.matrix.mapPoints(points)
        return points
    }

    private fun remember(points: FloatArray) {
        mLastX = points[0]
        mLastY = points[1]
        if (points.size >= 4) {
            mLastSpan = span(points)
            mLastAngle = angle(points)
            mLastMidX = (points[0] + points[2]) / 2
            mLastMidY = (points[1] + points[3]) / 2
        }
    }

    private fun span(points: FloatArray): Float =
        Math.hypot((points[2] - points[0]).toDouble(), (points[3] - points[1]).toDouble()).toFloat()

    private fun angle(points: FloatArray): Float =
        Math.toDegrees(Math.atan2((points[3] - points[1]).toDouble(), (points[2] - points[0]).toDouble())).toFloat()
}

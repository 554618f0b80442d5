package com.telrania.policer.baseutils

import android.content.Context
import android.util.TypedValue

/**
 * Pixel sizes taken from the device's display metrics and theme.
 */
object SizeUtils {

    /**
     * The theme's action bar height in px, e.g. 56 dp gives 168 px at 3x density.
     */
    fun getActionBarHeight(context: Context): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics)
    }

    /**
     * Converts dp to px, rounded to the nearest pixel, e.g. 5 dp is 15 px at 3x density.
     */
    fun convertDpToPx(dp: Int, context: Context): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }
}

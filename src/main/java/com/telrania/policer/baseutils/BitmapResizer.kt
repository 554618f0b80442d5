package com.telrania.policer.baseutils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Scales an image to fit a maxWidth x maxHeight box while keeping its aspect ratio. The image is
 * scaled up or down until one side touches the box, e.g. 2000x1000 in a 1080x1584 box gives
 * 1080x540, and 500x1000 in the same box gives 792x1584.
 */
class BitmapResizer {

    /**
     * Decodes the file at path; an undecodable file throws a NullPointerException.
     */
    fun resizeBitmap(path: String, maxWidth: Int, maxHeight: Int): Bitmap {
        return resizeBitmap(BitmapFactory.decodeFile(path), maxWidth, maxHeight)
    }

    fun resizeBitmap(resources: Resources, resId: Int, maxWidth: Int, maxHeight: Int): Bitmap {
        return resizeBitmap(BitmapFactory.decodeResource(resources, resId), maxWidth, maxHeight)
    }

    fun resizeBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val ratioBitmap = bitmap.width.toFloat() / bitmap.height
        val ratioMax = maxWidth.toFloat() / maxHeight
        var finalWidth = maxWidth
        var finalHeight = maxHeight
        // A box wider than the image limits the height, otherwise the width.
        if (ratioMax > ratioBitmap) {
            finalWidth = (maxHeight * ratioBitmap).toInt()
        } else {
            finalHeight = (maxWidth / ratioBitmap).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true)
    }
}

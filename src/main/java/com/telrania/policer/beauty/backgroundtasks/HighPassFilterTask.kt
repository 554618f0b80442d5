/*
 * Smooths or whitens skin in a bitmap off the main thread through the AmniXSkinSmooth singleton,
 * then reports on the main thread. The bitmap is stored before initSdk, and the result is taken
 * before unInitSdk.
 */
package com.telrania.policer.beauty.backgroundtasks

import android.graphics.Bitmap
import android.os.AsyncTask

import com.amnix.skinsmoothness.AmniXSkinSmooth

class HighPassFilterTask(
    private val forWhiteness: Boolean,
    private val range: Float,
    private val callback: Callback?
) :
    AsyncTask<Bitmap, Void, Bitmap>() {

    override fun doInBackground(vararg params: Bitmap): Bitmap? {
        val instance = AmniXSkinSmooth.getInstance()
        // Only the first bitmap passed to execute is processed.
        instance.storeBitmap(params[0], false)
        instance.initSdk()
        if (forWhiteness) {
            instance.startSkinWhiteness(range)
        } else {
            instance.startSkinSmoothness(range)
            // Smoothing is always followed by whiteness at 1f.
            instance.startSkinWhiteness(1f)
        }
        val processedBitmap = instance.bitmapAndFree
        instance.unInitSdk()
        return processedBitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        // A null result from bitmapAndFree goes to onProcessingFailed rather than
        // onProcessingFinished.
        if (result != null) {
            callback?.onProcessingFinished(result)
        } else {
            callback?.onProcessingFailed()
        }
    }

    interface Callback {

        fun onProcessingFinished(bitmap: Bitmap)

        fun onProcessingFailed()
    }
}

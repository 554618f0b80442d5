package com.telrania.policer.beauty

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveBitmapTask
import com.telrania.policer.beauty.backgroundtasks.HighPassFilterTask

/**
 * Presenter for the beauty screen: runs the blemish and whitening passes and the final save, and
 * reports results back through mView.
 */
class BeautyPresenter(
    mView: View
) {

    private var mView: View? = null

    private var mHighPassFilterTask: HighPassFilterTask? = null

    private var mSaveBitmapTask: SaveBitmapTask? = null

    init {
        this.mView = mView
    }

    /**
     * Blemish: skin smoothing at the given level.
     */
    fun processBitmap(range: Float, bitmap: Bitmap) {
        startHighPassFilterTask(false, range, bitmap)
    }

    /**
     * Whitening at the given level.
     */
    fun processWhiteningBitmap(range: Float, bitmap: Bitmap) {
        startHighPassFilterTask(true, range, bitmap)
    }

    /**
     * The processed bitmap replaces the one shown; a failure only shows a popup.
     */
    private fun startHighPassFilterTask(forWhiteness: Boolean, range: Float, bitmap: Bitmap) {
        mView!!.showProgressDialog("processing..")
        mHighPassFilterTask = HighPassFilterTask(forWhiteness, range, object : HighPassFilterTask.Callback {
            override fun onProcessingFinished(bitmap: Bitmap) {
                mView!!.dismissProgressDialog()
                mView!!.changeBeautyViewBitmap(bitmap)
            }

            override fun onProcessingFailed() {
                mView!!.dismissProgressDialog()
                mView!!.showPopUp("failed to process image")
            }
        })
        mHighPassFilterTask!!.execute(bitmap)
    }

    /**
     * Saves the final bitmap under "main" and hands the saved path to finishActivity. A null path
     * keeps the screen open with a popup.
     */
    fun onDoneClick(bitmap: Bitmap, context: Context) {
        mView!!.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                mView!!.dismissProgressDialog()
                if (path != null) {
                    mView!!.finishActivity(path)
                } else {
                    mView!!.showPopUp("failed to save image")
                }
            }
        })
        mSaveBitmapTask!!.execute(bitmap)
    }

    fun onDestroy() {
        if (mHighPassFilterTask != null && !mHighPassFilterTask!!.isCancelled) {
            mHighPassFilterTask!!.cancel(true)
        }
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled) {
            mSaveBitmapTask!!.cancel(true)
        }
        mView!!.dismissProgressDialog()
    }

    interface View {

        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun showPopUp(message: String)

        fun finishActivity(path: String)

        fun changeBeautyViewBitmap(bitmap: Bitmap)

    }

}

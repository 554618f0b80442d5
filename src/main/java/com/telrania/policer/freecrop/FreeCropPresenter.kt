/*
 * Turns a crop tap into a background save of the bitmap and, when the save reports a path, asks
 * the view to open the erase-crop screen with it. The progress dialog shown before the task starts
 * is dismissed when the save finishes, or in onDestroy, which also cancels a task not already
 * cancelled.
 */
package com.telrania.policer.freecrop

import android.content.Context
import android.graphics.Bitmap
import com.telrania.policer.backgroundtasks.SaveBitmapTask

class FreeCropPresenter(private val view: FreeCropPresenter.View){
    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun onCropClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                view.dismissProgressDialog()
                // A null path skips navigation, but the dialog has already been dismissed.
                path?.let {
                    view.openEraseCropActivity(it)
                }
            }

        })

        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        try {
            if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask?.cancel(true)
            }
            view.dismissProgressDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface View {
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun openEraseCropActivity(path: String)
    }
}

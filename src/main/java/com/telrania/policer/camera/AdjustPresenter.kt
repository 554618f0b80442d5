/*
 * Presenter that saves a bitmap through SaveBitmapTask while its View shows a progress dialog. It
 * then passes the saved path to the free crop screen or shows an error. onDestroy hides the dialog
 * and cancels the task if it is still running.
 */
package com.telrania.policer.camera

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveBitmapTask

class AdjustPresenter(private val view: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null


    fun saveImage(bitmap: Bitmap, context: Context) {
        view.showProgressDialog("processing")
        // Each call replaces the stored task, so onDestroy can cancel only the latest one.
        mSaveBitmapTask =
                SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
                    override fun onSavingFinished(path: String?) {
                        view.dismissProgressDialog()
                        // A null path means saving failed.
                        if (path != null) {
                            view.openFreeCropActivity(path)
                        } else {
                            view.showPopUp("Failed to capture image")
                        }
                    }
                })
        mSaveBitmapTask?.execute(bitmap)
    }



    fun onDestroy() {
        view.dismissProgressDialog()
        // When no task exists the check is true, but the null-safe cancel then does nothing.
        if (mSaveBitmapTask?.isCancelled != true) {
            mSaveBitmapTask?.cancel(true)
        }
    }

    interface View {
        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun showPopUp(message: String)

        fun openFreeCropActivity(path: String)
    }
}

/*
 * Saves a bitmap from the erase screen and, on success, gives its path to the View to open the
 * backgrounds step. A progress dialog covers the save, and onDestroy cancels any pending
 * SaveBitmapTask and dismisses the dialog.
 */
package com.telrania.policer.erase

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveBitmapTask

class ErasePresenter(
    view: View

) {

    private var view : View? = null

    private var mSaveBitmapTask : SaveBitmapTask? = null

    init {
        this.view = view
    }

    fun onDoneClick(context: Context, bitmap: Bitmap){
        view!!.showProgressDialog("processing..")
        // The "main" argument is passed through as given; a null path in the callback means the
        // save failed and shows a pop-up instead of navigating.
        mSaveBitmapTask = SaveBitmapTask(context, "main", object
            : SaveBitmapTask.Callback{

            override fun onSavingFinished(path: String?) {
                view!!.dismissProgressDialog()
                if(path != null){
                    view!!.openBackgroundsActivity(path)
                }else{
                    view!!.showPopUp("failed to process image")
                }
            }

        })
        mSaveBitmapTask!!.execute(bitmap)
    }

    fun onDestroy(){
        // Cancels only a task that onDoneClick created and that is not already cancelled; the
        // dialog is dismissed even if no save ever ran.
        if(mSaveBitmapTask != null){
            if(!mSaveBitmapTask!!.isCancelled){
                mSaveBitmapTask!!.cancel(true)
            }
        }
        view!!.dismissProgressDialog()
    }

    interface View{

        fun openBackgroundsActivity(path: String)

        fun showPopUp(message: String)

        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

    }

}

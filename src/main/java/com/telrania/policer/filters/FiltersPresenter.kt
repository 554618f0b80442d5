/*
 * Saves the filtered bitmap through SaveFinalBitmapTask. On success it gives the resulting path to
 * the View to open sharing, and a null path shows a pop-up instead. onDestroy cancels a pending
 * save and dismisses the progress dialog.
 */
package com.telrania.policer.filters

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveFinalBitmapTask

class FiltersPresenter(
    view : View
) {


    private var view : View? = null

    private var mSaveFinalBitmapTask : SaveFinalBitmapTask? = null

    init {
        this.view = view
    }

    fun onDoneClick(bitmap: Bitmap, context: Context){
        view!!.showProgressDialog("saving image")
        mSaveFinalBitmapTask = SaveFinalBitmapTask(context, object :SaveFinalBitmapTask.Callback{
            override fun onSavingFinished(path: String?) {
                if(path != null){
                    view!!.openShareActivity(path)
                }else{
                    view!!.showPopUp("Failed to save image...")
                }
                // Here the dialog is dismissed after the result is reported, so it is still
                // showing while openShareActivity or showPopUp runs.
                view!!.dismissProgressDialog()
            }
        })
        mSaveFinalBitmapTask!!.execute(bitmap)
    }

    fun onDestroy(){
        // Cancels only a task that onDoneClick created and that is not already cancelled; a second
        // onDoneClick replaces the field, so only the latest task is cancelled.
        if(mSaveFinalBitmapTask != null){
            if(!mSaveFinalBitmapTask!!.isCancelled){
                mSaveFinalBitmapTask!!.cancel(true)
            }
        }
        view!!.dismissProgressDialog()
    }

    interface View{

        fun showPopUp(message: String)

        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun openShareActivity(path: String)

    }

}

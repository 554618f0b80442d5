/*
 * Drives a screen through two background jobs: fetching borders for a reference code and saving a
 * finished bitmap. Each job first shows a progress dialog on the View. Its callback then dismisses
 * the dialog and hands the View either the result or a pop-up message. The View is stored at
 * construction and dereferenced with !!. The latest GetBorders and SaveFinalBitmapTask stay in
 * fields so that onDestroy can destroy or cancel them.
 */
package com.telrania.policer.effects

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveFinalBitmapTask
import com.telrania.policer.networking.getdata.GetBorders
import com.telrania.policer.networking.model.BordersModel

class EffectsPresenter(
    mView: View
) {

    private var mView: View? = null

    private var mGetBorders : GetBorders? = null

    private var mSaveFinalBitmapTask : SaveFinalBitmapTask? = null

    init {
        this.mView = mView
    }

    fun loadBorders(refCode : Int){
        mView!!.showProgressDialog("loading...")
        // Only the newest request is kept here, so a second loadBorders call replaces the first
        // and onDestroy reaches only the latest one.
        mGetBorders = GetBorders(refCode, object :GetBorders.Callback{
             override fun onBordersLoaded(bordersModel: BordersModel?) {
                mView!!.dismissProgressDialog()
                // Both a null model and onError end in a pop-up; only a non-null model reaches the
                // View.
                if(bordersModel != null){
                    mView!!.onBordersLoaded(bordersModel)
                }else{
                    mView!!.showPopUp("Server error")
                }
            }

            override fun onError(message: String) {
                mView!!.dismissProgressDialog()
                mView!!.showPopUp("Server Error")
            }

        })
    }

    fun saveImage(bitmap: Bitmap, context: Context){
        mView!!.showProgressDialog("saving image...")
        // As with mGetBorders, a repeated saveImage overwrites the field, leaving an earlier task
        // out of onDestroy's reach.
        mSaveFinalBitmapTask = SaveFinalBitmapTask(context, object : SaveFinalBitmapTask.Callback{
             override fun onSavingFinished(path: String?) {
                mView!!.dismissProgressDialog()
                // A null path is how the task reports a failed save.
                if(path != null){
                    mView!!.onImageSavingFinished(path)
                }else{
                    mView!!.showPopUp("Failed to save image")
                }
            }

        })

        // The task is stored before execute, so onDestroy can cancel a save that is still running.
        mSaveFinalBitmapTask!!.execute(bitmap)
    }

    fun onDestroy(){
        // The save task is cancelled only once saveImage has created one that is not yet
        // cancelled; the dialog is dismissed and the borders request destroyed in any case.
        if(mSaveFinalBitmapTask != null){
            if(!mSaveFinalBitmapTask!!.isCancelled){
                mSaveFinalBitmapTask!!.cancel(true)
            }
        }
        mView!!.dismissProgressDialog()
        mGetBorders?.destroy()
    }

    interface View{

        fun showPopUp(message: String)

        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun onBordersLoaded(bordersModel: BordersModel)

        fun onImageSavingFinished(path: String)

    }

}

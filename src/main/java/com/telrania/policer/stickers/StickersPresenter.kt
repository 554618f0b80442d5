/*
 * Sits between the sticker screen's View and the background work: sticker, overlay and
 * sub-category lists come through GetStickers, and bitmaps are saved through SaveBitmapTask or
 * SaveFinalBitmapTask. Sub-category loads and saves show a progress dialog first and dismiss it in
 * their callback, then send the result to a View method or a pop-up. The final save opens sharing,
 * while the other save opens painting or erase-crop. The task fields keep the latest tasks so
 * onDestroy can cancel them.
 */
package com.telrania.policer.stickers

import android.content.Context
import android.graphics.Bitmap

import com.telrania.policer.backgroundtasks.SaveBitmapTask
import com.telrania.policer.backgroundtasks.SaveFinalBitmapTask
import com.telrania.policer.networking.getdata.GetStickers
import com.telrania.policer.networking.model.StickersModel

class StickersPresenter(private val view: View) {
    companion object {
        private const val REFERENCE_CODE_STICKERS_CATEGORY = 201
        private const val REFERENCE_CODE_OVERLAYS_CATEGORY = 270
    }

    interface View {
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun onStickersCategoryLoaded(stickersModel: StickersModel)
        fun onOverlaysCategoryLoaded(stickersModel: StickersModel)
        fun onSubCategoryLoaded(stickersModel: StickersModel)
        fun showPopUp(message: String)
        fun openShareActivity(path: String)
        fun openPaintActivity(path: String)
        fun openEraseCropActivity(path: String)
    }


    /**
     * Each call to onSaveClick or saveImageToInternalStorage assigns a new task here.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mSaveFinalBitmapTask: SaveFinalBitmapTask? = null

    /**
     * Loads the top-level sticker list; no progress dialog is shown, and a null model or an error
     * leaves the View unchanged.
     */
    fun getStickersCategory() {
        GetStickers(REFERENCE_CODE_STICKERS_CATEGORY, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                stickersModel?.let { view.onStickersCategoryLoaded(it) }
            }

            override fun onError(message: String) {

            }
        })
    }

    /**
     * Same flow as getStickersCategory, but with the overlays code and View callback.
     */
    fun getOverlaysCategory() {
        GetStickers(REFERENCE_CODE_OVERLAYS_CATEGORY, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                stickersModel?.let { view.onOverlaysCategoryLoaded(it) }
            }

            override fun onError(message: String) {

            }
        })
    }

    /**
     * Unlike the category loads, this one reports failure: a null model and onError both end with
     * the dialog dismissed and the same retry pop-up.
     */
    fun getSubCategory(refCode: Int) {
        view.showProgressDialog("loading...")
        GetStickers(refCode, object : GetStickers.Callback {
            override fun onStickersLoaded(stickersModel: StickersModel?) {
                if (stickersModel != null) {
                    view.onSubCategoryLoaded(stickersModel)
                } else {
                    view.showPopUp("failed to retrieve images, Try again")
                }
                view.dismissProgressDialog()
            }

            override fun onError(message: String) {
                view.dismissProgressDialog()
                view.showPopUp("failed to retrieve images, Try again")
            }
        })
    }

    fun onSaveClick(bitmap: Bitmap, context: Context) {
        view.showProgressDialog("saving image")
        mSaveFinalBitmapTask = SaveFinalBitmapTask(context, object: SaveFinalBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                view.dismissProgressDialog()
                if (path != null) {
                    view.openShareActivity(path)
                } else {
                    view.showPopUp("Failed to save image")
                }
            }
        })
        // The callback fires later, so the dialog shown above stays until onSavingFinished runs or
        // onDestroy dismisses it.
        mSaveFinalBitmapTask!!.execute(bitmap)
    }


    fun onPaintClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openPaintActivity(it)
        }
    }

    fun onEraseClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openEraseCropActivity(it)
        }
    }

    /**
     * Shared path for paint and erase: saves the bitmap with the string "main", then calls call
     * with the saved path only if one came back; a null path shows a pop-up instead.
     */
    private fun saveImageToInternalStorage(bitmap: Bitmap, context: Context, call: (path: String) -> Unit) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object: SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                view.dismissProgressDialog()
                if (path != null) {
                    call(path)
                } else {
                    view.showPopUp("failed to process image")
                }
            }
        })
        mSaveBitmapTask!!.execute(bitmap)
    }

    /**
     * Cancels whichever tasks exist and are not already cancelled, then dismisses the dialog in
     * every case, so closing it does not depend on a task callback.
     */
    fun onDestroy() {
        if (mSaveBitmapTask != null && !mSaveBitmapTask!!.isCancelled) {
            mSaveBitmapTask?.cancel(true)
        }
        if (mSaveFinalBitmapTask != null && !mSaveFinalBitmapTask!!.isCancelled) {
            mSaveFinalBitmapTask?.cancel(true)
        }
        view.dismissProgressDialog()
    }
}

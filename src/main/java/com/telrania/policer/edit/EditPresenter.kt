/*
 * Drives the edit screen: it loads background categories and subcategories through network
 * loaders, and saves the current bitmap in a background task before telling the view to open
 * another editing screen with the saved file path. Each loader or task is kept in a field so
 * onDestroy can stop it, and a later call replaces the field, so onDestroy reaches only the most
 * recent one of each kind. Subcategory loading and bitmap saving show a progress dialog that each
 * of their callbacks dismisses. Results reach the activity only through View.
 */
package com.telrania.policer.edit

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

import com.telrania.policer.MyApplication
import com.telrania.policer.backgroundtasks.SaveBitmapTask
import com.telrania.policer.networking.getdata.GetBackgroundsCategory
import com.telrania.policer.networking.getdata.GetBackgroundsSubCategory
import com.telrania.policer.networking.model.BgCategoryModel
import com.telrania.policer.networking.model.BgSubCategoryModel

class EditPresenter(private val view: EditPresenter.View) {

    /**
     * Implemented by the screen; the presenter calls these from loader and task callbacks.
     */
    interface View {
        fun openSpiralActivity(path: String)
        fun openBeautyActivity(path: String)
        fun openStickersActivity(path: String)
        fun openPaintActivity(path: String)
        fun openEraseCropActivity(path: String)
        fun onBgCategoriesLoaded(bgCategoryModel: BgCategoryModel)
        fun onBgSubCategoriesLoaded(bgSubCategoryModel: BgSubCategoryModel)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
    }

    private var mGetBackgroundsCategory: GetBackgroundsCategory? = null
    private var mGetBackgroundsSubCategory: GetBackgroundsSubCategory? = null
    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun loadBgCategory() {
        // Unlike loadBgSubCategory, no progress dialog is shown, and a null model or an error
        // leaves the view unchanged.
        mGetBackgroundsCategory = GetBackgroundsCategory(REF_CODE_BG_CATEGORY, object : GetBackgroundsCategory.Callback {
            override fun onBackgroundsLoaded(bgCategoryModel: BgCategoryModel?) {
                if (bgCategoryModel != null) {
                    view.onBgCategoriesLoaded(bgCategoryModel)
                }
            }

            override fun onError(message: String) {}
        })
    }

    fun loadBgSubCategory(refCode: Int) {
        view.showProgressDialog("loading..")
        mGetBackgroundsSubCategory = GetBackgroundsSubCategory(refCode, object : GetBackgroundsSubCategory.Callback {
            override fun onBackgroundsLoaded(bgSubCategoryModel: BgSubCategoryModel?) {
                // Dismissed before the null check so the dialog closes on both outcomes.
                view.dismissProgressDialog()
                if (bgSubCategoryModel != null) {
                    view.onBgSubCategoriesLoaded(bgSubCategoryModel)
                } else {
                    view.showPopUp("failed to load backgrounds..")
                }
            }

            override fun onError(message: String) {
                view.dismissProgressDialog()
                view.showPopUp("failed to load backgrounds..")
            }
        })
    }

    /**
     * The four click handlers differ only in which screen receives the saved path.
     */
    fun onBeautyClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openBeautyActivity(it)
        }
    }

    fun onNextClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openSpiralActivity(it)
        }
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
     * Shows a dialog, saves the bitmap through SaveBitmapTask under the name "main", then on
     * completion dismisses the dialog and calls call with the path; a null path shows a popup
     * instead and call is skipped.
     */
    private fun saveImageToInternalStorage(bitmap: Bitmap, context: Context, call: (String) -> Unit) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                view.dismissProgressDialog()
                if (path != null) {
                    call(path)
                } else {
                    view.showPopUp("failed to process image")
                }
            }
        })
        // The task is stored before it runs so onDestroy can cancel it mid-run.
        mSaveBitmapTask!!.execute(bitmap)
    }

    /**
     * Stops whatever is still pending when the screen goes away.
     */
    fun onDestroy() {
        if (mGetBackgroundsCategory != null) {
            mGetBackgroundsCategory!!.destroy()
        }
        if (mGetBackgroundsSubCategory != null) {
            mGetBackgroundsSubCategory!!.destroy()
        }
        // The isCancelled check skips a task that was already cancelled.
        if ((mSaveBitmapTask != null) && !mSaveBitmapTask!!.isCancelled) {
            mSaveBitmapTask!!.cancel(true)
        }
        // Runs even when no dialog was shown, so the view's dismiss must tolerate that.
        view.dismissProgressDialog()
    }

    object Utils {

        fun showToast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        /**
         * Writes the bitmap as PNG under the app's files folder and returns the file's absolute
         * path.
         */
        fun createImageFromBitmap(bitmap: Bitmap): String {
            // Requires the application instance to exist; a null instance makes !! throw.
            val folder = java.io.File(MyApplication.getInstance()!!.filesDir, "edit")
            folder.mkdirs()
            // The name is the current time in milliseconds followed by Image.png.
            val file = java.io.File(folder, "${System.currentTimeMillis()}Image.png")
            // PNG is lossless, so the quality value 100 has no effect; use closes the stream even
            // if compress throws.
            java.io.FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.absolutePath
        }
    }

    companion object {
        /**
         * Reference code passed to the category loader in loadBgCategory.
         */
        private val REF_CODE_BG_CATEGORY = 1142
    }

}

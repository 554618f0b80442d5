package com.telrania.policer.backgroundtasks

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a bitmap as PNG in the app's own files folder off the main thread and reports the file's
 * absolute path, or null when saving failed. Each save gets a new file, mName plus the time, e.g.
 * main_1700000000000.png, so one save never overwrites another.
 */
class SaveBitmapTask(
    context: Context,
    private val mName: String,
    private val mCallback: Callback
) : AsyncTask<Bitmap?, Void?, String?>() {

    private val mFilesDir: File = context.filesDir
    private var mError: Throwable? = null

    override fun onPreExecute() {
        mCallback.onStarted()
    }

    override fun doInBackground(vararg bitmaps: Bitmap?): String? {
        return try {
            var file = File(mFilesDir, mName + "_" + System.currentTimeMillis() + ".png")
            // Two saves within the same millisecond get a counter after the time.
            var count = 1
            while (!file.createNewFile()) {
                file = File(mFilesDir, mName + "_" + System.currentTimeMillis() + "_" + count++ + ".png")
            }
            val saved = FileOutputStream(file).use { bitmaps[0]!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (saved) file.absolutePath else null
        } catch (e: Exception) {
            mError = e
            null
        }
    }

    /**
     * Runs on the main thread: onError or onCompleted first, then onSavingFinished with the path.
     */
    override fun onPostExecute(result: String?) {
        if (mError != null) mCallback.onError(mError) else mCallback.onCompleted()
        mCallback.onSavingFinished(result)
    }

    interface Callback {
        fun onSavingFinished(path: String?)

        fun onStarted() {}

        fun onCompleted() {}

        fun onError(error: Throwable?) {}
    }
}

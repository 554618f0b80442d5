/*
 * Draws a watermark onto the bottom-right corner of the first bitmap it is given, encodes the
 * result as PNG and saves it under Pictures/<app name> on shared storage, all inside
 * doInBackground. On API 29 and above it creates a MediaStore record with a relative path and
 * writes the bytes through the ContentResolver, returning the record's Uri as a string. On older
 * versions it writes a timestamp-named file directly, registers its path with MediaStore and
 * returns the absolute path. onPostExecute then hands that string to the Callback on the main
 * thread. The string is null on cancellation or failure.
 */
package com.telrania.policer.backgroundtasks

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.telrania.policer.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.util.Date
import java.util.UUID

class SaveFinalBitmapTask : AsyncTask<Bitmap?, Void?, String?> {

    /**
     * The watermark and legacy paths read the context through this weak reference, while the API
     * 29 path uses the strong mContext; only the two-argument constructor sets these fields.
     */
    private var mWeakReference: WeakReference<Context>? = null
    private var mCallback: Callback? = null
    private var mContext: Context? = null

    constructor()

    constructor(
        context: Context,
        savingFinishedListener: Callback?
    ) {
        mWeakReference = WeakReference(context)
        mCallback = savingFinishedListener
        mContext = context
    }

    /**
     * Only bitmaps[0] is used. The result stays null if the task was cancelled before it started
     * or if the write failed.
     */
    override fun doInBackground(vararg bitmaps: Bitmap?): String? {
        var result: String? = null
        if (!isCancelled) {
            // RELATIVE_PATH and writing through the resolver without a file path need API 29, so
            // older versions take the direct-file branch.
            if (Build.VERSION.SDK_INT >= 29) {
                val relativeLocation =
                    Environment.DIRECTORY_PICTURES + File.separator + mContext!!.resources.getString(
                        R.string.app_name
                    )
                // A random UUID gives each save a distinct display name, so repeated saves do not
                // share a name.
                val fileName: String = generateName()
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)

                val btmp = getBitmapWithWaterMark(bitmaps[0]!!)
                val stream = ByteArrayOutputStream()
                btmp.compress(Bitmap.CompressFormat.PNG, 100, stream)

                val bMapArray: ByteArray = stream.toByteArray()
                try {
                    // A failure here leaves result null; writePictureToFile has already removed
                    // any record it created.
                    result = writePictureToFile(contentValues, bMapArray).toString()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                result = saveImage(getBitmapWithWaterMark(bitmaps[0]!!))
            }
        }
        return result
    }

    /**
     * Runs on the main thread, so the callback can touch UI; it receives null when saving failed.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (mCallback != null) {
            mCallback!!.onSavingFinished(result)
        }
    }

    private fun generateName(): String {
        return UUID.randomUUID()
            .toString() + ".png"
    }

    /**
     * Inserts the record first, then opens a stream on it. If either step or the write fails, the
     * new record is deleted so no empty entry stays in the gallery, and the exception is rethrown.
     */
    @Throws(IOException::class)
    private fun writePictureToFile(contentValues: ContentValues, bitmapBytes: ByteArray): Uri {
        val resolver = mContext!!.contentResolver
        var uri: Uri? = null
        try {
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            uri = resolver.insert(contentUri, contentValues)
            if (uri == null) {
                throw IOException("Failed to create new MediaStore record.")
            }
            val stream: OutputStream? = resolver.openOutputStream(uri)
            if (stream == null) {
                throw IOException("Failed to get output stream.")
            }
            // use closes the stream even when write throws.
            stream.use { it.write(bitmapBytes) }
            return uri
        } catch (e: IOException) {
            if (uri != null) {
                resolver.delete(uri, null, null)
            }
            throw e
        }
    }

    /**
     * Registers a file that is already written by its DATA path and the current time; the Uri
     * returned by insert is ignored.
     */
    private fun insertImageIntoGallery(path: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.ImageColumns.DATA, path)
        val context = mWeakReference!!.get()
        context!!.applicationContext.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )
    }

    /**
     * The watermark is scaled to a third of the background's width, keeping its own aspect ratio,
     * and drawn flush against the bottom-right corner. For example, a 900x1200 background and a
     * 400x200 watermark give ratio 2, a 300x150 overlay and an origin of (600, 1050). The returned
     * bitmap is a new one of the background's size and config.
     */
    private fun getBitmapWithWaterMark(bg: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val bmOverlayOuter = Bitmap.createBitmap(bg.width, bg.height, bg.config)
        val bm = BitmapFactory.decodeResource(
            mWeakReference?.get()!!.resources, R.drawable.image_water_mark
        ) //decode the inner bitmap
        val ratio = bm.width.toFloat() / bm.height //get ratio, w:h
        val bmOverlayInner = Bitmap.createScaledBitmap(
            bm, //your inner bitmap
            bg.width / 3,  //inner bitmap scale-to width
            (bg.width / 3 / ratio).toInt(),  //inner bitmap scale-to height
            false
        )
        val canvas = Canvas(bmOverlayOuter)
        canvas.drawBitmap(bg, 0f, 0f, null)
        canvas.drawBitmap(
            bmOverlayInner,
            (bg.width - bmOverlayInner.width).toFloat(),
            (bg.height - bmOverlayInner.height).toFloat(),
            paint
        )
        return bmOverlayOuter
    }

    /**
     * mkdir creates only the app folder, not missing parents; if that fails, null is returned.
     * createNewFile returns false for an existing file, in which case nothing is written and null
     * is returned.
     */
    private fun saveImage(bitmap: Bitmap): String? {
        var savedImagePath: String? = null
        val imageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val appDir = File(imageDir, mWeakReference!!.get()!!.resources.getString(R.string.app_name))
        val success = if (!appDir.exists()) {
            appDir.mkdir()
        } else {
            true
        }
        if (success) {
            val filePath: String =
                appDir.absolutePath + File.separator + Timestamp(Date().time).toString() + ".png"
            val imageFile = File(filePath)
            try {
                if (imageFile.createNewFile()) {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    FileOutputStream(imageFile).use { it.write(byteArrayOutputStream.toByteArray()) }
                    savedImagePath = imageFile.absolutePath
                    insertImageIntoGallery(savedImagePath)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return savedImagePath
    }

    interface Callback {
        fun onSavingFinished(path: String?)
    }
}

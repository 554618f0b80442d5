// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.esafirm.imagepicker.model.Image
import java.io.File

/**
 * The picker's components: turns the uri the system picker returns into an [Image] with a file path.
 * A file uri gives its own path; a content uri's stream is copied into a file under the cache folder,
 * keeping the picked file's name (or an extension from its type) so the path still tells the format.
 */
open class DefaultImagePickerComponents(context: Context) {

    protected val appContext: Context = context.applicationContext

    open fun toImage(uri: Uri): Image? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { Image(it) }
        }

        val resolver = appContext.contentResolver
        val name = displayName(uri) ?: run {
            val type = resolver.getType(uri)
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: type?.substringAfter('/')
            "picked_" + System.currentTimeMillis() + if (extension != null) ".$extension" else ""
        }
        val dir = File(appContext.cacheDir, "imagepicker")
        dir.mkdirs()
        val file = File(dir, name)
        val input = resolver.openInputStream(uri) ?: return null
        input.use { inStream -> file.outputStream().use { inStream.copyTo(it) } }
        return Image(file.absolutePath)
    }

    /**
     * The picked file's name, when the uri's provider answers a name query (some only serve the stream).
     */
    private fun displayName(uri: Uri): String? {
        appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0) {
                    return it.getString(index)?.substringAfterLast('/')
                }
            }
        }
        return null
    }
}

// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image

/**
 * Starts the system image picker for a config.
 */
class ImagePickerLauncher internal constructor(private val launcher: ActivityResultLauncher<Intent>) {

    /** How many of the returned images the last launch asked for. */
    internal var mLimit = 1

    fun launch(config: ImagePickerConfig) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(
                when {
                    config.isOnlyVideo -> "video/*"
                    config.isIncludeVideo -> "*/*"
                    else -> "image/*"
                }
            )
        if (config.isIncludeVideo && !config.isOnlyVideo) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        if (config.mode == ImagePickerMode.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        mLimit = if (config.mode == ImagePickerMode.SINGLE) 1 else config.limit
        launcher.launch(intent)
    }
}

/**
 * Registers the picker on this activity (call it at construction, e.g. as a property initializer,
 * as the Activity Result API requires). On RESULT_OK the picked images go to [callback]; a cancelled
 * pick calls nothing.
 */
fun ComponentActivity.registerImagePicker(callback: (List<Image>) -> Unit): ImagePickerLauncher {
    var imagePickerLauncher: ImagePickerLauncher? = null
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) {
            return@registerForActivityResult
        }
        val uris = mutableListOf<Uri>()
        val clipData = data.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uris.add(it) }
            }
        } else {
            data.data?.let { uris.add(it) }
        }
        val components = ImagePickerComponentsHolder.internalComponents ?: DefaultImagePickerComponents(this)
        val limit = imagePickerLauncher?.mLimit ?: 1
        callback(uris.take(limit).mapNotNull { components.toImage(it) })
    }
    imagePickerLauncher = ImagePickerLauncher(launcher)
    return imagePickerLauncher
}

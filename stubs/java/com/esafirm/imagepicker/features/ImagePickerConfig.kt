// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image

/**
 * The picker's settings. mode, limit, isIncludeVideo and isOnlyVideo shape the picker intent; the others
 * are the picker screen's looks, which the system picker draws itself, so they are only kept.
 */
class ImagePickerConfig {
    var mode: ImagePickerMode = ImagePickerMode.MULTIPLE
    var language: String? = null
    var theme: Int = 0
    var returnMode: ReturnMode = ReturnMode.NONE
    var isFolderMode: Boolean = false
    var isIncludeVideo: Boolean = false
    var isOnlyVideo: Boolean = false
    var arrowColor: Int = 0
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var isShowDoneButtonAlways: Boolean = false
    var limit: Int = Int.MAX_VALUE
    var isShowCamera: Boolean = true
    var savePath: ImagePickerSavePath = ImagePickerSavePath("Camera")
    var selectedImages: List<Image> = emptyList()
}

/**
 * ImagePickerConfig { mode = ...; limit = ... }
 */
fun ImagePickerConfig(builder: ImagePickerConfig.() -> Unit): ImagePickerConfig {
    return ImagePickerConfig().apply(builder)
}

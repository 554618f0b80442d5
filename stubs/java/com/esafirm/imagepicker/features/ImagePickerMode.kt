// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

/**
 * SINGLE returns one image; MULTIPLE lets the system picker return several, up to the config's limit.
 */
enum class ImagePickerMode {
    SINGLE,
    MULTIPLE
}

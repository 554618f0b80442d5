// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

/**
 * Kept in the config as the app sets it; the system picker returns as soon as the user picks.
 */
enum class ReturnMode {
    NONE,
    ALL
}

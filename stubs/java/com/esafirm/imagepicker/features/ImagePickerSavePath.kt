// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

/**
 * The folder for images the picker's own camera captures (relative to the pictures folder, or absolute).
 */
data class ImagePickerSavePath(val path: String, val isRelative: Boolean = true)

// Stand-in for the ImagePicker library (com.esafirm.imagepicker): only the members this app calls, written for this project.
// It picks through the system image picker (an ACTION_GET_CONTENT intent) on the AndroidX Activity Result API.
package com.esafirm.imagepicker.features

/**
 * The components the picker uses; set by the app, else the defaults for the picking activity.
 */
object ImagePickerComponentsHolder {

    internal var internalComponents: DefaultImagePickerComponents? = null
        private set

    fun setInternalComponent(components: DefaultImagePickerComponents) {
        internalComponents = components
    }
}

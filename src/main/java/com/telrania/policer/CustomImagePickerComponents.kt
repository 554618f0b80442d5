package com.telrania.policer

import android.content.Context
import com.esafirm.imagepicker.features.DefaultImagePickerComponents

/**
 * The image picker's components that PreviewActivity installs before each pick. The picked uri is
 * turned into a file path by the default components; useCustomImageLoader is kept as given.
 */
class CustomImagePickerComponents(
    context: Context,
    val useCustomImageLoader: Boolean
) : DefaultImagePickerComponents(context)

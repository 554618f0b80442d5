// Stand-in for the Fotoapparat camera library (io.fotoapparat): only the members this app calls, written for this project.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view the camera preview is shown in (usable in layout XML).
 */
class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

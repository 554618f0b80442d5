// Stand-in for the Fotoapparat camera library (io.fotoapparat): only the members this app calls, written for this project.
// A plain device stand-in: there is no camera here, so a picture is a plain generated frame.
package io.fotoapparat

import android.content.Context
import android.graphics.Color
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.view.CameraView

/**
 * A camera bound to a [CameraView] and a lens. start() shows the (plain) preview in the view,
 * stop() clears it; takePicture() captures a frame.
 */
class Fotoapparat private constructor(
    private val view: CameraView,
    private val lensPosition: LensPosition
) {

    fun start() {
        view.setBackgroundColor(PREVIEW_COLOR)
    }

    fun stop() {
        view.background = null
    }

    fun takePicture(): PhotoResult {
        return PhotoResult(lensPosition)
    }

    class Builder internal constructor() {

        private var mView: CameraView? = null
        private var mLensPosition = LensPosition.BACK

        fun into(view: CameraView): Builder {
            mView = view
            return this
        }

        fun lensPosition(lensPosition: LensPosition): Builder {
            mLensPosition = lensPosition
            return this
        }

        fun build(): Fotoapparat {
            val view = mView ?: throw IllegalStateException("CameraView is not set: call into(view) first")
            return Fotoapparat(view, mLensPosition)
        }
    }

    companion object {

        private val PREVIEW_COLOR = Color.DKGRAY

        fun with(context: Context): Builder {
            return Builder()
        }
    }
}

// Stand-in for the Fotoapparat camera library (io.fotoapparat): only the members this app calls, written for this project.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import io.fotoapparat.selector.LensPosition
import java.io.File
import java.io.FileOutputStream

/**
 * A taken picture. With no camera, the frame is a plain grey gradient of [WIDTH] x [HEIGHT]
 * (mirrored for the front lens, as front cameras are).
 */
class PhotoResult internal constructor(private val lensPosition: LensPosition) {

    /**
     * Writes the frame to the file, PNG when the name ends in .png, JPEG otherwise.
     */
    fun saveToFile(file: File): PendingResult {
        val frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.shader = LinearGradient(
            0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(),
            Color.LTGRAY, Color.DKGRAY, Shader.TileMode.CLAMP
        )
        val canvas = Canvas(frame)
        if (lensPosition == LensPosition.FRONT) {
            canvas.concat(Matrix().apply { setScale(-1f, 1f, WIDTH / 2f, HEIGHT / 2f) })
        }
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat(), paint)

        val format = if (file.name.endsWith(".png", ignoreCase = true)) {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }
        FileOutputStream(file).use { frame.compress(format, 95, it) }
        frame.recycle()
        return PendingResult()
    }

    companion object {
        const val WIDTH = 480
        const val HEIGHT = 640
    }
}

/**
 * A finished camera operation; the callback runs on the main thread.
 */
class PendingResult internal constructor() {

    fun whenAvailable(callback: () -> Unit) {
        Handler(Looper.getMainLooper()).post { callback() }
    }
}

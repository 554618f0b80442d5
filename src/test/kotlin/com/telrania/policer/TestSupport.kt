package com.telrania.policer

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import backend.ParseStandIn
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** What every test needs from the device: the backend stand-in, Picasso's provider, GLES 2, storage rights. */
object TestSupport {

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun device() {
        ParseStandIn.start()
        // manifest providers are created lazily under Robolectric: touch Picasso's once
        context.contentResolver.acquireContentProviderClient("com.telrania.policer.com.squareup.picasso")
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        shadowOf(context as android.app.Application).grantPermissions(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_MEDIA_IMAGES
        )
    }

    /** Runs the main looper (and real time, for network and background threads) until [done] holds. */
    fun waitFor(seconds: Long = 15, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The launcher activity, found from the manifest as Android finds it. */
    fun launch(): ActivityController<out Activity> {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The next activity started by [from], built and set up with the intent it was started with. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity!!
        check(intent.component!!.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** A PNG picture with an opaque coloured block on a transparent or white ground. */
    fun picture(name: String, w: Int = 300, h: Int = 400, opaque: Boolean = true): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(if (opaque) Color.rgb(230, 190, 160) else Color.TRANSPARENT)
        Canvas(bitmap).drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f,
            android.graphics.Paint().apply { color = Color.rgb(200, 120, 90) })
        val file = File(context.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * Taps [view], whose click fetches [url] into a Picasso Target, with [url] out of Picasso's memory cache and
     * a garbage collection before the picture is delivered: Picasso holds a Target only weakly.
     */
    fun tapWhileCollecting(view: View, url: String) {
        Picasso.get().invalidate(url)
        view.performClick()
        System.gc()
    }

    fun texts(view: View): List<String> = when {
        view is TextView && view.isShown -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(activity: Activity, file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

package com.telrania.policer

import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The README's start command: boots the app from its manifest, shows the main screen, saves and prints it. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.device()
        val activity = TestSupport.launch().get()
        TestSupport.waitFor(20) {
            (activity.findViewById<RecyclerView>(R.id.rv_more_apps).adapter?.itemCount ?: 0) > 0
        }
        TestSupport.waitFor(2) { false }
        val png = TestSupport.screenshot(activity, File("target/start/main.png"))
        println("screen: " + png.absolutePath)
        println("texts: " + TestSupport.texts(activity.window.decorView))
    }
}

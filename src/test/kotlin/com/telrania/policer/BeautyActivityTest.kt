/*
 * Robolectric tests of BeautyActivity, driven through its views and menu as a user would. The main
 * test writes a seeded picture to the cache, opens the activity with its path, then strokes,
 * erases, whitens, resets and smooths in one sequence. Each step reads view.finalBitmap as the
 * previous one left it, so the order of steps matters. Brightness and smoothness are judged on a
 * window of grey levels, and the saved result is decoded from the path the activity returns. A
 * second test checks that a missing path finishes the activity cancelled.
 */
package com.telrania.policer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.beauty.BeautyActivity
import com.telrania.policer.beauty.BeautyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class BeautyActivityTest {

    /**
     * The same key carries the input path in and the saved path back in the result intent.
     */
    private val extra = "android.intent.extra.IMAGE_PATH"

    /** 300 x 400, transparent ground, an opaque noisy skin-toned block at x 75..225, y 100..300. */
    private fun skinPicture(): String {
        val bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        // A fixed seed makes the noise, and so the variance bounds, the same on every run.
        val random = Random(7)
        for (y in 100 until 300) for (x in 75 until 225) {
            // n runs from -30 to 30, so channels stay within 160..220, 110..170 and 80..140, with
            // no clipping at 0 or 255.
            val n = random.nextInt(61) - 30
            bitmap.setPixel(x, y, Color.rgb(190 + n, 140 + n, 110 + n))
        }
        val file = File(TestSupport.context.cacheDir, "skin.png")
        // PNG is lossless, so the decoded original holds exactly the pixels set here.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * The 100 x 80 window, x 100..199 and y 200..279, lies inside the opaque block and well below
     * the stroke at y = 150, so only whole-picture effects reach it; grey is the plain mean of R,
     * G and B.
     */
    private fun luma(b: Bitmap) = (200 until 280).flatMap { y -> (100 until 200).map { x ->
        b.getPixel(x, y).let { (Color.red(it) + Color.green(it) + Color.blue(it)) / 3.0 } } }

    private fun mean(b: Bitmap) = luma(b).average()
    /**
     * Population variance: squared deviations divided by the count, 8000 samples.
     */
    private fun variance(b: Bitmap) = luma(b).let { l -> l.average().let { m -> l.sumOf { (it - m) * (it - m) } / l.size } }

    /**
     * Down and event time are both 0 and meta state is 0; the Boolean from dispatch is returned
     * but not checked.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun stroke(v: View) {
        // The stroke starts at x = 20, left of the block, and moves in steps of 20 up to 280, 13
        // moves, so it crosses both transparent ground and skin.
        touch(v, MotionEvent.ACTION_DOWN, 20f, 150f)
        for (x in 40..280 step 20) touch(v, MotionEvent.ACTION_MOVE, x.toFloat(), 150f)
        touch(v, MotionEvent.ACTION_UP, 280f, 150f)
    }

    /** Presses and lets go of the bar at [percent] of its track, as a finger does. */
    private fun release(bar: SeekBar, percent: Int) {
        assertTrue(TestSupport.waitFor { bar.width > 0 })
        // Maps the percentage onto the track between the paddings; with width 500 and padding 16
        // each side, 80 % gives 16 + 468 * 0.8 = 390.4.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * percent / 100f
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.height / 2f)
        touch(bar, MotionEvent.ACTION_UP, x, bar.height / 2f)
    }

    /**
     * Advances the main looper clock by 200 ms and runs what falls due.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** [colour] at [alpha] over the opaque pixel [under]. */
    private fun blend(colour: Int, alpha: Int, under: Int) = intArrayOf(255) +
        listOf(16, 8, 0).map { Math.round(((colour shr it and 255) * alpha + (under shr it and 255) * (255 - alpha)) / 255f) }

    /**
     * Expected values are in alpha, red, green, blue order, the order blend produces them.
     */
    private fun assertNear(expected: IntArray, pixel: Int) {
        val got = intArrayOf(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel))
        // A tolerance of 3 per channel absorbs rounding in the blend.
        for (i in 0..3) assertTrue("${expected.toList()} vs ${got.toList()}", Math.abs(expected[i] - got[i]) <= 3)
    }

    @Test
    fun foundationEraseWhitenerResetBlemishAndDone() {
        val path = skinPicture()
        val original = BitmapFactory.decodeFile(path)
        val activity = Robolectric.buildActivity(BeautyActivity::class.java,
            Intent(TestSupport.context, BeautyActivity::class.java).putExtra(extra, path)).setup().get()
        val view = activity.findViewById<BeautyView>(R.id.beauty_view)
        val palette = activity.findViewById<RecyclerView>(R.id.rv_beauty)
        // The palette binds its items after layout, so position 3 is waited for before the click.
        assertTrue(TestSupport.waitFor { palette.findViewHolderForAdapterPosition(3) != null })
        palette.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle()

        // a stroke along y = 150 tints the opaque block with the colour at alpha 100, nothing else
        stroke(view)
        val colour = ContextCompat.getColor(activity, R.color.colorFoundation03)
        // The untouched pixel under the stroke is the base for the expected blend.
        val under = original.getPixel(150, 150)
        val tinted = view.finalBitmap
        assertNear(blend(colour, 100, under), tinted.getPixel(150, 150))
        // On the stroke but outside the block, the pixel stays fully transparent.
        assertEquals(0, Color.alpha(tinted.getPixel(40, 150)))
        // Off the stroke, the pixel must match the original exactly, with no tolerance.
        assertEquals(original.getPixel(150, 250), tinted.getPixel(150, 250))

        // erase strokes over the same line take the colour off again
        activity.findViewById<View>(R.id.ll_remove).performClick()
        stroke(view)
        // A blend at alpha 0 is the under pixel itself, so the erase must restore the original
        // colour within 3.
        assertNear(blend(colour, 0, under), view.finalBitmap.getPixel(150, 150))

        activity.findViewById<View>(R.id.ll_whitening).performClick()
        // Releasing at 100 % applies the whitener at the far end of its track.
        release(activity.findViewById(R.id.sb_whitener), 100)
        // The mean grey must rise by more than 15 over the original.
        assertTrue(TestSupport.waitFor { mean(view.finalBitmap) > mean(original) + 15 })
        activity.findViewById<View>(R.id.iv_reset).performClick()
        // After reset, the mean must be back within 0.5 of the original.
        assertEquals(mean(original), mean(view.finalBitmap), 0.5)

        // the blemish bar's release smooths the skin (whitening alone would only halve the variance)
        activity.findViewById<View>(R.id.ll_blemish).performClick()
        release(activity.findViewById(R.id.sb_blemish), 80)
        // Below one fifth of the original variance is well past what whitening alone would reach.
        assertTrue(TestSupport.waitFor { variance(view.finalBitmap) < variance(original) / 5 })
        // blemish hid the whitener bar; the whitening tool brings it back
        activity.findViewById<View>(R.id.ll_whitening).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sb_whitener).visibility)

        shadowOf(activity).clickMenuItem(R.id.action_done)
        // Done finishes the activity asynchronously, so the test waits before reading the result.
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = shadowOf(activity).resultIntent.getStringExtra(extra)!!
        assertTrue(saved.endsWith(".png"))
        // The decoded file must itself be smoothed, so the saved picture carries the blemish
        // result.
        assertTrue(variance(BitmapFactory.decodeFile(saved)) < variance(original) / 5)
    }

    @Test
    fun withoutImagePathFinishesCanceled() {
        val activity = Robolectric.buildActivity(BeautyActivity::class.java,
            Intent(TestSupport.context, BeautyActivity::class.java)).setup().get()
        // With no path, the activity is already finishing once setup returns.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // the planned path, not the "Something Went Wrong" catch
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}

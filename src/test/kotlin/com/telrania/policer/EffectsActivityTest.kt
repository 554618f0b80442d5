/*
 * Holds PictureChecks, helpers shared by the picture-editing tests, and the Robolectric tests of
 * EffectsActivity. Each test starts the activity with effects_in.png, lets the looper settle and
 * checks that the main image has a drawable, then drives tabs, list rows and the Done menu item.
 * catchSavedPicture must be called before Done, so that the MediaStore insert lands on a uri whose
 * written bytes the test captures. frame snapshots fl_save before saving, and assertWatermarked
 * compares that snapshot with the captured PNG. The border test loads a layer through a server
 * fetch and turns the shadow network off at its end.
 */
package com.telrania.policer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.effects.EffectsActivity
import com.telrania.policer.preview.PreviewActivity
import com.telrania.policer.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlin.math.abs
import com.telrania.policer.PictureChecks.assertWatermarked
import com.telrania.policer.PictureChecks.catchSavedPicture
import com.telrania.policer.PictureChecks.frame
import com.telrania.policer.PictureChecks.settle
import com.telrania.policer.PictureChecks.tapEffect

/** Helpers shared by the effects and stickers tests. */
internal object PictureChecks {
    /** Lets queued looper work (layout, animations' first frames) run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Taps entry [position] of an effects list once its row is laid out. */
    fun tapEffect(list: RecyclerView, position: Int) {
        // Waits for the row to be bound; unlike the tap helper in EditActivityTest it does not
        // scroll, so position must already be laid out on screen.
        assertTrue(TestSupport.waitFor { list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** What [v] shows, drawn in software. */
    fun frame(v: View): Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /** SaveFinalBitmapTask (SDK 29+) writes to the first MediaStore row [activity] inserts: its uri and the bytes written. */
    fun catchSavedPicture(activity: Activity): Pair<String, ByteArrayOutputStream> {
        // The next insert id is set to 0 below, so the shadow's first insert comes back as .../1;
        // that is why the uri ends in 1.
        val uri = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        val out = ByteArrayOutputStream()
        // The output stream is registered for the uri before any save runs, so the bytes written
        // by the save end up in out.
        shadowOf(activity.contentResolver).setNextDatabaseIdForInserts(0)
        shadowOf(activity.contentResolver).registerOutputStream(uri, out)
        // The uri is returned as a string, the form later compared with the next intent's
        // IMAGE_PATH extra.
        return uri.toString() to out
    }

    /** The PNG is [frame] with the watermark over its bottom-right third and nothing else changed. */
    fun assertWatermarked(frame: Bitmap, png: ByteArray) {
        // Sizes must match before the two bitmaps are compared pixel by pixel.
        val saved = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(frame.width, saved.width)
        assertEquals(frame.height, saved.height)
        var marked = 0
        for (y in 0 until frame.height) for (x in 0 until frame.width) {
            val a = frame.getPixel(x, y)
            val b = saved.getPixel(x, y)
            // A pixel counts as changed when its summed RGB difference exceeds 30. Alpha is
            // ignored, and slight colour drift stays under that threshold.
            if (abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b)) > 30) {
                // Any changed pixel outside the bottom-right third fails with its coordinates; the
                // x bound is one column looser than the y bound.
                assertTrue("changed at $x,$y", x >= frame.width * 2 / 3 - 1 && y >= frame.height * 2 / 3)
                marked++
            }
        }
        // the watermark (200x80) is scaled to a third of the width: most of that box must show it
        assertTrue("marked $marked", marked > frame.width / 3 * (frame.width / 3 * 2 / 5) / 2)
    }
}

@RunWith(RobolectricTestRunner::class)
class EffectsActivityTest {

    /**
     * Every test runs on the device that TestSupport.device() sets up before it.
     */
    @Before
    fun setUp() = TestSupport.device()

    /** As PreviewActivity starts it in mode 3. */
    private fun start(): ActivityController<EffectsActivity> {
        val intent = Intent(TestSupport.context, EffectsActivity::class.java)
            .putExtra(PreviewActivity.EXTRA_IMAGE_PATH, TestSupport.picture("effects_in.png"))
        val controller = Robolectric.buildActivity(EffectsActivity::class.java, intent).setup()
        // settle runs the work queued during setup, so the picture has loaded before its drawable
        // is checked.
        settle()
        assertNotNull(controller.get().findViewById<ImageView>(R.id.image_main_bitmap).drawable) // the picture loaded
        return controller
    }

    @Test
    fun effectThenDoneSavesWatermarkedPictureAndOpensShare() {
        val activity = start().get()
        // The catch is set up before any tap, so the save triggered by the second Done writes into
        // out.
        val (uri, out) = catchSavedPicture(activity)
        val main = activity.findViewById<ImageView>(R.id.image_main_bitmap)
        val shown = main.drawable
        // an effect chosen from the open list, Done commits the rendered frame and closes the list
        activity.findViewById<View>(R.id.ll_effects).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.rv_effects)
        // After an effect is picked, the first Done only commits it: the list hides and the main
        // drawable becomes a different object, checked by identity.
        tapEffect(list, 2)
        shadowOf(activity).clickMenuItem(R.id.action_done)
        assertEquals(View.GONE, list.visibility)
        assertTrue(main.drawable !== shown)
        // Done again saves fl_save
        val before = frame(activity.findViewById(R.id.fl_save))
        shadowOf(activity).clickMenuItem(R.id.action_done)
        // The started activity is awaited, so the save has completed before its bytes are read.
        assertTrue(TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, next.component!!.className)
        // Share receives the MediaStore uri from catchSavedPicture, not a file path.
        assertEquals(uri, next.getStringExtra("android.intent.extra.IMAGE_PATH"))
        assertTrue(activity.isFinishing)
        assertWatermarked(before, out.toByteArray())
    }

    @Test
    fun borderAndBokehLayersFromServerWithBlendDeleteAndNoNetwork() {
        val activity = start().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_borders)
        val border = activity.findViewById<ImageView>(R.id.image_border_bitmap)
        val bokeh = activity.findViewById<ImageView>(R.id.image_bokeh_bitmap)
        // Each tab click gives rv a new adapter. Waiting for a new adapter with a bound first row
        // keeps later taps off the previous tab's rows.
        fun open(tab: Int) {
            val old = rv.adapter
            activity.findViewById<View>(tab).performClick()
            assertTrue(TestSupport.waitFor { rv.adapter !== old && rv.findViewHolderForAdapterPosition(0) != null })
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fl_borders).visibility)
        }
        open(R.id.ll_border)
        assertEquals(3, rv.adapter!!.itemCount) // effects_borders.json (294)
        // Row 1 fetches the gold border, so it is tapped through tapWhileCollecting; the border is
        // shown as the view's background, not its drawable.
        TestSupport.tapWhileCollecting(rv.findViewHolderForAdapterPosition(1)!!.itemView,
            "http://parse-server.example:1337/files/img/borders/border_gold.png")
        assertTrue(TestSupport.waitFor { border.background != null })

        open(R.id.ll_bokeh)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(TestSupport.waitFor { bokeh.drawable != null })
        // The blend button shows once a bokeh layer is set. Tapping it reveals the alpha bar, and
        // a progress of 90 becomes imageAlpha 90 unscaled.
        val blend = activity.findViewById<View>(R.id.image_blend)
        assertEquals(View.VISIBLE, blend.visibility)
        blend.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_alpha).visibility)
        activity.findViewById<SeekBar>(R.id.sb_alpha).progress = 90
        assertEquals(90, bokeh.imageAlpha)

        // delete clears only the current (bokeh) layer
        open(R.id.ll_bokeh)
        // Reopening the bokeh tab makes bokeh the current layer for delete. Afterwards its
        // drawable remains but holds a null bitmap, while the border background is kept.
        activity.findViewById<View>(R.id.image_delete).performClick()
        assertNull((bokeh.drawable as BitmapDrawable).bitmap)
        assertNotNull(border.background)

        // With no network, tapping the border tab shows a notice instead of loading.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.ll_border).performClick()
        assertTrue(TestSupport.waitFor { "No Internet Connection" in TestSupport.texts(activity.window.decorView) })
    }

    @Test
    fun leavingWhileBordersLoadClosesTheirDialog() {
        val controller = start()
        // The border tab shows a dialog while its list loads; pause, stop and destroy must dismiss
        // it.
        controller.get().findViewById<View>(R.id.ll_border).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}

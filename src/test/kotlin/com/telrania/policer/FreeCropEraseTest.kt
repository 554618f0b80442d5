/*
 * Robolectric tests of the free-crop and erase steps, and of the erase round trip started from
 * EditActivity. stroke feeds a view one synthetic finger gesture, and alpha reads a pixel's alpha
 * from a saved file; each test uses alpha to check what was cut or erased. The crop tests trace a
 * rectangle with outline and follow Done into EraseCropActivity. The erase tests rub a horizontal
 * line, then check the file passed to EditActivity or returned as a result. The last test feeds
 * that result back into EditActivity and reads the sticker's bitmap.
 */
package com.telrania.policer

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.edit.EditActivity
import com.telrania.policer.erase.EraseCropActivity
import com.telrania.policer.freecrop.FreeCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FreeCropEraseTest {

    private val path = "android.intent.extra.IMAGE_PATH"

    @Before
    fun setUp() = TestSupport.device()

    /** One finger stroke through [points] (view coordinates): down, moves, up at the last point. */
    private fun stroke(view: View, vararg points: Pair<Float, Float>) {
        // All events share one down time, and each event time is 10 ms after the previous one, so
        // the view sees them in order.
        val t = SystemClock.uptimeMillis()
        // The first point is a down, the last an up and the rest moves. With two points there are
        // no moves, and a single point gives only a down.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Events go straight to the view's dispatchTouchEvent with metastate 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0))
        }
    }

    /**
     * The unsigned shift by 24 leaves only the alpha byte, 0 to 255.
     */
    private fun alpha(file: String, x: Int, y: Int) = BitmapFactory.decodeFile(file).getPixel(x, y) ushr 24

    /** Intent as PreviewActivity / AdjustActivity send it. */
    private fun crop() = Robolectric.buildActivity(FreeCropActivity::class.java,
        Intent(TestSupport.context, FreeCropActivity::class.java)
            .putExtra(path, TestSupport.picture("crop.png"))
            .putExtra("android.intent.extra.SELECTED_MODE", 2)
            .putExtra("android.intent.extra.CAMERA_MODE", false)).setup().get()

    /** The 300x400 picture shows at 720x960 (fit in 720 x (1280 - two action bars)): view px = bitmap px. */
    private fun outline(crop: Activity) {
        val fcv = crop.findViewById<View>(R.id.fcv)
        // Layout is awaited until the view is 720 wide, so the stroke coordinates land as the
        // outline expects.
        assertTrue(TestSupport.waitFor { fcv.width == 720 })
        // Traces 100,100 to 600,100 to 600,800 to 100,800; repeating the last point makes it the
        // up event, so the corners before it are all moves.
        stroke(fcv, 100f to 100f, 600f to 100f, 600f to 800f, 100f to 800f, 100f to 800f)
    }

    @Test
    fun tracedOutlineDoneOpensEraseWithTransparentOutside() {
        val crop = crop()
        outline(crop)
        shadowOf(crop).clickMenuItem(R.id.action_done)
        assertTrue(TestSupport.waitFor { shadowOf(crop).peekNextStartedActivity() != null })
        // TestSupport.follow builds the EraseCropActivity that crop started, and its intent
        // carries the mode and the cut file.
        val erase = TestSupport.follow(crop, EraseCropActivity::class.java).get().intent
        assertEquals(2, erase.getIntExtra("android.intent.extra.SELECTED_MODE", 0))
        val out = erase.getStringExtra(path)!!
        // Points 20,20 and 700,900 lie outside the traced 100..600 x 100..800 box and are
        // transparent; 350,450 lies inside and stays opaque.
        assertEquals(0, alpha(out, 20, 20))
        assertEquals(0, alpha(out, 700, 900))
        assertEquals(255, alpha(out, 350, 450))
    }

    @Test
    fun blurNeedsAnOutline() {
        val crop = crop()
        val bar = crop.findViewById<View>(R.id.sb_blur)
        crop.findViewById<View>(R.id.ll_blur).performClick()
        // Blur before any outline shows a prompt and leaves the blur bar hidden; after an outline,
        // the same tap shows the bar.
        assertTrue(TestSupport.waitFor { "Please Crop the Image..." in TestSupport.texts(crop.window.decorView) })
        assertEquals(View.GONE, bar.visibility)
        outline(crop)
        crop.findViewById<View>(R.id.ll_blur).performClick()
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun eraseByTouchDoneOpensEditWithErasedPixelsTransparent() {
        // as FreeCropActivity sends it
        val erase = Robolectric.buildActivity(EraseCropActivity::class.java,
            Intent(TestSupport.context, EraseCropActivity::class.java)
                .putExtra(path, TestSupport.picture("cut.png"))
                .putExtra("android.intent.extra.SELECTED_MODE", 2)
                .putExtra("android.intent.extra.CAMERA_MODE", true)).setup().get()
        // back asks before leaving; "no" stays
        erase.onBackPressed()
        // Back opens a confirmation dialog; clicking cv_no must close it without finishing the
        // activity.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.cv_no).performClick()
        assertFalse(dialog.isShowing || erase.isFinishing)

        val view = erase.findViewById<View>(R.id.erase_view)
        assertTrue(TestSupport.waitFor { view.width > 0 })
        // s converts picture pixels to view pixels, taking the erase view's width to span the
        // 300-wide picture.
        val s = view.width / 300f
        // Rubs along y 200 from x 60 to 240, with the repeated last point as the up. Point 150,200
        // on that line must turn transparent, and 150,50 above it must stay opaque.
        stroke(view, 60 * s to 200 * s, 240 * s to 200 * s, 240 * s to 200 * s)
        shadowOf(erase).clickMenuItem(R.id.action_done)
        assertTrue(TestSupport.waitFor { shadowOf(erase).peekNextStartedActivity() != null })
        val edit = shadowOf(erase).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        // The mode and camera flag from the incoming intent are passed on to EditActivity.
        assertEquals(2, edit.getIntExtra("android.intent.extra.SELECTED_MODE", 0))
        assertTrue(edit.getBooleanExtra("android.intent.extra.CAMERA_MODE", false))
        val out = edit.getStringExtra(path)!!
        assertEquals(0, alpha(out, 150, 200))
        assertEquals(255, alpha(out, 150, 50))
    }

    @Test
    fun requestModeFromEditReturnsThePathAndTheStickerIsErased() {
        val edit = Robolectric.buildActivity(EditActivity::class.java,
            Intent(TestSupport.context, EditActivity::class.java)
                .putExtra(path, TestSupport.picture("person.png", opaque = false))
                .putExtra("android.intent.extra.SELECTED_MODE", 1)
                .putExtra("android.intent.extra.CAMERA_MODE", false)).setup().get()
        edit.findViewById<View>(R.id.ll_police).performClick()
        val suits = edit.findViewById<RecyclerView>(R.id.rv_police_suits)
        assertTrue(TestSupport.waitFor { suits.findViewHolderForAdapterPosition(0) != null })
        // Picks the first suit, so a sticker exists for the erase button to act on.
        suits.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_rv_police_suits).performClick()
        edit.findViewById<View>(R.id.iv_sticker_erase).performClick()
        assertTrue(TestSupport.waitFor { shadowOf(edit).peekNextStartedActivity() != null })
        val request = shadowOf(edit).nextStartedActivity
        // REQUEST_MODE is set on the erase request, and the file it names holds the suit, opaque
        // at 100,150 before erasing.
        assertTrue(request.getBooleanExtra("android.intent.extra.REQUEST_MODE", false))
        assertEquals(255, alpha(request.getStringExtra(path)!!, 100, 150))

        val erase = Robolectric.buildActivity(EraseCropActivity::class.java, request).setup().get()
        val view = erase.findViewById<View>(R.id.erase_view)
        assertTrue(TestSupport.waitFor { view.width > 0 })
        val s = view.width / 200f // the suit is 200 x 300
        // Rubs along y 150 from x 40 to 160 in suit pixels, crossing 100,150.
        stroke(view, 40 * s to 150 * s, 160 * s to 150 * s, 160 * s to 150 * s)
        shadowOf(erase).clickMenuItem(R.id.action_done)
        // In request mode, Done finishes with RESULT_OK and starts no activity, and the returned
        // file has 100,150 erased.
        assertTrue(TestSupport.waitFor { erase.isFinishing })
        assertNull(shadowOf(erase).peekNextStartedActivity())
        assertEquals(Activity.RESULT_OK, shadowOf(erase).resultCode)
        val result = shadowOf(erase).resultIntent
        assertEquals(0, alpha(result.getStringExtra(path)!!, 100, 150))

        // After the result is delivered back to EditActivity, the first child of fl_stickers must
        // show the erased pixel as transparent.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result)
        val sticker = edit.findViewById<FrameLayout>(R.id.fl_stickers).getChildAt(0) as ImageView
        assertEquals(0, (sticker.drawable as BitmapDrawable).bitmap.getPixel(100, 150) ushr 24)
    }
}

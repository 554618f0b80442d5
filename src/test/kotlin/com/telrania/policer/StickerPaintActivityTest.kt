/*
 * Drives the sticker paint screen with touch events given in sticker coordinates and checks the
 * result pixel by pixel. The sticker from setUp is 300×400, with an opaque block over x 75..225
 * and y 100..300 on a transparent ground. stroke, shown and assertTinted all depend on that layout
 * and on scale.
 */
package com.telrania.policer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.stickers.paint.KtStickerPaintView
import com.telrania.policer.stickers.paint.StickerPaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickerPaintActivityTest {

    private val extra = "android.intent.extra.IMAGE_PATH"
    private lateinit var activity: StickerPaintActivity
    private lateinit var view: KtStickerPaintView
    private lateinit var original: Bitmap
    /** Screen pixels per sticker pixel. */
    private var scale = 1f

    /** Opens the screen as EditActivity and StickersActivity do, on a sticker with a transparent ground. */
    @Before
    fun setUp() {
        val path = TestSupport.picture("sticker.png", opaque = false)
        original = BitmapFactory.decodeFile(path)
        activity = Robolectric.buildActivity(StickerPaintActivity::class.java,
            Intent(TestSupport.context, StickerPaintActivity::class.java).putExtra(extra, path)).setup().get()
        view = activity.findViewById(R.id.sticker_paint_view)
        assertTrue(TestSupport.waitFor { view.width > 0 })
        // This assumes the 300-pixel-wide sticker fills the view's width: a view 600 wide gives
        // scale 2, so sticker x 150 becomes view x 300.
        scale = view.width / 300f
    }

    /**
     * Position must be 0..4, the size of the colour list below. That list must follow the
     * adapter's order for the returned colour to match the one clicked.
     */
    private fun pickColour(position: Int): Int {
        val colours = activity.findViewById<RecyclerView>(R.id.rv_hair_colors)
        assertTrue(TestSupport.waitFor { colours.findViewHolderForAdapterPosition(position) != null })
        colours.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return ContextCompat.getColor(activity, intArrayOf(R.color.colorBrown, R.color.colorCoffee,
            R.color.colorMocha, R.color.colorPeanut, R.color.colorCarob)[position])
    }

    private fun touch(action: Int, x: Int, y: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scale, y * scale, 0))

    /** A stroke along sticker row [y] from x 20 to 280: over the ground, the opaque block, the ground. */
    private fun stroke(y: Int) {
        touch(MotionEvent.ACTION_DOWN, 20, y)
        // The 13 moves run from 40 to 280. Row 200 enters the block at x 75 and leaves it at 225,
        // so the stroke crosses ground, block and ground.
        for (x in 40..280 step 20) touch(MotionEvent.ACTION_MOVE, x, y)
        touch(MotionEvent.ACTION_UP, 280, y)
    }

    /** The sticker pixel at [x], [y] as the view shows it. */
    private fun shown(x: Int, y: Int, bitmap: Bitmap? = null): Int {
        // With no bitmap given, the view is rendered on each call, so the result reflects the
        // state after the latest click.
        val shot = bitmap ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }
        return shot.getPixel((x * scale).toInt(), (y * scale).toInt())
    }

    /** The brush's colour at half alpha over the opaque pixel [under]. */
    private fun assertTinted(colour: Int, pixel: Int, under: Int = original.getPixel(150, 200)) {
        assertEquals(255, Color.alpha(pixel))
        for (s in listOf(16, 8, 0)) {
            // Each channel is a half-alpha blend, checked within 3. Over the block's red of 200, a
            // brush red of 0 gives (0·128 + 200·127)/255, about 99.6.
            val expected = ((colour shr s and 255) * 128 + (under shr s and 255) * 127) / 255f
            assertEquals("channel $s", expected, (pixel shr s and 255).toFloat(), 3f)
        }
    }

    @Test
    fun strokeInChosenColourUndoRedoAndDone() {
        val carob = pickColour(4)
        stroke(200)
        assertTinted(carob, shown(150, 200))
        // The ground stays transparent, so paint lands only on opaque pixels. Row 260 staying
        // unchanged shows the brush does not reach 60 rows away.
        assertEquals(0, Color.alpha(shown(40, 200)))
        assertEquals(original.getPixel(150, 260), shown(150, 260))

        activity.findViewById<View>(R.id.ll_undo).performClick()
        assertEquals(original.getPixel(150, 200), shown(150, 200))
        activity.findViewById<View>(R.id.ll_redo).performClick()
        assertTinted(carob, shown(150, 200))

        // Done must finish with RESULT_OK and return a file path under the same extra. The saved
        // file is then sampled through the same scale.
        activity.findViewById<View>(R.id.ll_done).performClick()
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeFile(shadowOf(activity).resultIntent.getStringExtra(extra))
        assertTinted(carob, shown(150, 200, saved))
    }

    @Test
    fun singleModeRecoloursEveryStrokeMultiModeKeepsEach() {
        // The stroke is drawn before any colour is picked. Picking coffee afterwards must still
        // recolour it, which is the default mode's behaviour.
        stroke(200)
        val coffee = pickColour(1)
        assertTinted(coffee, shown(150, 200))

        // Once multi mode is on, the earlier stroke must keep its pixel while the new stroke at
        // row 260 takes mocha.
        activity.findViewById<View>(R.id.ll_multi_mode).performClick()
        val before = shown(150, 200)
        val mocha = pickColour(2)
        stroke(260)
        assertEquals(before, shown(150, 200))
        assertTinted(mocha, shown(150, 260))
    }
}

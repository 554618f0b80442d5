package com.telrania.policer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrania.policer.TestSupport.waitFor
import com.telrania.policer.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.policer.spiral.views.SpiralActivity
import com.telrania.policer.stickers.StickersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SpiralActivityTest {

    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        TestSupport.device()
        // the lists are static and only onDestroy clears them: start clean whatever ran before
        listOf(SpiralActivity.mAlSpiral, SpiralActivity.mAlBorder, SpiralActivity.mAlStroke).forEach { it.clear() }
    }

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    /** SpiralActivity as EditActivity's Next starts it. */
    private fun open(path: String): SpiralActivity = Robolectric.buildActivity(SpiralActivity::class.java,
        Intent(TestSupport.context, SpiralActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", path))
        .setup().also { controllers += it }.get()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun tap(a: Activity, adapter: RecyclerView.Adapter<*>, position: Int) {
        var holder: RecyclerView.ViewHolder? = null
        assertTrue(waitFor {
            holder = views(a.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.adapter === adapter }?.findViewHolderForAdapterPosition(position)
            holder != null
        })
        holder!!.itemView.findViewById<View>(R.id.itemeffect).performClick()
    }

    private fun shown(a: Activity, id: Int): Bitmap? = (a.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap

    private fun loaded(a: Activity, backId: Int, back: Int, frontId: Int, front: Int) = waitFor {
        shown(a, backId)?.sameAs(BitmapFactory.decodeResource(a.resources, back)) == true &&
            shown(a, frontId)?.sameAs(BitmapFactory.decodeResource(a.resources, front)) == true
    }

    private fun filter(a: Activity, id: Int) = a.findViewById<ImageView>(id).drawable.colorFilter

    private fun touch(v: View, vararg points: Float) {
        val t = SystemClock.uptimeMillis()
        for (i in points.indices step 2) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, points[i], points[i + 1], 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points[points.size - 2], points.last(), 0))
    }

    @Test
    fun listsTapAndSaveOpenStickersWithTheComposedPicture() {
        val path = TestSupport.picture("spiral_in.png")
        val a = open(path)
        // three built-in entries on each tab plus the two of 1859, 1862 and 1860, "examplevendor" replaced
        assertTrue(waitFor {
            listOf(SpiralActivity.mOverLayAdapter, SpiralActivity.mBorderAdapter, SpiralActivity.mStrokeAdapter)
                .all { it.itemCount == 5 }
        })
        val files = "http://parse-server.example:1337/files/exampleapp/"
        assertEquals(files + "spiral/thumb_1.png", SpiralActivity.mAlSpiral[3].getmThumbNail())
        assertEquals(files + "border/front_2.png", SpiralActivity.mAlBorder[4].getmFrontImage())
        assertEquals(files + "stroke/back_1.png", SpiralActivity.mAlStroke[3].getmBackImage())

        // entry 0 clears and hides the colour bar, another loads its back and front images and shows it
        val bar = a.findViewById<View>(R.id.rl_seekbar)
        tap(a, SpiralActivity.mOverLayAdapter, 0)
        assertEquals(View.GONE, bar.visibility)
        tap(a, SpiralActivity.mOverLayAdapter, 2)
        assertEquals(View.VISIBLE, bar.visibility)
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_02, R.id.setfrontNRV, R.drawable.spiral_front_02))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // Picasso's fade-in ends

        a.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(StickersActivity::class.java.name, next.component!!.className)
        val saved = next.getStringExtra("android.intent.extra.IMAGE_PATH")!!
        assertNotEquals(path, saved)
        val out = BitmapFactory.decodeFile(saved)
        assertEquals(300 to 400, out.width to out.height)
        // on the front ring the saved PNG shows the ring, not the photo
        val front = BitmapFactory.decodeResource(a.resources, R.drawable.spiral_front_02)
        val fy = front.height / 2
        val fx = (0 until front.width).first { Color.alpha(front.getPixel(it, fy)) == 255 } + 8
        val ring = front.getPixel(fx, fy)
        val got = out.getPixel(fx * 300 / front.width, 200)
        assertTrue("ring ${Integer.toHexString(ring)} saved ${Integer.toHexString(got)}",
            listOf(16, 8, 0).all { abs((ring shr it and 255) - (got shr it and 255)) < 30 })
    }

    @Test
    fun colourBarTintsTheCurrentTabAndWhiteBlackOnlyTheStrokeTab() {
        val a = open(TestSupport.picture("spiral_tint.png"))
        val seeds = a.resources.obtainTypedArray(R.array.material_colors)
            .let { t -> IntArray(t.length()) { t.getColor(it, 0) }.also { t.recycle() } }
        val colourBar = a.findViewById<View>(R.id.colorseekbar)
        val pager = a.findViewById<ViewPager>(R.id.containerpager)
        tap(a, SpiralActivity.mOverLayAdapter, 2)
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_02, R.id.setfrontNRV, R.drawable.spiral_front_02))
        touch(colourBar, colourBar.width - 1f, colourBar.height / 2f)
        val last = PorterDuffColorFilter(seeds.last(), PorterDuff.Mode.MULTIPLY)
        assertEquals(last, filter(a, R.id.setbackNRV))
        assertEquals(last, filter(a, R.id.setfrontNRV))

        pager.setCurrentItem(2, false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.color_white).visibility)
        tap(a, SpiralActivity.mStrokeAdapter, 2)
        assertTrue(loaded(a, R.id.setbackstrokeNRV, R.drawable.stroke_back_02, R.id.setfrontstrokeNRV, R.drawable.stroke_front_02))
        touch(colourBar, 0f, colourBar.height / 2f)
        assertEquals(PorterDuffColorFilter(seeds[0], PorterDuff.Mode.MULTIPLY), filter(a, R.id.setfrontstrokeNRV))
        assertEquals(last, filter(a, R.id.setfrontNRV))
        a.findViewById<View>(R.id.color_white).performClick()
        val white = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        assertEquals(white, filter(a, R.id.setbackstrokeNRV))
        assertEquals(white, filter(a, R.id.setfrontstrokeNRV))

        // on the Spiral tab the buttons are hidden and black tints nothing
        pager.setCurrentItem(0, false)
        assertEquals(View.GONE, a.findViewById<View>(R.id.color_black).visibility)
        a.findViewById<View>(R.id.color_black).performClick()
        assertEquals(last, filter(a, R.id.setfrontNRV))
        assertEquals(white, filter(a, R.id.setfrontstrokeNRV))

        // a drag on the picture moves the back overlay and the front one with it
        touch(a.findViewById(R.id.setimageLayout), 100f, 100f, 150f, 130f)
        assertEquals(50f, a.findViewById<View>(R.id.setbackNRV).translationX, 0.5f)
        assertEquals(30f, a.findViewById<View>(R.id.setfrontNRV).translationY, 0.5f)
    }

    @Test
    fun withoutALoadableModelFailedAndTheCropButtonWaits() {
        val a = open(TestSupport.picture("spiral_nomodel.png"))
        assertTrue(waitFor { ShadowToast.showedToast("Failed") })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loadbaritem).visibility)
        a.findViewById<View>(R.id.cutBtn).performClick()
        assertEquals("Processing... Wait!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test
    fun maskBrushStrokeDoneAndTheResultShowsTheMaskedCutOut() {
        val path = TestSupport.picture("spiral_mask.png")
        val a = open(path)
        val original = BitmapFactory.decodeFile(path)
        // a person mask over the left half
        val mask = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        Canvas(mask).drawRect(0f, 0f, 150f, 400f, Paint().apply { color = Color.WHITE })
        // as LoadSegmentsAsyncTask hands the bitmaps over when segmentation succeeds
        FaruckAdjustMaskActivity.mOriginal = original
        FaruckAdjustMaskActivity.mMask = mask
        a.startActivityForResult(Intent(a, FaruckAdjustMaskActivity::class.java).putExtra("From", "fromSpiral"), 292)
        val started = shadowOf(a).nextStartedActivityForResult
        val m = Robolectric.buildActivity(FaruckAdjustMaskActivity::class.java, started.intent).setup()
            .also { controllers += it }.get()
        val iv = m.findViewById<ImageView>(R.id.iv_adjust_mask)
        assertTrue(waitFor { iv.width > 0 })

        // a stroke down the right half, from mask (200, 100) to (200, 300)
        val points = floatArrayOf(200f, 100f, 200f, 300f)
        iv.imageMatrix.mapPoints(points)
        touch(iv, *points)
        assertSame(mask, FaruckAdjustMaskActivity.mMask)
        m.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(m).resultCode)
        assertTrue(m.isFinishing)
        val edited = FaruckAdjustMaskActivity.mMask!!
        assertEquals(255, Color.alpha(edited.getPixel(200, 200)))
        assertEquals(255, Color.alpha(edited.getPixel(50, 200)))
        assertEquals(0, Color.alpha(edited.getPixel(270, 200)))

        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(waitFor { shown(a, R.id.setimgNRV) != null })
        val cut = shown(a, R.id.setimgNRV)!!
        assertEquals(original.getPixel(50, 200), cut.getPixel(50, 200))
        assertEquals(original.getPixel(200, 200), cut.getPixel(200, 200))
        assertEquals(0, Color.alpha(cut.getPixel(270, 200)))
    }
}

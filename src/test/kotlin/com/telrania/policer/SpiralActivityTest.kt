/*
 * Covers the spiral editor. Its three overlay lists are filled from built-in entries and from
 * remote lists. The tests check tinting from the colour bar, dragging the overlays, saving into
 * the stickers screen, restoring from saved state, and the full path from the edit screen's Next
 * through segmentation and the mask brush screen. Adapters, item lists, and the mask screen's
 * bitmaps are read from static fields on the activity classes. Every controller a helper opens is
 * kept in controllers and torn down after each test. Helpers find a list row by walking the view
 * tree, compare shown bitmaps against drawable resources, and replay touch paths as down, move and
 * up events.
 */
package com.telrania.policer

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrania.policer.TestSupport.waitFor
import com.telrania.policer.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.policer.edit.EditActivity
import com.telrania.policer.spiral.views.SpiralActivity
import com.telrania.policer.stickers.StickersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SpiralActivityTest {

    /**
     * Holds the controllers that tearDown pauses, stops and destroys; an activity destroyed where
     * it is built is not added.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() = TestSupport.device()

    @After
    fun tearDown() = controllers.forEach { it.pause().stop().destroy() }

    /** SpiralActivity as EditActivity's Next starts it. */
    private fun open(path: String): SpiralActivity = Robolectric.buildActivity(SpiralActivity::class.java,
        Intent(TestSupport.context, SpiralActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", path))
        .setup().also { controllers += it }.get()

    /**
     * Flattens the view tree depth first, each parent before its children, so lists inside the
     * pager's pages can be found.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Polls until some RecyclerView bound to adapter has a holder for position, then clicks that
     * row's itemeffect child rather than the row itself.
     */
    private fun tap(a: Activity, adapter: RecyclerView.Adapter<*>, position: Int) {
        var holder: RecyclerView.ViewHolder? = null
        assertTrue(waitFor {
            holder = views(a.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.adapter === adapter }?.findViewHolderForAdapterPosition(position)
            holder != null
        })
        holder!!.itemView.findViewById<View>(R.id.itemeffect).performClick()
    }

    /**
     * Returns null when the ImageView is empty or holds a drawable that is not a bitmap.
     */
    private fun shown(a: Activity, id: Int): Bitmap? = (a.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap

    /**
     * Becomes true once both views show bitmaps equal to the decoded resources; sameAs compares
     * size, config and every pixel.
     */
    private fun loaded(a: Activity, backId: Int, back: Int, frontId: Int, front: Int) = waitFor {
        shown(a, backId)?.sameAs(BitmapFactory.decodeResource(a.resources, back)) == true &&
            shown(a, frontId)?.sameAs(BitmapFactory.decodeResource(a.resources, front)) == true
    }

    /**
     * Returns the tint the screen applied to the view's current drawable.
     */
    private fun filter(a: Activity, id: Int) = a.findViewById<ImageView>(id).drawable.colorFilter

    /**
     * points are x,y pairs. The first pair is sent as DOWN, the rest as MOVE, and UP repeats the
     * last pair. For example, (100,100,150,130) gives DOWN at (100,100), MOVE at (150,130) and UP
     * at (150,130), all with one timestamp.
     */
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
        val listed = {
            waitFor { listOf(SpiralActivity.mOverLayAdapter, SpiralActivity.mBorderAdapter, SpiralActivity.mStrokeAdapter)
                .all { it.itemCount == 5 } }
        }
        assertTrue(listed())
        // The remote entries follow the three built-in ones, so indexes 3 and 4 hold image urls
        // under this files prefix.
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
        // Entry 2 of the Spiral list is the built-in _02 pair of back and front images.
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_02, R.id.setfrontNRV, R.drawable.spiral_front_02))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // Picasso's fade-in ends

        a.findViewById<View>(R.id.btn_save).performClick()
        // The save finishes asynchronously, so the test waits for the start rather than reading
        // the queue right away.
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(StickersActivity::class.java.name, next.component!!.className)
        val saved = next.getStringExtra("android.intent.extra.IMAGE_PATH")!!
        // The composite goes to a new file, not back over the input picture.
        assertNotEquals(path, saved)
        val out = BitmapFactory.decodeFile(saved)
        // The output keeps the input picture's 300 by 400 size.
        assertEquals(300 to 400, out.width to out.height)
        // on the front ring the saved PNG shows the ring, not the photo
        val front = BitmapFactory.decodeResource(a.resources, R.drawable.spiral_front_02)
        val fy = front.height / 2
        // The first fully opaque pixel on the ring's middle row, moved 8 pixels inward, is a point
        // on the ring itself. For example, a 600-wide ring opaque from x 40 gives fx 48, which
        // maps to x 24 in the 300-wide output. The middle row maps to y 200.
        val fx = (0 until front.width).first { Color.alpha(front.getPixel(it, fy)) == 255 } + 8
        val ring = front.getPixel(fx, fy)
        val got = out.getPixel(fx * 300 / front.width, 200)
        // Each of the red, green and blue channels must lie within 30 of the ring's colour.
        assertTrue("ring ${Integer.toHexString(ring)} saved ${Integer.toHexString(got)}",
            listOf(16, 8, 0).all { abs((ring shr it and 255) - (got shr it and 255)) < 30 })

        // a second visit, this one still open, lists each entry once
        open(TestSupport.picture("spiral_again.png"))
        // The second visit still sees five items per list, so the static lists are not appended to
        // twice.
        assertTrue(listed())
    }

    @Test
    fun colourBarTintsTheCurrentTabAndWhiteBlackOnlyTheStrokeTab() {
        val a = open(TestSupport.picture("spiral_tint.png"))
        // Reads the colour bar's seed colours from the resource array and recycles the typed
        // array.
        val seeds = a.resources.obtainTypedArray(R.array.material_colors)
            .let { t -> IntArray(t.length()) { t.getColor(it, 0) }.also { t.recycle() } }
        val colourBar = a.findViewById<View>(R.id.colorseekbar)
        val pager = a.findViewById<ViewPager>(R.id.containerpager)
        tap(a, SpiralActivity.mOverLayAdapter, 2)
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_02, R.id.setfrontNRV, R.drawable.spiral_front_02))
        // A touch at the bar's right end picks the last seed. Both Spiral layers get it as a
        // MULTIPLY filter.
        touch(colourBar, colourBar.width - 1f, colourBar.height / 2f)
        val last = PorterDuffColorFilter(seeds.last(), PorterDuff.Mode.MULTIPLY)
        assertEquals(last, filter(a, R.id.setbackNRV))
        assertEquals(last, filter(a, R.id.setfrontNRV))

        // Page 2 is the Stroke tab, the only tab where the white and black buttons are shown.
        pager.setCurrentItem(2, false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.color_white).visibility)
        tap(a, SpiralActivity.mStrokeAdapter, 2)
        assertTrue(loaded(a, R.id.setbackstrokeNRV, R.drawable.stroke_back_02, R.id.setfrontstrokeNRV, R.drawable.stroke_front_02))
        // The left end picks seed 0 for the stroke layer only; the Spiral front keeps the last
        // colour, so the bar tints just the current tab.
        touch(colourBar, 0f, colourBar.height / 2f)
        assertEquals(PorterDuffColorFilter(seeds[0], PorterDuff.Mode.MULTIPLY), filter(a, R.id.setfrontstrokeNRV))
        assertEquals(last, filter(a, R.id.setfrontNRV))
        // White tints both stroke layers.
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

        // a drag on the picture moves the last picked (stroke) back overlay and its front one with it
        touch(a.findViewById(R.id.setimageLayout), 100f, 100f, 150f, 130f)
        // The 50 by 30 drag becomes the translation of both stroke layers, within half a pixel.
        assertEquals(50f, a.findViewById<View>(R.id.setbackstrokeNRV).translationX, 0.5f)
        assertEquals(30f, a.findViewById<View>(R.id.setfrontstrokeNRV).translationY, 0.5f)
    }

    @Test
    fun unreadablePictureAndListErrorStatusesKeepTheScreenUsable() {
        // this backend names list files it does not have, so each list request gets an error status
        val data = File(TestSupport.context.cacheDir, "backend").apply { mkdirs() }
        // The row list names JSON files that are not in the directory.
        File(data, "AppXML.json").writeText(listOf(1859, 1860, 1862)
            .joinToString(",", "[", "]") { "{\"objectId\":\"Row$it\",\"refCode\":$it,\"jsonFile\":\"none_$it.json\"}" })
        // backend.data is pointed at this directory only for this test, and finally clears it so
        // later tests do not inherit it.
        System.setProperty("backend.data", data.path)
        try {
            // A picture that fails to decode: the loading bar still hides and a "Failed" toast
            // appears.
            val a = open(File(TestSupport.context.cacheDir, "unreadable.png").apply { writeText("not a picture") }.path)
            assertTrue(waitFor { a.findViewById<View>(R.id.loadbaritem).visibility == View.GONE })
            assertEquals("Failed", ShadowToast.getTextOfLatestToast())
            // A condition that never holds makes waitFor run to its full limit, which gives the
            // list answers time to arrive.
            waitFor(3) { false } // the list requests' answers arrive
            // With every list request failing, each adapter keeps only its three built-in entries.
            assertEquals(listOf(3, 3, 3), listOf(SpiralActivity.mOverLayAdapter, SpiralActivity.mBorderAdapter,
                SpiralActivity.mStrokeAdapter).map { it.itemCount })
        } finally {
            System.clearProperty("backend.data")
        }
    }

    @Test
    fun screenComesBackFromItsSavedStateInANewProcess() {
        val intent = Intent(TestSupport.context, SpiralActivity::class.java)
            .putExtra("android.intent.extra.IMAGE_PATH", TestSupport.picture("spiral_saved.png"))
        val state = Bundle()
        // The first instance writes its state into the bundle and is destroyed right here, so it
        // is not kept in controllers.
        Robolectric.buildActivity(SpiralActivity::class.java, intent).setup().saveInstanceState(state).pause().stop().destroy()
        // setup(state) creates a fresh instance from the saved bundle; the tap below must still
        // load the overlay images.
        val a = Robolectric.buildActivity(SpiralActivity::class.java, intent).setup(state).also { controllers += it }.get()
        tap(a, SpiralActivity.mOverLayAdapter, 2)
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_02, R.id.setfrontNRV, R.drawable.spiral_front_02))
    }

    /**
     * The device's media store, for the segmentation task's round trip (insert, read back, delete): Robolectric's,
     * but as on a device a delete that matches no row removes nothing (Robolectric's throws).
     */
    private fun mediaStore() {
        // Wraps Robolectric's media provider under the same authority. Every call is delegated,
        // and only delete turns a SecurityException into zero rows removed.
        val store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = store.getType(uri)
            override fun insert(uri: Uri, values: ContentValues?) = store.insert(uri, values)
            override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) =
                store.update(uri, values, where, args)
            override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
                store.query(uri, columns, where, args, order)
            override fun openFile(uri: Uri, mode: String) = store.openFile(uri, mode)
            override fun delete(uri: Uri, where: String?, args: Array<String>?) =
                try { store.delete(uri, where, args) } catch (e: SecurityException) { 0 }
        }.apply { attachInfo(TestSupport.context, ProviderInfo().apply { authority = MediaStore.AUTHORITY }) })
    }

    /** The mask screen [a] started for its result, taken off both of Robolectric's lists of started activities. */
    private fun maskScreen(a: Activity): Intent {
        // A start for result appears on both of the shadow's queues. Popping it from both keeps
        // later peeks and reads limited to newer intents.
        val started = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(FaruckAdjustMaskActivity::class.java.name, started.component!!.className)
        assertSame(started, shadowOf(a).nextStartedActivity)
        return started
    }

    @Test
    fun editNextSegmentsThenMaskBrushDoneCropAndSave() {
        // The edit screen gets a picture with transparency (opaque = false) and mode 1.
        val edit = Robolectric.buildActivity(EditActivity::class.java, Intent(TestSupport.context, EditActivity::class.java)
            .putExtra("android.intent.extra.IMAGE_PATH", TestSupport.picture("spiral_person.png", opaque = false))
            .putExtra("android.intent.extra.SELECTED_MODE", 1)).setup().also { controllers += it }.get()
        edit.findViewById<View>(R.id.ll_next).performClick()
        // Next starts the spiral screen only after some work, so the test waits for the intent.
        assertTrue(waitFor { shadowOf(edit).peekNextStartedActivity() != null })
        // The wrapper must be in place before the spiral screen is built, because its segmentation
        // inserts into, reads back from and deletes from the media store.
        mediaStore()
        // follow builds SpiralActivity from the edit screen's started intent, and the controller
        // is kept for teardown.
        val a = TestSupport.follow(edit, SpiralActivity::class.java).also { controllers += it }.get()
        // still processing: Crop waits
        a.findViewById<View>(R.id.cutBtn).performClick()
        assertEquals("Processing... Wait!", ShadowToast.getTextOfLatestToast())

        // Segmentation can be slow, so the limit of 60 is raised. Once the bar hides, the mask
        // screen has been started for result.
        assertTrue(waitFor(60) { a.findViewById<View>(R.id.loadbaritem).visibility == View.GONE })
        val started = maskScreen(a)
        // The original picture and the mask are handed to the mask screen through static fields,
        // and both have the same size.
        val original = FaruckAdjustMaskActivity.mOriginal!!
        val mask = FaruckAdjustMaskActivity.mMask!!
        assertEquals(original.width to original.height, mask.width to mask.height)
        // the person (TestSupport.picture's block) opaque, the plain ground at the picture's edge clear
        val person = (0 until original.width * original.height).first { i ->
            val p = original.getPixel(i % original.width, i / original.width)
            abs(Color.red(p) - 200) + abs(Color.green(p) - 120) + abs(Color.blue(p) - 90) < 20
        }.let { (it % original.width + 10) to (it / original.width + 10) }
        assertEquals(255, Color.alpha(mask.getPixel(person.first, person.second)))
        val w = original.width
        // At row 200, columns 10 and w - 10 lie on the plain background, which the mask leaves
        // clear.
        assertEquals(0, Color.alpha(mask.getPixel(10, 200)))
        assertEquals(0, Color.alpha(mask.getPixel(w - 10, 200)))

        val m = Robolectric.buildActivity(FaruckAdjustMaskActivity::class.java, started).setup()
            .also { controllers += it }.get()
        val iv = m.findViewById<ImageView>(R.id.iv_adjust_mask)
        // The wait for layout ensures the image matrix maps bitmap coordinates to the view.
        assertTrue(waitFor { iv.width > 0 })
        // a brush stroke down the left edge, from mask (10, 100) to (10, 300)
        val points = floatArrayOf(10f, 100f, 10f, 300f)
        // mapPoints rewrites the array in place, turning mask coordinates into view coordinates
        // for the touch.
        iv.imageMatrix.mapPoints(points)
        touch(iv, *points)
        // The brush draws into the same bitmap object, so the static field still holds it.
        assertSame(mask, FaruckAdjustMaskActivity.mMask)
        m.findViewById<View>(R.id.btn_done).performClick()
        // Done sets RESULT_OK and finishes. The stroke has made (10, 200) opaque, while the right
        // edge stays clear.
        assertEquals(Activity.RESULT_OK, shadowOf(m).resultCode)
        assertTrue(m.isFinishing)
        val edited = FaruckAdjustMaskActivity.mMask!!
        assertEquals(255, Color.alpha(edited.getPixel(10, 200)))
        assertEquals(0, Color.alpha(edited.getPixel(w - 10, 200)))

        // the cut-out comes back between the spiral's back and front layers
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null)
        // The cut-out keeps the original pixels where the mask is opaque, including the brushed
        // left edge, and is transparent elsewhere.
        assertTrue(waitFor { shown(a, R.id.setimgNRV) != null })
        val cut = shown(a, R.id.setimgNRV)!!
        assertEquals(original.getPixel(person.first, person.second), cut.getPixel(person.first, person.second))
        assertEquals(original.getPixel(10, 200), cut.getPixel(10, 200))
        assertEquals(0, Color.alpha(cut.getPixel(w - 10, 200)))
        // With no overlay picked, the Spiral layers show the built-in _01 pair.
        assertTrue(loaded(a, R.id.setbackNRV, R.drawable.spiral_back_01, R.id.setfrontNRV, R.drawable.spiral_front_01))
        val layers = a.findViewById<View>(R.id.setimgNRV).parent as ViewGroup
        // Sorting the three ids by child index must give back, cut-out, front, which places the
        // cut-out between the two overlay layers.
        assertEquals(listOf(R.id.setbackNRV, R.id.setimgNRV, R.id.setfrontNRV),
            listOf(R.id.setbackNRV, R.id.setimgNRV, R.id.setfrontNRV).sortedBy { layers.indexOfChild(a.findViewById(it)) })

        // Crop opens the mask screen again with the edited mask, Save opens the stickers screen
        a.findViewById<View>(R.id.cutBtn).performClick()
        // Processing is now done, so Crop opens the mask screen at once and keeps the edited mask
        // rather than a new one.
        maskScreen(a)
        assertSame(edited, FaruckAdjustMaskActivity.mMask)
        a.findViewById<View>(R.id.btn_save).performClick()
        assertTrue(waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(StickersActivity::class.java.name, next.component!!.className)
        // The picture handed to the stickers screen decodes to a non-empty bitmap.
        assertTrue(BitmapFactory.decodeFile(next.getStringExtra("android.intent.extra.IMAGE_PATH")).width > 0)
    }
}

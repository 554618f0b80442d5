/*
 * Tests FiltersActivity under Robolectric by reading private fields through reflection: the
 * activity's GPUImage, the filter it holds and that filter's parameters. setUp reports GLES 2,
 * starts the activity with filters.png in mode 4 and checks that the GPUImage holds a bitmap. Tool
 * taps go through tool, which asserts the filter class and that only the matching SeekBar shows,
 * then returns the bar and a reader bound to that filter instance. Other tests cover the effects
 * list, FilterAdjuster at inputs 0 and 100, and saving through Done.
 */
package com.telrania.policer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.baseutils.GPUImageFilterTools
import com.telrania.policer.filters.FiltersActivity
import com.telrania.policer.share.ShareActivity
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tests read the filter put on the screen's GPUImage (the renderer's stand-in here). */
@RunWith(RobolectricTestRunner::class)
class FiltersActivityTest {

    private val extra = "android.intent.extra.IMAGE_PATH"
    /**
     * Both are set in setUp before each test; gpuImage is read from the activity's mGPUImage
     * field.
     */
    private lateinit var activity: FiltersActivity
    private lateinit var gpuImage: GPUImage

    /**
     * Reads a field declared on the receiver's exact runtime class, since getDeclaredField does
     * not search superclasses. The cast is unchecked, so a wrong T fails only where the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Read afresh on each access, so it gives whatever filter was last set on the GPUImage.
     */
    private val filter: GPUImageFilter get() = gpuImage.field("filter")

    /** Opens the screen as PreviewActivity does in mode 4, with a gallery picture. */
    @Before
    fun setUp() {
        // GLES 2, as TestSupport.device() gives (its backend is not needed)
        val am = TestSupport.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val intent = Intent(TestSupport.context, FiltersActivity::class.java)
            .putExtra(extra, TestSupport.picture("filters.png"))
            .putExtra("android.intent.extra.SELECTED_MODE", 4)
            .putExtra("android.intent.extra.CAMERA_MODE", false)
        activity = Robolectric.buildActivity(FiltersActivity::class.java, intent).setup().get()
        gpuImage = activity.field("mGPUImage")
        // A non-null currentBitmap shows that the picture reached GPUImage during setup.
        assertNotNull(gpuImage.field<Bitmap?>("currentBitmap"))
    }

    /** Taps a tool: its bar alone shows, a [type] filter is on the image; returns the bar and a reader of [value]. */
    private fun tool(ll: Int, sb: Int, type: Class<out GPUImageFilter>, value: String): Pair<SeekBar, () -> Float> {
        activity.findViewById<View>(ll).performClick()
        assertEquals(type, filter.javaClass)
        val bars = listOf(R.id.sb_brightness, R.id.sb_contrast, R.id.sb_saturation, R.id.sb_vignette)
        // Each of the four bars must be visible exactly when it is sb, so the tapped tool's bar
        // shows and the other three are hidden.
        bars.forEach { assertEquals(it == sb, activity.findViewById<View>(it).visibility == View.VISIBLE) }
        // The filter is captured now, so the returned reader keeps reading this instance even
        // after a later tool sets another filter.
        val current = filter
        return activity.findViewById<SeekBar>(sb) to { current.field<Float>(value) }
    }

    @Test
    fun eachToolPutsItsFilterAndItsBarDrivesItWithinBounds() {
        val (brightness, b) = tool(R.id.ll_brightness, R.id.sb_brightness, GPUImageBrightnessFilter::class.java, "brightness")
        assertEquals(0f, b(), 1e-4f) // bar at 0, +50
        // Progress 25 plus 50 is 75, and 75 on brightness's -1..1 range gives -1 + 2 * 0.75 = 0.5.
        brightness.progress = 25
        assertEquals(0.5f, b(), 1e-4f)

        val (contrast, c) = tool(R.id.ll_contrast, R.id.sb_contrast, GPUImageContrastFilter::class.java, "contrast")
        assertEquals(1f, c(), 1e-4f)
        contrast.progress = 5 // floor 15
        // Progress 5 is raised to the floor of 15, and 15 on contrast's 0..2 range gives 0.3.
        assertEquals(0.3f, c(), 1e-4f)

        val (saturation, s) = tool(R.id.ll_saturation, R.id.sb_saturation, GPUImageSaturationFilter::class.java, "saturation")
        assertEquals(1f, s(), 1e-4f)
        saturation.progress = 0
        assertEquals(0f, s(), 1e-4f)

        val (vignette, v) = tool(R.id.ll_vignette, R.id.sb_vignette, GPUImageVignetteFilter::class.java, "vignetteStart")
        assertEquals(0.7f, v(), 1e-4f)
        // Here vignetteStart follows progress / 100, so 40 gives 0.4; the starting 0.7 equals the
        // cap.
        vignette.progress = 40
        assertEquals(0.4f, v(), 1e-4f)
        vignette.progress = 90 // cap 70
        // Progress 90 is held at the cap of 70, so vignetteStart returns to 0.7.
        assertEquals(0.7f, v(), 1e-4f)
    }

    @Test
    fun effectsListPutsTheTappedPositionsFilter() {
        val list = activity.findViewById<RecyclerView>(R.id.rv_effects)
        // All 25 entries are present before the list is shown; it becomes visible only after the
        // effects tab is clicked.
        assertEquals(25, list.adapter!!.itemCount)
        activity.findViewById<View>(R.id.ll_effects).performClick()
        assertEquals(View.VISIBLE, list.visibility)

        // The filter from position 3 is compared with a freshly built ACV_DANLAN filter through
        // its four control-point arrays, not by identity.
        PictureChecks.tapEffect(list, 3)
        val expected = GPUImageFilterTools.createFilterForType(activity, GPUImageFilterTools.FilterType.ACV_DANLAN)
        assertEquals(GPUImageToneCurveFilter::class.java, filter.javaClass)
        for (points in listOf("rgbCompositeControlPoints", "redControlPoints", "greenControlPoints", "blueControlPoints")) {
            assertArrayEquals(points, expected.field<Array<PointF>>(points), filter.field<Array<PointF>>(points))
        }

        PictureChecks.tapEffect(list, 0)
        // Position 0 sets the exact GPUImageFilter class, not a subclass.
        assertEquals(GPUImageFilter::class.java, filter.javaClass)
    }

    @Test
    fun filterAdjusterMapsZeroAndHundredToEachFiltersEnds() {
        listOf(
            Triple(GPUImageBrightnessFilter(), "brightness", -1f to 1f),
            Triple(GPUImageContrastFilter(), "contrast", 0f to 2f),
            Triple(GPUImageSaturationFilter(), "saturation", 0f to 2f),
            Triple(GPUImageVignetteFilter(), "vignetteStart", 0f to 1f)
        ).forEach { (f, value, ends) ->
            val adjuster = GPUImageFilterTools.FilterAdjuster(f)
            // Each filter is driven to both ends of FilterAdjuster's 0..100 input; for example,
            // brightness becomes -1 at 0 and 1 at 100.
            adjuster.adjust(0)
            assertEquals(value, ends.first, f.field<Float>(value), 1e-4f)
            adjuster.adjust(100)
            assertEquals(value, ends.second, f.field<Float>(value), 1e-4f)
        }
    }

    @Test
    fun doneSavesTheFilteredPictureAndOpensShare() {
        // The catch is set up before Done, so the saved PNG lands in out.
        val (uri, out) = PictureChecks.catchSavedPicture(activity)
        shadowOf(activity).clickMenuItem(R.id.action_done)
        assertTrue(TestSupport.waitFor { activity.isFinishing })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, next.component!!.className)
        assertEquals(uri, next.getStringExtra(extra))
        // The PNG must equal the activity's private originalBitmap apart from the watermark.
        PictureChecks.assertWatermarked(activity.field("originalBitmap"), out.toByteArray())
    }
}

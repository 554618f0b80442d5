/*
 * Robolectric tests of the camera and adjust screens, checked through the intents they send. The
 * first test goes from PreviewActivity in mode 1 to CameraActivity. There a shutter press without
 * a suit only shows "Please add suit"; once a suit is picked, moved, flipped and the camera
 * inverted, the shutter opens AdjustActivity with the suit, camera flags and a decodable picture.
 * The second test builds the intent CameraActivity sends, moves the suit off the frame and opens
 * FreeCropActivity. It checks that the saved PNG is the frame's size and shows the frame and face
 * colours.
 */
package com.telrania.policer

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.camera.AdjustActivity
import com.telrania.policer.camera.activity.CameraActivity
import com.telrania.policer.freecrop.FreeCropActivity
import com.telrania.policer.main.MainActivity
import com.telrania.policer.preview.PreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraAdjustTest {

    /**
     * Runs before each test, so both start from the same device setup.
     */
    @Before
    fun setUp() = TestSupport.device()

    /** One finger moved by (dx, dy) over [view]. */
    private fun drag(view: View, dx: Float, dy: Float) {
        // All three events share down time t and are 10 ms apart, one pointer starting at (10,
        // 10); a view that follows the finger ends with translation (dx, dy).
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10f + dx, 10f + dy, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f + dx, 10f + dy, 0))
    }

    /** Equal within a 16-bit cache's rounding. */
    private fun assertColour(expected: Int, actual: Int) = assertTrue("%08x".format(actual),
        listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) <= 8 })

    @Test
    fun shutterNeedsSuitThenOpensAdjustWithPictureAndSuit() {
        val preview = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(TestSupport.context, PreviewActivity::class.java).putExtra(MainActivity.EXTRA_SELECTED_MODE, 1)
        ).setup().get()
        preview.findViewById<View>(R.id.fab_camera).performClick()
        val camera = TestSupport.follow(preview, CameraActivity::class.java).get()
        // The same shutter view is pressed twice: first with no suit, then after a suit is picked.
        val shutter = camera.findViewById<View>(R.id.image_camera_shutter)
        shutter.performClick()
        assertTrue(TestSupport.waitFor { "Please add suit" in TestSupport.texts(camera.window.decorView) })
        // Without a suit, the press must start no activity.
        assertEquals(null, shadowOf(camera).peekNextStartedActivity())

        val suits = camera.findViewById<RecyclerView>(R.id.rv_garden)
        assertTrue(TestSupport.waitFor { suits.findViewHolderForAdapterPosition(1) != null })
        // Item 1 is picked, which ties to mArrMenPoliceSuits[1] in the extra checked below.
        suits.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.image_garden).performClick()
        val suit = camera.findViewById<View>(R.id.image_main)
        // Picking a suit hides the list.
        assertEquals(View.GONE, suits.visibility)
        drag(suit, 50f, 30f)
        // A drag of (50, 30) must leave translationX at exactly 50.
        assertEquals(50f, suit.translationX, 0.01f)
        camera.findViewById<View>(R.id.image_flip).performClick()
        // Flip mirrors the suit by rotating it 180 degrees about the Y axis.
        assertEquals(180f, suit.rotationY, 0.01f)
        // After this click, the started intent must report the back camera.
        camera.findViewById<View>(R.id.image_camera_invert).performClick()

        shutter.performClick()
        // The shutter starts the next activity asynchronously, so the test waits for it.
        assertTrue(TestSupport.waitFor { shadowOf(camera).peekNextStartedActivity() != null })
        val adjust = shadowOf(camera).nextStartedActivity
        assertEquals(AdjustActivity::class.java.name, adjust.component!!.className)
        assertEquals(DrawableResources.mArrMenPoliceSuits[1], adjust.getIntExtra(CameraActivity.EXTRA_RES_ID, 0))
        assertTrue(adjust.getBooleanExtra(CameraActivity.EXTRA_IS_FACING_BACK, false))
        assertTrue(adjust.getBooleanExtra(CameraActivity.EXTRA_CAMERA_MODE, false))
        val picture = BitmapFactory.decodeFile(adjust.getStringExtra(PreviewActivity.EXTRA_IMAGE_PATH))
        // The path must point to a decodable file with a non-zero size.
        assertTrue(picture.width > 0 && picture.height > 0)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun doneSavesComposedFrameAndOpensFreeCrop() {
        // the intent CameraActivity sends
        val intent = Intent(TestSupport.context, AdjustActivity::class.java)
            .putExtra(PreviewActivity.EXTRA_IMAGE_PATH, TestSupport.picture("camera.png"))
            .putExtra(MainActivity.EXTRA_SELECTED_MODE, 1)
            .putExtra(CameraActivity.EXTRA_RES_ID, DrawableResources.mArrMenPoliceSuits[1])
            .putExtra(CameraActivity.EXTRA_CAMERA_MODE, true)
            .putExtra(CameraActivity.EXTRA_IS_FACING_BACK, false)
        val activity = Robolectric.buildActivity(AdjustActivity::class.java, intent).setup().get()
        val frame = activity.findViewById<FrameLayout>(R.id.fl_adjust)
        val face = activity.findViewById<View>(R.id.image_face)
        val suit = activity.findViewById<View>(R.id.image_garden)
        // Drags and the size checks need the frame laid out first.
        assertTrue(TestSupport.waitFor { frame.width > 0 })

        // the suit layer moves out of the way, the face stays
        activity.findViewById<View>(R.id.text_suits).performClick()
        // A drag by the full frame width pushes the suit off the right edge, so it cannot cover
        // the sampled pixels.
        drag(suit, frame.width.toFloat(), 0f)
        // With the suits tool chosen, the face must ignore this drag.
        drag(face, 40f, 40f)
        assertEquals(frame.width.toFloat(), suit.translationX, 0.01f)
        assertEquals(0f, face.translationX, 0.01f)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_adjust)
        // The menu is inflated after setup, so the done item is waited for before it is triggered.
        assertTrue(TestSupport.waitFor { toolbar.menu.findItem(R.id.action_done) != null })
        toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        assertTrue(TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FreeCropActivity::class.java.name, next.component!!.className)
        val options = BitmapFactory.Options()
        // Decoding with these options fills outMimeType, which shows the file's real format.
        val saved = BitmapFactory.decodeFile(next.getStringExtra(PreviewActivity.EXTRA_IMAGE_PATH), options)
        assertEquals("image/png", options.outMimeType)
        // The saved picture is exactly the frame's width and height.
        assertEquals(frame.width, saved.width)
        assertEquals(frame.height, saved.height)
        // the frame's grey ground above the face, the face's centre block in the middle
        assertColour(Color.rgb(128, 128, 128), saved.getPixel(2, 2))
        assertColour(Color.rgb(200, 120, 90), saved.getPixel(saved.width / 2, saved.height / 2))
        // The camera mode flag is read with a literal key and must reach FreeCropActivity.
        assertTrue(next.getBooleanExtra("android.intent.extra.CAMERA_MODE", false))
        assertTrue(activity.isFinishing)
    }
}

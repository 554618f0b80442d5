/*
 * Exercises the preview screen that sits between the main screen's mode buttons and the editors.
 * It covers picking a picture from the gallery, taking one with the camera, the storage permission
 * request, and the confirmation shown on back. preview builds the activity with the mode extra
 * that MainActivity sends. pick presses the gallery button and answers the picker with a file uri.
 * actions drains the queue of started intents. Picked pictures open free crop in modes 1 and 2 and
 * filters in mode 4, while a camera shot in mode 3 opens effects; each editor receives the
 * picture's path and the mode.
 */
package com.telrania.policer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.telrania.policer.camera.activity.CameraActivity
import com.telrania.policer.effects.EffectsActivity
import com.telrania.policer.filters.FiltersActivity
import com.telrania.policer.freecrop.FreeCropActivity
import com.telrania.policer.main.MainActivity
import com.telrania.policer.preview.PreviewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {

    @Before
    fun setUp() = TestSupport.device()

    /** PreviewActivity as MainActivity starts it. */
    private fun preview(mode: Int): PreviewActivity = Robolectric.buildActivity(PreviewActivity::class.java,
        Intent(TestSupport.context, PreviewActivity::class.java).putExtra(MainActivity.EXTRA_SELECTED_MODE, mode)
    ).setup().get()

    /** Gallery button, then the system picker answers with [path]. */
    private fun pick(mode: Int, path: String): PreviewActivity {
        val activity = preview(mode)
        activity.findViewById<View>(R.id.fab_gallery).performClick()
        // The gallery button must start a GET_CONTENT picker, and that same intent is then
        // answered.
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // receiveResult delivers RESULT_OK with a file uri, as if the picker had returned the
        // picture at path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(path))))
        return activity
    }

    /** Actions of the intents started since the last call (permission requests included). */
    private fun actions(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()

    @Test
    fun pickedImageOpensEditorOfTheMode() {
        // A real decodable picture is written for the test, and its path is what the picker hands
        // back.
        val path = TestSupport.picture("picked.png")
        for ((mode, editor) in listOf(1 to FreeCropActivity::class.java, 2 to FreeCropActivity::class.java,
                4 to FiltersActivity::class.java)) {
            val activity = pick(mode, path)
            // The picker's intent was already popped inside pick, so the next intent is the editor
            // the result led to.
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(editor.name, next.component!!.className)
            assertEquals(path, next.getStringExtra(PreviewActivity.EXTRA_IMAGE_PATH))
            assertEquals(mode, next.getIntExtra(MainActivity.EXTRA_SELECTED_MODE, 0))
            // The default is true, so this fails if the extra is missing; a gallery pick marks
            // camera mode false.
            assertFalse(next.getBooleanExtra("android.intent.extra.CAMERA_MODE", true))
            // The preview finishes itself once it has handed the picture to the editor.
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun gifOrUndecodableFileIsUnsupported() {
        val gif = TestSupport.picture("picked.gif")
        // A text file with a png name, which cannot be decoded as an image.
        val broken = File(TestSupport.context.cacheDir, "broken.png").apply { writeText("not a picture") }.path
        for (path in listOf(gif, broken)) {
            val activity = pick(1, path)
            // A gif and an undecodable file both give the same message, start nothing and leave
            // the screen open.
            assertTrue(TestSupport.waitFor { "Unsupported image" in TestSupport.texts(activity.window.decorView) })
            assertNull(shadowOf(activity).nextStartedActivity)
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun storagePermissionAskedWhenMissing() {
        // Denying READ_MEDIA_IMAGES, the image-read permission on newer API levels, forces both
        // requests below.
        shadowOf(TestSupport.context as Application).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = preview(1)
        // The screen asks for the permission as soon as it is created.
        val atStart = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), atStart.requestedPermissions)
        activity.findViewById<View>(R.id.fab_gallery).performClick()
        val onClick = shadowOf(activity).lastRequestedPermission
        // The gallery click makes a second, separate request rather than reusing the one made at
        // start.
        assertNotSame(atStart, onClick)
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), onClick.requestedPermissions)
        // actions drains the queue, permission request intents included, so the picker must not be
        // among the intents started so far.
        assertFalse(Intent.ACTION_GET_CONTENT in actions(activity))
        // granted: the gallery opens
        activity.onRequestPermissionsResult(onClick.requestCode, onClick.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // After the grant, the picker is the only intent started, because the drain above cleared
        // everything earlier.
        assertEquals(listOf(Intent.ACTION_GET_CONTENT), actions(activity))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = preview(1)
        // Back does not leave directly; it opens a confirmation dialog.
        activity.onBackPressed()
        val no = ShadowDialog.getLatestDialog()
        // cv_no dismisses the dialog and keeps the screen.
        no.findViewById<View>(R.id.cv_no).performClick()
        assertFalse(no.isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // cv_yes finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cv_yes).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cameraOpensCameraScreenOrCaptureIntentByMode() {
        // as from API 33, where the write right is never granted
        shadowOf(TestSupport.context as Application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // In mode 1 the camera button opens the app's own camera screen with the mode and finishes
        // the preview.
        val men = preview(1)
        men.findViewById<View>(R.id.fab_camera).performClick()
        val camera = shadowOf(men).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals(1, camera.getIntExtra(MainActivity.EXTRA_SELECTED_MODE, 0))
        assertTrue(men.isFinishing)

        // a camera app that answers the capture intent
        shadowOf(TestSupport.context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply {
                isDefault = true
                activityInfo = ActivityInfo().apply {
                    packageName = "com.example.camera"; name = "Capture"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.example.camera" }
                }
            })
        // In mode 3 the camera button fires the system capture intent instead, which the resolve
        // info added above now answers.
        val effects = preview(3)
        effects.findViewById<View>(R.id.fab_camera).performClick()
        val capture = shadowOf(effects).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val uri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture output is a content uri under the app's provider authority.
        assertEquals("com.telrania.policer.provider", uri.authority)
        // The test plays the camera app and writes a real PNG to that uri, so the file the
        // activity reads back decodes.
        TestSupport.context.contentResolver.openOutputStream(uri, "w")!!.use {
            it.write(File(TestSupport.picture("shot.png")).readBytes())
        }
        // The result carries no data, as with EXTRA_OUTPUT set; the activity reads the picture
        // from the uri it supplied.
        shadowOf(effects).receiveResult(capture, Activity.RESULT_OK, null)
        val next = shadowOf(effects).nextStartedActivity
        assertEquals(EffectsActivity::class.java.name, next.component!!.className)
        // The path handed to effects decodes, showing that the bytes written through the uri
        // reached that file.
        assertNotNull(BitmapFactory.decodeFile(next.getStringExtra(PreviewActivity.EXTRA_IMAGE_PATH)))
    }
}

/*
 * Drives the main screen under Robolectric: the rotating promoted-app icons and their Play Store
 * intents, the exit dialog on back, the offline popups, the mode buttons that lead to the preview
 * screen, and a border loader's error callback. Each test starts with TestSupport.device() and a
 * fresh launch, and waits for asynchronous work by polling TestSupport.waitFor conditions. Popups
 * are found by searching the texts under the window's decor view. Started intents are popped one
 * at a time from the activity shadow's queue, so each assertion consumes the intent it checks.
 */
package com.telrania.policer

import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.networking.getdata.GetBorders
import com.telrania.policer.networking.model.BordersModel
import com.telrania.policer.preview.PreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Jobs 1 and 2: the main screen's promoted apps, popups, exit dialog and mode buttons; a loader's error path. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = TestSupport.device()

    /**
     * Becomes true once text appears among the texts under the activity's window; 5 is passed to
     * waitFor as its limit.
     */
    private fun popup(a: Activity, text: String) =
        TestSupport.waitFor(5) { text in TestSupport.texts(a.window.decorView) }

    /**
     * The more-apps adapter is set only when the app list has arrived, so a non-null adapter marks
     * the end of that load.
     */
    private fun loaded(a: Activity) =
        TestSupport.waitFor { a.findViewById<RecyclerView>(R.id.rv_more_apps).adapter != null }

    @Test
    fun promotedAppsRotateAndOpenThePlayStore() {
        val a = TestSupport.launch().get()
        val ad1 = a.findViewById<ImageView>(R.id.iv_ad_1)
        val ad2 = a.findViewById<ImageView>(R.id.iv_ad_2)
        // The drawables shown before rotation are kept for identity checks, so the waits below
        // detect when a loaded icon has replaced each one.
        val placeholder1 = ad1.drawable
        val placeholder2 = ad2.drawable
        // 1872's first icon goes to iv_ad_1, the rotation posts itself again and 3 s later the next goes to iv_ad_2
        assertTrue(TestSupport.waitFor { ad1.drawable !== placeholder1 })
        assertTrue(TestSupport.waitFor { ad2.drawable !== placeholder2 })
        // iv_ad_1 always holds the list's first app
        ad1.performClick()
        // nextStartedActivity removes the intent from the queue, so the later click's intent is
        // the next one read.
        val play = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("com.android.vending", play.`package`)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cartoon", play.dataString)
        // a full round: index 2 goes to iv_ad_2, then index 0 back to iv_ad_1; iv_ad_2 still opens the app it shows
        val shown1 = ad1.drawable
        val shown2 = ad2.drawable
        assertTrue(TestSupport.waitFor { ad2.drawable !== shown2 })
        assertTrue(TestSupport.waitFor { ad1.drawable !== shown1 })
        ad2.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stickers",
            shadowOf(a).nextStartedActivity.dataString)
        // no Play Store on the device: nothing resolves the intent
        shadowOf(a.application as Application).checkActivities(true)
        ad2.performClick()
        assertTrue(popup(a, "Unable to find play store app"))
    }

    @Test
    fun backOpensTheExitDialog() {
        val a = TestSupport.launch().get()
        assertTrue(loaded(a))
        a.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(TestSupport.texts(dialog.window!!.decorView).containsAll(listOf("Exit", "Cancel")))
        // The exit dialog carries its own list of more apps, with the same four entries as the
        // main grid.
        assertEquals(4, dialog.findViewById<RecyclerView>(R.id.rvExit).adapter!!.itemCount)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel only dismisses the dialog; the screen stays open.
        assertFalse(a.isFinishing)
        a.onBackPressed()
        dialog.findViewById<View>(R.id.tv_exit).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(a.isFinishing)
    }

    @Test
    fun noNetworkShowsPopupsAndBackLeaves() {
        val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)
        // The active network is disconnected Wi-Fi, so the app sees no connection from its first
        // check onward.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val a = TestSupport.launch().get()
        assertTrue(popup(a, "please enable internet for more cool apps"))
        assertTrue(loaded(a))
        a.findViewById<View>(R.id.iv_ad_1).performClick()
        assertTrue(popup(a, "No Internet connection"))
        a.onBackPressed()
        // Offline, back skips the exit dialog entirely: no dialog exists in this test, and the
        // activity finishes at once.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(a.isFinishing)
    }

    @Test
    fun modeButtonsOpenPreviewWithTheirMode() {
        val a = TestSupport.launch().get()
        val started = shadowOf(a)
        for ((id, mode) in listOf(R.id.iv_men to 1, R.id.iv_women to 2, R.id.iv_edit to 4)) {
            a.findViewById<View>(id).performClick()
            // the interstitial step comes first: its progress dialog shows, nothing is started yet
            val progress = ShadowDialog.getLatestDialog()
            assertTrue(progress is ProgressDialog && progress.isShowing)
            assertNull(started.nextStartedActivity)
            // Idling the main looper runs the posted step that dismisses the progress dialog and
            // starts the preview.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(progress.isShowing)
            val preview = started.nextStartedActivity
            assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
            assertEquals(mode, preview.getIntExtra("android.intent.extra.SELECTED_MODE", 0))
        }
        // Effects starts the preview at once, without a looper idle, and carries mode 3.
        a.findViewById<View>(R.id.iv_effects).performClick()
        assertEquals(3, started.nextStartedActivity.getIntExtra("android.intent.extra.SELECTED_MODE", 0))
    }

    @Test
    fun unknownRefCodeReachesTheLoaderError() {
        var result: String? = null
        // The constructor itself starts the load. The callback stores either "loaded" or the error
        // message in result, which the poll below watches.
        GetBorders(4242, object : GetBorders.Callback {
            override fun onBordersLoaded(bordersModel: BordersModel?) { result = "loaded" }
            override fun onError(message: String) { result = message }
        })
        assertTrue(TestSupport.waitFor { result != null })
        assertEquals("Server error", result)
    }
}

/*
 * Drives EditActivity under Robolectric, started with a transparent person picture in mode 1, and
 * checks what its pickers add to the picture. Each test opens a bottom tab by clicking its layout,
 * then taps a row of that tab's RecyclerView through tap. tap scrolls the row into view and waits
 * until it is bound before clicking the row or one of its child views. Sticker layers are counted
 * by their tag among the direct children of fl_stickers. The background test also turns the shadow
 * network off and back on, and reads the started SpiralActivity intent and the file it names.
 */
package com.telrania.policer

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.edit.EditActivity
import com.telrania.policer.spiral.views.SpiralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {

    /**
     * Runs before each test, so every activity is built on the device TestSupport.device()
     * configures; the pixel sizes asserted below follow from that screen.
     */
    @Before
    fun setUp() = TestSupport.device()

    /** Started with the intent EraseCropActivity sends. */
    private fun edit(): EditActivity = Robolectric.buildActivity(EditActivity::class.java,
        Intent(TestSupport.context, EditActivity::class.java)
            .putExtra("android.intent.extra.IMAGE_PATH", TestSupport.picture("person.png", opaque = false))
            .putExtra("android.intent.extra.SELECTED_MODE", 1)
            .putExtra("android.intent.extra.CAMERA_MODE", false)).setup().get()

    /** Taps an item, or its view [id]; one that fetches [loads] is tapped with a garbage collection on the way. */
    private fun tap(list: RecyclerView, position: Int, id: Int = View.NO_ID, loads: String? = null) {
        // Scrolling first makes the RecyclerView bind the row; without it, a row beyond the
        // visible ones would have no view holder and the wait would fail.
        list.scrollToPosition(position)
        // The assertion fails the test on a row that never binds, instead of letting the !! below
        // throw.
        assertTrue(TestSupport.waitFor { list.findViewHolderForAdapterPosition(position) != null })
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        // With the default View.NO_ID the whole row is clicked; otherwise the click goes to the
        // child with that id, as the suit and category rows need.
        val view: View = if (id == View.NO_ID) item else item.findViewById(id)
        // When the click fetches the resource named by loads, TestSupport.tapWhileCollecting
        // performs it instead of a plain click.
        if (loads == null) view.performClick() else TestSupport.tapWhileCollecting(view, loads)
    }

    /**
     * Counts only direct children of fl_stickers whose tag equals tag. For example, after two suit
     * picks the result is 1 if the second suit replaced the first.
     */
    private fun count(edit: EditActivity, tag: String) =
        edit.findViewById<FrameLayout>(R.id.fl_stickers).let { fl -> (0 until fl.childCount).count { fl.getChildAt(it).tag == tag } }

    @Test
    fun suitAndStylePicksFollowTheirReplaceRules() {
        val edit = edit()
        val suits = edit.findViewById<RecyclerView>(R.id.rv_police_suits)
        // Each pass reopens the police tab before tapping. Because the count is still 1 after both
        // positions, a second suit replaces the first rather than adding a layer.
        for (position in 0..1) {
            edit.findViewById<View>(R.id.ll_police).performClick()
            tap(suits, position, R.id.iv_rv_police_suits)
            assertEquals(1, count(edit, "suits"))
        }
        val categories = edit.findViewById<RecyclerView>(R.id.rv_styles_category)
        val styles = edit.findViewById<RecyclerView>(R.id.rv_styles_aub_category)
        // hair (category 0) keeps one, emojis (category 8) keep both
        for ((category, tag, kept) in listOf(Triple(0, "hair", 1), Triple(8, "emojis", 2))) {
            // Each pick goes through the styles tab and the category row first, so positions 0 and
            // 1 of the sub-category list belong to that category.
            for (position in 0..1) {
                edit.findViewById<View>(R.id.ll_styles).performClick()
                tap(categories, category, R.id.iv_rv_styles_category)
                tap(styles, position)
            }
            assertEquals(kept, count(edit, tag))
        }
        // One suit, one hair and two emojis give 4 children, so the picks added no other layer.
        assertEquals(4, edit.findViewById<FrameLayout>(R.id.fl_stickers).childCount)
    }

    @Test
    fun serverAndLocalBackgroundsSizeTheFrameAndNextChecksItsHeight() {
        val edit = edit()
        val frame = edit.findViewById<View>(R.id.fl_save)
        val local = edit.findViewById<RecyclerView>(R.id.rv_bg_local)
        val sub = edit.findViewById<RecyclerView>(R.id.rv_bg_sub_category)
        // Waits until the background category list has an adapter before any background tab is
        // used.
        assertTrue(TestSupport.waitFor { edit.findViewById<RecyclerView>(R.id.rv_bg_category).adapter != null })

        // "more" with no network
        val manager = edit.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored after the offline check.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // Setting the active network info to null makes the shadow report no connection.
        connectivity.setActiveNetworkInfo(null)
        edit.findViewById<View>(R.id.ll_bg).performClick()
        tap(local, 0)
        // Offline, the notice appears among the window's texts and the sub-category list gets no
        // adapter.
        assertTrue(TestSupport.waitFor { "Please enable internet" in TestSupport.texts(edit.window.decorView) })
        assertNull(sub.adapter)

        // "more" opens 1142's "Military" sub-category; its landscape 1200x800 fits the screen as 720x480
        connectivity.setActiveNetworkInfo(online)
        edit.findViewById<View>(R.id.ll_bg).performClick()
        tap(local, 0)
        // Three sub-category rows must be bound before position 2 can be tapped.
        assertTrue(TestSupport.waitFor { sub.adapter?.itemCount == 3 })
        tap(sub, 2, R.id.image, loads = "http://parse-server.example:1337/files/img/bg/military_landscape.png")
        // 1200x800 scaled to the 720 width gives 720 x (800 * 720 / 1200) = 720x480.
        assertTrue(TestSupport.waitFor { frame.height == 480 })
        edit.findViewById<View>(R.id.ll_next).performClick()
        // On Next, a 480-high frame is rejected with a toast asking for more height, and no
        // activity starts.
        assertTrue(TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Please increase background image height" })
        assertNull(shadowOf(edit).peekNextStartedActivity())

        // a local 360x640 background: 657x1168 (720 x (1280 - action bar))
        edit.findViewById<View>(R.id.ll_bg).performClick()
        tap(local, 1)
        // 360x640 is fitted by height: 1168 / 640 = 1.825, so the width is 360 * 1.825 = 657.
        assertTrue(TestSupport.waitFor { frame.width == 657 && frame.height == 1168 })
        edit.findViewById<View>(R.id.ll_next).performClick()
        assertTrue(TestSupport.waitFor { shadowOf(edit).peekNextStartedActivity() != null })
        val spiral = shadowOf(edit).nextStartedActivity
        assertEquals(SpiralActivity::class.java.name, spiral.component!!.className)
        // The image saved under the SpiralActivity intent's IMAGE_PATH keeps the frame's 657x1168
        // size, so saving does not rescale it.
        val saved = BitmapFactory.decodeFile(spiral.getStringExtra("android.intent.extra.IMAGE_PATH"))
        assertEquals(657 to 1168, saved.width to saved.height)
    }
}

package com.telrania.policer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.TextSticker.StickerView
import com.telrania.policer.TextSticker.TextSticker
import com.telrania.policer.erase.EraseCropActivity
import com.telrania.policer.share.ShareActivity
import com.telrania.policer.stickers.StickersActivity
import com.telrania.policer.stickers.paint.StickerPaintActivity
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import com.telrania.policer.PictureChecks.assertWatermarked
import com.telrania.policer.PictureChecks.catchSavedPicture
import com.telrania.policer.PictureChecks.frame
import com.telrania.policer.PictureChecks.settle
import com.telrania.policer.PictureChecks.tapEffect

@RunWith(RobolectricTestRunner::class)
class StickersActivityTest {

    /**
     * This extra names the picture path going into this screen, into the paint and erase screens,
     * and out to Share.
     */
    private val path = "android.intent.extra.IMAGE_PATH"

    @Before
    fun setUp() = TestSupport.device()

    /** As SpiralActivity's Save starts it. */
    private fun start(): StickersActivity {
        val intent = Intent(TestSupport.context, StickersActivity::class.java)
            .putExtra(path, TestSupport.picture("stickers_in.png"))
        val activity = Robolectric.buildActivity(StickersActivity::class.java, intent).setup().get()
        settle()
        assertNotNull(activity.findViewById<View>(R.id.fl_save).background) // the picture loaded
        return activity
    }

    /**
     * Returns true once a visible TextView anywhere in the window shows exactly [text]; it polls
     * for up to 15 seconds.
     */
    private fun shown(activity: Activity, text: String) =
        TestSupport.waitFor { text in TestSupport.texts(activity.window.decorView) }

    /**
     * Opens [tab] (tapping again until its categories arrive), optionally a category, and taps the first image; one
     * that fetches [loads] is tapped with a garbage collection on the way.
     */
    private fun addImageSticker(activity: Activity, tab: Int, category: Int = -1, loads: String? = null): ImageView {
        val cats = activity.findViewById<RecyclerView>(R.id.rv_sticker_categories)
        val subs = activity.findViewById<RecyclerView>(R.id.rv_sticker_sub_categories)
        val stickers = activity.findViewById<FrameLayout>(R.id.fl_stickers)
        // A tab's categories count as arrived when the adapter object is replaced, not when its
        // count changes, so the old adapters are kept for identity checks.
        val oldCats = cats.adapter
        var oldSubs = subs.adapter
        assertTrue(TestSupport.waitFor {
            // The tab is clicked again on each 50 ms poll until the adapter is replaced.
            if (cats.adapter === oldCats) activity.findViewById<View>(tab).performClick()
            cats.adapter !== oldCats
        })
        // Each tab's category list must hold exactly two entries.
        assertEquals(2, cats.adapter!!.itemCount)
        if (category >= 0) {
            // Opening a tab loads its first category's images on its own. That load must be seen
            // and recorded before the chosen category is clicked, or the wait below could pass on
            // the first category's adapter.
            assertTrue(TestSupport.waitFor { subs.adapter !== oldSubs && cats.findViewHolderForAdapterPosition(category) != null })
            oldSubs = subs.adapter
            cats.findViewHolderForAdapterPosition(category)!!.itemView.performClick()
        }
        // With category -1, this wait is met by that automatic first load.
        assertTrue(TestSupport.waitFor { subs.adapter !== oldSubs && subs.findViewHolderForAdapterPosition(0) != null })
        val count = stickers.childCount
        val image = subs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_rv_sticker_sub_categories)
        // With [loads], the picture is dropped from Picasso's memory cache and a garbage
        // collection runs after the click. The sticker then appears only if its weakly held Target
        // survives.
        if (loads == null) image.performClick() else TestSupport.tapWhileCollecting(image, loads)
        // Exactly one new child must appear, and the newest child of fl_stickers is returned.
        assertTrue(TestSupport.waitFor { stickers.childCount == count + 1 })
        return stickers.getChildAt(count) as ImageView
    }

    /** Taps the text toolbar's button [i] (0 add, 1 bold, 2 italic, 3 underline, 4 font, 5 colour, 6 size, 7 shadow, 8 opacity). */
    private fun tool(activity: Activity, i: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_text)
        // Scrolling first makes sure a holder is bound for [i] before it is looked up.
        rv.scrollToPosition(i)
        assertTrue(TestSupport.waitFor { rv.findViewHolderForAdapterPosition(i) != null })
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.image_rv_text).performClick()
        settle()
    }

    /**
     * The clock is shared by all taps. Each tap advances it by 100 ms, so consecutive taps have
     * increasing times and follow closely enough to pair as a double tap.
     */
    private var clock = SystemClock.uptimeMillis()

    private fun tap(view: View, x: Float, y: Float) {
        clock += 100
        view.dispatchTouchEvent(MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up event follows the down by 10 ms at the same point, giving a short tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(clock, clock + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun backgroundEffectDoneThenSaveSavesWatermarkedPictureAndOpensShare() {
        val activity = start()
        // uri is checked against the path Share receives, and the bytes in out against the frame
        // taken before Save.
        val (uri, out) = catchSavedPicture(activity)
        val save = activity.findViewById<View>(R.id.fl_save)
        val shown = save.background
        activity.findViewById<View>(R.id.ll_backgrounds).performClick()
        val effects = activity.findViewById<View>(R.id.fl_effects)
        assertEquals(View.VISIBLE, effects.visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rv_effects)
        tapEffect(list, 2)
        // After an effect is applied, Done must hide the effects panel and leave a new bitmap as
        // fl_save's background.
        activity.findViewById<View>(R.id.iv_effects_done).performClick()
        assertEquals(View.GONE, effects.visibility)
        assertTrue(save.background !== shown && (save.background as BitmapDrawable).bitmap != null)
        // The frame is taken before Save so the saved picture can be compared with what was on
        // screen.
        val before = frame(activity.findViewById(R.id.fl_save))
        activity.findViewById<View>(R.id.ll_save).performClick()
        assertTrue(TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, next.component!!.className)
        assertEquals(uri, next.getStringExtra(path))
        assertWatermarked(before, out.toByteArray())
    }

    @Test
    fun stickerAndOverlayTabsListServerCategoriesAddImageStickersAndNeedNetwork() {
        val activity = start()
        // This sticker is fetched through tapWhileCollecting, so it also checks that loading
        // survives a garbage collection.
        addImageSticker(activity, R.id.ll_stickers, category = 1, // 201, then its second category (203)
            loads = "http://parse-server.example:1337/files/img/stickers/cap_navy.png")
        addImageSticker(activity, R.id.ll_overlays) // 270, first category (271)
        assertEquals(2, activity.findViewById<FrameLayout>(R.id.fl_stickers).childCount)

        // With no active network, tapping the stickers tab must show the message instead of
        // loading categories.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.ll_stickers).performClick()
        assertTrue(shown(activity, "please enable internet for stickers"))
    }

    @Test
    fun paintAndEraseResultsReplaceSelectedStickerAndDeleteRemovesIt() {
        val activity = start()
        val first = addImageSticker(activity, R.id.ll_stickers)
        // The second sticker, added last, is the one the paint and erase results must replace; the
        // first must stay untouched.
        val sticker = addImageSticker(activity, R.id.ll_stickers)
        // The result sizes 50 and 70 differ, so each result can be told apart from the previous
        // bitmap by its width alone.
        for ((button, screen, size) in listOf(
            Triple(R.id.iv_sticker_paint, StickerPaintActivity::class.java, 50),
            Triple(R.id.iv_sticker_erase, EraseCropActivity::class.java, 70)
        )) {
            activity.findViewById<View>(button).performClick()
            assertTrue(TestSupport.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null })
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(screen.name, request.component!!.className)
            // The request must carry the path of an existing file holding the sticker to edit.
            assertTrue(File(request.getStringExtra(path)!!).exists())
            val result = TestSupport.picture("sticker_$size.png", size, size)
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(path, result))
            assertEquals(size, (sticker.drawable as BitmapDrawable).bitmap.width)
        }
        // Delete removes only the selected sticker, leaving the first one at index 0.
        activity.findViewById<View>(R.id.iv_sticker_delete).performClick()
        val stickers = activity.findViewById<FrameLayout>(R.id.fl_stickers)
        assertEquals(1, stickers.childCount)
        assertEquals(first, stickers.getChildAt(0))
    }

    @Test
    fun textToolsChangeTheCurrentTextSticker() {
        val activity = start()
        val sv = activity.findViewById<StickerView>(R.id.sv_main)
        activity.findViewById<View>(R.id.ll_text).performClick()
        tool(activity, 0)
        val text = sv.currentSticker as TextSticker
        assertEquals("Hello, world!", text.text)
        var look = frame(sv)
        // Compares the view's current frame with the last one and then stores it, so each call
        // asks whether the drawing changed since the previous check.
        fun changed(): Boolean = frame(sv).let { now -> !now.sameAs(look).also { look = now } }

        tool(activity, 1)
        assertTrue(text.isBold && changed())
        tool(activity, 2)
        assertTrue(changed())
        tool(activity, 3)
        assertTrue(text.isUnderline && changed())
        tool(activity, 4)
        // The font chooser is an AppCompat dialog, and clicking list item 1 must change the
        // drawing.
        val fonts = ShadowDialog.getLatestDialog() as AlertDialog
        fonts.listView.performItemClick(null, 1, 1)
        settle()
        assertTrue(changed())
        tool(activity, 5)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(changed())
        for ((button, bar, ok) in listOf(
            Triple(6, R.id.sb_size, R.id.button_size_ok),
            Triple(7, R.id.sb_shadow, R.id.button_shadow_ok),
            Triple(8, R.id.sb_opacity, R.id.button_opacity_ok)
        )) {
            tool(activity, button)
            // Setting the progress alone must change the drawing; OK is clicked only after that
            // change is seen.
            activity.findViewById<SeekBar>(bar).progress = 60
            assertTrue("tool $button", changed())
            activity.findViewById<View>(ok).performClick()
        }
        // These are the values the sticker must hold after size and opacity were both set to
        // progress 60.
        assertEquals(160f, text.textsize)
        assertEquals(50, text.alpha)
    }

    @Test
    fun doubleTapEditsTextDeleteIconRemovesItAndToolsThenAskForText() {
        val activity = start()
        val sv = activity.findViewById<StickerView>(R.id.sv_main)
        activity.findViewById<View>(R.id.ll_text).performClick()
        tool(activity, 0)
        val text = sv.currentSticker as TextSticker
        fun edit(input: String) {
            // Taps the centre twice in screen coordinates. Advancing the clock by 1000 ms first
            // keeps these taps from pairing with any earlier tap.
            val centre = text.mappedCenter
            clock += 1000
            tap(sv, centre.x, centre.y)
            tap(sv, centre.x, centre.y)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.findViewById<EditText>(R.id.dialogEditText)!!.setText(input)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        }
        edit("Police")
        assertEquals("Police", text.text)
        // Confirming empty input must leave the text as it was.
        edit("")
        assertEquals("Police", text.text)

        val corners = text.mappedCorners
        tap(sv, corners[2], corners[3]) // the delete icon, right-top
        assertNull(sv.currentSticker)
        // With no current sticker, the bold tool must leave the removed sticker alone and ask for
        // text instead.
        tool(activity, 1)
        assertFalse(text.isBold)
        assertTrue(shown(activity, "please add text "))
    }
}

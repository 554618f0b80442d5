/*
 * Opens the share screen with a MediaStore content uri as its image path, the way the editors pass
 * it. It then checks the shown bitmap, the share chooser and the more-apps list. The content
 * resolver's shadow serves the uri from a test picture file, so the screen reads the image through
 * the resolver, not from a filesystem path.
 */
package com.telrania.policer

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.share.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream

/** Job 16: the share screen as the editors open it (IMAGE_PATH as SaveFinalBitmapTask gives it on SDK 35). */
@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Before
    fun setUp() = TestSupport.device()

    @Test
    fun showsSharesAndListsMoreApps() {
        val file = File(TestSupport.picture("saved.png"))
        // what SaveFinalBitmapTask hands over on SDK 29+: its MediaStore record's uri, read through the content resolver
        val uri = Uri.parse("content://media/external/images/media/7")
        // The supplier opens a new stream from the file on every call, so each read of the uri
        // gets a fresh stream.
        shadowOf(TestSupport.context.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        val a = Robolectric.buildActivity(ShareActivity::class.java, Intent(TestSupport.context, ShareActivity::class.java)
            .putExtra("android.intent.extra.IMAGE_PATH", uri.toString())).setup().get()
        val shown = (a.findViewById<ImageView>(R.id.iv_share).drawable as BitmapDrawable).bitmap
        // The bitmap keeps the picture's 300-pixel width, and the pixel at (150, 200) has the
        // colour of the block the test picture draws.
        assertEquals(300, shown.width)
        assertEquals(Color.rgb(200, 120, 90), shown.getPixel(150, 200))
        a.findViewById<View>(R.id.tv_share).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SEND whose stream is the very uri that was passed in, so the
        // stored record is what gets shared.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(uri, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // 1477 lists four apps; this app's own entry is left out
        val rv = a.findViewById<RecyclerView>(R.id.rv_more_apps)
        assertTrue(TestSupport.waitFor { TestSupport.texts(rv).isNotEmpty() })
        // The list's three titles appear in this order.
        assertEquals(listOf("Example Stickers", "Example Frames", "Example Camera"), TestSupport.texts(rv))
        // Tapping the first item opens that app's Play Store page.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_rv_more_apps).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stickers",
            shadowOf(a).nextStartedActivity.dataString)
    }
}

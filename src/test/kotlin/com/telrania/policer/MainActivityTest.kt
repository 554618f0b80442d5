/*
 * Launches the app through its manifest and checks that the custom application class and the main
 * screen come up, with the more-apps grid filled from the loaded list. The grid fills
 * asynchronously, so the test polls for a non-zero count before it asserts the exact count.
 */
package com.telrania.policer

import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestSupport.device()

    @Test
    fun bootsFromManifestToMainScreenWithMoreApps() {
        val activity = TestSupport.launch().get()
        assertTrue(activity is MainActivity)
        assertTrue(TestSupport.context is MyApplication)
        val grid = activity.findViewById<RecyclerView>(R.id.rv_more_apps)
        assertTrue(TestSupport.waitFor { (grid.adapter?.itemCount ?: 0) > 0 })
        // 1476 lists five apps, this app's own entry is removed
        assertEquals(4, grid.adapter!!.itemCount)
    }
}

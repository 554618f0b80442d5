/*
 * Composes a photo with spiral, border and stroke overlays, each a back and a front image, picked
 * from lists on a three-page pager and tinted with a color slider. onCreate wires the views, seeds
 * each list with three bundled entries, fetches more through a Parse query and a Retrofit
 * download, and starts a background pipeline that loads a segmentation model and computes a mask
 * for the photo. Views, bitmaps, lists and adapters live in the companion object so nested
 * fragments, adapters and tasks can reach them, so initView must run before any of those. Mask
 * edits round-trip through FaruckAdjustMaskActivity's static fields under request code 292, and
 * saving snapshots setimageLayout and opens StickersActivity.
 */
package com.telrania.policer.spiral.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dailystudio.GlobalContextWrapper
import com.dailystudio.app.utils.BitmapUtils
import com.dailystudio.development.Logger
import com.telrania.policer.MyApplication
import com.telrania.policer.R
import com.telrania.policer.backgroundtasks.SaveBitmapTask
import com.telrania.policer.cutdemo.view.FaruckAdjustMaskActivity
import com.telrania.policer.cutdemo.view.NoRecycleImageView
import com.telrania.policer.deeplab.SegmentBitmap
import com.telrania.policer.deeplab.ml.DeeplabModel
import com.telrania.policer.deeplab.ml.ImageUtils
import com.telrania.policer.deeplab.utils.FilePickUtils
import com.telrania.policer.networking.utils.ApiService
import com.telrania.policer.spiral.model.BorderData
import com.telrania.policer.spiral.model.SpiralData
import com.telrania.policer.spiral.model.SpiralPojo
import com.telrania.policer.spiral.model.StrokeData
import com.telrania.policer.stickers.StickersActivity
import com.telrania.policer.stickers.paint.CircleImageView
import com.google.android.material.tabs.TabLayout
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Objects

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads its photo path from the "android.intent.extra.IMAGE_PATH" extra. Because its views,
 * bitmaps and lists are companion-object fields, those references belong to whichever instance of
 * this activity last ran onCreate, and the nested classes below reach them without holding an
 * activity reference.
 */
class SpiralActivity : AppCompatActivity() {

    /**
     * Order matters here: the window feature comes before setContentView, then initView fills the
     * companion's view fields that everything after it dereferences, then initModel shows the
     * loading bar that the crop button checks. Each adapter is assigned before its loadSpiral
     * call, because a downloaded list ends in updateList on that adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android throws if a window feature is requested after content has been added, so this
        // and the fullscreen flags must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_spiral)

        // The pager built inside initView creates its fragments in a later layout pass, so the
        // adapters assigned further down in onCreate already exist when those fragments read them.
        initView()
        // initModel makes the loading bar visible; mCrop's click handler refuses to open the mask
        // editor until LoadSegmentsAsyncTask hides the bar again.
        initModel()

        // No connection only produces a toast: the bundled entries below are still added and each
        // loadSpiral still issues its query.
        if(!isNetworkAvailable())
        {
            Toast.makeText(this@SpiralActivity,"Please enable internet for more!",Toast.LENGTH_LONG).show()
        }

        // The spiral, border and stroke lists start with three built-in entries each. Entries
        // fetched later are appended after them. Index 0 in each list is the entry whose click
        // clears that overlay.
        listOf(mAlSpiral, mAlBorder, mAlWing, mAlStroke).forEach { it.clear() }
        // Each entry is a new SpiralPojo whose three strings are android.resource URIs built from
        // the package name and a drawable id, a form Picasso can load like a web address.
        var pojo = SpiralPojo()
        // Index 0 shows thumb_none; its front and back images are set, but the adapters' click
        // handler clears the views for index 0 instead of loading them.
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.thumb_none}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_back_01}").toString())
        mAlSpiral.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_thumb_01}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_back_01}").toString())
        mAlSpiral.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_thumb_02}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_front_02}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_back_02}").toString())
        mAlSpiral.add(pojo)
        // The adapter keeps a reference to mAlSpiral itself, so entries appended by a later
        // download show up once updateList triggers a rebind.
        mOverLayAdapter = OverLayAdapter(this@SpiralActivity, mAlSpiral)
        // refCode selects the Parse row to query, and the type string decides which loader runs
        // and which list the downloaded entries are appended to.
        loadSpiral(1859,"Spiral")

        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.thumb_none}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_back_01}").toString())
        mAlBorder.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_thumb_01}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_back_01}").toString())
        mAlBorder.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_thumb_02}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_front_02}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.border_back_02}").toString())
        mAlBorder.add(pojo)
        mBorderAdapter = BorderAdapter(this@SpiralActivity, mAlBorder)
        // Same pattern for borders. mAlWing gets no bundled entries and no loadSpiral call here.
        loadSpiral(1862,"Border")

        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.thumb_none}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_back_01}").toString())
        mAlStroke.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_thumb_01}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_front_01}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_back_01}").toString())
        mAlStroke.add(pojo)
        pojo = SpiralPojo()
        pojo.setmThumbNail(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_thumb_02}").toString())
        pojo.setmFrontImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_front_02}").toString())
        pojo.setmBackImage(Uri.parse("android.resource://com.telrania.policer/${R.drawable.stroke_back_02}").toString())
        mAlStroke.add(pojo)
        mStrokeAdapter = StrokeAdapter(this@SpiralActivity, mAlStroke)
        // loadSpiral routes "Stroke" to loadStrokeJson, which appends to mAlStroke behind these
        // three entries.
        loadSpiral(1860,"Stroke")

        // The editor reads its input from FaruckAdjustMaskActivity's static mOriginal and mMask
        // rather than from intent extras, so they are assigned before the start; the result comes
        // back through onActivityResult under request code 292.
        mCrop.setOnClickListener {

            // A visible loading bar means segmentation or a save is still running, or model
            // initialization failed, since only LoadSegmentsAsyncTask.onPostExecute and the save
            // paths hide it.
            if (mLlloadBarItem!!.visibility == View.GONE) {
                FaruckAdjustMaskActivity.mOriginal = mOriginal
                FaruckAdjustMaskActivity.mMask = mMask
                val intent = Intent(this@SpiralActivity, FaruckAdjustMaskActivity::class.java)
                intent.putExtra("From", "fromSpiral")
                startActivityForResult(intent, 292)

            } else {
                Toast.makeText(this@SpiralActivity, "Processing... Wait!", Toast.LENGTH_SHORT).show()
            }
        }

        // The top-bar cancel goes through the same confirmation dialog as the system back button.
        cancel_action.setOnClickListener { onBackPressed() }

        // Only the color int is used; the color and alpha bar positions are ignored. The color is
        // kept in mSelectedColor so StrokeAdapter can apply it to a newly picked stroke, and it is
        // applied at once with MULTIPLY to both views of the pair that mType names.
        mColorSlider!!.setOnColorChangeListener { colorBarPosition, alphaBarPosition, color ->
            mSelectedColor = color

            // After a "none" pick the views hold no drawable, so drawable is null and the call
            // throws; the catch swallows that and the color is only stored.
            try {
                when (mType) {
                    "Spiral" -> {
                        setfront!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setback!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                    "Border" -> {
                        setfrontBorder!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setbackBorder!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                    "Stroke" -> {
                        setbackstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                        setfrontstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The pager listener makes these buttons visible only for the Stroke page, and they tint
        // only the stroke pair; on any other page a click just stores the color.
        mColorWhite!!.setOnClickListener {
            mSelectedColor = resources.getColor(R.color.white)
            try {
                if (mType == "Stroke") {
                    setbackstroke!!.drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.MULTIPLY)
                    setfrontstroke!!.drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.MULTIPLY)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mColorBlack!!.setOnClickListener {
            mSelectedColor = resources.getColor(R.color.black)
            try {
                if (mType == "Stroke") {
                    setbackstroke!!.drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.MULTIPLY)
                    setfrontstroke!!.drawable.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.MULTIPLY)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // showInterstitial forwards straight to nextActivity, which snapshots and saves the
        // composition.
        mBtnSave!!.setOnClickListener { showInterstitial() }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which counts as offline; these
     * ConnectivityManager calls need the ACCESS_NETWORK_STATE permission.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Greys savetv first and then colors the passed view, so passing savetv itself, as
     * nextActivity does, leaves it in the accent color.
     */
    private fun makeMainTextViewActive(aTextView: TextView) {
        val activeClr: Int = resources.getColor(R.color.colorAccent)
        val inactiveClr: Int = resources.getColor(R.color.gray)
        findViewById<TextView>(R.id.savetv).setTextColor(inactiveClr)
        aTextView.setTextColor(activeClr)
    }

    private fun showInterstitial() {
        nextActivity()
    }

    /**
     * Shows the loading bar, captures setimageLayout as a bitmap through the view drawing cache
     * and hands it to SaveBitmapTask; the lambda runs with the saved path, opens StickersActivity
     * with it and finishes this activity.
     */
    private fun nextActivity() {
        makeMainTextViewActive(findViewById<TextView>(R.id.savetv))
        try {
            mLlloadBarItem!!.visibility = View.VISIBLE
            // If the photo never decoded, mBitmapMain!! throws here, the catch below prints the
            // trace and hides the loading bar again, and no save starts.
            val w: Int = mBitmapMain!!.getWidth()
            val h: Int = mBitmapMain!!.getHeight()

            var paramsl: RelativeLayout.LayoutParams? = null
            paramsl = RelativeLayout.LayoutParams(w, h)
            paramsl.addRule(RelativeLayout.CENTER_IN_PARENT)
            // The drawing cache renders setimageLayout together with everything drawn inside it,
            // so any tint already applied to views in that layout is part of the snapshot.
            setimageLayout.setDrawingCacheEnabled(true)
            // The bitmap is taken before destroyDrawingCache releases the cache bitmap on the next
            // line.
            val bitmap = Bitmap.createBitmap(setimageLayout.getDrawingCache())
            setimageLayout.destroyDrawingCache()
            saveImageToInternalStorage(bitmap, this) {
                if (mLlloadBarItem!!.visibility == View.VISIBLE) {
                    mLlloadBarItem!!.visibility = View.GONE
                }
                // The path goes under the same extra key that initView reads from this activity's
                // own intent.
                startActivity(Intent(this@SpiralActivity, StickersActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", it))
                finish()
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } catch (e: Exception) {
            e.printStackTrace()
            if (mLlloadBarItem!!.visibility == View.VISIBLE) {
                mLlloadBarItem!!.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the companion's view fields, configures the color seek bar, decodes the input photo
     * and sizes setimageLayout to the photo's pixel dimensions. Any exception aborts the rest of
     * the method and is only printed, leaving the later fields unset.
     */
    private fun initView() {
        try {
            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)

            mLlloadBarItem = findViewById<LinearLayout>(R.id.loadbaritem)
            mTvLoadbar = findViewById(R.id.tv_loadbar)
            cancel_action = findViewById(R.id.cancel_action)
            setimageLayout = findViewById(R.id.setimageLayout)
            setImage = findViewById(R.id.setImageNRV)
            setimg = findViewById(R.id.setimgNRV)
            mCrop = findViewById(R.id.cutBtn)
            outputImgView = findViewById(R.id.outputImgView)
            mColorSlider = findViewById(R.id.colorseekbar)
            rlcolorSeekbar = findViewById(R.id.rl_seekbar)
            mColorWhite = findViewById(R.id.color_white)
            mColorBlack = findViewById(R.id.color_black)
            mBtnSave = findViewById(R.id.btn_save)
            spiralLayout = findViewById(R.id.spiral_layout)

            // Positions run from 0 to the maximum of 100 set here, so the color bar starts at 10
            // of 100 along the seeds taken from the material_colors array.
            mColorSlider!!.setMaxPosition(100)
            mColorSlider!!.setColorSeeds(R.array.material_colors)
            mColorSlider!!.setColorBarPosition(10)
            mColorSlider!!.setAlphaBarPosition(10)
            // With the alpha bar hidden, only the color bar produces changes for the listener in
            // onCreate.
            mColorSlider!!.setShowAlphaBar(false)
            mColorSlider!!.setBarHeight(5F)
            mColorSlider!!.setThumbHeight(30F)
            mColorSlider!!.setBarMargin(10F)

            // A missing extra or an unreadable file leaves mBitmapMain null; the layout then keeps
            // its XML size and only a toast appears, LoadSegmentsAsyncTask returns no segments,
            // and nextActivity stops in its catch.
            path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
            mBitmapMain = BitmapFactory.decodeFile(path)
            if (mBitmapMain != null) {
                val w: Int = mBitmapMain!!.getWidth()
                val h: Int = mBitmapMain!!.getHeight()

                // Layout parameters are in pixels, so a 1080 x 1440 photo gets a 1080 x 1440
                // container centered in its parent regardless of screen density.
                var paramsl = RelativeLayout.LayoutParams(w, h)
                paramsl.addRule(RelativeLayout.CENTER_IN_PARENT)
                setimageLayout.setLayoutParams(paramsl)
                setImage.setImageBitmap(mBitmapMain)
            }
            else {
                Toast.makeText(this@SpiralActivity, "unable to load image...", Toast.LENGTH_SHORT).show()
            }
            // The overlay image views are looked up after the pager is set up; they are
            // dereferenced only from click handlers, the color listeners and the async task
            // callbacks, which run after this method returns.
            viewPagertabbedSetUp()
            setfront = findViewById(R.id.setfrontNRV)
            setback = findViewById(R.id.setbackNRV)
            setfrontBorder = findViewById(R.id.setfrontBorderNRV)
            setbackBorder = findViewById(R.id.setbackBorderNRV)
            setfrontstroke = findViewById(R.id.setfrontstrokeNRV)
            setbackstroke = findViewById(R.id.setbackstrokeNRV)

        } catch (e: Exception){
            e.printStackTrace()
            println("Error${e.message}")
        }
    }

    /**
     * Back never reaches super.onBackPressed: it opens a non-cancelable confirmation dialog, and
     * only the yes card finishes the activity, discarding the unsaved composition.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this@SpiralActivity)
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        val dialogView = LayoutInflater.from(this@SpiralActivity).inflate(R.layout.dialog_custom, viewGroup, false)
        builder.setView(dialogView)
        val btYes = dialogView.findViewById<CardView>(R.id.cv_yes)
        val cv_no = dialogView.findViewById<CardView>(R.id.cv_no)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        // requireNonNull throws if the dialog has no window; the transparent background leaves the
        // inflated dialog_custom layout as the only visible surface.
        Objects.requireNonNull(alertDialog.getWindow())!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        btYes.setOnClickListener {
            alertDialog.cancel()
            finish()
        }

        cv_no.setOnClickListener {
            alertDialog.cancel()
        }
    }

    /**
     * Builds the three-page pager and keeps tabs and pages in step both ways, while the page
     * listener tracks mType and shows or hides the seek bar and the white and black buttons for
     * the active page.
     */
    private fun viewPagertabbedSetUp() {
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val containerpager = findViewById<ViewPager>(R.id.containerpager)
        containerpager.setAdapter(sectionsPagerAdapter)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        changeTabsFont(tabLayout)
        // The tab strip is scrolled fully right after 1 second and back to the start after 2
        // seconds.
        tabLayout.postDelayed({ tabLayout.fullScroll(View.FOCUS_RIGHT) }, 1000)
        tabLayout.postDelayed({ tabLayout.fullScroll(View.FOCUS_BACKWARD) }, 2000)
        // setOnPageChangeListener fills a single listener slot, separate from the list that
        // addOnPageChangeListener adds to below, so this listener and the TabLayout one both
        // receive events.
        containerpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // position is the index of the leftmost page on screen while scrolling, so mType can
            // change mid-swipe, before onPageSelected; seek bar visibility is left to
            // onPageSelected.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                when (position) {
                    0 -> {
                        mType = "Spiral"
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    1 -> {
                        mType = "Border"
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    2 -> {
                        mType = "Stroke"
                        mColorBlack!!.visibility = View.VISIBLE
                        mColorWhite!!.visibility = View.VISIBLE
                    }
                }
            }

            // The seek bar is shown only if that page's list has a pick other than none, as
            // recorded by the adapters. spiralPosition starts at 1, matching the spiral
            // LoadSegmentsAsyncTask loads by default, while border and stroke start at 0.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mType = "Spiral"
                        if(spiralPosition > 0){
                            rlcolorSeekbar!!.visibility = View.VISIBLE
                        } else {
                            rlcolorSeekbar!!.visibility = View.GONE
                        }
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    1 -> {
                        mType = "Border"
                        if(borderPosition > 0){
                            rlcolorSeekbar!!.visibility = View.VISIBLE
                        } else {
                            rlcolorSeekbar!!.visibility = View.GONE
                        }
                        mColorBlack!!.visibility = View.GONE
                        mColorWhite!!.visibility = View.GONE
                    }
                    2 -> {
                        mType = "Stroke"
                        if(strokePosition > 0){
                            rlcolorSeekbar!!.visibility = View.VISIBLE
                        } else {
                            rlcolorSeekbar!!.visibility = View.GONE
                        }
                        mColorBlack!!.visibility = View.VISIBLE
                        mColorWhite!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                containerpager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Page 0 is already current, so ViewPager does not dispatch onPageSelected here, and the
        // seek bar keeps its layout visibility until the first page change.
        containerpager.setCurrentItem(0, true)
        // TabLayoutOnPageChangeListener moves the tab indicator with the pages; together with the
        // tab listener above this keeps tabs and pages in step.
        containerpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
    }

    /**
     * Hides spiralLayout and shows the given layout in its place.
     */
    private fun viewSubButtonLayout(linearLayout: LinearLayout) {
        spiralLayout!!.visibility = View.GONE
        linearLayout.visibility = View.VISIBLE
    }

    // Walks the tab views; no styling is applied to them.
    private fun changeTabsFont(tabLayout: TabLayout) {
        try {
            // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab; a
            // different structure throws ClassCastException, which the generic catch prints.
            val vg = tabLayout.getChildAt(0) as ViewGroup
            val tabsCount = vg.childCount
            for (j in 0 until tabsCount) {
                val vgTab = vg.getChildAt(j) as ViewGroup
                val tabChildCount = vgTab.childCount
                for (i in 0 until tabChildCount) {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a page
     * yet, so the visibility changes made in getItem happen when a page is created, not on every
     * page switch.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    val fragment = PlaceholderOverLayFragment(this@SpiralActivity)
                    // setRetainInstance keeps the fragment object across configuration changes
                    // instead of recreating it.
                    fragment.setRetainInstance(true)
                    fragment
                }
                1 -> {
                    val fragment = PlaceholderBorderFragment(this@SpiralActivity)
                    fragment.setRetainInstance(true)
                    fragment
                }
                2 -> {
                    // The page's onCreateView, which runs after getItem, sets setImage visible
                    // again.
                    setImage.visibility = View.GONE
                    val fragment = PlaceholderStrokeFragment(this@SpiralActivity)
                    fragment.setRetainInstance(true)
                    fragment
                }
                else -> {
                    rlcolorSeekbar!!.visibility = View.GONE
                    val fragment = PlaceholderOverLayFragment(this@SpiralActivity)
                    fragment.setRetainInstance(true)
                    fragment
                }
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    /**
     * Hosts the spiral list. Each placeholder fragment has a default for its only constructor
     * parameter, so Kotlin also emits the no-argument constructor the framework uses to recreate
     * it, in which case mContext stays null; the fragment never reads it.
     */
    class PlaceholderOverLayFragment(private var mContext: Context? = null) : Fragment() {
        private var recyclerView: RecyclerView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View {
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)

            // The adapter is the companion's single instance, so a recreated fragment shows
            // whatever that instance currently holds.
            recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.setAdapter(mOverLayAdapter)
            return rootView
        }
    }

    /**
     * Same as the spiral page, bound to mBorderAdapter.
     */
    class PlaceholderBorderFragment(private var mContext: Context? = null) : Fragment() {
        private var recyclerView: RecyclerView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View {
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)

            recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.setAdapter(mBorderAdapter)
            return rootView
        }
    }

    /**
     * Same again for strokes, bound to mStrokeAdapter.
     */
    class PlaceholderStrokeFragment(private var mContext: Context? = null) : Fragment() {
        private var recyclerView: RecyclerView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                  savedInstanceState: Bundle?): View {
            setImage.visibility = View.VISIBLE
            val rootView = inflater.inflate(R.layout.fragment_tabbed, container, false)

            recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
            val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.setAdapter(mStrokeAdapter)
            return rootView
        }
    }

    /**
     * Lists spiral choices. A tap on index 0 clears setback and setfront and hides the seek bar; a
     * tap on any other index loads that entry's back and front images into them and shows the bar.
     * Either way a new FaruckSpiralMtl is installed on setback with setfront, replacing the
     * previous touch listener.
     */
    class OverLayAdapter(private var mContext: Context, private var mAlSpiral: ArrayList<SpiralPojo>) :
        RecyclerView.Adapter<OverLayAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_spiral, parent, false)
            return ViewHolder(itemView)
        }

        /**
         * Callers pass the same static list they appended to, so swapping the reference changes
         * nothing by itself; notifyDataSetChanged makes every visible row rebind.
         */
        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // adapterPosition is NO_POSITION, which is -1, while the holder has no position,
                // and then nothing is bound.
                if (holder.adapterPosition >= 0) {
                    setImage.visibility = View.VISIBLE
                    Picasso.get().load(mAlSpiral[position].getmThumbNail())
                        .placeholder(R.drawable.ic_loader)
                        .into(holder.mItemEffectImg)
                    // The listener is replaced on every bind. position is captured at bind time
                    // for the list lookup, while adapterPosition is read at tap time; the full
                    // rebind after updateList refreshes both.
                    holder.mItemEffectImg.setOnClickListener {
                        try {
                            if (holder.adapterPosition != 0) {
                                // Recorded so onPageSelected knows whether to show the seek bar
                                // when the user returns to this page.
                                spiralPosition = holder.adapterPosition
                                if (rlcolorSeekbar!!.visibility == View.GONE) {
                                    rlcolorSeekbar!!.visibility = View.VISIBLE
                                }
                                // Picasso shows ic_loader in the target until the image arrives,
                                // then swaps it in asynchronously.
                                Picasso.get().load(mAlSpiral[position].getmBackImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setback)
                                Picasso.get().load(mAlSpiral[position].getmFrontImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setfront)
                            } else {
                                spiralPosition = 0
                                // Resource id 0 leaves the ImageView with no drawable, so later
                                // tint calls on it throw and are caught.
                                setback!!.setImageResource(0)
                                setfront!!.setImageResource(0)
                                if (rlcolorSeekbar!!.visibility == View.VISIBLE) {
                                    rlcolorSeekbar!!.visibility = View.GONE
                                }
                            }
                            // The lambda passed as the last argument does nothing.
                            setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront, "spiral") { _, _ -> })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(mContext, "Error${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // selectedPosition starts at -1, which matches no row, so every label starts
                    // white.
                    if (selectedPosition == position) {
                        // If the application instance or its resources are null, the label keeps
                        // whatever color the recycled row had.
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.colorAccent))
                        }
                    } else {
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.white))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any error while binding is logged under the OVERLAY tag and the row stays partly
                // bound.
                e.printStackTrace()
                Log.d("OVERLAY", e.message.toString())
            }
        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
        }
    }

    /**
     * Lists border choices the same way as OverLayAdapter, but targets setbackBorder and
     * setfrontBorder and records borderPosition. A tap on index 0 additionally replaces setback's
     * touch listener with one given setfront and the "border" label.
     */
    class BorderAdapter(private var mContext: Context, private var mAlSpiral: ArrayList<SpiralPojo>) :
        RecyclerView.Adapter<BorderAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_spiral, parent, false)
            return ViewHolder(itemView)
        }

        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    setImage.visibility = View.VISIBLE
                    Picasso.get().load(mAlSpiral[position].getmThumbNail())
                        .placeholder(R.drawable.ic_loader)
                        .into(holder.mItemEffectImg)
                    holder.mItemEffectImg.setOnClickListener {
                        try {
                            // Index 0 is the none entry added in onCreate; downloaded borders sit
                            // at index 3 or higher.
                            if (holder.adapterPosition != 0) {
                                borderPosition = holder.adapterPosition
                                if (rlcolorSeekbar!!.visibility == View.GONE) {
                                    rlcolorSeekbar!!.visibility = View.VISIBLE
                                }
                                Picasso.get().load(mAlSpiral[position].getmBackImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setbackBorder)
                                Picasso.get().load(mAlSpiral[position].getmFrontImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setfrontBorder)
                            } else {
                                borderPosition = 0
                                setbackBorder!!.setImageResource(0)
                                setfrontBorder!!.setImageResource(0)
                                if (rlcolorSeekbar!!.visibility == View.VISIBLE) {
                                    rlcolorSeekbar!!.visibility = View.GONE
                                }
                                setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront, "border") { _, _ -> })
                            }
                            // Runs after either branch, so setbackBorder gets a fresh
                            // FaruckSpiralMtl tied to setfrontBorder on every tap that reaches
                            // this line.
                            setbackBorder!!.setOnTouchListener(FaruckSpiralMtl(true, setfrontBorder, "border") { _, _ -> })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(mContext, "Error${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    if (selectedPosition == position) {
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.colorAccent))
                        }
                    } else {
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.white))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
        }
    }

    /**
     * Lists stroke choices like OverLayAdapter, targeting setbackstroke and setfrontstroke and
     * recording strokePosition; unlike the other two it reapplies mSelectedColor to a newly picked
     * stroke.
     */
    class StrokeAdapter(private var mContext: Context, private var mAlSpiral: ArrayList<SpiralPojo>) :
        RecyclerView.Adapter<StrokeAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_spiral, parent, false)
            return ViewHolder(itemView)
        }

        fun updateList(mAlSpiral: ArrayList<SpiralPojo>) {
            this.mAlSpiral = mAlSpiral
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    setImage.visibility = View.VISIBLE
                    Picasso.get().load(mAlSpiral[position].getmThumbNail())
                        .placeholder(R.drawable.ic_loader)
                        .into(holder.mItemEffectImg)
                    holder.mItemEffectImg.setOnClickListener {
                        try {
                            if (holder.adapterPosition != 0) {
                                strokePosition = holder.adapterPosition
                                if (rlcolorSeekbar!!.visibility == View.GONE) {
                                    rlcolorSeekbar!!.visibility = View.VISIBLE
                                }
                                Picasso.get().load(mAlSpiral[position].getmBackImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setbackstroke)
                                Picasso.get().load(mAlSpiral[position].getmFrontImage())
                                    .placeholder(R.drawable.ic_loader)
                                    .into(setfrontstroke)
                                // The filter goes on the drawable the view holds at this moment:
                                // the ic_loader placeholder, or the image itself when Picasso
                                // already had it in its memory cache.
                                setbackstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                                setfrontstroke!!.drawable.setColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY)
                            } else {
                                strokePosition = 0
                                setbackstroke!!.setImageResource(0)
                                setfrontstroke!!.setImageResource(0)
                                if (rlcolorSeekbar!!.visibility == View.VISIBLE) {
                                    rlcolorSeekbar!!.visibility = View.GONE
                                }
                            }
                            setbackstroke!!.setOnTouchListener(FaruckSpiralMtl(true, setfrontstroke, "stroke") { _, _ -> })
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(mContext, "Error${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    if (selectedPosition == position) {
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.colorAccent))
                        }
                    } else {
                        MyApplication.getInstance()?.resources?.let {
                            holder.teffect.setTextColor(it.getColor(R.color.white))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mAlSpiral.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mItemEffectImg: AppCompatImageView = itemView.findViewById(R.id.itemeffect)
            val teffect: TextView = itemView.findViewById(R.id.teffect)
        }
    }

    /**** Refresh PHOTO *****/
    @SuppressLint("ResourceType")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only request 292, used both by the crop button and by the automatic launch after
        // segmentation, and ignores resultCode. After 100 ms it takes the bitmaps back from the
        // editor's static fields, clears those fields, blinks a tinted preview of the mask, and
        // shows the original in setImage and the masked cutout in setimg.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 292) {

            // mHandler was created with the activity on the main thread, so this block runs on the
            // main thread once the delay elapses.
            mHandler.postDelayed({
                try {
                    // The previous mask is recycled only when the editor returned a different
                    // object; recycling the one it handed back would break the bitmap about to be
                    // shown.
                    if (mMask != null && !mMask!!.isRecycled() && mMask != FaruckAdjustMaskActivity.mMask) {
                        mMask?.recycle()
                    }
                    mOriginal = FaruckAdjustMaskActivity.mOriginal
                    mMask = FaruckAdjustMaskActivity.mMask

                    // The statics are cleared after the copy, so the next editor launch starts
                    // from the values assigned just before it.
                    FaruckAdjustMaskActivity.mOriginal = null
                    FaruckAdjustMaskActivity.mMask = null

                    // The preview is built only when both bitmaps exist and are not recycled;
                    // otherwise outputImgView is left as it was.
                    if (mOriginal != null && !mOriginal!!.isRecycled() && mMask != null && !mMask!!.isRecycled()) {
                        val animB = animMerge(mOriginal, mMask)
                        if (animB != null && !animB.isRecycled()) {
                            outputImgView.setImageBitmap(animB)
                            outputImgView.setVisibility(View.VISIBLE)
                            animSetup()
                        } else {
                            outputImgView.setImageBitmap(null)
                            outputImgView.setVisibility(View.INVISIBLE)
                        }
                    }


                    // This runs even when the preview branch was skipped, so a null mMask throws a
                    // NullPointerException here and the catch leaves setImage and setimg
                    // unchanged. The cutout takes the mask's size, with both bitmaps drawn from
                    // the top-left corner.
                    val cropBitmap = Bitmap.createBitmap(mMask!!.width, mMask!!.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(cropBitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    // DST_IN keeps what is already on the canvas, the original, scaled by the
                    // mask's alpha: mask alpha 255 keeps a pixel, 0 clears it, and 128 leaves it
                    // at about half its alpha.
                    paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_IN))
                    canvas.drawBitmap(mOriginal!!, 0f, 0f, null)
                    canvas.drawBitmap(mMask!!, 0f, 0f, paint)
                    paint.setXfermode(null)
                    setImage.setImageBitmap(mOriginal)
                    setimg.setImageBitmap(cropBitmap)

                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }, 100)
        }
    }

    /**
     * Returns a new bitmap of the original's size with the mask drawn over it through a color
     * matrix, or null when either input is null or recycled; the inputs themselves are not
     * modified.
     */
    fun animMerge(original: Bitmap?, mask: Bitmap?): Bitmap? {
        if (original != null && !original.isRecycled && mask != null && !mask.isRecycled) {
            val bm = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            // Tints the mask from its alpha channel and draws it at half opacity
            colorMatrix.set(
                    floatArrayOf(
                            0f, 0f, 0f, 0.957f, 0f,
                            0f, 0f, 0f, 0f, 0f,
                            0f, 0f, 0f, 0.69f, 0f,
                            0f, 0f, 0f, 0.5f, 0f
                    )
            )


            // Each output channel depends only on the mask's alpha: a mask pixel with alpha 255
            // becomes red 244, green 0, blue 176 and alpha about 128 (0.957, 0, 0.69 and 0.5 times
            // 255), while alpha 0 stays fully transparent and the original shows through.
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
            paint.isAntiAlias = true
            canvas.drawBitmap(original, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)

            return bm
        } else {
            return null
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the activity, the main thread,
     * so posted blocks run there.
     */
    var mHandler = Handler()
    /**
     * Blinks outputImgView. The animator runs 0 to 1, and with repeatCount 3 in REVERSE mode that
     * makes four 500 ms runs, 0 to 1, 1 to 0, 0 to 1, 1 to 0, about 2 seconds ending at alpha 0.
     * The end listener then hides the view and restores alpha 1 after 20 ms while it is invisible.
     */
    fun animSetup() {
        // When the original is gone the preview image is cleared, and the blink below still runs
        // on the empty view.
        if (mOriginal == null || mOriginal!!.isRecycled) {
            outputImgView.setImageBitmap(null)
            mOriginal = null
        }
        outputImgView.visibility = View.VISIBLE
        outputImgView.alpha = 0f
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.repeatCount = 3
        animator.repeatMode = ValueAnimator.REVERSE
        animator.duration = 500
        animator.addUpdateListener {
            outputImgView.alpha = it.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                outputImgView.setVisibility(View.INVISIBLE)
                mHandler.postDelayed(Runnable { outputImgView.alpha = 1f }, 20)
            }
        })
        animator.start()
    }

    /**
     * Shows the loading bar and starts InitializeModelAsyncTask, which on success chains
     * LoadSegmentsAsyncTask. If initialization returns false, only a toast appears, nothing hides
     * the bar, and mCrop keeps answering with the wait toast.
     */
    private fun initModel() {
        mLlloadBarItem!!.visibility = View.VISIBLE

        // Loads the segmentation model in the background, then segments the image
        try {
            // LoadSegmentsAsyncTask is started only from this task's onPostExecute, so in this
            // flow model setup completes before segmentation begins.
            InitializeModelAsyncTask().execute(this)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * A plain nested class, not inner, so it holds the activity only through mActivity, which
     * doInBackground takes from the execute arguments before anything else.
     */
    private class InitializeModelAsyncTask : AsyncTask<Activity, Void, Boolean>() {
        lateinit var mActivity: Activity

        /**
         * Runs on a worker thread; the model singleton is initialized with the application-wide
         * context from GlobalContextWrapper rather than the activity.
         */
        override fun doInBackground(vararg params: Activity?): Boolean {
            mActivity = params[0]!!

            // Initialize the segmentation model
            val res = DeeplabModel.getInstance().initialize(GlobalContextWrapper.getContext())
            Logger.debug("initialize deeplab model: %s", res)

            return res
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)

            // Runs on the main thread; result is the Boolean that doInBackground returned, so the
            // !! does not fail here.
            if (result!!) {
                LoadSegmentsAsyncTask().execute(mActivity)
            } else {
                Toast.makeText(
                    mActivity, "Failed",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Segments the photo off the main thread, then on the main thread installs the default spiral
     * and opens the mask editor. The background part writes the photo to MediaStore to get a file
     * path, decodes a display-sized copy, feeds a resized copy to the model, maps the mask back to
     * the display size and cuts the photo with it.
     */
    @SuppressLint("ResourceType")
    private class LoadSegmentsAsyncTask : AsyncTask<Activity, Void, List<SegmentBitmap>>() {
        lateinit var mActivity: Activity

        override fun onPostExecute(result: List<SegmentBitmap>?) {
            super.onPostExecute(result)
            // The bar is hidden even on failure, so the crop button opens the editor again with
            // whatever mOriginal and mMask hold.
            mLlloadBarItem!!.visibility = View.GONE
            mCrop.isClickable = true
            // doInBackground adds all three entries in the order original, mask, cropped, or
            // returns early with fewer when segmentation could not run.
            if (result == null || result.size < 3) {
                Toast.makeText(mActivity, "Failed", Toast.LENGTH_SHORT).show()
                return
            }
            // When the model returned no mask, entries 1 and 2 carry null bitmaps, so mMask and
            // mCropped become null here and the editor is started with a null mask.
            mOriginal = result[0].bitmap
            mMask = result[1].bitmap
            mCropped = result[2].bitmap
            // This is the same spiral as bundled entry 1, matching spiralPosition's starting value
            // of 1.
            Picasso.get().load(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_back_01}").toString())
                .placeholder(R.drawable.ic_loader)
                .into(setback)
            Picasso.get().load(Uri.parse("android.resource://com.telrania.policer/${R.drawable.spiral_front_01}").toString())
                .placeholder(R.drawable.ic_loader)
                .into(setfront)
            // Installed here as the adapter does on a tap, so the default spiral gets a touch
            // listener without the user picking it.
            setback!!.setOnTouchListener(FaruckSpiralMtl(true, setfront, "spiral") { _, _ -> })
            FaruckAdjustMaskActivity.mOriginal = mOriginal
            FaruckAdjustMaskActivity.mMask = mMask
            val intent = Intent(mActivity, FaruckAdjustMaskActivity::class.java)
            intent.putExtra("From", "fromSpiral")
            // The editor opens by itself once segmentation finishes; its result arrives in
            // onActivityResult under the same 292 as the crop button's launch.
            mActivity.startActivityForResult(intent, 292)
        }

        override fun doInBackground(vararg params: Activity?): List<SegmentBitmap> {
            mActivity = params[0]!!

            val bitmapList = ArrayList<SegmentBitmap>()
            // Each early return hands back an empty or short list, which onPostExecute reports as
            // "Failed".
            val context = GlobalContextWrapper.getContext() ?: return bitmapList
            val res = context.resources ?: return bitmapList
            // The picture could not be decoded in initView.
            if (mBitmapMain == null) return bitmapList
            val instance = DeeplabModel.getInstance()

            val filePath: String?
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                filePath = FilePickUtils.getPath(context, saveBitmap(
                    GlobalContextWrapper.getContext(),
                    mBitmapMain!!))
            } else {
                filePath = FilePickUtils.getPath(context, getImageUriForMaskOld(
                    GlobalContextWrapper.getContext(),
                    mBitmapMain!!))
            }
            Logger.debug("file to mask: %s", filePath)

            // With no usable path nothing can be decoded, so the empty list goes back.
            if (TextUtils.isEmpty(filePath)) {
                return bitmapList
            }

            // Portrait, with height greater than width, picks the _v dimension resources; square
            // and landscape pick _h.
            val isVerticalPic = checkAndReportDimen(filePath)

            // Loads a scaled bitmap into memory so that we can draw to the screen
            val displayImageWidth = res.getDimensionPixelSize(
                if (isVerticalPic) R.dimen.image_width_v else R.dimen.image_width_h
            )
            val displayImageHeight = res.getDimensionPixelSize(
                if (isVerticalPic) R.dimen.image_height_v else R.dimen.image_height_h
            )
            Logger.debug("display image dimen: [%d x %d]", displayImageWidth, displayImageHeight)

            // Original image scaled for display
            val sbmp = decodeBitmapFromFile(filePath, displayImageWidth, displayImageHeight)
                ?: return bitmapList

            bitmapList.add(SegmentBitmap(
                    R.string.label_original, sbmp)
            )

            // Decoded image size
            val imgWidth = sbmp.width
            val imgHeight = sbmp.height

            Logger.debug("decoded file dimen: [%d x %d]", imgWidth, imgHeight)

            // Scales so the longer side equals the model input size. Worked example with an input
            // size of 500 and a 1000 x 750 decode: ratio 0.5 gives a 500 x 375 model image after
            // Math.round.
            val ratio = instance.getInputSize()
                .toFloat() / Math.max(sbmp.width, sbmp.height).toFloat()
            val modelWidth = Math.round(imgWidth * ratio)
            val modelHeight = Math.round(imgHeight * ratio)
            Logger.debug("resize bitmap: ratio = %f, [%d x %d] -> [%d x %d]",
                ratio, imgWidth, imgHeight, modelWidth, modelHeight)

            // tfResizeBilinear produces the model-sized copy; a null mask from segment takes the
            // else branch below.
            val maskBitmap = instance.segment(ImageUtils.tfResizeBilinear(sbmp, modelWidth, modelHeight))
            if (maskBitmap != null) {

                // Takes the centered modelWidth x modelHeight window of the mask. Continuing the
                // example, a 500 x 500 mask gives x = 0 and y = (500 - 375) / 2 = 62 by integer
                // division, a 500 x 375 window.
                val croppedBitmap = BitmapUtils.createClippedBitmap(maskBitmap,
                        (maskBitmap.width - modelWidth) / 2,
                        (maskBitmap.height - modelHeight) / 2,
                        modelWidth, modelHeight)

                // Scaling the mask back to the decode size makes it line up pixel for pixel with
                // sbmp, which cropBitmapWithMask needs since it draws both from the origin.
                val scaledBitmap = BitmapUtils.scaleBitmap(croppedBitmap, imgWidth, imgHeight)

                bitmapList.add(SegmentBitmap(
                    R.string.label_mask, scaledBitmap)
                )

                val cropBitmap = cropBitmapWithMask(sbmp, scaledBitmap)

                bitmapList.add(SegmentBitmap(
                    R.string.label_cropped, cropBitmap!!)
                )
            } else {
                // Null placeholders keep the list at three entries, so onPostExecute does not
                // report failure and reads the null mask instead.
                bitmapList.add(SegmentBitmap(
                    R.string.label_mask, null)
                )

                bitmapList.add(SegmentBitmap(
                    R.string.label_cropped, null)
                )
            }


            // Deletes the file the photo was written to, once the decoded bitmaps no longer need
            // it.
            File(filePath).delete()
            return bitmapList
        }

        /**
         * Reads only the bounds. An unreadable file reports -1 for both sides and a square image
         * has equal sides; both count as not vertical.
         */
        private fun checkAndReportDimen(filePath: String?): Boolean {
            if (TextUtils.isEmpty(filePath)) {
                return false
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            val w = options.outWidth
            val h = options.outHeight

            Logger.debug("original image dimen: %d x %d", w, h)
            var isVertical = false
            if (h > w) {
                isVertical = true
            }

            return isVertical
        }

        /**
         * Returns a new ARGB_8888 bitmap of the original's size holding the original's pixels with
         * their alpha multiplied by the mask's alpha, or null for a null input or an empty
         * original. Pixels outside the mask's bounds are not touched by the second draw and keep
         * the original.
         */
        private fun cropBitmapWithMask(original: Bitmap?, mask: Bitmap?): Bitmap? {
            if (original == null || mask == null) {
                return null
            }

            val width = original.width
            val height = original.height

            if (width <= 0 || height <= 0) {
                return null
            }

            val cropBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888)
            val canvas = Canvas(cropBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            canvas.drawBitmap(original, 0f,  0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null

            return cropBitmap
        }

        /**
         * From API 28 upward this delegates to initImageSaving; below that it inserts through
         * MediaStore.Images.Media.insertImage, then calls delete for File(path) before returning
         * the parsed URI.
         */
        @Throws(IOException::class)
        fun getImageUriForMask(inContext: Context, inImage: Bitmap): Uri? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return initImageSaving(inContext, inImage)
            }
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path: String = MediaStore.Images.Media.insertImage(inContext.getContentResolver() , inImage, "Title", null)
            val uri = Uri.parse(path)
            delete(mActivity, File(path))
            return uri

        }

        /**
         * Inserts the bitmap through MediaStore.Images.Media.insertImage under the title "Title",
         * then calls delete for File(path) before returning the URI parsed from insertImage's
         * result.
         */
        fun getImageUriForMaskOld(inContext: Context, inImage: Bitmap): Uri? {

            var bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

            val path = MediaStore.Images.Media.insertImage(inContext.getContentResolver() , inImage, "Title", null)
            val uri = Uri.parse(path)
            delete(mActivity, File(path))
            return uri
        }

        /**
         * Creates a MediaStore image row named by the current time in milliseconds and writes the
         * bitmap into it as a quality-80 JPEG, returning the row's URI. On an IOException the row
         * is deleted and the exception rethrown; the finally block closes the stream on every
         * path.
         */
        @Throws(IOException::class)
        private fun saveBitmap(context: Context, bitmap: Bitmap): Uri {
            val format = Bitmap.CompressFormat.JPEG
            val quality = 80
            val displayName: String = System.currentTimeMillis().toString() // Uses system time to ensure unique filenames.
            val mimeType = "image/jpeg"
            val resolver: ContentResolver = context.getContentResolver()
            var stream: OutputStream? = null
            var uri: Uri? = null

            try {

                // Get the app's content URI for saving to the primary external
                // storage volume.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                    put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                })
                if (uri == null) {
                    throw IOException("Failed to create new MediaStore record.")
                }

                // Write the compressed bitmap to the new entry
                stream = resolver.openOutputStream(uri)
                if (stream == null) {
                    throw IOException("Failed to get output stream.")
                }
                if (bitmap.compress(format, quality, stream) == false) {
                    throw IOException("Failed to save bitmap.")
                }
                return uri

            }catch (e: IOException) {

                // Remove the incomplete MediaStore entry before rethrowing
                if (uri != null) {
                    resolver.delete(uri, null, null)
                }
                throw e
            } finally {
                stream?.close()
            }
        }

        /**
         * Like saveBitmap, but on API 29 and later it also places the row under Pictures and marks
         * it pending while writing. A failure is collected, the row deleted, and a new IOException
         * with that failure as its cause is thrown; success returns the URI.
         */
        @Throws(IOException::class)
        private fun initImageSaving(context: Context, bitmap: Bitmap): Uri {
            val format = Bitmap.CompressFormat.JPEG
            val quality = 80

            val displayName: String = System.currentTimeMillis().toString() // Uses system time to ensure unique filenames.
            val mimeType = "image/jpeg"
            val relativeLocation = Environment.DIRECTORY_PICTURES

            val resolver: ContentResolver = context.getContentResolver()
            val imageCV: ContentValues = ContentValues()

            var error: IOException? = null

            imageCV.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            imageCV.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // On API 29+ the entry is marked pending while it is written
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageCV.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation)
                imageCV.put(MediaStore.Images.Media.IS_PENDING, 1)

            }

            // Get the app's content URI for saving to the primary external
            // storage volume.
            val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageCV)

            try {
                if (uri == null) {
                    throw IOException("Failed to create new MediaStore record")
                }

                // Write the compressed bitmap to the new entry
                val stream = resolver.openOutputStream(uri)
                if (stream == null) {
                    throw IOException("Failed to get output stream.")
                }
                if (bitmap.compress(format, quality, stream) == false) {
                    throw IOException("Failed to save bitmap.")
                }


            }catch (e: IOException) {
                error = e
            }


            if (uri != null && error == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imageCV.put(MediaStore.Images.Media.IS_PENDING, 0)

                }
                return uri

            } else {
                // Don't leave an orphan entry in the MediaStore
                if (uri != null) {
                    resolver.delete(uri, null, null)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imageCV.put(MediaStore.Images.Media.IS_PENDING, 0)
                }

                throw IOException(error)
            }
        }

        /**
         * Two-pass decode: the first pass fills only outWidth and outHeight, calculateInSampleSize
         * picks the power-of-two divisor from them, and the second pass decodes at that reduced
         * size. Returns null for an empty path or when decoding fails.
         */
        fun decodeBitmapFromFile(filePath: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            if (TextUtils.isEmpty(filePath)) {
                return null
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(filePath, options)
        }

        /**
         * A helper method for decodeBitmapFromFile.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int,
                                          reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            // When the bounds pass could not read the file, outWidth and outHeight are -1, this
            // test fails and the sample size stays 1.
            if (height > reqHeight || width > reqWidth) {

                // Worked example: a 4000 x 3000 image with a 1000 x 750 request gives halves of
                // 2000 x 1500. The loop doubles to 2, because 2000 x 1500 meets the request, and
                // then to 4, because 1000 x 750 still does. At 4 it stops, since 500 < 1000, so the decode comes out at 1000
                // x 750. The result is always a power of two, and it stays 1 when the image
                // already fits the request.
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight
                        && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Deletes rows in the external MediaStore Files table whose DATA column equals the file's
         * absolute path, repeats the delete once if the file still exists, and returns whether the
         * file is gone afterwards.
         */
        fun delete(context: Context, file: File): Boolean {
            val where = MediaStore.MediaColumns.DATA + "=?"
            val selectionArgs =
                arrayOf(
                    file.absolutePath
                )
            val contentResolver = context.contentResolver
            val filesUri = MediaStore.Files.getContentUri("external")
            contentResolver.delete(
                    filesUri, where, selectionArgs
            )
            if (file.exists()) {
                contentResolver.delete(
                        filesUri, where, selectionArgs
                )
            }
            return !file.exists()
        }
    }

    /**
     * Holds the most recent task started by saveImageToInternalStorage.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * Runs SaveBitmapTask on the snapshot and reports through its callback; call receives the
     * saved path from onSavingFinished.
     */
    private fun saveImageToInternalStorage(
            bitmap: Bitmap, context: Context, call: (String) -> Unit) {
        mSaveBitmapTask = SaveBitmapTask(
                context, "main",
                object : SaveBitmapTask.Callback {

                    override fun onStarted() {
                        Logger.debug("started load into memory")

                    }

                    override fun onCompleted() {
                        Logger.debug("loading is done")
                    }

                    override fun onError(error: Throwable?) {
                        Logger.error("failed to load bitmap into memory: %s", error)

                    }

                    override fun onSavingFinished(path: String?) {
                        Logger.info("bitmap is loaded into memory: %s", path)
                        // call never runs when the saved path is null; the loading bar is then
                        // hidden here.
                        path?.let { call(it) }
                        if (path == null) mLlloadBarItem!!.visibility = View.GONE

                    }

                })
        mSaveBitmapTask?.execute(bitmap)
    }

        /**
         * The color slider and the white and black buttons feed mSelectedColor; spiralLayout is
         * the view that viewSubButtonLayout hides.
         */
        var mColorSlider: ColorSeekBar? = null
        var mColorWhite: CircleImageView? = null
        var mColorBlack: CircleImageView? = null
        var mBtnSave: LinearLayout? = null
        var spiralLayout: LinearLayout? = null
        /**
         * One of "Spiral", "Border" or "Stroke", set by the pager listener; it decides which view
         * pair the color slider tints.
         */
        private var mType = "Spiral"
        /**
         * Shows the blinking mask preview built in onActivityResult.
         */
        private lateinit var outputImgView: NoRecycleImageView
        private lateinit var setimageLayout: RelativeLayout
        private lateinit var cancel_action: ImageView
        private val EXTERNAL_STORAGE_PERMISSON = 123

        /**
         * Shared state for the nested fragments, adapters and tasks, which hold no activity
         * reference. The views here are assigned in initView and belong to the latest instance
         * that ran it.
         */
        companion object {
            private const val DEBUG = true
            private const val REQUEST_CODE_ERASE_CROP_ACTIVITY = 2
            const val TAG = "SpiralActivity"
            /**
             * The adapters hold these same list objects, so entries appended by the download
             * callbacks appear once updateList rebinds.
             */
            var mAlSpiral:ArrayList<SpiralPojo> = ArrayList()
            var mAlBorder:ArrayList<SpiralPojo> = ArrayList()
            var mAlWing:ArrayList<SpiralPojo> = ArrayList()
            var mAlStroke:ArrayList<SpiralPojo> = ArrayList()
            /**
             * Last picked index per list, 0 meaning none; onPageSelected reads these to decide
             * seek bar visibility.
             */
            var borderPosition:Int = 0
            var spiralPosition = 1
            internal var selectedPosition = -1
            var strokePosition:Int = 0

            /**
             * ARGB int applied with MULTIPLY; it starts at 0, the fully transparent color, until
             * the slider or a white or black button sets it.
             */
            private var mSelectedColor = 0
            private lateinit var mCrop: FrameLayout
            private var mTvLoadbar: AppCompatTextView? = null
            private var mLlloadBarItem: LinearLayout? = null
            private var mBitmapMain: Bitmap? = null
            private lateinit var setImage: NoRecycleImageView
            private lateinit var setimg: NoRecycleImageView

            /**
             * mOriginal and mMask come from LoadSegmentsAsyncTask and are replaced by the editor's
             * versions in onActivityResult; onDestroy recycles all three bitmaps.
             */
            var mOriginal: Bitmap? = null
            var mMask: Bitmap? = null
            var mCropped: Bitmap? = null
            var path: String? = null
            /**
             * Back and front image views for each overlay type; the adapters load images into them
             * and the color handlers tint them.
             */
            var setback: NoRecycleImageView? = null
            var setfront: NoRecycleImageView? = null
            var setbackBorder: NoRecycleImageView? = null
            var setfrontBorder: NoRecycleImageView? = null
            var setbackstroke: NoRecycleImageView? = null
            var setfrontstroke: NoRecycleImageView? = null
            var rlcolorSeekbar: RelativeLayout? = null
            lateinit var mOverLayAdapter: OverLayAdapter
            lateinit var mBorderAdapter: BorderAdapter
            lateinit var mStrokeAdapter: StrokeAdapter
        }

        /**
         * Queries the Parse class "AppXML" for the first row whose refCode matches, fetching only
         * jsonFile and jsonChangeTag, and passes the file's URL with the type to
         * makeJsonObjectRequest. No match or a query error yields a non-null exception and nothing
         * happens; an absent or mistyped jsonFile throws inside the callback and is printed.
         */
        fun loadSpiral(refCode:Int,type:String) {
            try {
                val query = ParseQuery.getQuery<ParseObject>("AppXML")
                query.selectKeys(listOf("jsonFile", "jsonChangeTag"))
                query.whereEqualTo("refCode", refCode)
                query.getFirstInBackground { parseObject, parseException ->
                    if (parseException == null) {
                        try {
                            val parseFile = parseObject["jsonFile"] as ParseFile
                            if (isNetworkAvailable()) {
                                val jsonUrl: String = parseFile.url
                                makeJsonObjectRequest(jsonUrl,type)
                            } else {
                                Toast.makeText(this@SpiralActivity, "Please enable internet for more!", Toast.LENGTH_SHORT).show()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * "Spiral" goes to loadSpiralJson, "Stroke" and "Border" to their own loaders; any other
         * type issues no request.
         */
        private fun makeJsonObjectRequest(jsonUrl: String, type: String) {
            when (type) {
                "Spiral" -> loadSpiralJson(jsonUrl, type)
                "Stroke" -> loadStrokeJson(jsonUrl)
                "Border" -> loadBorderJson(jsonUrl)
            }
        }

        /**
         * Downloads stroke data, appends each entry behind the bundled ones and rebinds
         * mStrokeAdapter. A failed call is ignored, leaving the list as it was.
         */
        private fun loadStrokeJson(jsonUrl: String) {
            val api = MyApplication.retrofitInstance.create(ApiService::class.java)
            api.loadStrokeData(jsonUrl).enqueue(object : Callback<StrokeData>{
                override fun onFailure(call: Call<StrokeData>, t: Throwable) {

                }

                override fun onResponse(call: Call<StrokeData>, response: Response<StrokeData>) {
                    // An error status gives no body, and the list keeps its built-in entries.
                    val data = response.body() ?: return
                    val spiral = data.spiral

                    try {
                        // Every "examplevendor" in the base URL becomes "exampleapp". File names
                        // are appended with no separator, so the base must end with its own slash:
                        // a base ending in "a/" plus "t.png" gives a path ending in "a/t.png".
                        val imageUrl = data.imageUrl.replace("examplevendor","exampleapp")
                        // Appended behind the three bundled entries, so downloaded item 0 lands at
                        // adapter index 3, item 1 at index 4, and so on.
                        for (i in 0 until spiral.size) {
                            val pojo = SpiralPojo()
                            pojo.setmThumbNail(imageUrl + data.spiral[i].thumbnail)
                            pojo.setmFrontImage( imageUrl + data.spiral[i].assets.frontSpiral)
                            pojo.setmBackImage(imageUrl + data.spiral[i].assets.backSpiral)
                            mAlStroke.add(pojo)
                        }

                        // Retrofit on Android delivers callbacks on the main thread, so
                        // runOnUiThread runs this block immediately.
                        runOnUiThread(Runnable { mStrokeAdapter.updateList(mAlStroke) })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        }

        /**
         * Same as loadStrokeJson for borders, rebinding mBorderAdapter.
         */
        private fun loadBorderJson(jsonUrl: String) {
            val api = MyApplication.retrofitInstance.create(ApiService::class.java)
            api.loadBorderData(jsonUrl).enqueue(object : Callback<BorderData>{
                override fun onFailure(call: Call<BorderData>, t: Throwable) {

                }

                override fun onResponse(call: Call<BorderData>, response: Response<BorderData>) {
                    // An error status gives no body, and the list keeps its built-in entries.
                    val data = response.body() ?: return
                    val spiral = data.spiral

                    try {
                        val imageUrl = data.imageUrl.replace("examplevendor","exampleapp")
                        for (i in 0 until spiral.size) {
                            val pojo = SpiralPojo()
                            pojo.setmThumbNail(imageUrl + data.spiral[i].thumbnail)
                            pojo.setmFrontImage( imageUrl + data.spiral[i].assets.frontSpiral)
                            pojo.setmBackImage(imageUrl + data.spiral[i].assets.backSpiral)
                            mAlBorder.add(pojo)
                        }

                        runOnUiThread(Runnable { mBorderAdapter.updateList(mAlBorder) })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        }

        /**
         * Downloads entries and routes them by the type argument to one of four lists; a "Wing"
         * type fills mAlWing without rebinding any adapter. Through makeJsonObjectRequest only
         * "Spiral" reaches this method.
         */
        private fun loadSpiralJson(jsonUrl: String, type: String) {
            val api = MyApplication.retrofitInstance.create(ApiService::class.java)
            api.loadSpiralData(jsonUrl).enqueue(object : Callback<SpiralData>{
                override fun onFailure(call: Call<SpiralData>, t: Throwable) {

                }

                override fun onResponse(call: Call<SpiralData>, response: Response<SpiralData>) {
                    // An error status gives no body, and the list keeps its built-in entries.
                    val data = response.body() ?: return
                    val spiral = data.spiral

                    try {
                        val imageUrl = data.imageUrl.replace("examplevendor","exampleapp")
                        for (i in 0 until spiral.size) {
                            val pojo = SpiralPojo()
                            pojo.setmThumbNail(imageUrl + data.spiral[i].thumbnail)
                            pojo.setmFrontImage( imageUrl + data.spiral[i].assets.frontSpiral)
                            pojo.setmBackImage(imageUrl + data.spiral[i].assets.backSpiral)
                            // type is the loadSpiral argument, not mType, the tab selected
                            // when the response arrives.
                            when (type) {
                                "Spiral" -> {
                                    mAlSpiral.add(pojo)
                                }
                                "Border" -> {
                                    mAlBorder.add(pojo)
                                }
                                "Wing" -> {
                                    mAlWing.add(pojo)
                                }
                                "Stroke" -> {
                                    mAlStroke.add(pojo)
                                }
                            }
                        }

                        runOnUiThread {
                            when (type) {
                                "Spiral" -> {
                                    mOverLayAdapter.updateList(mAlSpiral)
                                }
                                "Border" -> {
                                    mBorderAdapter.updateList(mAlBorder)
                                }
                                "Stroke" -> {
                                    mStrokeAdapter.updateList(mAlStroke)
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
        }

        private fun getData(url: String, type: String) {
        }

        /**
         * Clears the static lists and recycles the three segmentation bitmaps before the
         * superclass call.
         */
        override fun onDestroy() {
            try {
                // The lists are static and outlive the activity, so they are cleared here as well
                // as in onCreate.
                mAlSpiral.clear()
                mAlBorder.clear()
                mAlWing.clear()
                mAlStroke.clear()
                if (mOverLayAdapter != null) {
                    mOverLayAdapter
                }
                if (mBorderAdapter != null) {
                    mBorderAdapter
                }
                if (mStrokeAdapter != null) {
                    mStrokeAdapter
                }
                // A null bitmap throws at its !!, and the catch prints it and skips the remaining
                // recycle calls; super.onDestroy still runs because it is outside the try.
                mOriginal!!.recycle()
                mMask!!.recycle()
                mCropped!!.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onDestroy()
        }


}

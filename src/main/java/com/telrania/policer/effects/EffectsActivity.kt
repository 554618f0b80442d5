/*
 * Runs the photo editing screen: an image path from the intent is scaled to fit the display, shown
 * in a frame and handed to a GPUImage preview for color filters. Four category buttons switch
 * between that filter preview and overlay lists (borders, bokeh, space), which EffectsPresenter is
 * asked for after a network check and returns through the View callbacks. mType records the active
 * overlay category, so a picked or deleted overlay goes either to the border layer or to the
 * movable bokeh layer. Done either bakes the filtered preview into mBitmap or captures the fl_save
 * frame for the presenter to save, and the saved path is then passed on to ShareActivity.
 */
package com.telrania.policer.effects

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.R
import com.telrania.policer.baseutils.BitmapResizer
import com.telrania.policer.baseutils.GPUImageFilterTools
import com.telrania.policer.baseutils.MultiTouchListener
import com.telrania.policer.baseutils.NetworkUtils
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.effects.adapters.RvBordersAdapter
import com.telrania.policer.effects.adapters.RvEffectsAdapter
import com.telrania.policer.networking.model.BordersModel
import com.telrania.policer.share.ShareActivity
import com.google.android.material.snackbar.Snackbar
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.android.synthetic.main.activity_effects.*

class EffectsActivity : AppCompatActivity(), EffectsPresenter.View {

    // The working image that filters preview from and that Done replaces. It stays null if no path
    // arrived, and the effects button then shows nothing.
    private var mBitmap: Bitmap? = null
    // The category button picked last, so animateView can shrink it when another is picked.
    private var mLlPrev: LinearLayout? = null
    // Highlight color for the active category and the alpha bar tint; mDeFocusedColor is used for
    // the rest. Both are read in onCreate before setColorFilter first runs.
    private var mFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    private lateinit var mImageEffects: ImageView
    private lateinit var mImageBorder: ImageView
    private lateinit var mImageBokeh: ImageView
    private lateinit var mImageSpace: ImageView
    private lateinit var mTextEffects: TextView
    private lateinit var mTextBorder: TextView
    private lateinit var mTextBokeh: TextView
    private lateinit var mTextSpace: TextView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mNetworkUtils: NetworkUtils
    private lateinit var mEffectsPresenter: EffectsPresenter
    private  var finalImagePath: String? = null
    private lateinit var mSvEffects: GLSurfaceView
    // Null until setBitmap succeeds, which is why every use goes through a safe call.
    private var mGPUImage: GPUImage? = null
    private lateinit var mMultiTouchListener: MultiTouchListener
    // Only TYPE_BORDER is told apart in applyBitmap and the delete handler; bokeh and space both
    // go to image_bokeh_bitmap.
    private var mType = TYPE_BORDER // 1 - Border, 2 - Bokeh, 3 - space
    private lateinit var mRvEffects: RecyclerView
    private lateinit var mImageBlend: ImageView
    private lateinit var mRvBorders: RecyclerView
    // Order matters: effects list position n uses entry n - 1, because position 0 is kept for the
    // unfiltered image.
    private val mArrFilterTypes = arrayOf(

            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,
            GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA)

    // Wires up views and listeners in one try block; any exception shows a toast and closes the
    // screen instead of leaving it half set up.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_effects)
        try {
            mFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorPrimary)
            setUpActionBar()
            mSvEffects = findViewById(R.id.sv_effects)
            // The same extra key is used to pass the saved file to ShareActivity, so screens can
            // be chained.
            var path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
            // Without a path nothing is loaded, mBitmap and mGPUImage stay null, and the null
            // checks further down skip the image work.
            if (path != null) setBitmap(path)
            mNetworkUtils = NetworkUtils()
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)
            mImageEffects = findViewById(R.id.image_effects)
            mImageBorder = findViewById(R.id.image_border)
            mImageBokeh = findViewById(R.id.image_bokeh)
            mImageSpace = findViewById(R.id.image_space)
            mTextEffects = findViewById(R.id.text_effects)
            mTextBorder = findViewById(R.id.text_border)
            mTextBokeh = findViewById(R.id.text_bokeh)
            mTextSpace = findViewById(R.id.text_space)
            // -1 matches no case in setColorFilter, so every category starts out in the unfocused
            // color until the effects default is picked at the end of onCreate.
            setColorFilter(-1)
            mEffectsPresenter = EffectsPresenter(this)

            //  Category click listeners
            ll_effects.setOnClickListener {
                animateView(ll_effects)
                setColorFilter(1)
                hideViews()
                // Re-feeding mBitmap means the preview always starts from the latest baked result,
                // not from the originally loaded file.
                if (null != mBitmap) {
                    mRvEffects.visibility = View.VISIBLE
                    mSvEffects.visibility = View.VISIBLE
                    mGPUImage?.setImage(mBitmap)
                }
            }
            // Borders move the main image under the touch listener and free the bokeh layer. The
            // overlay panel itself only appears later, from onBordersLoaded.
            ll_border.setOnClickListener {
                animateView(ll_border)
                setColorFilter(2)
                mType = TYPE_BORDER
                image_main_bitmap.setOnTouchListener(mMultiTouchListener)
                image_bokeh_bitmap.setOnTouchListener(null)
                hideViews()
                if (mNetworkUtils.isNetworkAvailable(this)) {
                    mEffectsPresenter.loadBorders(REF_CODE_BORDERS)
                } else {
                    showPopUp("No Internet Connection")
                }
            }
            // Bokeh and space attach the touch listener to the overlay layer instead, so the
            // overlay is dragged rather than the photo.
            ll_bokeh.setOnClickListener {
                animateView(ll_bokeh)
                setColorFilter(3)
                mType = TYPE_BOKEH
                image_main_bitmap.setOnTouchListener(null)
                image_bokeh_bitmap.setOnTouchListener(mMultiTouchListener)
                hideViews()
                if (mNetworkUtils.isNetworkAvailable(this)) {
                    mEffectsPresenter.loadBorders(REF_CODE_BOKEH)
                } else {
                    showPopUp("No Internet Connection")
                }
            }
            ll_space.setOnClickListener {
                animateView(ll_space)
                setColorFilter(4)
                mType = TYPE_SPACE
                image_main_bitmap.setOnTouchListener(null)
                image_bokeh_bitmap.setOnTouchListener(mMultiTouchListener)
                hideViews()
                if (mNetworkUtils.isNetworkAvailable(this)) {
                    mEffectsPresenter.loadBorders(REF_CODE_SPACE)
                } else {
                    showPopUp("No Internet Connection")
                }
            }

            //  Borders layout listeners
            image_hide.setOnClickListener { fl_borders.visibility = View.GONE }
            // Clears only the layer for the active category; a border set earlier survives a
            // delete done while bokeh or space is active.
            image_delete.setOnClickListener {
                if (mType == TYPE_BORDER) {
                    image_border_bitmap.background = null
                } else {
                    image_bokeh_bitmap.setImageBitmap(null)
                }
                fl_borders.visibility = View.GONE
            }

            //  Borders recycler view data
            mRvBorders = findViewById(R.id.rv_borders)
            // Overlay thumbnails are laid out three per row.
            mRvBorders.layoutManager = GridLayoutManager(this, 3)

            //  Effects recycler view data
            mRvEffects = findViewById(R.id.rv_effects)
            mRvEffects.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            mRvEffects.adapter = RvEffectsAdapter(layoutInflater) {
                // Negative positions are ignored, so no filter is applied for them.
                if (it >= 0) {
                    try {
                        // Index 0 builds a shader pair that samples each pixel at its own
                        // coordinate, so the preview shows the image unchanged. For example, index
                        // 3 instead loads mArrFilterTypes[2], ACV_DANLAN.
                        val filter = if (it == 0) GPUImageFilter("attribute vec4 position;\n" +
                                "attribute vec4 inputTextureCoordinate;\n" +
                                " \n" +
                                "varying vec2 textureCoordinate;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "    gl_Position = position;\n" +
                                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                "}", "" +
                                "varying highp vec2 textureCoordinate;\n" +
                                " \n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                " \n" +
                                "void main()\n" +
                                "{\n" +
                                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "}")
                        else GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[it - 1])

                        mGPUImage?.setFilter(filter)
                    } catch (e: Exception) {
                        // A filter that fails to build is only logged, and the preview keeps its
                        // previous filter.
                        e.printStackTrace()
                    }
                }
            }

            //  Image Blend
            mImageBlend = findViewById(R.id.image_blend)
            // The blend button and the alpha bar swap places; image_sb_back swaps them back.
            mImageBlend.setOnClickListener {
                it.visibility = View.GONE
                ll_alpha.visibility = View.VISIBLE
            }

            sb_alpha.progressDrawable.setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP)
            sb_alpha.thumb.setColorFilter(mFocusedColor, PorterDuff.Mode.SRC_ATOP)
            sb_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // imageAlpha runs from 0 (transparent) to 255 (opaque), so the bar's progress
                    // is used directly as the overlay opacity.
                    image_bokeh_bitmap.imageAlpha = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            image_sb_back.setOnClickListener {
                ll_alpha.visibility = View.GONE
                mImageBlend.visibility = View.VISIBLE
            }

            //  Creating Multi Touch Listener
            mMultiTouchListener = MultiTouchListener(null)
            // Effects is selected by default without calling hideViews, so the panels start as the
            // layout declares them.
            animateView(ll_effects)
            setColorFilter(1)
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        // The adapter is detached before the presenter is torn down, so no border callback reaches
        // a dying list. Only what onCreate assigned before any failure is released.
        if (::mRvBorders.isInitialized) mRvBorders.adapter = null
        if (::mEffectsPresenter.isInitialized) mEffectsPresenter.onDestroy()
        super.onDestroy()
    }

    // Leaving always asks first, since edits are kept only in memory until saved; Cancel just
    // closes the dialog.
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Are you sure want to exit?")
                .setMessage("All of the changes will lost..!")
                .setCancelable(false)
                .setPositiveButton("Exit"
                ) { _, _ -> finish() }
                .setNegativeButton("Cancel"
                ) { di: DialogInterface, _ -> di.cancel() }
        builder.create().show()
    }

    /*
     * Saves the image once the permission is granted
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, matching a request for a single permission.
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Getting the Border view as bitmap
                fl_save.isDrawingCacheEnabled = true
                val bitmap = Bitmap.createBitmap(fl_save.drawingCache)

                //  Saving the image
                mEffectsPresenter.saveImage(bitmap, this)
                fl_save.isDrawingCacheEnabled = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_effects, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            return when (item.itemId) {
                R.id.action_done -> {
                    // The effects list being visible is how this tells filter mode from overlay
                    // mode.
                    if (mRvEffects.visibility == View.VISIBLE) {
                        // Baking the filter into mBitmap and hiding the preview lets overlays then
                        // be laid over the filtered image.
                        mBitmap = mGPUImage?.bitmapWithFilterApplied
                        image_main_bitmap.setImageBitmap(mBitmap)
                        hideViews()
                    } else {
                        fl_save.isDrawingCacheEnabled = true
                        var bitmap = Bitmap.createBitmap(fl_save.drawingCache)
                        mEffectsPresenter.saveImage(bitmap, this)
                        fl_save.isDrawingCacheEnabled = false
                    }
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure is logged and the item is reported as not handled.
            return false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun showProgressDialog(message: String) {
        // Dismissing first lets a new message replace one already on screen without stacking
        // dialogs.
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    override fun onBordersLoaded(bordersModel: BordersModel) {
        // Each load installs a fresh adapter, replacing the thumbnails of the previous category;
        // tapping one applies it through applyBitmap.
        mRvBorders.adapter = RvBordersAdapter(this, bordersModel, object : RvBordersAdapter.OnClickListener {
            override fun onClick(bitmap: Bitmap) {
                applyBitmap(bitmap)
            }
        })
        fl_borders.visibility = View.VISIBLE
    }

    // The screen closes once the next screen is started, so back does not return to the editor.
    override fun onImageSavingFinished(path: String) {
        finalImagePath = path
        startFinalActivity(path)
    }

    override fun showPopUp(message: String) {
        val snackbar: Snackbar = Snackbar.make(findViewById<View>(R.id.fl_save), message, Snackbar.LENGTH_SHORT)

        val sbView = snackbar.view
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        // Top margin = screen height - 2.5 action bar heights, truncated. With a 1920 px screen
        // and a 168 px bar: 168 * 2.5 = 420, so the margin is 1500 and the message sits near the
        // bottom above the category bar.
        params.setMargins(0, resources.displayMetrics.heightPixels - (SizeUtils.getActionBarHeight(this) * 2.5).toInt(), 0, 0)
        sbView.layoutParams = params
        snackbar.show()
    }

    /*
     * Setting up the Action Bar
     */
    private fun setUpActionBar() {
        setSupportActionBar(toolbar_effects)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Shows the back arrow, which onSupportNavigateUp sends to the same exit dialog as the
        // back key.
        supportActionBar?.title = ACTION_BAR_TITLE
    }

    /*
    Setting Color Filter
     */
    private fun setColorFilter(viewPosition: Int) {
        // Setting all De Focus Color
        mImageEffects.setColorFilter(mDeFocusedColor)
        mImageBorder.setColorFilter(mDeFocusedColor)
        mImageBokeh.setColorFilter(mDeFocusedColor)
        mImageSpace.setColorFilter(mDeFocusedColor)
        mTextEffects.setTextColor(mDeFocusedColor)
        mTextBorder.setTextColor(mDeFocusedColor)
        mTextBokeh.setTextColor(mDeFocusedColor)
        mTextSpace.setTextColor(mDeFocusedColor)

        //  setting focused colors for the given views
        when (viewPosition) {

            //  Effects
            1 -> {
                mImageEffects.setColorFilter(mFocusedColor)
                mTextEffects.setTextColor(mFocusedColor)
            }

            //  Borders
            2 -> {
                mImageBorder.setColorFilter(mFocusedColor)
                mTextBorder.setTextColor(mFocusedColor)
            }

            //  Bokeh
            3 -> {
                mImageBokeh.setColorFilter(mFocusedColor)
                mTextBokeh.setTextColor(mFocusedColor)
            }

            //  Space
            4 -> {
                mImageSpace.setColorFilter(mFocusedColor)
                mTextSpace.setTextColor(mFocusedColor)
            }
        }
    }

    /*
    Animating Views
   */
    private fun animateView(ll: LinearLayout) {
        // The previous button shrinks to 80% in 100 ms while the new one grows to full size in 250
        // ms. On the first call mLlPrev is null, so only the grow runs.
        mLlPrev?.animate()
                ?.scaleX(0.8f)
                ?.scaleY(0.8f)
                ?.setDuration(100)
                ?.start()
        ll.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .start()
        mLlPrev = ll
    }

    /*
    Seting Up the actual bitmap to Image Views
   */
    private fun setBitmap(path: String) {
        val displayMetrics = resources.displayMetrics
        try {
            // The bitmap is bounded by the screen width and by the height minus two action bar
            // heights. For example, 1920 - 2 * 168 leaves 1584 px.
            val bitmap = BitmapResizer().resizeBitmap(path, displayMetrics.widthPixels, displayMetrics.heightPixels - SizeUtils.getActionBarHeight(this) * 2)

            //  Setting Frame for  image width and height
            val params = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
            params.gravity = Gravity.CENTER
            fl_save.layoutParams = params

            // Setting up Bitmap
            mBitmap = bitmap
            image_main_bitmap.setImageBitmap(mBitmap)
            mGPUImage = GPUImage(this)    //    Setting up GPU Image
            // The GL surface must be attached before the image is set so the preview has a target
            // to render into.
            mGPUImage!!.setGLSurfaceView(mSvEffects)
            mGPUImage?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
            mGPUImage?.setImage(mBitmap)
        } catch (e: NullPointerException) {
            // A null-pointer failure closes the screen; other errors are only logged, leaving
            // mBitmap or mGPUImage possibly unset.
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
    * Hiding the effect and border views
    * */
    private fun hideViews() {
        // Hides every category panel; callers then show only what their category needs.
        mRvEffects.visibility = View.GONE
        fl_borders.visibility = View.GONE
        ll_alpha.visibility = View.GONE
        mImageBlend.visibility = View.GONE
        mSvEffects.visibility = View.GONE
    }

    /*
    * Applying Borders to the Border Image View
    * */
    private fun applyBitmap(bitmap: Bitmap) {
        // The border goes in as the view background; bokeh and space go in as the image, and the
        // blend button is shown so its opacity can be tuned.
        fl_borders.visibility = View.GONE
        if (mType == TYPE_BORDER) {
            image_border_bitmap.background = BitmapDrawable(resources, bitmap)
        } else {
            image_bokeh_bitmap.setImageBitmap(bitmap)
            image_bokeh_bitmap.visibility = View.VISIBLE
            mImageBlend.visibility = View.VISIBLE
        }
    }

    private fun startFinalActivity(path: String?) {
        var intent = Intent(this, ShareActivity::class.java)
        intent.putExtra("android.intent.extra.IMAGE_PATH", path)
        startActivity(intent)
        finish()
    }

    /*
    Permission Checking & Granting Functions
   */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        // Returns false at the first permission not granted; an empty array gives true.
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    companion object {
        private const val ACTION_BAR_TITLE = "Effects"
        /**
         * The reference codes are passed to loadBorders to choose which overlay set is requested.
         */
        private const val REF_CODE_BORDERS = 294  // To get Borders data
        private const val REF_CODE_BOKEH = 295  // To get Bokeh data
        private const val REF_CODE_SPACE = 296  // To get Space data
        /**
         * Matched in onRequestPermissionsResult before the capture runs.
         */
        private const val REQUEST_CODE_READ_PERMISSION = 1
        /**
         * Values for mType, compared in applyBitmap and the delete handler.
         */
        private const val TYPE_BORDER = 1
        private const val TYPE_BOKEH = 2
        private const val TYPE_SPACE = 3
    }
}

/*
 * Shows an image, given by path in the launching intent and scaled to fit the screen, through
 * GPUImage on a GLSurfaceView, and lets the user change its brightness, contrast, saturation or
 * vignette, or apply a curve effect. Tapping a tool row highlights its icon, shows only that
 * tool's seek bar or the effects list, builds a new filter on the original bitmap and sets it to
 * the current slider value. The click handlers and seek bar listeners share mFilterType,
 * mFilterAdjuster and mGPUImage, so a slider only changes the image after changeFilter has run for
 * its tool. The done action passes the filtered bitmap to FiltersPresenter, which calls back
 * through the View methods to show progress, pop-ups or ShareActivity.
 */
package com.telrania.policer.filters

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.baseutils.BitmapResizer
import com.telrania.policer.baseutils.GPUImageFilterTools
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.effects.adapters.RvEffectsAdapter
import com.telrania.policer.share.ShareActivity
import com.google.android.material.snackbar.Snackbar

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Implements FiltersPresenter.View, so the presenter made in onCreate drives the progress dialog,
 * snackbar messages and the move to the share screen.
 */
class FiltersActivity: AppCompatActivity(),FiltersPresenter.View {
    /**
     * The three colors stay 0 until onCreate loads them from resources.
     */
    private var mFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    private var mTextFocusedColor: Int = 0
    private lateinit var mIvBrightness: ImageView
    private lateinit var mIvContrast: ImageView
    private lateinit var mIvSaturation: ImageView
    private lateinit var mIvVignette: ImageView
    private lateinit var mIvEffects: ImageView

    /**
     * The current tool selection, null until the first tap, so the first changeClickedImageColor
     * call has nothing to reset.
     */
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private var mLlPrev: LinearLayout? = null

    private lateinit var mTvBrightness: TextView
    private lateinit var mTvContrast: TextView
    private lateinit var mTvSaturation: TextView
    private lateinit var mTvVignette: TextView
    private lateinit var mTvEffects: TextView

    /**
     * Set only by the four adjustment click handlers, each time right before changeFilter reads
     * it.
     */
    private lateinit var mFilterType: GPUImageFilterTools.FilterType
    private var mGPUImageFilter: GPUImageFilter? = null
    /**
     * Stays null until changeFilter runs, so moving a slider before any tool is tapped changes
     * nothing.
     */
    private var mFilterAdjuster: GPUImageFilterTools.FilterAdjuster? = null

    private var mGPUImage: GPUImage? = null

    private lateinit var mRvEffects: RecyclerView

    /**
     * Assigned only when the image path is present and resizing succeeds; otherwise changeFilter
     * throws on reading it and its catch leaves the filter unchanged.
     */
    private lateinit var originalBitmap: Bitmap

    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mFiltersPresenter: FiltersPresenter

    companion object {
        /**
         * The request code that onRequestPermissionsResult matches before saving the image.
         */
        private const val REQUEST_CODE_READ_PERMISSION = 1
        private const val ACTION_BAR_TITLE = "Image Editor"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)

        // Any exception during setup shows a toast and finishes the activity, so the screen never
        // stays half built.
        try {
            mFocusedColor = ContextCompat.getColor(this,R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this,R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this,R.color.colorDeFocused)

            mIvBrightness = findViewById(R.id.iv_brightness);
            mIvContrast = findViewById(R.id.iv_contrast);
            mIvSaturation = findViewById(R.id.iv_saturation);
            mIvVignette = findViewById(R.id.iv_vignette);
            mIvEffects = findViewById(R.id.iv_effects);

            mTvBrightness = findViewById(R.id.tv_brightness);
            mTvContrast = findViewById(R.id.tv_contrast);
            mTvSaturation = findViewById(R.id.tv_saturation);
            mTvVignette = findViewById(R.id.tv_vignette);
            mTvEffects = findViewById(R.id.tv_effects);

            findViewById<LinearLayout>(R.id.ll_brightness).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_brightness),
                    mIvBrightness,
                    mTvBrightness
                );
                // Must be set before changeFilter, which builds the filter from this type.
                mFilterType = GPUImageFilterTools.FilterType.BRIGHTNESS;
                hideAll();
                findViewById<SeekBar>(R.id.sb_brightness).visibility = View.VISIBLE;
                changeFilter()
                // Sends progress plus 50, the same mapping as the brightness slider listener, so
                // the image matches the slider when the tool is reopened; for example progress 30
                // gives adjust(80).
                mFilterAdjuster?.adjust(findViewById<SeekBar>(R.id.sb_brightness).progress + 50);
                mGPUImage?.requestRender();
            }

            findViewById<LinearLayout>(R.id.ll_contrast).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_contrast),
                    mIvContrast,
                    mTvContrast
                );
                mFilterType = GPUImageFilterTools.FilterType.CONTRAST;
                hideAll();
                findViewById<SeekBar>(R.id.sb_contrast).visibility = View.VISIBLE;
                changeFilter()
                // Raises any progress below 15 to 15, the same floor as the contrast slider
                // listener; progress 5 sends 15, progress 40 sends 40.
                mFilterAdjuster?.adjust(
                    if (findViewById<SeekBar>(R.id.sb_contrast).progress >= 15) findViewById<SeekBar>(
                        R.id.sb_contrast
                    ).progress else 15
                );
                mGPUImage?.requestRender();
            }

            findViewById<LinearLayout>(R.id.ll_saturation).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_saturation),
                    mIvSaturation,
                    mTvSaturation
                );
                mFilterType = GPUImageFilterTools.FilterType.SATURATION;
                hideAll();
                findViewById<SeekBar>(R.id.sb_saturation).visibility = View.VISIBLE;
                changeFilter()
                // Saturation passes the raw progress, matching its slider listener.
                mFilterAdjuster?.adjust(findViewById<SeekBar>(R.id.sb_saturation).progress);
                mGPUImage?.requestRender();
            }

            findViewById<LinearLayout>(R.id.ll_vignette).setOnClickListener {
                changeClickedImageColor(findViewById(R.id.ll_vignette), mIvVignette, mTvVignette);
                mFilterType = GPUImageFilterTools.FilterType.VIGNETTE;
                hideAll();
                findViewById<SeekBar>(R.id.sb_vignette).visibility = View.VISIBLE;
                changeFilter()
                // Caps progress at 70, as the vignette slider listener does; progress 90 sends 70,
                // progress 50 sends 50.
                mFilterAdjuster?.adjust(
                    if (findViewById<SeekBar>(R.id.sb_vignette).progress > 70) 70 else findViewById<SeekBar>(
                        R.id.sb_vignette
                    ).progress
                );
                mGPUImage?.requestRender();
            }

            findViewById<LinearLayout>(R.id.ll_effects).setOnClickListener {
                changeClickedImageColor(findViewById(R.id.ll_effects), mIvEffects, mTvEffects);
                hideAll();
                // mRvEffects is assigned further down in onCreate, before any click can reach this
                // handler.
                mRvEffects.visibility = View.VISIBLE;
                // Bakes the currently filtered result into the displayed image, so an effect
                // picked next is layered on top of the last brightness, contrast, saturation or
                // vignette adjustment instead of replacing it. The baked image then shows through
                // a pass-through filter, so the adjustment is not applied a second time.
                mGPUImage?.setImage(mGPUImage?.bitmapWithFilterApplied);
                mGPUImage?.setFilter(GPUImageFilter())
            }

            setUpActionBar();

            initSeekBars();

            mRvEffects = findViewById(R.id.rv_effects);
            mRvEffects.layoutManager =
                LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL, false
                );
            // The adapter reports the tapped position; negative positions are ignored, 0 gives a
            // pass-through shader that samples the texture unchanged, and any other position n
            // uses mArrFilterTypes[n - 1], so position 1 gives ACV_FUGU.
            mRvEffects.adapter = RvEffectsAdapter(layoutInflater) { position ->
                if (position >= 0) {
                    // Position 0 shows the image without an effect
                    val filter =
                        if (position == 0) GPUImageFilter(
                            "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                            "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"
                        ) else GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1])
                    // Replaces the previous effect rather than adding to it, because the image
                    // under it stays the one baked when the effects tab was opened.
                    mGPUImage?.setFilter(filter)
                }
            }


            // Created after the listeners are attached; the listeners reach it through safe calls,
            // so a failure before this point does no harm there.
            mGPUImage = GPUImage(this);
            mGPUImage!!.setGLSurfaceView(findViewById<GLSurfaceView>(R.id.sv_filters));
            mGPUImage?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

            // The same extra key is used when passing the saved path on in openShareActivity.
            val imagePath = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
            if (imagePath != null) {
                try {
                    // Fits the bitmap to the screen width and to the screen height minus twice the
                    // action bar height; for example, a height of 1920 with a 168 pixel bar leaves
                    // 1584.
                    val bitmap = BitmapResizer().resizeBitmap(imagePath,resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels-(SizeUtils.getActionBarHeight(this))*2)
                    originalBitmap = bitmap
                    mGPUImage?.setImage(originalBitmap)
                } catch (e: Exception) {
                    Log.e("Error", e.message.toString())
                }
            }

            mProgressDialog = ProgressDialog(this)
            // Not cancelable, so the user cannot dismiss it while the presenter is working.
            mProgressDialog.setCancelable(false)

            // Created last, so a failure earlier in setup leaves it unset; this is why onDestroy
            // checks isInitialized.
            mFiltersPresenter = FiltersPresenter(this)
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }

    /**
     * Resets the previous selection to no background, 0.8 scale and the defocused color, then
     * gives the new one the focused background and colors and animates it to 0.9 scale over 250
     * ms. Tapping the same tool again resets it and highlights it again.
     */
    private fun changeClickedImageColor(
        llNew: LinearLayout, ivNew: ImageView,
        tvNew: TextView
    ) {
        mIvPrev?.setBackgroundResource(0);
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor);
        mTvPrev?.setTextColor(mDeFocusedColor);

        ivNew.setBackgroundResource(R.drawable.focused_bg);
        ivNew.setColorFilter(mFocusedColor);
        tvNew.setTextColor(mTextFocusedColor);
        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()

        // These fields remember the new selection so the next call can reset it.
        mLlPrev = llNew;
        mIvPrev = ivNew;
        mTvPrev = tvNew;
    }

    private fun setUpActionBar() {
        // Uses the layout toolbar as the action bar, with an up arrow that onSupportNavigateUp
        // routes to the exit dialog.
        setSupportActionBar(findViewById(R.id.toolbar_filters))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ACTION_BAR_TITLE
    }

    override fun onDestroy() {
        // Drops the adapter so its click lambda, which captures this activity, is released with
        // the view. Only what onCreate assigned before any failure is released.
        if (::mRvEffects.isInitialized) mRvEffects.adapter = null
        if (::mFiltersPresenter.isInitialized) mFiltersPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Asks for confirmation before leaving, since unsaved edits are discarded; only Exit finishes
     * the activity, and Cancel only closes the dialog.
     */
    override fun onBackPressed() {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!")
            .setCancelable(false)
            .setPositiveButton("Exit") { _, _ ->
                finish()
            }.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }
        builder.create().show()
    }

    /**
     * Returns false if any permission is denied and true otherwise, so an empty array returns
     * true.
     */
    private fun isPermissionsGranted(arrPermissions: Array<String>): Boolean {
        var allGranted = true
        arrPermissions.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED) {
                allGranted = false
            }
        }
        return allGranted
    }

    private fun requestForPermissions(
        arrPermissions: Array<String>,
        permissionCode: Int
    ) {
        // The result arrives asynchronously in onRequestPermissionsResult with the same code.
        ActivityCompat.requestPermissions(this, arrPermissions, permissionCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            // Only the first grant result is checked, and a denial does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mGPUImage != null) {
                    try {
                        // Renders the current filter onto the current image; any exception is only
                        // printed and the presenter is not called.
                        val finalImage = mGPUImage!!.bitmapWithFilterApplied
                        mFiltersPresenter.onDoneClick(finalImage, this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    showPopUp("Failed to save image")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_effects, menu);
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for the done item whether or not saving started, so the event is always
        // consumed.
        return if (item.itemId == R.id.action_done) {
            if (mGPUImage != null) {
                try {
                    val finalImage = mGPUImage!!.bitmapWithFilterApplied
                    mFiltersPresenter.onDoneClick(finalImage, this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                showPopUp("Failed to save image")
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Hides every seek bar and the effects list, so each tool handler then shows only its own
     * control.
     */
    private fun hideAll() {
        findViewById<SeekBar>(R.id.sb_brightness).visibility = View.GONE;
        findViewById<SeekBar>(R.id.sb_contrast).visibility = View.GONE;
        findViewById<SeekBar>(R.id.sb_saturation).visibility = View.GONE;
        findViewById<SeekBar>(R.id.sb_vignette).visibility = View.GONE;
        mRvEffects.visibility = View.GONE;
    }

    /**
     * Puts originalBitmap back before setting the new filter, so each adjustment starts from the
     * unedited image and an effect baked by the effects tab is dropped. Any exception, such as an
     * unset originalBitmap, is printed and the previous filter and adjuster are kept.
     */
    private fun changeFilter() {
        try {
            mGPUImage?.setImage(originalBitmap);
            val filter = GPUImageFilterTools.createFilterForType(this, mFilterType)
            mGPUImageFilter = filter;
            mGPUImage?.setFilter(filter)
            // The seek bar listeners adjust this wrapper, so they always act on the filter made
            // here.
            mFilterAdjuster = GPUImageFilterTools.FilterAdjuster(
                filter
            );
            mGPUImage?.requestRender();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each listener applies the same mapping as its tool's click handler, so a slider and a tool
     * tap give the same result for the same progress.
     */
    private fun initSeekBars() {
        findViewById<SeekBar>(R.id.sb_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for program changes as well as user drags, because fromUser is not checked.
                mFilterAdjuster?.adjust(progress + 50);
                mGPUImage?.requestRender();
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        findViewById<SeekBar>(R.id.sb_contrast).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress below 15 is raised to 15.
                mFilterAdjuster?.adjust(if (progress < 15) 15 else progress);
                mGPUImage?.requestRender();
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        findViewById<SeekBar>(R.id.sb_saturation).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                mFilterAdjuster?.adjust(progress);
                mGPUImage?.requestRender();
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
        findViewById<SeekBar>(R.id.sb_vignette).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress above 70 is capped at 70.
                mFilterAdjuster?.adjust(if (progress > 70) 70 else progress);
                mGPUImage?.requestRender();
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }

    /**
     * Built with the activity, before onCreate, and indexed by adapter position minus one, because
     * position 0 is the no-effect entry.
     */
    private val mArrFilterTypes = arrayOf(
        GPUImageFilterTools.FilterType.ACV_FUGU, GPUImageFilterTools.FilterType.ACV_DANHUANG,
        GPUImageFilterTools.FilterType.ACV_DANLAN, GPUImageFilterTools.FilterType.ACV_AIMEI,
        GPUImageFilterTools.FilterType.ACV_GAOLENG, GPUImageFilterTools.FilterType.ACV_HUAIJIU,
        GPUImageFilterTools.FilterType.ACV_JIAOPIAN, GPUImageFilterTools.FilterType.ACV_KEAI,
        GPUImageFilterTools.FilterType.ACV_LOMO, GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
        GPUImageFilterTools.FilterType.ACV_NUANXIN, GPUImageFilterTools.FilterType.ACV_QINGXIN,
        GPUImageFilterTools.FilterType.ACV_RIXI, GPUImageFilterTools.FilterType.ACV_WENNUAN,
        GPUImageFilterTools.FilterType.ACV_CURVES01, GPUImageFilterTools.FilterType.ACV_CURVES02,
        GPUImageFilterTools.FilterType.ACV_CURVES03, GPUImageFilterTools.FilterType.ACV_AQUA,
        GPUImageFilterTools.FilterType.ACV_ARROW, GPUImageFilterTools.FilterType.ACV_BERRY,
        GPUImageFilterTools.FilterType.ACV_GREEN, GPUImageFilterTools.FilterType.ACV_MIXED,
        GPUImageFilterTools.FilterType.ACV_YELLOW, GPUImageFilterTools.FilterType.ACV_ZEEBRA
    )

    override fun showProgressDialog(message: String) {
        // Dismisses a dialog that is already showing before setting the new message and showing it
        // again.
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    override fun showPopUp(message: String) {
        // Shows the message as a short snackbar anchored to the root frame layout.
        findViewById<FrameLayout>(R.id.fl_root).let { parentLayout ->
            Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun openShareActivity(path: String) {
        // Passes the saved image path on under the same extra key this activity reads, then
        // finishes so the back button skips the editor.
        startActivity(Intent(this, ShareActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
    }


}

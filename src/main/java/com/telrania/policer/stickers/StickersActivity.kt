/*
 * Edits one image by layering removable image stickers, text stickers and a GPU colour filter over
 * it, then saves the result. onCreate resizes the picture named by the launching intent, makes it
 * the background of the save frame, and wires five bottom tabs (background effects, stickers,
 * overlays, text, save); each tab restyles itself through changeClickedImageColor and hides the
 * other panels through hideAll or hideTextPart. Category lists, sub-category images, saving and
 * the paint and erase hand-offs go through StickersPresenter, which answers through the View
 * callbacks in this class. Panel and icon visibility is tracked in view properties rather than
 * flags: the sticker panel is open when its translationY is 0, and the action icons count as shown
 * when their scale is 1.
 */
package com.telrania.policer.stickers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.text.Layout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.TextSticker.BitmapStickerIcon
import com.telrania.policer.TextSticker.DeleteIconEvent
import com.telrania.policer.TextSticker.FlipHorizontallyEvent
import com.telrania.policer.TextSticker.FlipVerticallyEvent
import com.telrania.policer.TextSticker.FontProvider
import com.telrania.policer.TextSticker.FontsAdapter
import com.telrania.policer.TextSticker.Sticker
import com.telrania.policer.TextSticker.StickerView
import com.telrania.policer.TextSticker.TextSticker
import com.telrania.policer.TextSticker.ZoomIconEvent
import com.telrania.policer.admobAds.showInterOnDemand
import com.telrania.policer.baseutils.BitmapResizer
import com.telrania.policer.baseutils.GPUImageFilterTools
import com.telrania.policer.baseutils.MultiTouchListener
import com.telrania.policer.baseutils.NetworkUtils
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.effects.adapters.RvEffectsAdapter
import com.telrania.policer.erase.EraseCropActivity
import com.telrania.policer.networking.model.StickersModel
import com.telrania.policer.share.ShareActivity
import com.telrania.policer.stickers.adapters.RvStickersCategoryAdapter
import com.telrania.policer.stickers.adapters.RvStickersSubCategoryAdapter
import com.telrania.policer.stickers.adapters.RvTextAdapter
import com.telrania.policer.stickers.paint.StickerPaintActivity
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.material.snackbar.Snackbar

import java.util.Arrays

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class StickersActivity : AppCompatActivity(), StickersPresenter.View {
    /**
     * Working background picture. It starts as the resized intent image, is replaced by the
     * filtered bitmap when effects are confirmed, and is handed to GPUImage each time the
     * backgrounds tab opens. It stays null when the intent carries no path.
     */
    private var mBitmap: Bitmap? = null
    private lateinit var mFlSave: FrameLayout
    /**
     * The image sticker that is selected now, or null when there is none. The alpha bar, flip,
     * paint and erase buttons and both activity results act only on this view.
     */
    private var mImageStickerView: ImageView? = null
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mIvBackground: ImageView
    private lateinit var mIvStickers: ImageView
    private lateinit var mIvOverlays: ImageView
    private lateinit var mIvText: ImageView
    private lateinit var mIvSave: ImageView
    private lateinit var mTvBackground: TextView
    private lateinit var mTvStickers: TextView
    private lateinit var mTvOverlays: TextView
    private lateinit var mTvText: TextView
    private lateinit var mTvSave: TextView
    /**
     * The last highlighted tab, kept so that the next changeClickedImageColor call can restore it
     * to the unfocused look.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    /**
     * Passed to the sub-category adapter so it can tell stickers from overlays. The stickers and
     * overlays tabs set it.
     */
    private var mType: String = TYPE_STICKERS
    private var mFocusedColor: Int = 0
    private var mTextFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    lateinit var mStickersPresenter: StickersPresenter
    private lateinit var mRvStickerCategories: RecyclerView
    private lateinit var mRvStickerSubCategories: RecyclerView
    /**
     * Width in pixels given to the category column. The sub-category grid splits the rest of the
     * screen width into three cells.
     */
    private var mRvStickersCategoriesWidth: Int = 0
    /**
     * Category lists cached from the presenter callbacks. The stickers and overlays tabs do
     * nothing until their model has arrived.
     */
    private var mStickersModelStickers: StickersModel? = null
    private var mStickersModelOverlays: StickersModel? = null
    private lateinit var mStickerView:StickerView
    /**
     * Default text sticker built in initTextSticker and replaced with a fresh instance when a
     * double-tap edit is confirmed. The font dialog only applies a font while this is non-null.
     */
    private var mSticker: TextSticker? = null
    private lateinit var mFontProvider: FontProvider
    private var mEditedText: String? = null
    private var mOriginalText: String? = null
    private lateinit var mClStickerAction: ConstraintLayout
    /**
     * Opacity slider for the selected image sticker. Its progress is written straight into that
     * ImageView's imageAlpha.
     */
    private lateinit var mSbAlpha: SeekBar
    /**
     * Renders the filter preview on mSvEffects and produces the filtered bitmap when the user
     * confirms.
     */
    private var mGPUImage: GPUImage? = null
    private lateinit var mNetworkUtils: NetworkUtils
    /**
     * Records the tab clicked last. The interstitial callback reads it after the ad step and saves
     * only when it still holds 4, so clicking another tab in the meantime cancels the save.
     */
    private var mAdClickPosition = 0
    private lateinit var mSvEffects: GLSurfaceView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mLlShadow: LinearLayout
    private lateinit var mLlOpacity: LinearLayout
    private lateinit var mLlSize: LinearLayout
    /**
     * Filter list that the effects strip indexes from its second item. Adapter position p uses
     * entry p - 1 because position 0 is the unfiltered pass-through.
     */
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
        GPUImageFilterTools.FilterType.ACV_ZEEBRA
    )
    private lateinit var mRvEffects: RecyclerView
    private lateinit var mFlEffects: FrameLayout
    private lateinit var mRvText: RecyclerView

    /**
     * Setup runs in two try blocks. If the first fails, the activity shows a toast, finishes and
     * returns. If the second fails, it shows a toast and finishes. The tab listeners use
     * mClStickerAction, mSbAlpha and the text panels from the second block, so they are safe to
     * call only after onCreate has completed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_stickers)
        try {
            mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)
            // Integer division happens before the multiply. For example, 1080 / 10 * 2 = 216 px,
            // which leaves (1080 - 216) / 3 = 288 px per sub-category cell.
            mRvStickersCategoriesWidth = resources.displayMetrics.widthPixels / 10 * 2

            mIvBackground = findViewById(R.id.iv_background)
            mIvStickers = findViewById(R.id.iv_stickers)
            mIvOverlays = findViewById(R.id.iv_overlays)
            mIvText = findViewById(R.id.iv_text)
            mIvSave = findViewById(R.id.iv_save)
            mTvBackground = findViewById(R.id.tv_background)
            mTvStickers = findViewById(R.id.tv_stickers)
            mTvOverlays = findViewById(R.id.tv_overlays)
            mTvText = findViewById(R.id.tv_text)
            mTvSave = findViewById(R.id.tv_save)

            mNetworkUtils = NetworkUtils()

            // Clears the other panels and reloads mBitmap into GPUImage, so the preview starts
            // from the current background, including any filter applied earlier.
            findViewById<LinearLayout>(R.id.ll_backgrounds).setOnClickListener {
                mAdClickPosition = 0
                changeClickedImageColor(
                    findViewById(R.id.ll_backgrounds),
                    findViewById(R.id.iv_background),
                    findViewById(R.id.tv_background)
                )
                hideAll()
                mGPUImage?.setImage(mBitmap)
                mFlEffects.visibility = View.VISIBLE
            }
            // Stickers tab. It acts only when the network is up and the sticker categories have
            // loaded. It slides the panel in, collapses the action icons, hides the alpha bar,
            // fills the category list and asks for the first category's images. The model's list
            // needs at least one entry whose refCode parses as an integer.
            findViewById<LinearLayout>(R.id.ll_stickers).setOnClickListener {
                mAdClickPosition = 1
                changeClickedImageColor(
                    findViewById(R.id.ll_stickers),
                    findViewById(R.id.iv_stickers),
                    findViewById(R.id.tv_stickers)
                )
                mType = TYPE_STICKERS
                hideTextPart()
                if (mNetworkUtils.isNetworkAvailable(this)) {
                    if (mStickersModelStickers != null) {
                        // The pre-draw listener parks the panel at its measured height plus the
                        // action bar height, which is always more than its height. For example,
                        // 600 + 112 = 712 > 600, so the panel is opened. When it is already open
                        // (translationY 0), this test fails and the panel stays put.
                        if (findViewById<LinearLayout>(R.id.ll_sticker).translationY > findViewById<LinearLayout>(
                                R.id.ll_sticker
                            ).height
                        )
                            animateStickerLayout()
                        // A scale of 1 means the icons are shown. animateStickerIcons toggles
                        // them, so it is called only in that case so that it hides them rather
                        // than reveals them.
                        if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleX == 1f) {
                            animateStickerIcons()
                            mClStickerAction.visibility = View.GONE
                        }
                        if (mSbAlpha.visibility == View.VISIBLE)
                            mSbAlpha.visibility = View.GONE
                        setAdapterToRvStickersCategory(mStickersModelStickers!!)
                        // Requesting the first category at once keeps the grid from staying empty.
                        // The images arrive later through onSubCategoryLoaded.
                        mStickersPresenter.getSubCategory(mStickersModelStickers!!.list[0].refCode.toInt())
                    }
                }
                else{
                    showPopUp("please enable internet for stickers")
                }
            }
            // Overlays tab. It follows the stickers tab step for step but uses the overlay model,
            // and it sets mType so the sub-category adapter gets TYPE_OVERLAYS.
            findViewById<LinearLayout>(R.id.ll_overlays).setOnClickListener {
                mAdClickPosition = 2
                changeClickedImageColor(
                    findViewById(R.id.ll_overlays),
                    findViewById(R.id.iv_overlays),
                    findViewById(R.id.tv_overlays)
                )
                mType = TYPE_OVERLAYS
                hideTextPart()
                if (mNetworkUtils.isNetworkAvailable(this)) {
                    if (mStickersModelOverlays != null) {
                        if (findViewById<LinearLayout>(R.id.ll_sticker).translationY > findViewById<LinearLayout>(
                                R.id.ll_sticker
                            ).height
                        )
                            animateStickerLayout()
                        if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleX == 1f) {
                            animateStickerIcons()
                            mClStickerAction.visibility = View.GONE
                        }
                        if (mSbAlpha.visibility == View.VISIBLE)
                            mSbAlpha.visibility = View.GONE
                        setAdapterToRvStickersCategory(mStickersModelOverlays!!)
                        mStickersPresenter.getSubCategory(mStickersModelOverlays!!.list[0].refCode.toInt())
                    }
                }
                else{
                    showPopUp("please enable internet for overlays")
                }
            }
            // The text tab does not change mAdClickPosition, so the previous value stays in place.
            findViewById<LinearLayout>(R.id.ll_text).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_text),
                    findViewById(R.id.iv_text),
                    findViewById(R.id.tv_text)
                )
                hideAll()
                mRvText.visibility = View.VISIBLE
            }

            // Save tab. It hides every panel first, then routes through the interstitial helper.
            // The trailing lambda does the save only if mAdClickPosition is still 4 when it runs.
            findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
                // Show Interstitial Ad
                mAdClickPosition = 4
                changeClickedImageColor(
                    findViewById(R.id.ll_save), findViewById(R.id.iv_save),
                    findViewById(R.id.tv_save)
                )
                hideAll()
                showInterOnDemand(
                    this,
                    getString(R.string.ad_mob_full),
                    android.app.ProgressDialog(this)
                ) {
                    when (mAdClickPosition) {
                        4 -> {
                            // Storage permission is checked at run time only on API 23 and above.
                            // Older versions save directly.
                            if (SDK_INT >= Build.VERSION_CODES.M) {
                                val permissions =
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                if (isPermissionsGranted(permissions)) {
                                    mStickersPresenter.onSaveClick(
                                        getBitmap(),
                                        this@StickersActivity
                                    )
                                } else {
                                    // The answer comes back in onRequestPermissionsResult, which
                                    // repeats the save when the first result is granted.
                                    requestForPermissions(
                                        permissions,
                                        REQUEST_CODE_READ_PERMISSION
                                    )
                                }
                            } else {
                                mStickersPresenter.onSaveClick(
                                    getBitmap(),
                                    this@StickersActivity
                                )
                            }
                        }
                    }
                }
            }
            // Categories form a vertical list beside a three-column image grid. The cell width for
            // that grid is computed in setAdapterToRvStickersSubCategory.
            mRvStickerCategories = findViewById(R.id.rv_sticker_categories)
            mRvStickerCategories.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            mRvStickerSubCategories = findViewById(R.id.rv_sticker_sub_categories)
            mRvStickerSubCategories.layoutManager = GridLayoutManager(this, 3)
            // Both category lists are requested up front, so the stickers and overlays tabs work
            // as soon as onStickersCategoryLoaded and onOverlaysCategoryLoaded have stored the
            // results.
            mStickersPresenter = StickersPresenter(this)
            mStickersPresenter.getStickersCategory()
            mStickersPresenter.getOverlaysCategory()
            // The dialog cannot be cancelled by the user. Only dismissProgressDialog or a later
            // showProgressDialog closes it.
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)

            // The panel's measuredHeight is known only after layout, so the off-screen offset is
            // set in the first pre-draw pass. The listener then removes itself so later layouts do
            // not push the panel away again.
            findViewById<LinearLayout>(R.id.ll_sticker).viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Remove the listener before proceeding, to only execute once
                        findViewById<LinearLayout>(R.id.ll_sticker).viewTreeObserver.removeOnPreDrawListener(
                            this
                        )

                        // Set the initial position of the sticker layout
                        findViewById<LinearLayout>(R.id.ll_sticker).translationY =
                            findViewById<LinearLayout>(R.id.ll_sticker).measuredHeight.toFloat() + SizeUtils.getActionBarHeight(
                                this@StickersActivity
                            ).toFloat()
                        // Returning true lets this first frame draw, with the panel already moved
                        // below the screen.
                        return true
                    }
                })

            // The back arrow toggles the panel. It is open whenever the arrow can be tapped, so
            // tapping closes it.
            findViewById<ImageView>(R.id.iv_sticker_back).setOnClickListener {
                animateStickerLayout()
            }
            mFlStickers = findViewById(R.id.fl_stickers)
            findViewById<ImageView>(R.id.iv_sticker_delete).setOnClickListener {
                onStickerDeleteClick()
            }
            findViewById<ImageView>(R.id.iv_sticker_flip).setOnClickListener {
                animateStickerFlip()
            }
            findViewById<ImageView>(R.id.iv_sticker_paint).setOnClickListener {
                onStickerPaintClick()
            }
            findViewById<ImageView>(R.id.iv_sticker_erase).setOnClickListener {
                onStickerEraseClick()
            }
            mFlSave = findViewById(R.id.fl_save)
            // With no path extra, the frame keeps its layout size and mBitmap stays null. In that
            // case GPUImage is given null and the effects panel has nothing to filter.
            intent?.getStringExtra("android.intent.extra.IMAGE_PATH")?.let {
                try {
                    // Scales the source to fit the screen width and the height left below the
                    // action bar.
                    mBitmap = BitmapResizer()
                        .resizeBitmap(
                            it,
                            resources.displayMetrics.widthPixels,
                            resources.displayMetrics.heightPixels - SizeUtils.getActionBarHeight(this)
                        )
                    // The save frame is sized exactly to the bitmap and centred, so the
                    // drawing-cache snapshot in getBitmap covers only the image and the stickers
                    // placed on it.
                    mFlSave.layoutParams = FrameLayout.LayoutParams(
                        mBitmap!!.width,
                        mBitmap!!.height
                    ).apply { gravity = Gravity.CENTER }
                    mFlSave.background = BitmapDrawable(resources, mBitmap)
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "Something Went Wrong.Please Try Again!!!",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }catch (e:Exception){
            Toast.makeText(
                this,
                "Something Went Wrong.Please Try Again!!!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }
        try {
            // Stickers Layout
            mClStickerAction = findViewById(R.id.cl_sticker_action)
            mSbAlpha = findViewById(R.id.sb_alpha)
            // Only onProgressChanged does any work. When no sticker is selected, the safe call
            // makes slider moves do nothing.
            mSbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    mImageStickerView?.imageAlpha = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Toggles the four action icons. From a scale of 1 this hides them, and later code
            // reads scale 0 as hidden and 1 as shown.
            animateStickerIcons()
            //Text
            mRvText = findViewById(R.id.rv_text)
            mRvText.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            initTextSticker()
            // Effects
            mFlEffects = findViewById(R.id.fl_effects)
            mRvEffects = findViewById(R.id.rv_effects)
            mRvEffects.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // Negative positions are ignored. Position 0 installs a shader pair that passes
            // positions through and samples the input texture unchanged, which removes any filter.
            // Position 3, for example, uses mArrFilterTypes[2].
            mRvEffects.adapter =
                RvEffectsAdapter(layoutInflater) { position ->
                    if (position >= 0) {
                        mGPUImage?.setFilter(if (position == 0) GPUImageFilter(
                            "attribute vec4 position;\n" +
                                    "attribute vec4 inputTextureCoordinate;\n" +
                                    " \n" +
                                    "varying vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "    gl_Position = position;\n" +
                                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                    "}",
                            "varying highp vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "uniform sampler2D inputImageTexture;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                    "}"
                        ) else GPUImageFilterTools.createFilterForType(
                            this@StickersActivity,
                            mArrFilterTypes[position - 1]
                        ))
                    }
                }

            // GPUImage draws into the surface view and scales the image to fit inside it. mBitmap
            // is set here as well as on each backgrounds-tab click.
            mSvEffects = findViewById(R.id.sv_effects)
            mGPUImage = GPUImage(this)
            mGPUImage?.setGLSurfaceView(mSvEffects)
            mGPUImage?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
            mGPUImage?.setImage(mBitmap)

            // Applying the filter replaces mBitmap and the frame background. The next effects
            // session therefore starts from the filtered image, and filters stack.
            findViewById<ImageView>(R.id.iv_effects_done).setOnClickListener {
                if (mGPUImage != null) {
                    mBitmap = mGPUImage!!.bitmapWithFilterApplied
                    mFlSave.background = BitmapDrawable(resources, mBitmap)
                }
                mFlEffects.visibility = View.GONE
            }
        }catch (e:Exception){
            Toast.makeText(
                this,
                "Something Went Wrong.Please Try Again!!!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Detaches the three adapters from their lists and lets the presenter finish its own cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRvStickerCategories.adapter = null
        mRvStickerSubCategories.adapter = null
        mRvEffects.adapter = null
        mStickersPresenter.onDestroy()
    }

    /**
     * Back first closes the sticker panel if it is open. Otherwise it asks for confirmation before
     * leaving the editor.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.ll_sticker).translationY == 0f)
            animateStickerLayout()
        else {
            val builder = AlertDialog.Builder(this)
            val viewGroup: ViewGroup = findViewById(android.R.id.content)
            val dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_custom,
                viewGroup, false
            )
            builder.setView(dialogView)
            val cvYes: CardView = dialogView.findViewById(R.id.cv_yes)
            val cvNo: CardView = dialogView.findViewById(R.id.cv_no)
            val alertDialog: AlertDialog = builder.create()
            // The dialog cannot be dismissed from outside, so the user must pick Yes or No. The
            // transparent window background lets the custom layout's shape show.
            alertDialog.setCancelable(false)
            alertDialog.window!!
                .setBackgroundDrawableResource(android.R.color.transparent)
            alertDialog.show()
            // Yes finishes the activity with a slide-out transition, then closes the dialog.
            cvYes.setOnClickListener {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                alertDialog.cancel()
            }
            cvNo.setOnClickListener { alertDialog.cancel() }

        }
    }

    /**
     * The paint and erase screens both return a file path under the same extra. The decoded image
     * replaces the selected sticker's picture. When no sticker is selected, the result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_STICKER_PAINT_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(
                BitmapFactory.decodeFile(
                    data.getStringExtra(
                        "android.intent.extra.IMAGE_PATH"
                    )
                )
            )
        }
        // RC_ERASE_CROP_ACTIVITY is 2 and RC_STICKER_PAINT_ACTIVITY is 1, so at most one of these
        // two branches matches a given result.
        if (requestCode == RC_ERASE_CROP_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(
                BitmapFactory.decodeFile(
                    data.getStringExtra(
                        "android.intent.extra.IMAGE_PATH"
                    )
                )
            )
        }
    }

    /**
     * REQUEST_CODE_READ_PERMISSION is also 1, but permission answers arrive here and not in
     * onActivityResult, so it never clashes with the paint request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which matches the single permission requested in the
        // save flow.
        if (requestCode == REQUEST_CODE_READ_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mStickersPresenter.onSaveClick(getBitmap(), this)
        }
    }

    /**
     * Only caches the list. The list is shown the next time the stickers tab is clicked.
     */
    override fun onStickersCategoryLoaded(stickersModel: StickersModel) {
        mStickersModelStickers = stickersModel
    }

    override fun onOverlaysCategoryLoaded(stickersModel: StickersModel) {
        mStickersModelOverlays = stickersModel
    }

    /**
     * Each result rebuilds the grid adapter, replacing the images of the previous category.
     */
    override fun onSubCategoryLoaded(stickersModel: StickersModel) {
        setAdapterToRvStickersSubCategory(stickersModel)
    }

    /**
     * Pins the snackbar near the bottom through a top margin. For a 2000 px screen with a 112 px
     * action bar, 112 * 3.5 = 392, so the top margin is 1608 px.
     */
    override fun showPopUp(message: String) {
        val snackbar = Snackbar.make(findViewById(R.id.ll_parent), message, Snackbar.LENGTH_SHORT)
        val view: View = snackbar.view
        val params: CoordinatorLayout.LayoutParams =
            CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
        val topMargin = this.resources.displayMetrics.heightPixels - (SizeUtils.getActionBarHeight(this) * 3.5).toInt()
        params.setMargins(0, topMargin, 0, 0)
        view.layoutParams = params
        snackbar.show()
    }

    /**
     * Any dialog already showing is dismissed first, so only one message is visible at a time.
     */
    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    /**
     * Finishes this editor after launching the share screen, so Back from sharing does not return
     * here.
     */
    override fun openShareActivity(path: String) {
        startActivity(Intent(this, ShareActivity::class.java).putExtra("android.intent.extra.IMAGE_PATH", path))
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Launches the paint screen on a file path. Its result comes back through onActivityResult
     * with RC_STICKER_PAINT_ACTIVITY and replaces the selected sticker's image.
     */
    override fun openPaintActivity(path: String) {
        startActivityForResult(
            Intent(this, StickerPaintActivity::class.java).putExtra(
                "android.intent.extra.IMAGE_PATH",
                path
            ), RC_STICKER_PAINT_ACTIVITY
        )
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Launches the erase and crop screen. Its result path returns through onActivityResult under
     * RC_ERASE_CROP_ACTIVITY.
     */
    override fun openEraseCropActivity(path: String) {
        startActivityForResult(
            Intent(this, EraseCropActivity::class.java).putExtra(
                "android.intent.extra.IMAGE_PATH", path).putExtra(
                "android.intent.extra.REQUEST_MODE", true
            ), RC_ERASE_CROP_ACTIVITY
        )
    }

    /**
     * Resets the previous tab to the unfocused look (no background, 0.8 scale, unfocused tint),
     * then highlights the new one and animates it to 0.9. On the first call there is no previous
     * tab, so only the new one changes. Clicking the same tab again snaps it back to 0.8 and
     * animates it to 0.9 once more.
     */
    private fun changeClickedImageColor(llNew: LinearLayout, ivNew: ImageView, tvNew: TextView) {
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)

        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(mFocusedColor)
        tvNew.setTextColor(mTextFocusedColor)
        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()

        mLlPrev = llNew
        mIvPrev = ivNew
        mTvPrev = tvNew
    }

    /**
     * Hides the alpha bar, closes the sticker panel if it is open, and collapses the action icons
     * if they are shown. It also hides the text and effects panels. Stickers already placed stay
     * where they are.
     */
    private fun hideAll() {
        mSbAlpha.visibility = View.GONE
        if (findViewById<LinearLayout>(R.id.ll_sticker).translationY == 0f)
            animateStickerLayout()
        if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleX == 1f) {
            animateStickerIcons()
            mClStickerAction.visibility = View.GONE
        }
        hideTextPart()
    }

    /**
     * Also hides the effects panel, so the stickers and overlays tabs close it even though they do
     * not call hideAll.
     */
    private fun hideTextPart() {
        mFlEffects.visibility = View.GONE
        mRvText.visibility = View.GONE
        mLlOpacity.visibility = View.GONE
        mLlShadow.visibility = View.GONE
        mLlSize.visibility = View.GONE
    }

    /**
     * Tapping a category asks the presenter for its images, which arrive through
     * onSubCategoryLoaded.
     */
    private fun setAdapterToRvStickersCategory(stickersModel: StickersModel) {
        mRvStickerCategories.adapter = RvStickersCategoryAdapter(
            this,
            stickersModel,
            mRvStickersCategoriesWidth,
            object : RvStickersCategoryAdapter.OnClickListener {
                override fun onClick(refCode: Int) {
                    mStickersPresenter.getSubCategory(refCode)
                }
            })
    }

    /**
     * Each cell takes a third of the width the category column leaves free. A tapped image becomes
     * a new selected sticker, then the panel toggle slides the open panel away.
     */
    private fun setAdapterToRvStickersSubCategory(stickersModel: StickersModel) {
        mRvStickerSubCategories.adapter =
            RvStickersSubCategoryAdapter(
                layoutInflater,
                stickersModel,
                (resources.displayMetrics.widthPixels - mRvStickersCategoriesWidth) / 3,
                mType,
                object : RvStickersSubCategoryAdapter.OnClickListener {
                    override fun onClick(image: Bitmap) {
                        addSticker(image)
                        animateStickerLayout()
                    }
                }
            )
    }

    /**
     * Prepares the frame for a snapshot. It removes the selection outline from every image sticker
     * and locks the text sticker view before reading the drawing cache. Neither change is undone
     * here, so after saving no sticker is outlined and the text view stays locked.
     */
    fun getBitmap(): Bitmap {
        mFlSave.isDrawingCacheEnabled = true
        val childCount: Int = mFlStickers.childCount
        for (i in 0 until childCount) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }
        mStickerView.setLocked(true)
        val bitmap = Bitmap.createBitmap(mFlSave.drawingCache)
        mFlSave.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Toggles the panel. From translationY 0 it moves to height plus action bar height (for
     * example, 600 + 112 = 712). Any other value, including one partway through an animation,
     * sends it back to 0.
     */
    private fun animateStickerLayout() {
        val targetY = if (findViewById<LinearLayout>(R.id.ll_sticker).translationY == 0f) {
            findViewById<LinearLayout>(R.id.ll_sticker).height.toFloat() + SizeUtils.getActionBarHeight(
                this
            ).toFloat()
        } else
            0f
        animateTranslationOfYAxis(targetY, findViewById(R.id.ll_sticker))
    }

    private fun animateTranslationOfYAxis(y: Float, layout: LinearLayout) {
        layout.animate().translationY(y).setDuration(250).start()
    }

    private fun animateStickerIcons() {
        findViewById<ImageView>(R.id.iv_sticker_delete).animate()
            .scaleX(if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleX == 0f) 1f else 0f)
            .scaleY(if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleY == 0f) 1f else 0f)
            .setDuration(250).start()
        findViewById<ImageView>(R.id.iv_sticker_flip).animate()
            .scaleX(if (findViewById<ImageView>(R.id.iv_sticker_flip).scaleX == 0f) 1f else 0f)
            .scaleY(if (findViewById<ImageView>(R.id.iv_sticker_flip).scaleY == 0f) 1f else 0f)
            .setDuration(250).start()
        findViewById<ImageView>(R.id.iv_sticker_erase).animate()
            .scaleX(if (findViewById<ImageView>(R.id.iv_sticker_erase).scaleX == 0f) 1f else 0f)
            .scaleY(if (findViewById<ImageView>(R.id.iv_sticker_erase).scaleY == 0f) 1f else 0f)
            .setDuration(250).start()
        findViewById<ImageView>(R.id.iv_sticker_paint).animate()
            .scaleX(if (findViewById<ImageView>(R.id.iv_sticker_paint).scaleX == 0f) 1f else 0f)
            .scaleY(if (findViewById<ImageView>(R.id.iv_sticker_paint).scaleY == 0f) 1f else 0f)
            .setDuration(250).start()
    }

    /**
     * Rotates the selected sticker about its vertical axis between 0 and 180 degrees. A value
     * caught partway through the animation is not 180, so it continues to 180.
     */
    private fun animateStickerFlip() {
        mImageStickerView?.animate()?.rotationY(if (mImageStickerView?.rotationY == 180f) 0f else 180f)
            ?.setDuration(250)
            ?.start()
    }

    /**
     * Returns false at the first permission not granted. An empty array counts as granted.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission: String in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }
    // Sticker Layout
    private fun addSticker(bitmap: Bitmap) {
        val imageView = ImageView(this)
        imageView.setImageBitmap(bitmap)
        imageView.setBackgroundResource(R.drawable.shape_sticker_background)

        imageView.setOnTouchListener(MultiTouchListener { v ->
            onStickerTouch(v as ImageView)
        })
        imageView.setPadding(5, 5, 5, 5)
        val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        layoutParams.gravity = Gravity.CENTER
        mFlStickers.addView(imageView, layoutParams)
        if (findViewById<ImageView>(R.id.iv_sticker_delete).scaleX == 0f)
            animateStickerIcons()
        if (mClStickerAction.visibility == View.GONE) {
            mClStickerAction.visibility = View.VISIBLE
        }
        mImageStickerView = imageView
        if (mSbAlpha.visibility == View.GONE)
            mSbAlpha.visibility = View.VISIBLE
        mSbAlpha.progress = mImageStickerView!!.imageAlpha
    }

    /**
     * Makes the touched sticker the only one with an outline, shows the action icons if they are
     * collapsed, and moves the alpha bar to this sticker's current alpha.
     */
    private fun onStickerTouch(stickerView: ImageView) {
        val childCount: Int = mFlStickers.childCount
        for (i in 0 until childCount) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }
        mImageStickerView = stickerView
        stickerView.setBackgroundResource(R.drawable.shape_sticker_background)
        if (findViewById<ImageView>(R.id.iv_sticker_erase).scaleX == 0f) {
            mClStickerAction.visibility = View.VISIBLE
            animateStickerIcons()
        }
        if (mSbAlpha.visibility == View.GONE) {
            mSbAlpha.visibility = View.VISIBLE
        }
        mSbAlpha.progress = mImageStickerView!!.imageAlpha
    }

    /**
     * After a removal, or when nothing is selected but stickers remain, the last child (the one
     * added most recently) is selected through onStickerTouch. With no stickers left, the
     * selection is cleared and the alpha bar is hidden.
     */
    private fun onStickerDeleteClick() {
        if (mImageStickerView != null) {
            mFlStickers.removeView(mImageStickerView)
            mImageStickerView = null
            // The action icons hide only with the last sticker; otherwise the next one takes them.
            if (mFlStickers.childCount == 0 && findViewById<ImageView>(R.id.iv_sticker_erase).scaleX == 1f) {
                animateStickerIcons()
                mClStickerAction.visibility = View.GONE
            }
        }
        if (mFlStickers.childCount > 0) {
            onStickerTouch(mFlStickers.getChildAt(mFlStickers.childCount - 1) as ImageView)
        } else {
            mImageStickerView = null
            if (mSbAlpha.visibility == View.VISIBLE)
                mSbAlpha.visibility = View.GONE
        }
    }

    /**
     * The drawable is read as a BitmapDrawable, which holds for images set through setImageBitmap
     * in addSticker and in onActivityResult. The bitmap goes to the presenter's onPaintClick.
     * openPaintActivity is the View callback that launches the paint screen, and its result
     * replaces this sticker's image.
     */
    private fun onStickerPaintClick() {
        if (mImageStickerView != null) {
            val currentBitmap: Bitmap = (mImageStickerView!!.drawable as BitmapDrawable).bitmap
            if (currentBitmap != null) {
                mStickersPresenter.onPaintClick(currentBitmap, this)
            }
        }
    }

    /**
     * Same hand-off as painting, but through the presenter's onEraseClick. openEraseCropActivity
     * is the View callback that launches the erase screen, and its result comes back through
     * RC_ERASE_CROP_ACTIVITY.
     */
    private fun onStickerEraseClick() {
        if (mImageStickerView != null) {
            val currentBitmap: Bitmap = (mImageStickerView!!.drawable as BitmapDrawable).bitmap
            if (currentBitmap != null) {
                mStickersPresenter.onEraseClick(currentBitmap,this)
            }
        }
    }
//Text
    private fun initTextSticker() {
        mStickerView = findViewById<StickerView>(R.id.sv_main)

        mLlShadow = findViewById(R.id.ll_shadow)
        mLlOpacity = findViewById(R.id.ll_opacity)
        mLlSize = findViewById(R.id.ll_size)
        val seekBar = findViewById<SeekBar>(R.id.sb_size)
        // SRC_ATOP tints only the opaque pixels of the track and thumb with the focused text
        // colour.
        seekBar.progressDrawable.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        seekBar.thumb.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Text size is progress plus 100. Progress 0 gives 100 and progress 50 gives 150.
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView.currentSticker as TextSticker).textsize = progress + 100f
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val seekBarShadow = findViewById<SeekBar>(R.id.sb_shadow)
        seekBarShadow.progressDrawable.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        seekBarShadow.thumb.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        seekBarShadow.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView.currentSticker as TextSticker).setShadow(progress / 8)
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val seekBarAlpha = findViewById<SeekBar>(R.id.sb_opacity)
        seekBarAlpha.progressDrawable.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        seekBarAlpha.thumb.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
        // The slider starts at 255 before its listener is attached, so this does not change any
        // sticker. Alpha is progress / 1.2 truncated: 255 gives 212 and 120 gives 100.
        seekBarAlpha.progress = 255
        seekBarAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mStickerView.currentSticker is TextSticker) {
                    (mStickerView.currentSticker as TextSticker).alpha = (progress / 1.2).toInt()
                    mStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Each OK button closes its slider panel and brings the text toolbar back.
        findViewById<ImageView>(R.id.button_size_ok).setOnClickListener {
            mLlSize.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.button_shadow_ok).setOnClickListener {
            mLlShadow.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.button_opacity_ok).setOnClickListener {
            mLlOpacity.visibility = View.GONE
            mRvText.visibility = View.VISIBLE
        }
        setIcons()
        // Unlocks the view for editing. getBitmap locks it again before taking the snapshot.
        mStickerView.setLocked(false)
        mStickerView.setConstrained(true)
        // Default sticker: black, centred text on a transparent background drawable, resized to
        // fit its text.
        mSticker = TextSticker(this)
        mFontProvider = FontProvider(resources)
        val drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)
        if (drawable != null) mSticker?.setDrawable(drawable)
        mSticker?.setText("Hello, world!")
        mSticker?.setTextColor(Color.BLACK)
        mSticker?.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mSticker?.resizeText()
        mStickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerTouchedDown(sticker: Sticker) { }

            override fun onStickerClicked(sticker: Sticker) { }

            // Opens an edit dialog filled with the current sticker's text. It acts only when the
            // current sticker is a TextSticker.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mStickerView.currentSticker is TextSticker) {

                    val dialogView: View = LayoutInflater.from(this@StickersActivity).inflate(
                        R.layout.dialog_edit_on_double_tap,
                        null
                    )
                    mOriginalText = (mStickerView.currentSticker as TextSticker).text
                    val dialogBuilder = AlertDialog.Builder(this@StickersActivity)
                    dialogBuilder.setView(dialogView)
                    val editBar: EditText = dialogView.findViewById(R.id.dialogEditText)
                    editBar.setText(mOriginalText)
                    editBar.requestFocus()
                    dialogBuilder
                        .setCancelable(false)
                        .setPositiveButton(
                            "Update Text"
                        ) { dialog, which ->
                            mSticker = TextSticker(this@StickersActivity)
                            // Empty input leaves the sticker unchanged. Otherwise the text is
                            // replaced, the box is resized to the new text, and the view is
                            // redrawn.
                            mEditedText = editBar.getText().toString()
                            if (mEditedText!!.length > 0) {
                                (mStickerView.currentSticker as TextSticker).setText(mEditedText + "")
                                (mStickerView.currentSticker as TextSticker).resizeText()
                                mStickerView.invalidate()
                            }
                        }
                        .setNegativeButton(
                            "Cancel"
                        ) { dialog, which -> dialog.cancel() }
                    dialogBuilder.create().show()
                }
            }

            override fun onStickerAdded(sticker: Sticker) { }

            override fun onStickerDeleted(sticker: Sticker) { }

            override fun onStickerDragFinished(sticker: Sticker) { }

            // Tapping outside any sticker redraws the view while a text sticker is current.
            override fun onStickerNotClicked() {
                if (mStickerView.currentSticker is TextSticker) {
                    mStickerView.invalidate()
                }
            }

            override fun onStickerZoomFinished(sticker: Sticker) { }

            override fun onStickerFlipped(sticker: Sticker) { }
        })
        setTextAdapter()
    }

    /**
     * Builds four corner icons, each with a drawable, a position value (1, 3, 0, 2 in the order
     * created) and an event object, and installs them on the StickerView.
     */
    private fun setIcons() {
        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_delete),
            1
        )
        deleteIcon.iconEvent = DeleteIconEvent()
        val zoomIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_resize),
            3
        )
        zoomIcon.iconEvent = ZoomIconEvent()
        val flipHorizontallyIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal),
            0
        )
        flipHorizontallyIcon.iconEvent = FlipHorizontallyEvent()
        val flipVerticallyIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical),
            2
        )
        flipVerticallyIcon.iconEvent = FlipVerticallyEvent()
        mStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipHorizontallyIcon, flipVerticallyIcon))
    }

    /**
     * Text toolbar. Position 0 adds a new text sticker. Positions 1 to 8 change the current
     * sticker when it is a TextSticker, and otherwise show a prompt to add text.
     */
    private fun setTextAdapter() {
        mRvText.adapter =
            RvTextAdapter(layoutInflater) { position ->
                    when (position) {
                        0 -> {
                            // Unlike the default sticker, no text colour is set here, so the new
                            // sticker keeps TextSticker's own default colour.
                            val text = TextSticker(this@StickersActivity)
                            text.setText("Hello, world!")
                            val drawable: Drawable? = ContextCompat.getDrawable(
                                this@StickersActivity,
                                R.drawable.sticker_transparent_background
                            )
                            if (drawable != null) text.setDrawable(drawable)
                            text.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                            text.resizeText()
                            mStickerView.addSticker(text)
                            showPopUp("Double tap text to edit text")
                        }
                        1 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                (mStickerView.currentSticker as TextSticker).isBold = true
                                mStickerView.invalidate()
                            } else
                                showPopUp("please add text ")
                        }
                        2 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                (mStickerView.currentSticker as TextSticker).setStyle(-0.25f)
                                mStickerView.invalidate()
                            } else
                                showPopUp("please add text ")
                        }
                        3 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                (mStickerView.currentSticker as TextSticker).isUnderline = true
                                mStickerView.invalidate()
                            } else
                                showPopUp("please add text ")
                        }
                        4 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                // The font dialog lists the names from FontProvider. Picking one
                                // loads the asset named by that entry plus ".ttf" (for example,
                                // "Abc" loads "Abc.ttf"). The sticker is then resized because the
                                // new glyphs change its width.
                                val fontNames: List<String> = mFontProvider.fontNames

                                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@StickersActivity)
                                dialogBuilder

                                    .setTitle("SELECT FONT")
                                    .setAdapter(FontsAdapter(
                                        this@StickersActivity,
                                        fontNames,
                                        mFontProvider
                                    )) { _, i ->
                                        if (mSticker != null) {
                                            val name = fontNames[i] + ".ttf"
                                            val typeface: Typeface =
                                                Typeface.createFromAsset(resources.assets, name)
                                            (mStickerView.currentSticker as TextSticker).setTypeface(
                                                typeface
                                            )
                                            (mStickerView.currentSticker as TextSticker).resizeText()
                                            mStickerView.invalidate()
                                        }
                                    }.show()
                            } else
                                showPopUp("please add text ")
                        }
                        5 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                // The colour wheel starts at white. The OK handler checks the
                                // current sticker again because the selection may have changed
                                // while the dialog was open.
                                ColorPickerDialogBuilder.with(this@StickersActivity)
                                    .setTitle("select color")
                                    .initialColor(Color.WHITE)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                    .density(8)
                                    .setPositiveButton("ok",
                                        ColorPickerClickListener { dialog, selectedColor, allColors ->
                                            if (mStickerView.currentSticker is TextSticker) {
                                                (mStickerView.currentSticker as TextSticker).setTextColor(
                                                    selectedColor
                                                )
                                                mStickerView.invalidate()
                                            }
                                        })
                                    .setNegativeButton("cancel") { _, _ -> }
                                    .build().show()
                            } else
                                showPopUp("please add text ")
                        }
                        // The size, shadow and opacity buttons each hide the toolbar and show
                        // exactly one slider panel. That panel's OK button brings the toolbar
                        // back.
                        6 -> { //size
                            if (mStickerView.currentSticker is TextSticker) {
                                mRvText.visibility = View.GONE
                                mLlShadow.visibility = View.GONE
                                mLlOpacity.visibility = View.GONE
                                mLlSize.visibility = View.VISIBLE
                            } else
                                showPopUp("please add text ")
                        }
                        7 -> {
                            if (mStickerView.currentSticker is TextSticker) {
                                mRvText.visibility = View.GONE
                                mLlShadow.visibility = View.VISIBLE
                                mLlOpacity.visibility = View.GONE
                                mLlSize.visibility = View.GONE
                            } else
                                showPopUp("please add text ")
                        }
                        8 -> { //opacity
                            if (mStickerView.currentSticker is TextSticker) {
                                mRvText.visibility = View.GONE
                                mLlShadow.visibility = View.GONE
                                mLlOpacity.visibility = View.VISIBLE
                                mLlSize.visibility = View.GONE
                            } else
                                showPopUp("please add text ")
                        }
                    }
            }
    }
    /**
     * Request codes for permission requests and for activity results are matched in separate
     * callbacks, so the permission code and the paint code can share the value 1. The two type
     * strings are passed to the sub-category adapter.
     */
    companion object {
        private const val REQUEST_CODE_READ_PERMISSION = 1
        private const val RC_STICKER_PAINT_ACTIVITY = 1
        private const val RC_ERASE_CROP_ACTIVITY = 2
        const val TYPE_STICKERS = "stickers"
        const val TYPE_OVERLAYS = "overlays"
    }

}

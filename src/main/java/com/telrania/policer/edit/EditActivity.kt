/*
 * Runs the photo editing screen. The cropped photo named by the IMAGE_PATH extra sits in the
 * fl_save frame over a resized background bitmap, and suits, style items and stickers are stacked
 * above it as ImageViews in fl_stickers. Bottom tab clicks restyle the tab bar with
 * changeClickedImageColor, close every panel with hideAll and open one picker; each pick ends in
 * addSticker or changeBackground. One selected view, mImageStickerView, is the target of the alpha
 * seek bar and of the delete, flip, paint and erase buttons. Loading and screen hand-offs go
 * through EditPresenter, which calls the View overrides here, and onActivityResult puts the edited
 * bitmaps back.
 */
package com.telrania.policer.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.telrania.policer.DrawableResources
import com.telrania.policer.R
import com.telrania.policer.admobAds.showInterOnDemand
import com.telrania.policer.baseutils.BitmapResizer
import com.telrania.policer.baseutils.MultiTouchListener
import com.telrania.policer.baseutils.NetworkUtils
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.beauty.BeautyActivity
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.edit.adapters.RvBgCategoryAdapter
import com.telrania.policer.edit.adapters.RvBgLocalAdapter
import com.telrania.policer.edit.adapters.RvBgSubCategoryAdapter
import com.telrania.policer.edit.adapters.RvPoliceSuitsAdapter
import com.telrania.policer.edit.adapters.RvStylesCategoryAdapter
import com.telrania.policer.edit.adapters.RvStylesSubCategoryAdapter
import com.telrania.policer.erase.EraseCropActivity
import com.telrania.policer.main.MainActivity
import com.telrania.policer.networking.model.BgCategoryModel
import com.telrania.policer.networking.model.BgSubCategoryModel
import com.telrania.policer.spiral.views.SpiralActivity
import com.telrania.policer.stickers.paint.StickerPaintActivity
import com.google.android.material.snackbar.Snackbar

/**
 * Implements EditPresenter.View, so the presenter reaches this screen through the override
 * methods: progress dialog, snackbar, background lists and navigation to the beauty, paint, erase
 * and spiral screens.
 */
class EditActivity : AppCompatActivity(), EditPresenter.View {


    private lateinit var mNetworkUtils: NetworkUtils
    private lateinit var mBitmapResizer: BitmapResizer
    /**
     * Read from the CAMERA_MODE extra. When true, the police tab is hidden and
     * implementPoliceSuits gives the suits list no adapter.
     */
    private var mIsFromCamera = false


    //Views
    private lateinit var mRvPoliceSuits: RecyclerView
    private lateinit var mRvBgLocal: RecyclerView
    private lateinit var mRvStylesCategory: RecyclerView
    private lateinit var mRvStylesSubCategory: RecyclerView
    private lateinit var mRvBgCategory: RecyclerView
    private lateinit var mRvBgSubCategory: RecyclerView
    private lateinit var mLlPoliceSuits: LinearLayout
    private lateinit var mFlStylesContent: FrameLayout
    private lateinit var mLlBgServer: LinearLayout
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mLlSbAlpha: LinearLayout
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mFlSave: FrameLayout
    private lateinit var mSbAlpha: SeekBar
    private lateinit var mIvPolice: ImageView
    private lateinit var mIvStyles: ImageView
    private lateinit var mIvBg: ImageView
    private lateinit var mIvNext: ImageView
    private lateinit var mIvBeauty: ImageView
    private lateinit var mTvBeauty: TextView
    private lateinit var mTvBg: TextView
    private lateinit var mTvNext: TextView
    private lateinit var mTvPolice: TextView
    private lateinit var mTvStyles: TextView
    private lateinit var mIvCropped: ImageView
    /**
     * Stays null until onBgCategoriesLoaded runs, which is why onMoreBgClick reaches it with a
     * safe call.
     */
    private var mRvBgCategoryAdapter: RvBgCategoryAdapter? = null
    /**
     * Kept as a field so that a click in the styles category row can swap the images shown in the
     * sub-category grid through changeImages.
     */
    private lateinit var mRvStylesSubCategoryAdapter: RvStylesSubCategoryAdapter

    //Selected Image View
    private var mImageStickerView: ImageView? = null

    //Colors
    private var mFocusedColor = 0
    /**
     * mDeFocusedColor tints the icon and label of the tab that loses focus. mFocusedColor tints
     * the newly focused icon, and mTextFocusedColor colours its label and the alpha seek bar.
     */
    private var mDeFocusedColor = 0
    private var mTextFocusedColor = 0

    /**
     * MODE_MEN unless the SELECTED_MODE extra says otherwise. It picks the suits array, the style
     * sets, the tab icons and the beard replacement rule in addSticker.
     */
    private var mMode = MainActivity.MODE_MEN
    lateinit var mEditPresenter: EditPresenter
    private var mBgCategoryModel: BgCategoryModel? = null
    /**
     * The tab views that were last focused. They are null before the first tab click, so
     * changeClickedImageColor resets them with safe calls.
     */
    private var mIvPrev: ImageView? = null
    private var mLlPrev: LinearLayout? = null
    private var mTvPrev: TextView? = null
    /**
     * Index of the last clicked tab, from 0 (police) to 4 (next). The callback given to
     * showInterOnDemand branches on it.
     */
    private var mAdClickPosition = 0

    /**
     * The request codes are matched in onActivityResult. The tags are stored on each sticker
     * ImageView: addSticker compares them to find stickers of the same kind, and getTag maps style
     * positions to them.
     */
    companion object {
        private const val RC_STICKER_PAINT_ACTIVITY = 1
        private const val RC_ERASE_CROP_ACTIVITY = 2
        private const val RC_BEAUTY_ACTIVITY = 3

        //TAGS
        private const val TAG_HAIR = "hair"
        private const val TAG_BEARD = "beard"
        private const val TAG_MUSTACHE = "mustache"
        private const val TAG_CAPS = "caps"
        private const val TAG_WEAPONS = "weapons"
        private const val TAG_VEHICLES = "vehicles"
        private const val TAG_SUN_GLASS = "sun glass"
        private const val TAG_EMOJIS = "emojis"
        private const val TAG_ANIMALS = "animals"
        private const val TAG_FLAGS = "flags"
        private const val TAG_SUITS = "suits"
    }


    /**
     * All setup runs inside one try block, so a failure at any step shows a toast and closes the
     * screen. For that reason onDestroy checks which lateinit fields were assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds the content, so this call
        // and the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_edit)

        try {
            // Missing extras leave the defaults in place: MODE_MEN and not from the camera.
            mMode = intent.getIntExtra("android.intent.extra.SELECTED_MODE", mMode)
            mIsFromCamera = intent.getBooleanExtra("android.intent.extra.CAMERA_MODE", mIsFromCamera)

            mNetworkUtils = NetworkUtils()
            mBitmapResizer = BitmapResizer()

            //Colors
            mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)

            mIvPolice = findViewById(R.id.iv_police)
            mIvStyles = findViewById(R.id.iv_styles)
            mIvBg = findViewById(R.id.iv_bg)
            mIvBeauty = findViewById(R.id.iv_beauty)
            mTvBeauty = findViewById(R.id.tv_beauty)
            mIvNext = findViewById(R.id.iv_next)
            mTvPolice = findViewById(R.id.tv_police)
            mTvStyles = findViewById(R.id.tv_styles)
            mTvBg = findViewById(R.id.tv_bg)
            mTvNext = findViewById(R.id.tv_next)
            // Each tab handler follows the same pattern: record the tab index, restyle the tab
            // bar, close every panel and open this tab's panel.
            findViewById<LinearLayout>(R.id.ll_police).setOnClickListener {

                mAdClickPosition =0
                changeClickedImageColor(
                    findViewById(R.id.ll_police),
                    mIvPolice,
                    mTvPolice
                )
                hideAll()
                mLlPoliceSuits.visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_styles).setOnClickListener {

                mAdClickPosition =1

                changeClickedImageColor(
                    findViewById(R.id.ll_styles),
                    mIvStyles,
                    mTvStyles
                )
                hideAll()
                mFlStylesContent.visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_bg).setOnClickListener {

                mAdClickPosition =2
                changeClickedImageColor(
                    findViewById(R.id.ll_bg),
                    mIvBg,
                    mTvBg
                )
                hideAll()
                mRvBgLocal.visibility= View.VISIBLE
            }
            // The beauty tab opens no panel. It passes the photo's current bitmap to the
            // presenter, and an edited photo comes back under RC_BEAUTY_ACTIVITY, which
            // openBeautyActivity uses.
            findViewById<LinearLayout>(R.id.ll_beauty).setOnClickListener {
                mAdClickPosition =3

                changeClickedImageColor(
                    findViewById(R.id.ll_beauty),
                    mIvBeauty,
                    mTvBeauty
                )
                hideAll()
                mEditPresenter.onBeautyClick((mIvCropped.drawable as BitmapDrawable).bitmap, this)
            }
            // The next tab sets position 4 just before its callback reads mAdClickPosition. The
            // other branches reopen the police, styles or local background panel for positions 0
            // to 2 and do nothing for 3.
            findViewById<LinearLayout>(R.id.ll_next).setOnClickListener {
                mAdClickPosition =4
                changeClickedImageColor(
                    findViewById(R.id.ll_next),
                    mIvNext,
                    mTvNext
                )
                hideAll()
                showInterOnDemand(this, getString(R.string.ad_mob_full), android.app.ProgressDialog(this)) {
                    when (mAdClickPosition) {
                        // getBitmap captures fl_save, whose size follows the background chosen in
                        // setParams. For example, a capture 700 pixels high only shows the toast,
                        // while one 1752 pixels high is saved through createImageFromBitmap and
                        // its path opens SpiralActivity.
                        4 -> if (getBitmap().height < 720)
                            EditPresenter.Utils.showToast(this@EditActivity, "Please increase background image height")
                        else
                            openSpiralActivity(EditPresenter.Utils.createImageFromBitmap(getBitmap()))

                        3 ->{}
                        2 ->{

                            mRvBgLocal.visibility=View.VISIBLE
                        }
                        1 ->{

                            hideAll()
                            mFlStylesContent.visibility = View.VISIBLE
                        }
                        0 ->{

                            hideAll()
                            mLlPoliceSuits.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // The police tab is removed for camera input, which matches the suits list having no
            // adapter in that case.
            if (mIsFromCamera)
                findViewById<LinearLayout>(R.id.ll_police).visibility = View.GONE
            // The presenter exists before the implement methods run, because their click listeners
            // call it. Background categories are requested right away and arrive through
            // onBgCategoriesLoaded.
            mEditPresenter = EditPresenter(this)
            mEditPresenter.loadBgCategory()
            // These methods assign the recycler and panel fields that the tab handlers and hideAll
            // use.
            implementPoliceSuits()
            implementStylesContent()
            implementBgServerContent()

            mFlSave = findViewById(R.id.fl_save)
            mFlStickers = findViewById(R.id.fl_stickers)
            mIvCropped = findViewById(R.id.iv_cropped)
            // With no path, the photo view stays empty and gets no touch listener, and
            // mImageStickerView stays null.
            val path = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
            path?.let {
                mIvCropped.setImageBitmap(BitmapFactory.decodeFile(it))
                // Touching the photo clears every sticker's border and makes the photo the
                // selected view. The seek bar is synced to the photo's alpha, ll_sticker_content
                // is hidden and the alpha bar is shown. mSbAlpha and mLlSbAlpha are assigned
                // further down, which works because this code runs only on a touch after onCreate
                // has finished.
                mIvCropped.setOnTouchListener(MultiTouchListener {
                    for (i in 0 until mFlStickers.childCount)
                        mFlStickers.getChildAt(i).setBackgroundResource(0)
                    mImageStickerView = mIvCropped
                    mSbAlpha.progress = mIvCropped.imageAlpha
                    if (findViewById<LinearLayout>(R.id.ll_sticker_content).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.ll_sticker_content).visibility = View.GONE
                    }
                    if (mLlSbAlpha.visibility == View.GONE)
                        mLlSbAlpha.visibility = View.VISIBLE
                })
                mImageStickerView = mIvCropped
            }
            mLlSbAlpha = findViewById(R.id.ll_sb_alpha)
            mSbAlpha = findViewById(R.id.sb_alpha)
            // The bar track and thumb are tinted with the focused text colour so they match the
            // focused tab label.
            mSbAlpha.progressDrawable.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
            mSbAlpha.thumb.setColorFilter(mTextFocusedColor, PorterDuff.Mode.SRC_ATOP)
            mSbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The progress is copied as is into imageAlpha, which ImageView takes as 0 to
                    // 255. Each selection copies the selected view's alpha back into the bar, so
                    // the bar always starts from that view's own value.
                    mImageStickerView?.imageAlpha = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
            findViewById<ImageView>(R.id.iv_sticker_delete).setOnClickListener { onStickerDeleteClick() }
            findViewById<ImageView>(R.id.iv_sticker_flip).setOnClickListener { animateStickerFlip() }
            findViewById<ImageView>(R.id.iv_sticker_paint).setOnClickListener { onStickerPaintClick() }
            findViewById<ImageView>(R.id.iv_sticker_erase).setOnClickListener { onStickerEraseClick() }
            // A progress dialog that cannot be cancelled, reused by showProgressDialog and
            // dismissProgressDialog.
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)

            // Women mode only swaps the police and styles tab icons here; the content differences
            // are chosen in the implement methods.
            if (mMode == MainActivity.MODE_WOMEN) {
                mIvPolice.setImageResource(R.drawable.ic_women_police_suits)
                mIvStyles.setImageResource(R.drawable.wostylesbtn)
            }

            // Sets the default background last, because setParams writes to both mFlSave and
            // mIvCropped, which are assigned above.
            changeBackground(R.drawable.pbg01)
        }catch (e:Exception){
            // Reached when any setup step throws. The activity finishes without a usable screen.
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }


    /**
     * To release view's memory
     */
    override fun onDestroy() {
        // Adapters are detached so the lists drop their references to views and bitmaps. Only what
        // onCreate assigned before any failure is released.
        if (::mRvPoliceSuits.isInitialized) mRvPoliceSuits.setAdapter(null)
        if (::mRvBgLocal.isInitialized) mRvBgLocal.setAdapter(null)
        if (::mRvBgCategory.isInitialized) mRvBgCategory.adapter = null
        if (::mRvBgSubCategory.isInitialized) mRvBgSubCategory.adapter = null
        if (::mRvStylesCategory.isInitialized) mRvStylesCategory.adapter = null
        if (::mRvStylesSubCategory.isInitialized) mRvStylesSubCategory.adapter = null
        // Lets the presenter release whatever it holds before the activity goes away.
        if (::mEditPresenter.isInitialized) mEditPresenter.onDestroy()
        super.onDestroy()
    }


    /**
     * Handling back pressed
     */
    override fun onBackPressed() {
        // Back shows a confirm dialog instead of leaving at once; super is not called, so the
        // screen closes only through Yes.
        val builder =
            AlertDialog.Builder(this@EditActivity)
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        val dialogView: View =
            LayoutInflater.from(
                this@EditActivity
            ).inflate(R.layout.dialog_custom, viewGroup, false)
        builder.setView(dialogView)
        val cvYes = dialogView.findViewById<CardView>(R.id.cv_yes)
        val cvNo = dialogView.findViewById<CardView>(R.id.cv_no)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        // A transparent window background leaves only the inflated card layout visible.
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        // Yes finishes the screen with a slide-out animation. No only closes the dialog. Because
        // the dialog is not cancelable, one of the two cards must be pressed.
        cvYes.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            alertDialog.cancel() }
        cvNo.setOnClickListener { alertDialog.cancel() }
    }


    /**
     * Handling Activity Results
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Paint and erase results replace the bitmap of the currently selected view. If nothing is
        // selected, the safe call skips the update.
        if (requestCode == RC_STICKER_PAINT_ACTIVITY && resultCode == RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("android.intent.extra.IMAGE_PATH")))
        }
        if (requestCode == RC_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("android.intent.extra.IMAGE_PATH")))
        }
        if (requestCode == RC_BEAUTY_ACTIVITY && resultCode == RESULT_OK && data != null) {
            // A beauty result always replaces the photo, whatever is selected, since the beauty
            // screen was started with the photo's bitmap.
            mIvCropped.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("android.intent.extra.IMAGE_PATH")))
        }
    }


    //Overridden Methods

    override fun openStickersActivity(path: String) {

    }


    /**
     * The model is stored so onMoreBgClick can look up a category later. A category click loads
     * that category's sub-categories only when the network is available; otherwise it shows a
     * snackbar.
     */
    override fun onBgCategoriesLoaded(bgCategoryModel: BgCategoryModel) {
        mBgCategoryModel = bgCategoryModel
        mRvBgCategoryAdapter =
            RvBgCategoryAdapter(layoutInflater, bgCategoryModel, object : RvBgCategoryAdapter.OnClickListener {
                override fun onClick(refCode: Int) {
                    if (mNetworkUtils.isNetworkAvailable(this@EditActivity))
                        mEditPresenter.loadBgSubCategory(refCode)
                    else
                        showPopUp("Please enable internet")
                }
            })
        mRvBgCategory.adapter = mRvBgCategoryAdapter
    }


    /**
     * To show background sub category
     * @param bgSubCategoryModel
     */
    override fun onBgSubCategoriesLoaded(bgSubCategoryModel: BgSubCategoryModel) {
        // A fresh two-column staggered layout is set on each load. Items are sized to 80 percent
        // of the screen width, so a 1080-pixel-wide screen gives 864. A pick closes the server
        // panel and applies the bitmap as the new background.
        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRvBgSubCategory.adapter =
            RvBgSubCategoryAdapter(
                layoutInflater, bgSubCategoryModel, (resources.displayMetrics.widthPixels * 0.8f).toInt(),
                object : RvBgSubCategoryAdapter.OnClickListener {
                    override fun onClick(bitmap: Bitmap) {
                        mLlBgServer.visibility = View.GONE
                        changeBackground(bitmap)
                    }
                })
    }


    /**
     * To show snack bar message
     * @param message
     */
    override fun showPopUp(message: String) {
        // The snackbar attaches to the fl_save frame. Its layout params are
        // replaced with CoordinatorLayout params so that it can be moved with a top margin.
        val snackbar = Snackbar.make(findViewById<View>(R.id.fl_save), message, Snackbar.LENGTH_SHORT)
        val snackbarView = snackbar.view
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The snackbar is pushed down from the top by the screen height minus three and a half
        // action bar heights. For example, 1920 − (168 × 3.5 = 588) gives a top margin of 1332
        // pixels.
        params.setMargins(0, resources.displayMetrics.heightPixels - (SizeUtils.getActionBarHeight(this) * 3.5).toInt(), 0, 0)
        snackbarView.layoutParams = params
        snackbar.show()
    }


    /**
     * To show progress dialog while
     * Data loading
     * @param message
     */
    override fun showProgressDialog(message: String) {
        // Any dialog already showing is dismissed first, so the new message replaces it rather
        // than stacking on it.
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }


    /**
     * To dismiss progress dialog
     * after data loaded
     */
    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }


    /**
     * To navigate to spiral activity
     * @param path
     */
    override fun openSpiralActivity(path: String) {
        // This screen is finished after starting SpiralActivity, so back from there does not
        // return to the editor.
        startActivity(
            Intent(this@EditActivity, SpiralActivity::class.java)
                .putExtra("android.intent.extra.IMAGE_PATH", path)
        )
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    /**
     * To navigate to beauty activity
     * @param path
     */
    override fun openBeautyActivity(path: String) {
        // Started for a result; onActivityResult decodes the returned IMAGE_PATH into the photo
        // view.
        startActivityForResult(
            Intent(
                this@EditActivity,
                BeautyActivity::class.java
            )
                .putExtra("android.intent.extra.IMAGE_PATH", path),
            RC_BEAUTY_ACTIVITY
        )
    }


    /**
     * To navigate to sticker paint activity
     * @param path
     */
    override fun openPaintActivity(path: String) {
        // Started for a result; the returned image replaces the selected view's bitmap under
        // RC_STICKER_PAINT_ACTIVITY.
        startActivityForResult(
            Intent(
                this@EditActivity,
                StickerPaintActivity::class.java
            )
                .putExtra("android.intent.extra.IMAGE_PATH", path), RC_STICKER_PAINT_ACTIVITY)
    }


    /**
     * To navigate to erase activity
     * @param path
     */
    override fun openEraseCropActivity(path: String) {
        // Sends REQUEST_MODE as true alongside the image path. The returned image replaces the
        // selected view's bitmap under RC_ERASE_CROP_ACTIVITY.
        startActivityForResult(
            Intent(
                this@EditActivity,
                EraseCropActivity::class.java
            )
                .putExtra("android.intent.extra.IMAGE_PATH", path)
                .putExtra("android.intent.extra.REQUEST_MODE", true),
            RC_ERASE_CROP_ACTIVITY
        )
    }


    /**
     * To make clicked view normal by changing
     * Scale and tint color
     * And Change new view's scale and tint color
     * @param llNew
     * @param ivNew
     * @param tvNew
     */
    private fun changeClickedImageColor(
        llNew: LinearLayout,
        ivNew: ImageView,
        tvNew: TextView
    ) {
        // The previous tab is returned to its resting look: no background, 0.8 scale and the
        // unfocused tint. If the same tab is clicked twice, it is reset here and then focused
        // again below, so it ends up focused.
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        // The new tab gets the focused background and tint, then animates from its current scale
        // to 0.9 over 250 ms.
        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(mFocusedColor)
        tvNew.setTextColor(mTextFocusedColor)
        ivNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250L).start()
        tvNew.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250L).start()
        mLlPrev = llNew
        mIvPrev = ivNew
        mTvPrev = tvNew
    }


    /**
     * To hide police suits
     * Styles content, bg server content
     * and sb alpha
     */
    private fun hideAll() {
        // Besides the three content panels and the local background row, this hides the alpha bar
        // and ll_sticker_content. mImageStickerView keeps its value, so a later touch or pick
        // brings the tools back.
        mLlPoliceSuits.visibility = View.GONE
        mFlStylesContent.visibility = View.GONE
        mLlBgServer.visibility = View.GONE
        mLlSbAlpha.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_sticker_content).visibility = View.GONE
        mRvBgLocal.visibility =View.GONE
    }


    /**
     * To initialize implement Police suits content
     * This method call from on create
     */
    private fun implementPoliceSuits() {
        // A two-column grid whose cells are half the screen width. Men or women suit drawables are
        // chosen by mMode.
        mRvPoliceSuits = findViewById(R.id.rv_police_suits)
        mRvPoliceSuits.layoutManager = GridLayoutManager(this, 2)
        // In camera mode no adapter is attached, so the grid stays empty.
        if (!mIsFromCamera)
        mRvPoliceSuits.adapter = RvPoliceSuitsAdapter(
            layoutInflater, if (mMode == MainActivity.MODE_MEN)
                DrawableResources.mArrMenPoliceSuits
            else DrawableResources.mArrWomenPoliceSuits, false,
            resources.displayMetrics.widthPixels / 2,
            object : RvPoliceSuitsAdapter.OnClickListener {
                // Picking a suit closes the panel and adds it as a TAG_SUITS sticker at the
                // drawable's decoded size.
                override fun onClick(resId: Int) {
                    mLlPoliceSuits.visibility = View.GONE
                    addSticker(BitmapFactory.decodeResource(resources, resId), TAG_SUITS)
                }
            })
        // Assigned after the adapter is built. The adapter's click listener reads it only when an
        // item is clicked.
        mLlPoliceSuits = findViewById(R.id.ll_police_suits)
        findViewById<ImageView>(R.id.iv_suits_hide).setOnClickListener { mLlPoliceSuits.visibility = View.GONE }
    }


    /**
     * To initialize implement styles content
     * This method call from on create
     */
    private fun implementStylesContent() {
        mRvStylesCategory = findViewById(R.id.rv_styles_category)
        mRvStylesCategory.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A horizontal category row for the men or women set. A click scrolls the sub-category
        // grid to the top before swapping its images, so the new set starts at its first item. The
        // listener uses mRvStylesSubCategoryAdapter, which is assigned below but is read only on
        // click.
        mRvStylesCategory.adapter = RvStylesCategoryAdapter(this, layoutInflater, mMode == MainActivity.MODE_MEN, object : RvStylesCategoryAdapter.OnClickListener {
            override fun onClick(clickPosition: Int) {
                mRvStylesSubCategory.scrollToPosition(0)
                mRvStylesSubCategoryAdapter.changeImages(clickPosition)
            }
        })
        mRvStylesSubCategory = findViewById(R.id.rv_styles_aub_category)
        mRvStylesSubCategory.layoutManager = GridLayoutManager(this, 2)
        // The third argument is 0 for men and 1 for women. A pick closes the styles panel and adds
        // the drawable as a sticker tagged from its position by getTag.
        mRvStylesSubCategoryAdapter = RvStylesSubCategoryAdapter(
            this, resources.displayMetrics.widthPixels / 2,
            if (mMode == MainActivity.MODE_MEN) 0 else 1,
            object : RvStylesSubCategoryAdapter.OnClickListener {
                override fun onClick(resId: Int, arrPosition: Int) {
                    mFlStylesContent.visibility = View.GONE
                    addSticker(BitmapFactory.decodeResource(resources, resId), getTag(arrPosition))
                }
            })
        mRvStylesSubCategory.adapter = mRvStylesSubCategoryAdapter
        mFlStylesContent = findViewById(R.id.fl_styles_content)
        findViewById<ImageView>(R.id.iv_styles_hide).setOnClickListener { mFlStylesContent.visibility = View.GONE }
    }


    /**
     * To initialize implement background content
     * This method call from on create
     */
    private fun implementBgServerContent() {
        mRvBgLocal = findViewById(R.id.rv_bg_local)
        mRvBgLocal.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        // A horizontal row of bundled backgrounds. An item reporting resId 0 is the entry that
        // opens the server categories; any other value is applied as a drawable background.
        mRvBgLocal.adapter = RvBgLocalAdapter(this,object : RvBgLocalAdapter.OnClickListener{
            override fun onClick(resId: Int) {
                mRvBgLocal.visibility=View.GONE
                if (resId == 0)
                    onMoreBgClick()
                else
                    changeBackground(resId)

            }
        })
        // The server category and sub-category lists get their layout managers here. Their
        // adapters arrive later from the presenter callbacks.
        mRvBgCategory = findViewById(R.id.rv_bg_category)
        mRvBgCategory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvBgSubCategory = findViewById(R.id.rv_bg_sub_category)
        mRvBgSubCategory.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLlBgServer = findViewById(R.id.ll_bg_server)
        findViewById<ImageView>(R.id.iv_bg_hide).setOnClickListener { mLlBgServer.visibility = View.GONE }
    }


    /**
     * To animate selected sticker flip
     */
    private  fun animateStickerFlip() {
        // Toggles rotationY between 0 and 180 over 250 ms. Any other angle, such as 90 halfway
        // through a flip, animates to 180.
        mImageStickerView?.run {
            this.animate()
                .rotationY(if (this.rotationY == 180f) 0f else 180f)
                .setDuration(250L)
                .start()
        }
    }


    /**
     * To get bitmap after edit completed
     * @return
     */
    fun getBitmap(): Bitmap {
        // Sticker borders are cleared first so no selection frame appears in the image. The
        // drawing cache of fl_save is copied with createBitmap before the cache is turned off, so
        // the result matches the size of fl_save set in setParams.
        for (i in 0 until mFlStickers.childCount)
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        mFlSave.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(mFlSave.drawingCache)
        mFlSave.isDrawingCacheEnabled = false
        return bitmap
    }


    /**
     * To add a sticker, or to replace the existing
     * sticker of the same type
     * @param bitmap
     * @param type
     */
    private fun addSticker(bitmap: Bitmap, type: String) {
        // Counts the stickers that already carry this tag. position ends up as the index of the
        // last match.
        Log.e("type", type)
        var sameTypeCount = 0
        var position = 0
        for (i in 0 until mFlStickers.childCount) {
            if ((mFlStickers.getChildAt(i) as ImageView).tag == type) {
                sameTypeCount++
                position = i
            }
        }
        // Hair, caps, sun glass, mustache and suits allow one sticker each, so a second pick
        // replaces the first. Beard allows one in men mode and two in women mode: the first two
        // beard picks in women mode add stickers and the third replaces the later one. Every other
        // tag always adds a new sticker.
        val replaceExisting = when (type) {
            TAG_HAIR,
            TAG_CAPS,
            TAG_SUN_GLASS,
            TAG_MUSTACHE,
            TAG_SUITS -> sameTypeCount == 1
            TAG_BEARD ->
                if (mMode == MainActivity.MODE_MEN)
                    sameTypeCount == 1
                else sameTypeCount == 2
            else -> false
        }
        if (replaceExisting) {
            (mFlStickers.getChildAt(position) as ImageView).run {
                // Suits keep the bitmap's own size. Every other sticker is scaled to 300 × 300
                // pixels whatever its aspect ratio.
                if (type == TAG_SUITS)
                    this.setImageBitmap(
                        Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false))
                else
                    this.setImageBitmap(
                        Bitmap.createScaledBitmap(bitmap, 300, 300, false))

                // Replacing reuses the existing view, so its position, flip, alpha, tag and layout
                // size stay the same. It is then selected as if touched.
                onStickerTouch(this)
            }
        } else {
            // A new sticker gets its tag, the border background, a touch listener that selects it,
            // and 5 pixels of padding inside the border.
            val imageSticker = ImageView(this)
            if (type == TAG_SUITS)
                imageSticker.setImageBitmap(
                    Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false))
            else
                imageSticker.setImageBitmap(
                    Bitmap.createScaledBitmap(bitmap, 300, 300, false))
            imageSticker.tag = type
            imageSticker.setBackgroundResource(R.drawable.shape_sticker_background)
            imageSticker.setOnTouchListener(MultiTouchListener {
                onStickerTouch(it as ImageView)
            })
            imageSticker.setPadding(5, 5, 5, 5)


            val params: FrameLayout.LayoutParams
            // The layout size matches the bitmap: the suit's own dimensions, or 300 × 300 for
            // other stickers. Every sticker starts centred in fl_stickers.
            if (type == TAG_SUITS)
                params=FrameLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight()).apply { this.gravity = Gravity.CENTER }
            else
                params=FrameLayout.LayoutParams(300,300).apply { this.gravity = Gravity.CENTER }

            // New stickers are appended, so they draw above earlier ones. Each becomes the
            // selected view, shows the sticker tools and sets the seek bar to its alpha.
            mFlStickers.addView(imageSticker, params)
            if (findViewById<LinearLayout>(R.id.ll_sticker_content).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.ll_sticker_content).visibility = View.VISIBLE
            }
            mImageStickerView = imageSticker
            if (mLlSbAlpha.visibility == View.GONE)
                mLlSbAlpha.visibility = View.VISIBLE
            mSbAlpha.progress = imageSticker.imageAlpha
        }
    }


    /**
     * Handle sticker touch while user clicks on
     * Sticker
     * @param stickerView
     */
    private fun onStickerTouch(stickerView: ImageView) {
        // Clearing every border first means at most one sticker shows the selection frame at a
        // time.
        for (i in 0 until mFlStickers.childCount) mFlStickers.getChildAt(i).setBackgroundResource(0)
        mImageStickerView = stickerView
        stickerView.setBackgroundResource(R.drawable.shape_sticker_background)
        if (findViewById<LinearLayout>(R.id.ll_sticker_content).visibility == View.GONE) {
            findViewById<LinearLayout>(R.id.ll_sticker_content).visibility = View.VISIBLE
        }
        if (mLlSbAlpha.visibility == View.GONE)
            mLlSbAlpha.visibility = View.VISIBLE
        mSbAlpha.progress = stickerView.imageAlpha

    }


    /**
     * Handle sticker delete click
     */
    private fun onStickerDeleteClick() {
        // Removes the selected view from the sticker frame and hides the sticker tools.
        if (mImageStickerView != null) {
            mFlStickers.removeView(mImageStickerView)
            mImageStickerView = null
            if (findViewById<LinearLayout>(R.id.ll_sticker_content).visibility == View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_sticker_content).visibility = View.GONE

        }
        // Selection then moves to the topmost remaining sticker (the last child). With no stickers
        // left, it falls back to the photo, and the bar shows the photo's alpha.
        if (mFlStickers.childCount > 0) {
            val stickerView = mFlStickers.getChildAt(mFlStickers.childCount -1) as ImageView
            onStickerTouch(stickerView)
        } else {
            mImageStickerView = mIvCropped
            mSbAlpha.progress = mIvCropped.imageAlpha
        }
    }


    /**
     * To handle sticker paint click
     */
    private fun onStickerPaintClick() {
        // Hands the selected view's bitmap to the presenter. If nothing is selected or the
        // drawable has no bitmap, nothing happens.
        mImageStickerView?.run {
            (this.drawable as BitmapDrawable).bitmap?.let {
                mEditPresenter.onPaintClick(it, this@EditActivity)
            }
        }
    }


    /**
     * To handle sticker erase click
     */
    private fun onStickerEraseClick() {
        // Same pattern as paint, but goes to the presenter's erase path; the result returns under
        // RC_ERASE_CROP_ACTIVITY.
        mImageStickerView?.run {
            (this.drawable as BitmapDrawable).bitmap?.let {
                mEditPresenter.onEraseClick(it, this@EditActivity)
            }
        }
    }


    /**
     * To change background after it is selected
     * From local storage
     * @param resId
     */
    private fun changeBackground(resId: Int) {
        // The target size is the screen width by the screen height minus the action bar. For
        // example, 1080 × 1920 with a 168-pixel bar gives 1080 × 1752; setParams then sizes
        // fl_save to whatever the resizer returns.
        setParams(
            mBitmapResizer.resizeBitmap(
                resources, resId, resources.displayMetrics.widthPixels,
                resources.displayMetrics.heightPixels - SizeUtils.getActionBarHeight(this)
            )
        )
    }


    /**
     * To change background after it is selected
     * From server
     * @param bitmap
     */
    private fun changeBackground(bitmap: Bitmap) {
        // Resizes server bitmaps to the same target size as bundled ones, so both sources lay out
        // fl_save the same way.
        setParams(mBitmapResizer.resizeBitmap(
            bitmap, resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels - SizeUtils.getActionBarHeight(this)
        ))
    }


    /**
     * To set params to frame layout before
     * Background changed
     * @param bitmap
     */
    private fun setParams(bitmap: Bitmap) {
        // fl_save takes exactly the bitmap's size, centred vertically, so captures from getBitmap
        // match the background.
        val params = FrameLayout.LayoutParams(bitmap.width, bitmap.height).apply { this.gravity = Gravity.CENTER_VERTICAL }
        mFlSave.layoutParams = params
        mFlSave.background = bitmap.toDrawable(resources)
        // The photo's move, scale and rotation are reset so it starts unmoved on every new
        // background. Sticker transforms are left as they are.
        mIvCropped.translationX = 0f
        mIvCropped.translationY = 0f
        mIvCropped.scaleX = 1.0f
        mIvCropped.scaleY = 1.0f
        mIvCropped.rotation = 0f
    }


    /**
     * This will call when user clicks on more button
     * In background
     */
    private fun onMoreBgClick() {
        // Looks for the first category whose name equals military, ignoring case, and falls back
        // to index 0 if none matches.
        if (mNetworkUtils.isNetworkAvailable(this)) {
            mBgCategoryModel?.run {
                var catePosition = 0
                for (i in 0 until this.list.size)
                    if (this.list[i].name
                            .equals(
                                "military",
                                true
                            )
                    ) {
                        catePosition = i
                        break
                    }
                // Loads that category's sub-categories, highlights it in the category list and
                // opens the server panel. The return skips the snackbar below.
                mEditPresenter.loadBgSubCategory(
                    this.list[catePosition].refCode.toInt()
                )
                mRvBgCategoryAdapter?.changeColor(catePosition)
                mLlBgServer.visibility = View.VISIBLE
                return
            }
        }
        // Reached with no network, or before onBgCategoriesLoaded has stored a model.
        showPopUp("Please enable internet")
    }


    /**
     * To get tag based on position
     * @param position
     * @return
     */
    private fun getTag(position: Int): String {
        // Maps a styles position to a sticker tag. Positions without a branch, including 6, give
        // TAG_FLAGS.
        return when (position) {
            0 -> TAG_HAIR
            1 -> TAG_BEARD
            2 -> TAG_MUSTACHE
            3 -> TAG_CAPS
            4 -> TAG_WEAPONS
            5 -> TAG_VEHICLES
            7 -> TAG_SUN_GLASS
            8 -> TAG_EMOJIS
            9 -> TAG_ANIMALS
            else -> TAG_FLAGS
        }
    }
}

/*
 * Runs an image-beautify screen that opens the picture whose path arrives in the
 * "android.intent.extra.IMAGE_PATH" extra. Tool buttons switch the editing mode: a horizontal
 * colour palette for foundation or hair colour, erase, pinch zoom, and sliders for blemish and
 * whitening. Each button changes which controls are visible and what touch handling BeautyView
 * has. Slider releases and the Done action hand the current bitmap to BeautyPresenter, which calls
 * back through the View methods here to show progress, show messages, swap the displayed bitmap,
 * or return the saved path with RESULT_OK. The click listeners are attached before mBeautyView and
 * mRvBeauty are assigned; they work because they only run on later clicks.
 */
package com.telrania.policer.beauty

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.R
import com.telrania.policer.baseutils.MultiTouchListener
import com.telrania.policer.beauty.adapters.RvBeautyAdapter
import com.telrania.policer.dialog.ProgressDialog
import com.google.android.material.snackbar.Snackbar

/**
 * Implements BeautyPresenter.View so the presenter can drive the progress dialog, snackbars,
 * bitmap replacement and the finishing of this screen.
 */
class BeautyActivity : AppCompatActivity(), BeautyPresenter.View {


    private lateinit var mIvFoundation: ImageView
    private lateinit var mIvHairColor: ImageView
    private lateinit var mIvRemove: ImageView
    private lateinit var mIvZoom: ImageView
    private lateinit var mIvBlemish: ImageView
    private lateinit var mIvWhitening: ImageView
    private lateinit var mTvFoundation: TextView
    private lateinit var mTvHairColor: TextView
    private lateinit var mTvRemove: TextView
    private lateinit var mTvZoom: TextView
    private lateinit var mTvBlemish: TextView
    private lateinit var mTvWhitening: TextView

    private lateinit var mBeautyView: BeautyView
    /**
     * Two palettes, foundation at index 0 and hair at index 1, each with 26 entries; entry 0 is a
     * drawable resource, not a colour, and both arrays are passed unchanged to RvBeautyAdapter.
     */
    private val mArrBeauty = arrayOf(
        intArrayOf(
            R.drawable.icon_none,
            R.color.colorFoundation01,
            R.color.colorFoundation02,
            R.color.colorFoundation03,
            R.color.colorFoundation04,
            R.color.colorFoundation05,
            R.color.colorFoundation06,
            R.color.colorFoundation07,
            R.color.colorFoundation08,
            R.color.colorFoundation09,
            R.color.colorFoundation010,
            R.color.colorFoundation011,
            R.color.colorFoundation012,
            R.color.colorFoundation013,
            R.color.colorFoundation014,
            R.color.colorFoundation015,
            R.color.colorFoundation016,
            R.color.colorFoundation017,
            R.color.colorFoundation018,
            R.color.colorFoundation019,
            R.color.colorFoundation020,
            R.color.colorFoundation021,
            R.color.colorFoundation022,
            R.color.colorFoundation023,
            R.color.colorFoundation024,
            R.color.colorFoundation025
        ),
        intArrayOf(
            R.drawable.icon_none,
            R.color.colorHair01,
            R.color.colorHair02,
            R.color.colorHair03,
            R.color.colorHair04,
            R.color.colorHair05,
            R.color.colorHair06,
            R.color.colorHair07,
            R.color.colorHair08,
            R.color.colorHair09,
            R.color.colorHair010,
            R.color.colorHair011,
            R.color.colorHair012,
            R.color.colorHair013,
            R.color.colorHair014,
            R.color.colorHair015,
            R.color.colorHair016,
            R.color.colorHair017,
            R.color.colorHair018,
            R.color.colorHair019,
            R.color.colorHair020,
            R.color.colorHair021,
            R.color.colorHair022,
            R.color.colorHair023,
            R.color.colorHair024,
            R.color.colorHair025
        )

    )
    private lateinit var mBeautyPresenter: BeautyPresenter
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * The three colours stay 0 until onCreate resolves them from resources.
     */
    private var mFocusedColor: Int = 0
    private var mTextFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    private lateinit var mRvBeauty: RecyclerView
    /**
     * The tool highlighted at the moment; these stay null until the first selection, so the ?.
     * calls in changeClickedImageColor skip un-highlighting on that first call.
     */
    private var mIvPrev: ImageView? = null
    private var mLlPrev: LinearLayout? = null
    private var mTvPrev: TextView? = null

    companion object {
        private const val ACTION_BAR_TITLE = "Beautify Image"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_beauty)
        try {
            mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)
            mIvFoundation = findViewById(R.id.iv_foundation)
            mIvHairColor = findViewById(R.id.iv_hair_color)
            mIvRemove = findViewById(R.id.iv_remove)
            mIvZoom = findViewById(R.id.iv_zoom)
            mIvBlemish = findViewById(R.id.iv_blemish)
            mIvWhitening = findViewById(R.id.iv_whitening)
            mTvFoundation = findViewById(R.id.tv_foundation)
            mTvHairColor = findViewById(R.id.tv_hair_color)
            mTvRemove = findViewById(R.id.tv_remove)
            mTvZoom = findViewById(R.id.tv_zoom)
            mTvBlemish = findViewById(R.id.tv_blemish)
            mTvWhitening = findViewById(R.id.tv_whitening)
            // Foundation mode clears any zoom touch listener, shows the palette, hides the blemish
            // slider and loads the foundation colours.
            findViewById<LinearLayout>(R.id.ll_foundation).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_foundation),
                    mIvFoundation,
                    mTvFoundation
                )
                // Passing null removes a MultiTouchListener left by zoom mode, so the image stops
                // panning and scaling.
                mBeautyView.setOnTouchListener(null)
                mRvBeauty.visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = View.GONE
                setBeautyAdapter(true, mArrBeauty[0])
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.GONE)
            }
            // Hair mode sets up the same controls as foundation mode, but with the hair palette
            // and the adapter flag false.
            findViewById<LinearLayout>(R.id.ll_hair_color).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_hair_color),
                    mIvHairColor,
                    mTvHairColor
                )
                mBeautyView.setOnTouchListener(null)
                mRvBeauty.visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.GONE)
                setBeautyAdapter(false, mArrBeauty[1])
            }
            // Whitening shows its slider and the reset button only. The palette, blemish slider
            // and touch listener stay as the previous tool left them.
            findViewById<LinearLayout>(R.id.ll_whitening).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_whitening),
                    mIvWhitening,
                    mTvWhitening
                )
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.VISIBLE)
                findViewById<SeekBar>(R.id.sb_whitener).visibility = View.VISIBLE
            }
            // Erase mode hides the palette and blemish slider and asks BeautyView to drop the
            // applied shader.
            findViewById<LinearLayout>(R.id.ll_remove).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_remove),
                    mIvRemove,
                    mTvRemove
                )
                mBeautyView.setOnTouchListener(null)
                mRvBeauty.visibility = View.GONE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = View.GONE
                mBeautyView.eraseShader()
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.GONE)
            }
            findViewById<LinearLayout>(R.id.ll_zoom).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_zoom),
                    mIvZoom,
                    mTvZoom
                )
                // Zoom mode gives BeautyView a MultiTouchListener so gestures move and scale it;
                // the other modes clear it again.
                mBeautyView.setOnTouchListener(MultiTouchListener(null))
                mRvBeauty.visibility = View.GONE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.GONE)
            }
            // Blemish mode is the only handler that hides the whitening slider.
            findViewById<LinearLayout>(R.id.ll_blemish).setOnClickListener {
                changeClickedImageColor(
                    findViewById<LinearLayout>(R.id.ll_blemish),
                    mIvBlemish,
                    mTvBlemish
                )
                findViewById<ImageView>(R.id.iv_reset).setVisibility(View.VISIBLE)
                mBeautyView.setOnTouchListener(null)
                mRvBeauty.visibility = View.GONE
                findViewById<SeekBar>(R.id.sb_whitener).visibility = View.GONE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = View.VISIBLE
            }
            // Reset zeroes the whitening slider and resets BeautyView; the blemish slider keeps
            // its position.
            findViewById<ImageView>(R.id.iv_reset).setOnClickListener {
                findViewById<SeekBar>(R.id.sb_whitener).progress = 0
                mBeautyView.reset()
            }
            setUpActionBar()
            mBeautyView = findViewById<BeautyView>(R.id.beauty_view)
            // Without a path the result becomes RESULT_CANCELED and finish() is requested.
            // finish() does not stop onCreate, so the setup below still runs.
            val iImagePath = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
            if (iImagePath != null) {
                mBeautyView.setBitmap(iImagePath)
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            // A horizontal LinearLayoutManager lays the palette swatches out in one scrolling row.
            mRvBeauty = findViewById(R.id.rv_beauty)
            mRvBeauty.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // Starts in foundation mode with that button highlighted and the foundation palette
            // loaded, matching what the foundation click does.
            changeClickedImageColor(
                findViewById<LinearLayout>(R.id.ll_foundation),
                mIvFoundation,
                mTvFoundation
            )
            setBeautyAdapter(true, mArrBeauty[0])
            // Not cancellable, so the user cannot dismiss it while the presenter is working.
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)
            mBeautyPresenter = BeautyPresenter(this)
            findViewById<SeekBar>(R.id.sb_blemish).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                // Blemish processing runs only when the thumb is released, and not at progress 0.
                // For example, releasing at 30 calls processBitmap(30f, current bitmap).
                override fun onStopTrackingTouch(p0: SeekBar?) {
                    if (p0 != null && p0.progress > 0)
                        mBeautyPresenter.processBitmap(
                            p0.progress.toFloat(), mBeautyView.bitmap
                        )
                }
            })
            findViewById<SeekBar>(R.id.sb_whitener).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                // Unlike blemish, whitening also runs at progress 0. A null SeekBar falls back to
                // 100f.
                override fun onStopTrackingTouch(p0: SeekBar?) {
                    mBeautyPresenter.processWhiteningBitmap(
                        p0?.progress?.toFloat() ?: 100f,
                        mBeautyView.bitmap
                    )
                }
            })
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Something Went Wrong.Please Try Again!!!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }

    }

    /**
     * If onCreate failed before the lateinit fields were set, touching them throws. The catch
     * handles that, and super.onDestroy() still runs afterwards.
     */
    override fun onDestroy() {
        try {
            // Detaching the adapter releases the palette adapter and its click listener, which
            // refers back to this activity.
            mRvBeauty.adapter = null
            mBeautyPresenter.onDestroy()
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Something Went Wrong.Please Try Again!!!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_effects, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Done passes BeautyView's final bitmap to the presenter, which reports back through
     * showProgressDialog, showPopUp or finishActivity. Other items fall through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean

        if (item.itemId == R.id.action_done) {
            val iFinalBitmap = mBeautyView.finalBitmap
            mBeautyPresenter.onDoneClick(iFinalBitmap, this)
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    /**
     * The toolbar's up arrow behaves like the back button, so no result is set on that path.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Dismissing a dialog that is already showing before re-showing it lets a second call replace
     * the message instead of stacking dialogs.
     */
    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    /**
     * Anchored to fl_root so the snackbar appears within this screen's root layout.
     */
    override fun showPopUp(message: String) {
        val iSnackBar = Snackbar.make(
            findViewById<FrameLayout>(R.id.fl_root),
            message, Snackbar.LENGTH_SHORT
        )
        iSnackBar.show()
    }

    /**
     * Returns the saved path under the same extra key the input path arrived in, so the caller
     * reads both the same way.
     */
    override fun finishActivity(path: String) {
        val data = Intent()
        data.putExtra("android.intent.extra.IMAGE_PATH", path)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The presenter delivers processed blemish or whitening results here, and they replace the
     * bitmap shown in BeautyView.
     */
    override fun changeBeautyViewBitmap(bitmap: Bitmap) {
        mBeautyView.changeBitmap(bitmap)
    }


    /**
     * Moves the highlight. The previous icon and label go back to 0.8 scale with the defocused
     * tint and no background. The new ones get the focused background and colours and animate to
     * 0.9 over 250 ms. Clicking the current tool again un-highlights and re-highlights the same
     * views.
     */
    private fun changeClickedImageColor(
        llNew: LinearLayout, ivNew: ImageView, textView: TextView
    ) {
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        ivNew.setBackgroundResource(R.drawable.focused_bg)
        ivNew.setColorFilter(mFocusedColor)
        textView.setTextColor(mTextFocusedColor)
        ivNew.animate().scaleX(.9f).scaleY(.9f).setDuration(250).start()
        textView.animate().scaleX(.9f).scaleY(.9f).setDuration(250).start()
        mLlPrev = llNew
        mIvPrev = ivNew
        mTvPrev = textView
    }

    /**
     * Uses toolbar_beauty as the action bar, with an up arrow and a fixed title.
     */
    private fun setUpActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar_beauty))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ACTION_BAR_TITLE
    }


    /**
     * Builds a new adapter for each mode switch, passing the palette and the foundation flag
     * through. On a swatch click, a null colour clears the shader and any other value is applied
     * as BeautyView's colour.
     */
    private fun setBeautyAdapter(isFoundationMode: Boolean, array: IntArray) {
        mRvBeauty.adapter =
            RvBeautyAdapter(this, array, isFoundationMode, object : RvBeautyAdapter.OnClickListener {
                override fun onClick(color: Int?) {
                    if (color == null) {
                        mBeautyView.setNoneShader()
                    } else {
                        mBeautyView.setColor(color)
                    }
                }
            })
    }


}

/*
 * Runs a full-screen camera preview with a suit image laid over it, and passes the captured photo
 * to AdjustActivity. onCreate builds a front-lens Fotoapparat on the CameraView, wires the buttons
 * and waits until the suit list is measured before giving it an adapter. Picking a suit sets
 * mResId, and the shutter and flip buttons work only once it is non-zero. The shutter writes the
 * photo to a new file under filesDir/camera, then starts AdjustActivity with the path, mode, suit,
 * and lens facing, and finishes. The camera starts in onResume and stops in onStop, and
 * changeCameraFacing replaces it with a new instance.
 */
package com.telrania.policer.camera.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.DrawableResources
import com.telrania.policer.R
import com.telrania.policer.baseutils.MultiTouchListener
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.camera.AdjustActivity
import com.telrania.policer.camera.adapter.RvGardenAdapter
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.main.MainActivity
import com.google.android.material.snackbar.Snackbar

import io.fotoapparat.Fotoapparat
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.view.CameraView

import java.io.File
import java.sql.Timestamp
import java.util.Date

class CameraActivity : AppCompatActivity() {

    /**
     * Kept when the intent carries no mode extra, and passed on to AdjustActivity.
     */
    private var mMode = MainActivity.MODE_MEN

    private lateinit var mCameraView: CameraView
    private lateinit var mIvMain: ImageView
    private lateinit var mRvSuits: RecyclerView
    private lateinit var mProgressDialog: ProgressDialog

    /**
     * Stays null if building it throws; every use is null-safe, and saveImage reports a failure
     * instead.
     */
    private var mFotoApparat: Fotoapparat? = null
    /**
     * Starts false to match the front() lens chosen in onCreate; changeCameraFacing flips it and
     * openActivity forwards it.
     */
    private var mIsFacingBack = false
    /**
     * Zero means no suit has been chosen yet; onSuitSelected is the only place that sets it.
     */
    private var mResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_camera)

        // Any mode other than MODE_MEN loads the women's suit list in setAdapter.
        mMode = intent.getIntExtra("android.intent.extra.SELECTED_MODE", mMode)

        mCameraView = findViewById(R.id.camera_view)

        // On failure the stack trace is printed and mFotoApparat stays null, so no preview starts
        // and the shutter shows a failure message.
        try {
            mFotoApparat = Fotoapparat
                .with(this@CameraActivity)
                .into(mCameraView)
                .lensPosition(front())
                .build()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        mIvMain = findViewById(R.id.image_main)
        val multiTouchListener = MultiTouchListener(null)
        mIvMain.setOnTouchListener(multiTouchListener)

        val ivCameraInvert = findViewById<ImageView>(R.id.image_camera_invert)
        ivCameraInvert.setOnClickListener { changeCameraFacing() }

        val ivCameraShutter = findViewById<ImageView>(R.id.image_camera_shutter)
        ivCameraShutter.setOnClickListener {
            if (mResId != 0) {
                showProgressDialog("saving image...")
                // The dialog is shown before saving, and every branch of saveImage dismisses it.
                saveImage()
                // Animates the shutter icon to an absolute rotation of 720 degrees, two turns from
                // rest, over 500 ms.
                ivCameraShutter.animate().rotation(720F).duration = 500L
            } else {
                showPopUp("Please add suit")
            }
        }

        val ivCameraFlip = findViewById<ImageView>(R.id.image_flip)
        ivCameraFlip.setOnClickListener {
            if (mResId != 0) {
                // Each tap adds 180 degrees around the vertical axis, so 0 → 180 mirrors the suit
                // and 180 → 360 looks unmirrored again.
                mIvMain.rotationY = mIvMain.rotationY + 180F
            } else {
                showPopUp("Please add suit")
            }
        }

        val ivSuits = findViewById<ImageView>(R.id.iv_suits)
        if (mMode == MainActivity.MODE_WOMEN) {
            ivSuits.setImageResource(R.drawable.ic_women_police_suits)
        }
        // Only reveals the list; onSuitSelected hides it after a pick.
        ivSuits.setOnClickListener { mRvSuits.visibility = View.VISIBLE }

        mRvSuits = findViewById(R.id.rv_garden)
        mRvSuits.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The adapter needs the list's measured height, so it is created on the first pre-draw
        // rather than here.
        measureRecyclerView()

        // Not cancelable, so the user cannot dismiss it while a picture is being saved.
        mProgressDialog = ProgressDialog(this).apply {
            setCancelable(false)
        }
    }

    override fun onResume() {
        super.onResume()
        mFotoApparat?.start()
    }

    override fun onStop() {
        // Stopping in onStop pairs with starting in onResume, so the camera is released whenever
        // the activity is no longer visible.
        mFotoApparat?.stop()
        super.onStop()
    }

    override fun onDestroy() {
        dismissProgressDialog()
        // Detaching the adapter drops its link to this activity and the listener.
        mRvSuits.adapter = null
        super.onDestroy()
    }

    /**
     * Back shows a confirmation instead; only the Exit button finishes the activity.
     */
    override fun onBackPressed() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Are you sure want to exit?")
            .setMessage("All of the changes will lost..!")
            .setCancelable(false)
            .setPositiveButton("Exit") { _: DialogInterface, _: Int -> finish() }
            .setNegativeButton("Cancel") { dialog: DialogInterface, _: Int -> dialog.cancel() }
        val dialog = alertDialog.create()
        dialog.show()
    }

    private fun showProgressDialog(message: String) {
        // Dismissing any visible dialog before setting the message makes a repeat call show the
        // dialog again with the new text.
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }

        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    private fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    private fun showPopUp(message: String) {
        val snackbar: Snackbar = Snackbar.make(findViewById<View>(R.id.fl_camera_root), message, Snackbar.LENGTH_SHORT)
        val snackBarView = snackbar.view;
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin places the snackbar 3.5 action-bar heights above the bottom of the
        // screen, e.g. 1920 px − 168 × 3.5 = 1920 − 588 = 1332 px.
        params.setMargins(
            0,
            resources.displayMetrics.heightPixels - (SizeUtils.getActionBarHeight(this) * 3.5).toInt(),
            0,
            0
        );
        snackBarView.layoutParams = params
        snackbar.show()
    }

    /**
     * Swap camera lens facing
     */
    private fun changeCameraFacing() {
        // The current instance is stopped and dropped before a new one is bound to the same
        // CameraView with the other lens.
        mFotoApparat?.stop()
        mFotoApparat = null

        if (mIsFacingBack) {
            mIsFacingBack = false
            mFotoApparat = Fotoapparat
                .with(this@CameraActivity)
                .into(mCameraView)
                .lensPosition(front())
                .build()
        } else {
            mIsFacingBack = true
            mFotoApparat = Fotoapparat
                .with(this@CameraActivity)
                .into(mCameraView)
                .lensPosition(back())
                .build()
        }

        // Started here because onResume does not run again for an in-place switch.
        mFotoApparat?.start()
    }

    /**
     * Save image
     */
    private fun saveImage() {
        if (mFotoApparat != null) {
            val file = createFile()
            if (file != null) {
                // The callback runs once the photo has been written to the file, and only then is
                // the next screen opened.
                mFotoApparat!!.takePicture().saveToFile(file).whenAvailable {
                    dismissProgressDialog()
                    openActivity(file.absolutePath, true)
                }
            } else {
                dismissProgressDialog()
                showPopUp("Failed to take picture")
            }
        } else {
            dismissProgressDialog()
            showPopUp("Failed to take picture")
        }
    }

    /**
     * saveImage always passes true for isCameraMode; finish() removes this screen so it is not
     * left behind AdjustActivity.
     */
    private fun openActivity(imagePath: String, isCameraMode: Boolean) {
        startActivity(
                Intent(this, AdjustActivity::class.java)
                        .putExtra("android.intent.extra.IMAGE_PATH", imagePath)
                        .putExtra("android.intent.extra.SELECTED_MODE", mMode)
                        .putExtra(EXTRA_RES_ID, mResId)
                        .putExtra(EXTRA_CAMERA_MODE, isCameraMode)
                        .putExtra(EXTRA_IS_FACING_BACK, mIsFacingBack)
        )
        finish()
    }

    /**
     * Measure recyclerview and set adapter
     */
    private fun measureRecyclerView() {
        mRvSuits.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removing the listener first makes it run only once, so only one adapter is
                    // created; returning true lets the frame draw.
                    mRvSuits.viewTreeObserver.removeOnPreDrawListener(this)
                    setAdapter()
                    return true
                }
            }
        )
    }

    private fun setAdapter() {
        // Read here because it is only valid after layout; the adapter receives it as its first
        // argument.
        val height = mRvSuits.measuredHeight

        val arrSuits = if (mMode == MainActivity.MODE_MEN) {
            DrawableResources.mArrMenPoliceSuits
        } else {
            DrawableResources.mArrWomenPoliceSuits
        }

        val rvGardenAdapter = RvGardenAdapter(
            height,
            arrSuits,
            layoutInflater,
            this,
            object : RvGardenAdapter.RvGardenAdapterListener {
                // Resets any move, scale, or rotation left from the previous suit, then shows the
                // new suit and records its id for the shutter and flip checks.
                override fun onSuitSelected(resId: Int) {
                    mIvMain.translationX = 0F
                    mIvMain.translationY = 0F
                    mIvMain.scaleX = 1F
                    mIvMain.scaleY = 1F
                    mIvMain.rotation = 0F
                    mIvMain.setBackgroundResource(resId)
                    mResId = resId
                    mRvSuits.visibility = View.GONE
                }
            }
        )

        mRvSuits.adapter = rvGardenAdapter
    }

    /**
     * @return File created file
     */
    private fun createFile(): File? {
        return try {
            val cache = File(filesDir, "camera")
            // mkdirs runs only when the folder is missing, and a false result makes the method
            // return null.
            val isMkDir = if (!cache.exists()) cache.mkdirs() else true
            if (isMkDir) {
                val date = Date()
                // The file name is the Timestamp's string form followed by "Image.png", under
                // filesDir/camera.
                val file = File(cache.absolutePath + File.separator + Timestamp(date.time) + "Image.png")
                // createNewFile returns false when the name already exists, which makes the method
                // return null.
                val isCreateFile = file.createNewFile()
                if (isCreateFile) {
                    file
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Extra keys put on the intent that opens AdjustActivity.
     */
    companion object {
        const val EXTRA_IS_FACING_BACK = "android.intent.extra.IS_FACING_BACK"
        const val EXTRA_CAMERA_MODE = "android.intent.extra.CAMERA_MODE"
        const val EXTRA_RES_ID = "android.intent.extra.RES_ID"
    }

}

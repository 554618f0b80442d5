/*
 * Turns an image file named by the IMAGE_PATH extra into an editable bitmap in EraseView, then, on
 * the toolbar's Done item, hands EraseView's current bitmap to ErasePresenter for saving. The
 * presenter drives the screen back through the ErasePresenter.View methods: progress dialog,
 * snackbar popups, and openBackgroundsActivity with the saved path. The lateinit fields are set
 * only inside onCreate's try block, so every later method relies on that block having finished.
 * Back and the toolbar's up arrow share the same confirmation dialog.
 */
package com.telrania.policer.erase

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.telrania.policer.R
import com.telrania.policer.dialog.ProgressDialog
import com.telrania.policer.edit.EditActivity
import com.google.android.material.snackbar.Snackbar

/**
 * Erase screen. The finger rubs out parts of the cut-out in EraseView; Done saves it through
 * ErasePresenter, which calls back openBackgroundsActivity with the saved path.
 */
class EraseCropActivity : AppCompatActivity(), ErasePresenter.View {

    /**
     * Reading any of these before onCreate assigns it throws UninitializedPropertyAccessException,
     * which onDestroy's catch also covers.
     */
    private lateinit var mEraseView: EraseView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mErasePresenter: ErasePresenter

    companion object {
        private const val ACTION_BAR_TITLE = "Erase Image"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_erase_crop)
        // Any failure while wiring the views shows a toast and closes the screen.
        try {
            setSupportActionBar(findViewById(R.id.toolbar_erase))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.title = ACTION_BAR_TITLE
            mEraseView = findViewById(R.id.erase_view)
            // Without the extra, EraseView gets no bitmap; decodeFile returns null for a file it
            // cannot decode, and that null is passed to setBitmap unchanged.
            intent.getStringExtra("android.intent.extra.IMAGE_PATH")?.let {
                mEraseView.setBitmap(BitmapFactory.decodeFile(it))
            }
            mProgressDialog = ProgressDialog(this)
            // Not cancelable, so the user cannot dismiss it with back while the presenter is still
            // saving.
            mProgressDialog.setCancelable(false)
            mErasePresenter = ErasePresenter(this)
        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        // The presenter is not assigned when onCreate failed early.
        try {
            mErasePresenter.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The effects menu is reused here because it carries action_done.
        menuInflater.inflate(R.menu.action_effects, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            // When EraseView has no bitmap, Done does nothing at all: no save, no popup, but the
            // click is still consumed.
            mEraseView.getBitmap()?.let { mErasePresenter.onDoneClick(this, it) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow goes through the same confirmation dialog as the back key.
        onBackPressed()
        return true
    }

    /**
     * Asks before leaving, as the other editors do.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        val dialogView: View = LayoutInflater.from(this)
            .inflate(R.layout.dialog_custom, findViewById<ViewGroup>(android.R.id.content), false)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
        dialogView.findViewById<CardView>(R.id.cv_yes).setOnClickListener {
            finish()
            // Called right after finish, so this slide animation applies to closing this screen.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            alertDialog.cancel()
        }
        dialogView.findViewById<CardView>(R.id.cv_no).setOnClickListener { alertDialog.cancel() }
    }

    /**
     * In request mode (from the edit and stickers screens) the path goes back to the caller;
     * otherwise the edit screen opens with the mode extras this screen got.
     */
    override fun openBackgroundsActivity(path: String) {
        // The flag defaults to false, so a caller that never sets it gets the edit-screen branch.
        if (intent.getBooleanExtra("android.intent.extra.REQUEST_MODE", false)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("android.intent.extra.IMAGE_PATH", path))
            finish()
        } else {
            // SELECTED_MODE falls back to 1 and CAMERA_MODE to false when this screen was started
            // without them.
            startActivity(
                Intent(this, EditActivity::class.java)
                    .putExtra("android.intent.extra.IMAGE_PATH", path)
                    .putExtra(
                        "android.intent.extra.SELECTED_MODE",
                        intent.getIntExtra("android.intent.extra.SELECTED_MODE", 1)
                    )
                    .putExtra(
                        "android.intent.extra.CAMERA_MODE",
                        intent.getBooleanExtra("android.intent.extra.CAMERA_MODE", false)
                    )
            )
            // Finishing after the start takes the erase screen off the back stack, so back from
            // the edit screen skips it.
            finish()
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    override fun showPopUp(message: String) {
        // The snackbar is anchored to fl_erase, so that id must exist in activity_erase_crop.
        Snackbar.make(findViewById<FrameLayout>(R.id.fl_erase), message, Snackbar.LENGTH_SHORT).show()
    }

    override fun showProgressDialog(message: String) {
        // Dismissing first lets a new message replace the one showing.
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        // The isShowing check makes repeat calls, such as the presenter's failure path or
        // onDestroy, harmless.
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }
}

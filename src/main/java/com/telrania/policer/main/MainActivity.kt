/*
 * Hosts the home screen: four mode tiles that record a mode and open the preview screen, three of
 * them after an on-demand interstitial, plus a grid of promoted apps and two rotating ad icons.
 * onCreate asks MainPresenter for both app lists, and the results come back through the View
 * callbacks. setMoreAppsAdapter fills the grid and keeps the model for the exit dialog, while
 * onAdAppsLoaded starts a 3-second icon rotation on a Handler. A back press shows an exit dialog
 * listing the same apps when the device is online and that list has loaded; otherwise it exits
 * normally.
 */
package com.telrania.policer.main

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telrania.policer.R
import com.telrania.policer.RemoveApp
import com.telrania.policer.admobAds.showInterOnDemand
import com.telrania.policer.baseadapter.RvMoreAppsAdapter
import com.telrania.policer.baseutils.NetworkUtils
import com.telrania.policer.networking.model.AdAppsModel
import com.telrania.policer.networking.model.MoreAppsModel
import com.telrania.policer.preview.PreviewActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

class MainActivity : AppCompatActivity(), MainPresenter.View {

    /**
     * Stays 0 until the rotation has loaded a second entry, so before then iv_ad_2 opens list[0].
     */
    private var mAd2Position: Int = 0
    private lateinit var mRvMoreApps: androidx.recyclerview.widget.RecyclerView
    private lateinit var mMainPresenter: MainPresenter
    private lateinit var mNetworkUtils: NetworkUtils
    private lateinit var mDialogExit: Dialog
    /**
     * Created only when the ad apps arrive, so until then the rotation never runs and onDestroy
     * has nothing to remove.
     */
    private var mHandler: Handler? = null
    /**
     * Each tile overwrites this before openPreviewActivity copies it into the intent extra.
     */
    private var mMode = MODE_EDIT
    private var mMoreAppsModel: MoreAppsModel? = null
    private var mAdAppsModel: AdAppsModel? = null
    /**
     * Next list index the rotation loads; it wraps back to 0 when it reaches the list size.
     */
    private var mNextAdIndex = 0
    /**
     * Nullable because it is only set when a back press builds the exit dialog.
     */
    private var mRvMoreAppsExit: androidx.recyclerview.widget.RecyclerView? = null

    // Rotates the promoted app icons every 3 seconds
    private val mRunnable = object : Runnable {

        override fun run() {

            mAdAppsModel?.let {model ->
                Picasso.get().load(model.iconUrl+ (model.list?.get(mNextAdIndex) )?.icon)
                    .into(findViewById<ImageView>(if (mNextAdIndex == 0) R.id.iv_ad_1 else R.id.iv_ad_2))
                // mAd2Position is the index last loaded into iv_ad_2, taken before mNextAdIndex
                // advances; the iv_ad_2 click opens list[mAd2Position]. Index 0 always goes to
                // iv_ad_1 and later indexes to iv_ad_2.
                // For a list of 3, the loads are 0→iv_ad_1, 1→iv_ad_2, 2→iv_ad_2, then back to 0.
                // Nothing is rescheduled while mAdAppsModel is null.
                if (mNextAdIndex != 0) mAd2Position = mNextAdIndex
                mNextAdIndex++

                if (mNextAdIndex == model.list!!.size) mNextAdIndex = 0

                (mHandler)?.postDelayed(this, 3000)
            }

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(com.telrania.policer.R.layout.activity_main)

        // Initialised before any tile click can request an interstitial.
        MobileAds.initialize(this@MainActivity)


        // Any exception during setup shows a toast and finishes the activity instead of leaving a
        // half-built screen.
        try {

            mMainPresenter = MainPresenter(this)
            mNetworkUtils = NetworkUtils()

            mRvMoreApps = findViewById(com.telrania.policer.R.id.rv_more_apps)
            mRvMoreApps.layoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(this@MainActivity, 4)

            findViewById<ImageView>(R.id.iv_men).setOnClickListener {
                mMode = MODE_MEN
                // openPreviewActivity runs in the completion lambda, so the preview opens after
                // the interstitial step with the mode set just above.
                showInterOnDemand(this@MainActivity,getString(com.telrania.policer.R.string.ad_mob_full), ProgressDialog(this@MainActivity)) {
                    openPreviewActivity()
                }
            }

            findViewById<ImageView>(R.id.iv_women).setOnClickListener {
                mMode = MODE_WOMEN
                showInterOnDemand(this@MainActivity,getString(com.telrania.policer.R.string.ad_mob_full),ProgressDialog(this@MainActivity)) {
                    openPreviewActivity()
                }
            }

            findViewById<ImageView>(R.id.iv_effects).setOnClickListener {

                mMode = MODE_EFFECTS
                // Effects is the only tile that skips the interstitial.
                openPreviewActivity()

            }

            findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
                mMode = MODE_EDIT
                showInterOnDemand(this@MainActivity,getString(com.telrania.policer.R.string.ad_mob_full),ProgressDialog(this@MainActivity)) {
                    openPreviewActivity()
                }
            }


            findViewById<ImageView>(R.id.iv_ad_1).setOnClickListener {
                // Both a network connection and a loaded ad model are needed; the snackbar text is
                // the same when only the model is missing.
                if (mNetworkUtils.isNetworkAvailable(this@MainActivity) && mAdAppsModel != null)

                    // iv_ad_1 always opens list[0], matching the rotation, which loads index 0
                    // only into iv_ad_1.
                    openPlayStore((mAdAppsModel?.list?.get(0))?.appId!!)
                else showPopUp("No Internet connection")

            }

            findViewById<ImageView>(R.id.iv_ad_2).setOnClickListener {

                if (mNetworkUtils.isNetworkAvailable(this@MainActivity) && mAdAppsModel != null)
                    // Opens the entry last loaded into iv_ad_2; for a 3-item list, after the
                    // second tick this is list[1].
                    openPlayStore((mAdAppsModel?.list!![mAd2Position]).appId!!)
                else showPopUp("No Internet connection")

            }


            // Created once and reused by every back press, which resets its content each time.
            mDialogExit = Dialog(this)


            // Both requests report back asynchronously through setMoreAppsAdapter and
            // onAdAppsLoaded.
            mMainPresenter.loadMoreApps()
            mMainPresenter.loadAdApps()


            // Being offline only shows a hint; both loads were still requested above.
            if (!mNetworkUtils.isNetworkAvailable(this@MainActivity))
                showPopUp("please enable internet for more cool apps")

        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT)
                .show()
            finish()
        }

    }

    override fun onDestroy() {
        // Both adapters are built with this activity, so they are detached before it goes away.
        mRvMoreApps.adapter = null
        mMainPresenter.onDestroy()
        (mHandler)?.removeCallbacks(mRunnable)
        // Null-safe because the exit dialog may never have been opened.
        mRvMoreAppsExit?.adapter = null
        super.onDestroy()
    }

    override fun onBackPressed() {

        // mMoreAppsModel is only set once setMoreAppsAdapter has run, so the dialog never shows
        // before the list loads.
        if (mNetworkUtils.isNetworkAvailable(this@MainActivity) && mMoreAppsModel != null) {

            mDialogExit.setContentView(R.layout.dialog_exit)
            // Back presses and outside taps don't close it; only Exit or Cancel do.
            mDialogExit.setCancelable(false)
            mRvMoreAppsExit = mDialogExit.findViewById(R.id.rvExit)

            // Three columns here, against four in the home-screen grid.
            mRvMoreAppsExit?.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this , 3)


            mDialogExit.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
                // The dialog is dismissed before finish so it is not left attached to a finishing
                // window.
                mDialogExit.dismiss()
                finish()
            }

            mDialogExit.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { mDialogExit.dismiss() }

            // A new adapter is built on each back press, using the exit-specific item layout.
            mRvMoreAppsExit?.adapter = RvMoreAppsAdapter(
                this,
                layoutInflater,
                mMoreAppsModel!!,
                R.layout.item_rv_more_apps_exit,
                false,
                object : RvMoreAppsAdapter.OnClickListener {
                    override fun onClick(packageName: String) {
                        openPlayStore(packageName)
                    }

                }
            )
            mDialogExit.show()

        } else super.onBackPressed()
    }

    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {

        RemoveApp().removeItem(moreAppsModel.list,this)

        // Kept so onBackPressed can check it and reuse it for the exit dialog.
        mMoreAppsModel = moreAppsModel
        mRvMoreApps.adapter = RvMoreAppsAdapter(this, layoutInflater, moreAppsModel, R.layout.item_rv_more_apps_preview, false, object : RvMoreAppsAdapter.OnClickListener {
            override fun onClick(packageName: String) {
                openPlayStore(packageName)
            }

        })
    }

    override fun onAdAppsLoaded(adAppsModel: AdAppsModel) {

        mAdAppsModel = adAppsModel

        // The runnable is posted with no delay, so the first tick loads list[0] into iv_ad_1 at
        // once and later ticks follow every 3 seconds.
        mHandler = Handler()
        (mHandler)?.postDelayed(mRunnable, 0)
    }

    private fun openPlayStore(packageName: String) {

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            // Restricting the intent to the Play Store package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which the catch turns into a
            // snackbar.
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showPopUp("Unable to find play store app")
        }

    }

    internal fun openPreviewActivity() {

        try {
            startActivity(
                Intent(this@MainActivity, PreviewActivity::class.java)
                    .putExtra(EXTRA_SELECTED_MODE, mMode)
            )
            // Called right after startActivity so the slide animation applies to this transition.
            overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )

        } catch (e: Exception) {
            // Failures are only logged, and the user stays on the home screen.
            e.printStackTrace()
        }


    }

    private fun showPopUp(message: String) {
        // Anchored to the root layout with a long duration.
        Snackbar.make(findViewById<LinearLayout>(com.telrania.policer.R.id.ll_root), message, Snackbar.LENGTH_LONG)
            .show()
    }

    companion object {
        /**
         * Extra key under which openPreviewActivity sends one of the mode values below.
         */
        const val EXTRA_SELECTED_MODE = "android.intent.extra.SELECTED_MODE"
        /**
         * Mode values 1 to 4; mMode starts at MODE_EDIT.
         */
        const val MODE_MEN = 1
        const val MODE_WOMEN = 2
        const val MODE_EFFECTS = 3
        const val MODE_EDIT = 4
    }


}

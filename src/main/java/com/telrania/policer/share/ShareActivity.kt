package com.telrania.policer.share

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.RemoveApp
import com.telrania.policer.baseadapter.RvMoreAppsAdapter
import com.telrania.policer.networking.model.MoreAppsModel
import com.google.android.material.snackbar.Snackbar

import java.io.File

/**
 * Shows the saved picture, shares it through the system chooser and lists more apps.
 */
class ShareActivity : AppCompatActivity(), SharePresenter.View {

    private lateinit var mSharePresenter: SharePresenter
    private lateinit var mRvMoreApps: RecyclerView

    /**
     * What SaveFinalBitmapTask returned: a content uri string from API 29 on, a file path below it.
     */
    private var mPath: String? = null

    companion object {
        private const val ACTION_BAR_TITLE = "Share"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        setSupportActionBar(findViewById(R.id.toolbar_share))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ACTION_BAR_TITLE

        mPath = intent.getStringExtra("android.intent.extra.IMAGE_PATH")
        mPath?.let {
            val bitmap = if (it.startsWith(ContentResolver.SCHEME_CONTENT + "://"))
                contentResolver.openInputStream(Uri.parse(it)).use { stream -> BitmapFactory.decodeStream(stream) }
            else
                BitmapFactory.decodeFile(it)
            findViewById<ImageView>(R.id.iv_share).setImageBitmap(bitmap)
        }

        findViewById<TextView>(R.id.tv_share).setOnClickListener { shareImage() }

        mRvMoreApps = findViewById(R.id.rv_more_apps)
        mRvMoreApps.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        mSharePresenter = SharePresenter(this)
        mSharePresenter.loadMoreApps()
    }

    /**
     * Sends the picture with ACTION_SEND through the chooser: a content uri as it is, a file path
     * as this app's FileProvider uri, readable by the receiving app.
     */
    private fun shareImage() {
        val path = mPath ?: return
        val uri = if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) Uri.parse(path)
        else FileProvider.getUriForFile(this, "$packageName.provider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, "Share image via"))
    }

    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {
        // As on the main screen, apps already installed (this one among them) are left out.
        RemoveApp().removeItem(moreAppsModel.list, this)
        mRvMoreApps.adapter = RvMoreAppsAdapter(this, layoutInflater, moreAppsModel, R.layout.item_rv_more_apps_preview, false, object : RvMoreAppsAdapter.OnClickListener {
            override fun onClick(packageName: String) {
                openPlayStore(packageName)
            }
        })
    }

    private fun openPlayStore(packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            // Limited to the Play Store app, as on the main screen.
            intent.setPackage("com.android.vending")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(findViewById<LinearLayout>(R.id.ll_root), "Unable to find play store app", Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        // Drops the adapter so its click listener, which captures this activity, is released.
        mRvMoreApps.adapter = null
        mSharePresenter.onDestroy()
        super.onDestroy()
    }
}

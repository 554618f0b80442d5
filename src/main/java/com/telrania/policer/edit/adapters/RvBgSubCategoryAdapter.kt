package com.telrania.policer.edit.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.networking.model.BgSubCategoryModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Backgrounds sized by type, all width / 2 wide. The ViewHolder init fills the landscape, portrait
 * and square sizes before any bind.
 */
class RvBgSubCategoryAdapter(
    private val layoutInflater: LayoutInflater,
    private val bgSubCategoryModel: BgSubCategoryModel,
    private val width: Int,
    val onClickListener: RvBgSubCategoryAdapter.OnClickListener?
) : RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder>() {

    private var mLandscapeWidth: Int = 0
    private var mLandscapeHeight: Int = 0
    private var mPortraitWidth: Int = 0
    private var mPortraitHeight: Int = 0
    private var mSquareSize: Int = 0
    private var mHeight: Int = 0
    private var mWidth: Int = 0
    /**
     * mWidth, mHeight and mThumbnail are shared by every bind. A type other than 1, 2 or 3 keeps the
     * values from the previous bind.
     */
    private var mThumbnail: Int = R.drawable.thumb_potrait

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_rv_new_bg_sub_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bgSubCategoryModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val type = bgSubCategoryModel.list[position].type.toInt()
        when (type) {
            // 1 is square, 2 portrait and 3 landscape.
            1 -> {
                mThumbnail = R.drawable.thumb_square
                mWidth = mSquareSize
                mHeight = mSquareSize
            }
            2 -> {
                mThumbnail = R.drawable.thumb_potrait
                mWidth = mPortraitWidth
                mHeight = mPortraitHeight
            }
            3 -> {
                mThumbnail = R.drawable.thumb_landscape
                mWidth = mLandscapeWidth
                mHeight = mLandscapeHeight
            }
        }

        // Only the main image gets the computed size; the thumbnail keeps its layout size.
        val lp = FrameLayout.LayoutParams(mWidth, mHeight)
        lp.setMargins(5, 5, 5, 5)
        holder.mIvMain.layoutParams = lp

        Picasso.get()
            .load(mThumbnail)
            .into(holder.mIvThumbNail)

        // Full URL is the model's imageUrl base joined to the item's image name.
        Picasso.get().load(bgSubCategoryModel.imageUrl + bgSubCategoryModel.list[position].image)
            .placeholder(R.drawable.image_place_holder)
            .into(holder.mIvMain)

        holder.mIvMain.setOnClickListener {

            if (holder.adapterPosition >= 0) {
                // Loads the full image again on tap. The listener gets a bitmap only on success; a
                // failure is silent. Picasso holds a Target weakly, so the view's tag keeps it.
                Picasso.get().load(bgSubCategoryModel.imageUrl + bgSubCategoryModel.list[position].image)
                    .into(object : Target {
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            if (bitmap != null) {
                                onClickListener?.onClick(bitmap)
                            }
                        }
                    }.also { holder.mIvMain.tag = it })
            }

        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIvMain: ImageView = itemView.findViewById(R.id.image)
        internal val mIvThumbNail: ImageView = itemView.findViewById(R.id.image_thumbnail)

        init {
            // Landscape and portrait items use a 1.3888888 aspect ratio, square ones half the width
            mLandscapeWidth = width / 2
            // With width 1000: landscape 500 x 360 (500 / 1.3888888), portrait 500 x 694
            // (500 * 1.3888888).
            mLandscapeHeight = (mLandscapeWidth.toFloat() / 1.3888888f).toInt()
            mPortraitWidth = width / 2
            mPortraitHeight = (mPortraitWidth.toFloat() * 1.3888888f).toInt()
            mSquareSize = width / 2
        }

    }

    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
    }

}

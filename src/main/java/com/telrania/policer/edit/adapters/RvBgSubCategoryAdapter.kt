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
 * Backgrounds sized by type, all width / 2 wide. The ViewHolder init fills w1..w3 before any bind.
 */
class RvBgSubCategoryAdapter(
    private val layoutInflater: LayoutInflater,
    private val bgSubCategoryModel: BgSubCategoryModel,
    private val width: Int,
    val onClickListener: RvBgSubCategoryAdapter.OnClickListener?
) : RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder>() {

    private var w1: Int = 0
    private var h1: Int = 0
    private var w2: Int = 0
    private var h2: Int = 0
    private var w3: Int = 0
    private var h: Int = 0
    private var w: Int = 0
    /**
     * w, h and mThumbnail are shared by every bind. A type other than 1, 2 or 3 keeps the values
     * from the previous bind.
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
                w = w3
                h = w3
            }
            2 -> {
                mThumbnail = R.drawable.thumb_potrait
                w = w2
                h = h2
            }
            3 -> {
                mThumbnail = R.drawable.thumb_landscape
                w = w1
                h = h1
            }
        }

        // Only the main image gets the computed size; the thumbnail keeps its layout size.
        val lp = FrameLayout.LayoutParams(w, h)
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
            w1 = width / 2
            // With width 1000: w1 = 500, h1 = 500 / 1.3888888 = 360, h2 = 500 * 1.3888888 = 694.
            h1 = (w1.toFloat() / 1.3888888f).toInt()
            w2 = width / 2
            h2 = (w2.toFloat() * 1.3888888f).toInt()
            w3 = width / 2
        }

    }

    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
    }

}

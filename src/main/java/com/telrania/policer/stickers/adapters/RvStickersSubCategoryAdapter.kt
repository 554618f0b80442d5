/*
 * Shows the images of one sticker sub-category as inflated cards, each image loaded by Picasso
 * from the model's base URL plus the item's image name. Tapping an image fetches it again as a
 * Bitmap and hands that to the listener, so callers never touch the ImageView. mType changes only
 * the card styling.
 */
package com.telrania.policer.stickers.adapters

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.networking.model.StickersModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class RvStickersSubCategoryAdapter(private val mLayoutInflater: LayoutInflater, private val mStickersModel: StickersModel, private val mWidth: Int, private val mType: String, internal val mOnClickListener: OnClickListener?) : RecyclerView.Adapter<RvStickersSubCategoryAdapter.ViewHolder>() {


    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val mIvRvSubCategories: ImageView = itemView.findViewById(R.id.iv_rv_sticker_sub_categories)
        private val mFlRvSubCategories: FrameLayout = itemView.findViewById(R.id.fl_rv_sticker_sub_categories)
        private val mCvRvSubCategories: CardView = itemView.findViewById(R.id.cv_rv_sticker_sub_categories)

        init {
            // Each cell is forced square at mWidth by mWidth pixels, replacing whatever size the
            // layout file set.
            mFlRvSubCategories.layoutParams = ViewGroup.LayoutParams(mWidth, mWidth)
            // This is an exact, case-sensitive match; any other type keeps the card background
            // defined in the layout.
            if (mType == "stickers") {
                mCvRvSubCategories.setCardBackgroundColor(Color.WHITE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_rv_stickers_sub_categories, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mStickersModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso
            .get()
            .load(mStickersModel.imageUrl + mStickersModel.list[position].image)
            .into(holder.mIvRvSubCategories)

        // The image is loaded again as a Bitmap on click, so the listener receives a Bitmap
        // instead of the ImageView's drawable. Picasso holds a Target weakly, so the view's tag
        // keeps it.
        holder.mIvRvSubCategories.setOnClickListener {
            // Reads adapterPosition at tap time rather than the bound position, so a shifted item
            // still resolves to its current entry; taps at NO_POSITION (-1) are dropped.
            if (holder.adapterPosition >= 0) {
                Picasso.get()
                    .load(mStickersModel.imageUrl + mStickersModel.list[holder.adapterPosition].image)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                            // A failed or null load never reaches the listener, so the tap has no
                            // visible effect.
                            if (bitmap != null) {
                                mOnClickListener?.onClick(bitmap)
                            }
                        }

                        override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }
                    }.also { holder.mIvRvSubCategories.tag = it })
            }
        }
    }
}

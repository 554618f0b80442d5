/*
 * Shows sticker categories as square ImageViews that Picasso loads from the model's base URL plus
 * each item's image name. Tapping one sends its refCode as an Int to the listener and moves the
 * highlight background to that item, rebinding the whole list to do so.
 */
package com.telrania.policer.stickers.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.networking.model.StickersModel
import com.squareup.picasso.Picasso

// this adapter specifically used for category
class RvStickersCategoryAdapter(private val context: Context, private val stickersModel: StickersModel, private val mWidth: Int, private val mOnClickListener: OnClickListener?) : RecyclerView.Adapter<RvStickersCategoryAdapter.ViewHolder>() {
    /**
     * Index of the highlighted item; starting at 0 means the first category is marked before any
     * tap.
     */
    private var mClickedPosition = 0

    interface OnClickListener{
        fun onClick(refCode: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mImage: ImageView = itemView as ImageView
        init {
            // Square side of mWidth pixels with 5dp padding on every edge.
            val params = ViewGroup.MarginLayoutParams(mWidth, mWidth)
            val padding = SizeUtils.convertDpToPx(5, context)
            mImage.layoutParams = params
            mImage.setPadding(padding, padding, padding, padding)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(context)
        return ViewHolder(imageView)
    }

    override fun getItemCount(): Int {
        return stickersModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get()
            .load(stickersModel.imageUrl + stickersModel.list[position].image)
            .into(holder.mImage)
        holder.mImage.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) while the holder has no settled position, such
            // as just after notifyDataSetChanged, and such taps are ignored.
            if (holder.adapterPosition >= 0) {
                mOnClickListener?.onClick(stickersModel.list[holder.adapterPosition].refCode.toInt())
                mClickedPosition = holder.adapterPosition
                notifyDataSetChanged()
            }
        }
        // Resource 0 clears the background, so a recycled view that was highlighted loses it;
        // after a tap on item 3, item 3 gets the shape and item 0 gets 0.
        holder.mImage.setBackgroundResource(if (mClickedPosition == position) R.drawable.shape_sticker_category_background else 0)
    }
}

/*
 * Shows the drawables of one style category as square, padded images and reports the tapped
 * resource id together with the current category index. Items are read from
 * DrawableResources.mArrStyles, indexed by category, then mode, then position. changeImages
 * switches the category and rebinds everything.
 */
package com.telrania.policer.edit.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.DrawableResources
import com.telrania.policer.baseutils.SizeUtils
import com.squareup.picasso.Picasso

class RvStylesSubCategoryAdapter(
    private val context: Context,
    private val size: Int,
    private val mode: Int,
    private val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RvStylesSubCategoryAdapter.ViewHolder>() {

    /**
     * Current category index into DrawableResources.mArrStyles. It starts at 0 and changes only
     * through changeImages.
     */
    private var mArrPosition: Int = 0

    interface OnClickListener {
        fun onClick(resId: Int, arrPosition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ImageView(context))
    }

    override fun getItemCount(): Int {
        return DrawableResources.mArrStyles[mArrPosition][mode].size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(DrawableResources.mArrStyles[mArrPosition][mode][position])
            .resize(size, size)
            .into(holder.mIv)

        holder.mIv.setOnClickListener {
            if (holder.adapterPosition >= 0) {
                onClickListener?.onClick(
                    DrawableResources.mArrStyles[mArrPosition][mode][holder.adapterPosition],
                    mArrPosition
                )
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIv: ImageView = itemView as ImageView

        /**
         * The item views are built in code rather than inflated, so the size by size layout params
         * and the padding from SizeUtils.convertDpToPx(15, context) on each side are set here.
         */
        init {
            mIv.layoutParams = ViewGroup.LayoutParams(size, size)
            val padding = SizeUtils.convertDpToPx(15, context)
            mIv.setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * notifyDataSetChanged makes getItemCount and the binds read the new category's row.
     */
    fun changeImages(pos: Int) {
        this.mArrPosition = pos
        notifyDataSetChanged()
    }
}

/*
 * Shows the drawable resource ids in arr as images loaded with Picasso and reports the tapped id
 * through the optional OnClickListener. Each item frame is size wide. It is square when
 * isStylesImages is true; otherwise its height is mHeight, which each ViewHolder recomputes in its
 * init block before any bind reads it.
 */
package com.telrania.policer.edit.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.squareup.picasso.Picasso

class RvPoliceSuitsAdapter(
    private val layoutInflater: LayoutInflater,
    private val arr: IntArray,
    private val isStylesImages: Boolean,
    private val size: Int,
    private val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RvPoliceSuitsAdapter.ViewHolder>() {

    /**
     * Starts at size but is overwritten by every ViewHolder init. A holder always exists before
     * onBindViewHolder runs, so binds for non-style images use the recomputed value.
     */
    private var mHeight: Int = size

    interface OnClickListener {
        fun onClick(resId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.item_rv_police_suits, parent, false))
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get()
            .load(arr[position])
            .resize(size, if (isStylesImages) size else mHeight)
            .into(holder.mIvRvPoliceSuits)

        // adapterPosition is negative while the item is being removed or not yet laid out, so taps
        // in that window are ignored instead of indexing arr out of range.
        holder.mIvRvPoliceSuits.setOnClickListener {
            if (holder.adapterPosition >= 0) {
                onClickListener?.onClick(arr[holder.adapterPosition])
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mFlRvPoliceSuits: FrameLayout = itemView.findViewById(R.id.fl_rv_police_suits)
        internal val mIvRvPoliceSuits: ImageView = itemView.findViewById(R.id.iv_rv_police_suits)

        init {
            // Height for non-style images is scaled to a fixed 696 units relative to the item size
            val heightScale = 696.0f / size
            // With size 200, heightScale is 3.48 and mHeight comes to about 696, so the height does
            // not follow size.
            mHeight = (size * heightScale).toInt()
            mFlRvPoliceSuits.layoutParams =
                ViewGroup.MarginLayoutParams(size, if (isStylesImages) size else mHeight)
        }
    }
}

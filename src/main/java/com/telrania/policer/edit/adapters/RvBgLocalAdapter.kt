/*
 * Shows the local backgrounds listed in DrawableResources.mArrBgLocal as image views sized to the
 * action bar height. Sizes are computed in each ViewHolder's init and written to the adapter
 * fields, which every bind then reads. Item 0 is resized as a square and, when tapped, reports 0
 * to the listener instead of its drawable; every other item reports its entry from mArrBgLocal.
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

class RvBgLocalAdapter(
    private val context: Context,
    private val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RvBgLocalAdapter.ViewHolder>() {

    /**
     * Defaults are replaced once the first ViewHolder is created, which always happens before any
     * bind.
     */
    private var mWidth: Int = 100
    private var mHeight: Int = 100

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ImageView(context))
    }

    override fun getItemCount(): Int {
        return DrawableResources.mArrBgLocal.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Item 0 is resized to height by height while its view stays mWidth wide.
        if (position == 0) {
            Picasso.get().load(DrawableResources.mArrBgLocal[position])
                .resize(mHeight, mHeight).into(holder.mIv)
        } else {
            Picasso.get().load(DrawableResources.mArrBgLocal[position])
                .resize(mWidth, mHeight).into(holder.mIv)
        }

        holder.mIv.setOnClickListener {
            if (holder.adapterPosition >= 0) {
                if (onClickListener != null) {
                    // Item 0 reports 0 so the listener can treat it apart from the real drawables.
                    onClickListener.onClick(if (holder.adapterPosition == 0) 0 else DrawableResources.mArrBgLocal[holder.adapterPosition])
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIv: ImageView = itemView as ImageView

        init {
            val actionBarH = SizeUtils.getActionBarHeight(context)
            // Fit the 815x612 thumbnail to the action bar height
            mWidth = (815.0f / (612.0f / actionBarH)).toInt()
            mHeight = actionBarH
            mIv.layoutParams = ViewGroup.LayoutParams(mWidth, mHeight)
            // setPadding takes raw pixels, so the 4-pixel gap does not scale with density.
            mIv.setPadding(4, 4, 4, 4)
        }
    }

    interface OnClickListener {
        fun onClick(resId: Int)
    }

}

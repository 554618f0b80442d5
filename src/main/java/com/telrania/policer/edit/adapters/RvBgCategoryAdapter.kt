/*
 * Lists background category names from the model as text items and keeps one selected position,
 * drawn with the selected shape while every other item gets the plain shape. A tap reports that
 * category's refCode, converted to Int, to the optional listener, then makes the item selected and
 * rebinds every row so the old highlight clears. changeColor sets the selection from outside in
 * the same way. Position 0 is selected before any tap.
 */
package com.telrania.policer.edit.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.networking.model.BgCategoryModel

class RvBgCategoryAdapter(
    private val layoutInflater: LayoutInflater,
    private val bgCategoryModel: BgCategoryModel,
    private val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first category shows as selected before any tap.
     */
    private var mClickedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvBgCategoryAdapter.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_rv_bg_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bgCategoryModel.list.size
    }

    override fun onBindViewHolder(holder: RvBgCategoryAdapter.ViewHolder, position: Int) {
        holder.mTvRvBgCategory.text = bgCategoryModel.list[position].name
        holder.mTvRvBgCategory.setOnClickListener {

            // adapterPosition is negative while the row has no valid position, for example during
            // removal; such taps are ignored.
            if (holder.adapterPosition >= 0) {
                if (onClickListener != null) {
                    onClickListener.onClick(bgCategoryModel.list[holder.adapterPosition].refCode.toInt())
                }
                mClickedPosition = holder.adapterPosition
                // A full rebind is needed because the previously selected row must also lose its
                // highlight.
                notifyDataSetChanged()
            }

        }

        // Set on every bind because recycled views keep the background of their last item.
        holder.mTvRvBgCategory.setBackgroundResource(
            if (position == mClickedPosition)
                R.drawable.shape_text_bg_selected
            else
                R.drawable.shape_text_bg
        )

    }

    /**
     * No range check; a position outside the list just leaves no item highlighted.
     */
    fun changeColor(pos: Int) {
        mClickedPosition = pos
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mTvRvBgCategory: TextView = itemView.findViewById(R.id.tv_rv_bg_category)
    }

    interface OnClickListener {
        fun onClick(refCode: Int)
    }

}

/*
 * Shows a horizontal-list style row of round image views that each hold either a drawable or a
 * colour swatch, and marks one of them as selected. Binding picks the image from arrIcons
 * according to isFoundationMode, and a tap stores the tapped position and rebinds every row. The
 * rebind of the selected row reports its arrIcons entry (or null for row 0) to onClickListener and
 * replaces its image with a tick.
 */
package com.telrania.policer.beauty.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.telrania.policer.R
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.stickers.paint.CircleImageView

/**
 * In foundation mode every arrIcons entry is a drawable id; otherwise entry 0 is a drawable and
 * the rest are colour resource ids.
 */
class RvBeautyAdapter(
    private val context: Context,
    private val arrIcons: IntArray,
    private val isFoundationMode: Boolean,
    private val onClickListener: OnClickListener?
) : androidx.recyclerview.widget.RecyclerView.Adapter<RvBeautyAdapter.ViewHolder>() {

    /**
     * Row 1 starts selected, so the first bind of row 1 already calls onClickListener with
     * arrIcons[1].
     */
    private var mClickPosition = 1
    private var mClickPositionHairColor = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(CircleImageView(context))

    override fun getItemCount(): Int = arrIcons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (isFoundationMode) {
            holder.mImage.setImageResource(arrIcons[position])
        } else {
            if (position == 0) {
                holder.mImage.setImageResource(arrIcons[0])
                holder.mImage.colorFilter = null

            } else {
                // Each colour row reuses one hair thumbnail tinted in SCREEN mode, so arrIcons[3]
                // as a colour id gives a thumbnail lightened toward that colour.
                holder.mImage.setImageResource(R.drawable.icon_thumbnail_hair)
                holder.mImage.setColorFilter(
                        ContextCompat.getColor(
                                context,
                                arrIcons[position]
                        ), android.graphics.PorterDuff.Mode.SCREEN
                )
            }
        }
        holder.mImage.setOnClickListener {
            mClickPosition = holder.adapterPosition
            // A full rebind is needed so that the old selection gets its normal image back and the
            // new one gets the tick.
            notifyDataSetChanged()
        }
        if (mClickPosition == position) {
            // adapterPosition is negative while the holder is not attached to a position, and then
            // no callback is made.
            if (holder.adapterPosition >= 0) {
                if (holder.adapterPosition > 0) {
                    // The listener gets the raw array entry, a drawable or colour resource id, not
                    // a resolved colour value.
                    onClickListener?.onClick(arrIcons[holder.adapterPosition])
                } else {
                    //0th position
                    onClickListener?.onClick(null)
                }

            }
            if (isFoundationMode) {
                holder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            } else {
                // The tint is cleared so that the tick is not coloured like a swatch.
                holder.mImage.colorFilter = null
                holder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            }

        }
    }

    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        internal val mImage: CircleImageView = itemView as CircleImageView

        init {
            // Every item is a square whose side is the action bar height, with 4 dp of padding
            // inside.
            val width = SizeUtils.getActionBarHeight(context)
            mImage.layoutParams = ViewGroup.LayoutParams(width, width)
            val padding = SizeUtils.convertDpToPx(4, context)
            mImage.setPadding(padding, padding, padding, padding)
        }
    }

    interface OnClickListener {
        fun onClick(color: Int?)
    }
}

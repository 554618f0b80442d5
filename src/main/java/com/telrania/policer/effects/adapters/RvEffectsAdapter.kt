package com.telrania.policer.effects.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.telrania.policer.baseutils.GPUImageFilterTools

/**
 * Lists the effects: position 0 is the original image, positions 1 to 24 the tone curves in
 * FilterType's order (the activities' mArrFilterTypes). Each entry is a colour swatch with its
 * name; a tap reports the entry's adapter position to mOnClick.
 */
class RvEffectsAdapter(
    private val mLayoutInflater: LayoutInflater,
    private val mOnClick: (Int) -> Unit
) : RecyclerView.Adapter<RvEffectsAdapter.ViewHolder>() {

    // "Original", then e.g. ACV_FUGU as "Fugu"
    private val mNames = arrayOf("Original") + GPUImageFilterTools.FilterType.values()
        .filter { it.name.startsWith("ACV_") }
        .map { it.name.removePrefix("ACV_").lowercase().replaceFirstChar { c -> c.uppercase() } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mLayoutInflater.inflate(R.layout.item_rv_effects, parent, false))
    }

    override fun getItemCount(): Int {
        return mNames.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The original is grey; the effects take hues spread around the colour wheel.
        holder.mIvEffect.setBackgroundColor(
            if (position == 0) Color.GRAY
            else Color.HSVToColor(floatArrayOf(position * 360f / mNames.size, 0.5f, 0.9f))
        )
        holder.mTvEffect.text = mNames[position]
        // adapterPosition is -1 while the item is detached; the activities ignore negative ones.
        holder.itemView.setOnClickListener { mOnClick(holder.adapterPosition) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvEffect: ImageView = itemView.findViewById(R.id.iv_rv_effects)
        val mTvEffect: TextView = itemView.findViewById(R.id.tv_rv_effects)
    }
}

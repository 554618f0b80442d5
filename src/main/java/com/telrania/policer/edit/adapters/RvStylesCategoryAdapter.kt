/*
 * Lists ten fixed style categories as icon and label pairs and keeps one of them highlighted as
 * the selection. A tap reports the item's position to OnClickListener, stores it in mClickPosition
 * and rebinds all items, so onBindViewHolder recolors every icon and label with the focused or
 * unfocused color. When isMenMode is false, each ViewHolder creation rewrites entries of the
 * shared icon and name arrays before anything is bound from them.
 */
package com.telrania.policer.edit.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.R
import com.squareup.picasso.Picasso

class RvStylesCategoryAdapter(
    context: Context,
    private val layoutInflater: LayoutInflater,
    private val isMenMode: Boolean,
    private val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RvStylesCategoryAdapter.ViewHolder>() {

    private val mFocusedColor: Int = ContextCompat.getColor(context, R.color.colorPrimary)
    private val mDeFocusedColor: Int = ContextCompat.getColor(context, R.color.colorPrimaryText)
    /**
     * Index of the highlighted item. It starts at 0, so the first category shows as selected
     * before any tap.
     */
    private var mClickPosition: Int = 0

    /**
     * Matches mArrNames by index. Both arrays have ten entries, and getItemCount uses this array's
     * length.
     */
    private val mArrIcons: IntArray = intArrayOf(
        R.drawable.icon_men_hair,
        R.drawable.beard,
        R.drawable.icon_men_mustache,
        R.drawable.icon_police_cap,
        R.drawable.icon_weapon,
        R.drawable.icon_police_vehicle,
        R.drawable.btn_flag,
        R.drawable.sunglass_icon,
        R.drawable.btn_emoji,
        R.drawable.btn_animal
    )

    private val mArrNames: Array<String> = arrayOf(
        "Hair",
        "Beard",
        "Mustache",
        "Caps",
        "Weapons",
        "Vehicles",
        "Flags",
        "Sun Glass",
        "Emojis",
        "Animals"
    )

    interface OnClickListener {
        fun onClick(clickPosition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_rv_styles_category,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mArrIcons.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(mArrIcons[position]).into(holder.mIvRvStylesCategory)
        holder.mTvRvStylesCategory.text = mArrNames[position]

        // The listener is called before mClickPosition changes. notifyDataSetChanged then rebinds
        // every row, so the previously selected row also loses its focused color.
        holder.mIvRvStylesCategory.setOnClickListener {
            if (holder.adapterPosition >= 0) {
                onClickListener?.onClick(holder.adapterPosition)

                mClickPosition = holder.adapterPosition

                notifyDataSetChanged()
            }
        }

        holder.mIvRvStylesCategory.setColorFilter(
            if ((mClickPosition == position)) mFocusedColor else mDeFocusedColor
        )
        holder.mTvRvStylesCategory.setTextColor(if (mClickPosition == position) mFocusedColor else mDeFocusedColor)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIvRvStylesCategory: ImageView = itemView.findViewById(R.id.iv_rv_styles_category)
        internal val mTvRvStylesCategory: TextView = itemView.findViewById(R.id.tv_rv_styles_category)

        /**
         * Runs for every holder created, but it writes the same values each time, so later runs
         * leave the arrays as the first run set them. In women mode the name at index 0 stays
         * "Hair" while its icon changes.
         */
        init {
            // Women mode replaces the hair, beard and mustache entries
            if (!isMenMode) {
                mArrNames[1] = "Eyes"
                mArrNames[2] = "Lips"
                mArrIcons[1] = R.drawable.icon_women_eye
                mArrIcons[2] = R.drawable.icon_women_lips
                mArrIcons[0] = R.drawable.icon_women_hair
            }
        }
    }
}

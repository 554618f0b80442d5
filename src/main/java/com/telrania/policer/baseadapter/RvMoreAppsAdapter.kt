/*
 * Shows each entry of a MoreAppsModel as a row. Each row holds an image that Picasso loads from
 * the model's iconUrl plus the entry's icon, resized to w by h pixels, and the entry's name.
 * Tapping the image passes that entry's appId to the listener. h and w are computed once in init
 * and are shared by binding and by the ViewHolder's fixed layout size.
 */
package com.telrania.policer.baseadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.policer.R
import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.networking.model.MoreAppsModel
import com.squareup.picasso.Picasso

class RvMoreAppsAdapter(
    context: Context,
    private val layoutInflater: LayoutInflater,
    private val moreAppsModel: MoreAppsModel,
    private val resId: Int,
    private val fixedIconSize: Boolean,
    private val onClickListener: OnClickListener
) :
    RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder>() {

    /**
     * Width is height divided by this ratio. h is SizeUtils' pixel conversion of 150 dp; if h were
     * 300, w would be about 248.8, which becomes 248 wherever it is used with toInt.
     */
    private val ar: Float = 1.2057143f
    private val h: Int
    private val w: Float

    init {
        h = SizeUtils.convertDpToPx(150, context)
        w = h / ar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(resId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return moreAppsModel.list.size
    }

    /**
     * Both branches resize the image to w.toInt() by h.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (fixedIconSize)
            // The icon URL is iconUrl followed by the entry's icon.
            Picasso.get().load(moreAppsModel.iconUrl + moreAppsModel.list[position].icon)
                .resize(w.toInt(), h).into(holder.mIvRvMoreApps)
        else
            Picasso.get().load(moreAppsModel.iconUrl + moreAppsModel.list[position].icon)
                .resize(w.toInt(), h).into(holder.mIvRvMoreApps)

        holder.mTvRvCategories.text = moreAppsModel.list[position].name
        // The position is read when the click happens, not at bind time, so a moved row reports
        // its current entry. A negative position means the holder no longer maps to an item, and
        // the click is then ignored.
        holder.mIvRvMoreApps.setOnClickListener {
            if (holder.adapterPosition >= 0)
                onClickListener.onClick(moreAppsModel.list[holder.adapterPosition].appId)
        }
    }

    /**
     * This is an inner class so the init block can read the adapter's fixedIconSize, w and h.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvRvMoreApps: ImageView = itemView.findViewById(R.id.iv_rv_more_apps)
        val mTvRvCategories: TextView = itemView.findViewById(R.id.tv_rv_categories)

        init {
            // Only with fixedIconSize do items get a fixed w by h size; otherwise the inflated layout's
            // own size applies.
            if (fixedIconSize)
                mIvRvMoreApps.layoutParams = FrameLayout.LayoutParams(w.toInt(), h)
        }
    }

    /**
     * Receives the appId of the tapped entry.
     */
    interface OnClickListener {
        fun onClick(packageName: String)
    }

}

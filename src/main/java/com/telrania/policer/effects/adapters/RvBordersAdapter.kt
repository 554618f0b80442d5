package com.telrania.policer.effects.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.policer.baseutils.SizeUtils
import com.telrania.policer.networking.model.BordersModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Shows one image per entry of mBordersModel.array; a tap loads that entry's full bitmap and hands
 * it to mOnClickListener.
 */
class RvBordersAdapter(
    private val mContext : Context,
    private val mBordersModel: BordersModel,
    private val mOnClickListener: OnClickListener
) : RecyclerView.Adapter<RvBordersAdapter.ViewHolder>() {


    /*Creates an ImageView for each recyclerview item*/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvBordersAdapter.ViewHolder {

        val imageView = ImageView(mContext)

        return ViewHolder(imageView)
    }

    /*To determine how many items are there*/
    override fun getItemCount(): Int {
        // A null array counts as an empty list, so no items are bound.
        return if(mBordersModel.array == null){
            0
        }else mBordersModel.array!!.size
    }

    // Sets/Binds data for each recyclerview item
    override fun onBindViewHolder(holder: RvBordersAdapter.ViewHolder, position: Int) {
        try{
            // With a null array or no items, nothing is bound and the holder keeps whatever it
            // showed before.
            if(itemCount > 0 && mBordersModel.array != null){

                // The image URL is imageUrl with the entry's image value appended directly, with
                // no separator added.
                Picasso.get().load(mBordersModel.imageUrl+mBordersModel.array!![position].image).into(holder.mImage)

                // Reads adapterPosition at tap time, not the bound position, since items can move
                // after binding; a negative value means the holder is detached, so the tap is
                // ignored. Picasso holds a Target weakly, so the view's tag keeps it.
                holder.mImage.setOnClickListener { view ->

                    if(holder.adapterPosition >= 0){

                        Picasso.get().load(mBordersModel.imageUrl + mBordersModel.array!![holder.adapterPosition].image).into(object : Target{
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                // Only a non-null bitmap reaches the listener; failed loads are
                                // dropped silently.
                                if(bitmap != null){
                                    mOnClickListener.onClick(bitmap)
                                }
                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                            }
                        }.also { holder.mImage.tag = it })

                    }


                }

            }
        }catch (e:Exception){
            Log.e("Error", e.message.toString())
        }
    }

    /* Holds the item's ImageView and sets its size and margins*/
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder always passes an ImageView.
         */
        val mImage = itemView as ImageView

        init {
            // Each item fills the parent's width, is 100 dp tall and has a 5 dp margin on every
            // side, so a row takes 110 dp vertically (5 + 100 + 5).
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.convertDpToPx(100, mContext))
            val margin = SizeUtils.convertDpToPx(5, mContext)
            layoutParams.setMargins(margin, margin, margin, margin)
            mImage.layoutParams = layoutParams
        }

    }

    interface OnClickListener{
         fun onClick(bitmap: Bitmap)
    }

}

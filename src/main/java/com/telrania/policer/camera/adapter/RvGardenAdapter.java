/*
 * Lists suit drawables as tappable images and reports the tapped drawable's id to a listener. Each
 * image is loaded by Picasso at 225 by 348 pixels into a view half as wide as the given height.
 */
package com.telrania.policer.camera.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.policer.R;
import com.squareup.picasso.Picasso;

public class RvGardenAdapter extends RecyclerView.Adapter<RvGardenAdapter.ViewHolder> {

    private final int mImageHeight;
    private final int[] mArrImages;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final RvGardenAdapterListener mRvGardenAdapterListener;

    public RvGardenAdapter(int imageHeight, int[] arrImages,
                           LayoutInflater layoutInflater, Context context, RvGardenAdapterListener listener) {
        mArrImages = arrImages;
        mImageHeight = imageHeight;
        mLayoutInflater = layoutInflater;
        mContext = context;
        mRvGardenAdapterListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_rv_garden, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Picasso.get()
                .load(mArrImages[position])
                .resize(225, 348)
                .into(holder.mImageGarden);
        holder.mImageGarden.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so a recycled or moved holder
            // reports its current item; a negative value means the item no longer has a position,
            // and the click is ignored.
            if (holder.getAdapterPosition() >= 0) {
                mRvGardenAdapterListener.onSuitSelected(mArrImages[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrImages.length;
    }

    public interface RvGardenAdapterListener {
        void onSuitSelected(int resId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageGarden;

        ViewHolder(View itemView) {
            super(itemView);
            mImageGarden = itemView.findViewById(R.id.image_garden);
            // A height of 400 gives a 200 by 400 image with a 20-pixel margin on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mImageHeight / 2, mImageHeight);
            lp.setMargins(20, 20, 20, 20);
            lp.gravity = Gravity.CENTER;
            mImageGarden.setLayoutParams(lp);
        }
    }
}

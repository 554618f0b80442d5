/*
 * Shows a fixed row of nine text-tool icons in a RecyclerView and reports each tap to the supplied
 * listener by adapter position. Each icon is loaded from a drawable resource with Picasso, and the
 * listener decides what each index means.
 */
package com.telrania.policer.stickers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.policer.R;
import com.squareup.picasso.Picasso;

public class RvTextAdapter extends RecyclerView.Adapter<RvTextAdapter.ViewHolder> {

    /**
     * Array order fixes the positions passed to OnClickListener, from 0 for the add icon to 8 for
     * the opacity icon, so reordering entries changes the meaning of each index.
     */
    private final int[] mArrTextBtn = {R.drawable.icon_text_add, R.drawable.icon_text_bold,
            R.drawable.icon_text_italic, R.drawable.icon_text_underline, R.drawable.icon_text_font,
            R.drawable.icon_text_color, R.drawable.icon_text_size, R.drawable.icon_text_shadow,
            R.drawable.icon_text_opacity};

    private LayoutInflater mLayoutInflater;
    private OnClickListener mOnClickListener;

    public RvTextAdapter(LayoutInflater layoutInflater, OnClickListener onClickListener) {
        mLayoutInflater = layoutInflater;
        mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RvTextAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RvTextAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.item_rv_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RvTextAdapter.ViewHolder holder, final int position) {
        // The position indexes this array directly and getItemCount returns its length, so the
        // index stays in range.
        Picasso.get().load(mArrTextBtn[position]).into(holder.mImageRvText);

        holder.mImageRvText.setOnClickListener(view -> {
            // getAdapterPosition is negative while the holder is being removed or the data is
            // changing, and such taps are dropped. Reading the position at tap time rather than
            // binding time keeps the reported index current.
            if (holder.getAdapterPosition() >= 0) {
                mOnClickListener.onClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrTextBtn.length;
    }

    /**
     * position is the index into mArrTextBtn of the tapped icon.
     */
    public interface OnClickListener {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageRvText;

        ViewHolder(View view) {
            super(view);
            mImageRvText = view.findViewById(R.id.image_rv_text);
        }
    }
}

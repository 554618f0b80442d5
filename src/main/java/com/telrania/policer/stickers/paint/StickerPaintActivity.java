/*
 * Paints over an image given by file path in the launching intent and returns the saved result. A
 * horizontal list picks the brush colour, and a toolbar offers undo, redo, single and multi colour
 * mode, and done. Each toolbar tap highlights its tool through setColorFilter and forwards the
 * action to the paint view. On done, the view's drawing cache is saved by SaveBitmapTask, and the
 * resulting path goes back to the caller with RESULT_OK under the same extra key used for input.
 */
package com.telrania.policer.stickers.paint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.policer.R;
import com.telrania.policer.backgroundtasks.SaveBitmapTask;

public class StickerPaintActivity extends AppCompatActivity {

    private ImageView mImageUndo;
    private ImageView mImageRedo;
    private ImageView mImageSingleMode;
    private ImageView mImageMultiMode;
    private ImageView mImageDone;
    private TextView mTextUndo;
    private TextView mTextRedo;
    private TextView mTextSingleMode;
    private TextView mTextMultiMode;
    private TextView mTextDone;
    private RecyclerView mRvHairColors;
    private KtStickerPaintView mStickerPaintView;

    /**
     * Picker tints, index-aligned with mArrHairColors and the hair_color_names array. Item count
     * comes from the names array, so both colour arrays need at least that many entries.
     */
    private final int[] mArrHairThumbnailColors = {R.color.colorBrownThumbnail, R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail, R.color.colorPeanutThumbnail, R.color.colorCarobThumbnail,
            R.color.colorHickoryThumbnail, R.color.colorWoodThumbnail, R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail, R.color.colorCaramelThumbnail, R.color.colorGingerBreadThumbnail,
            R.color.colorSyrupThumbnail, R.color.colorChocolateThumbnail, R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail, R.color.colorTawnyThumbnail, R.color.colorBrunetteThumbnail,
            R.color.colorCinnamonThumbnail, R.color.colorPennyThumbnail, R.color.colorCedarThumbnail};

    /**
     * Brush colours applied when the picker item at the same index is tapped.
     */
    private final int[] mArrHairColors = {R.color.colorBrown, R.color.colorCoffee, R.color.colorMocha,
            R.color.colorPeanut, R.color.colorCarob, R.color.colorHickory, R.color.colorWood,
            R.color.colorPecan, R.color.colorWalnut, R.color.colorCaramel, R.color.colorGingerBread,
            R.color.colorSyrup, R.color.colorChocolate, R.color.colorTortilla, R.color.colorUmber,
            R.color.colorTawny, R.color.colorBrunette, R.color.colorCinnamon, R.color.colorPenny,
            R.color.colorCedar};

    /**
     * These hold resolved colour values, not resource ids, and mark the selected tool and the
     * selected colour name.
     */
    private int mActivatedColor;
    private int mDeactivatedColor;
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    private SaveBitmapTask mSaveBitmapTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);
        // Any exception during view lookup, adapter setup or image loading shows a toast and
        // closes the screen.
        try {

            mActivatedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            mDeactivatedColor = ContextCompat.getColor(this, R.color.colorPrimaryText);

            mImageUndo = findViewById(R.id.image_undo);
            mImageRedo = findViewById(R.id.image_redo);
            mImageSingleMode = findViewById(R.id.image_single_mode);
            mImageMultiMode = findViewById(R.id.image_multi_mode);
            mImageDone = findViewById(R.id.image_done);

            mTextUndo = findViewById(R.id.text_undo);
            mTextRedo = findViewById(R.id.text_redo);
            mTextSingleMode = findViewById(R.id.text_single_mode);
            mTextMultiMode = findViewById(R.id.text_multi_mode);
            mTextDone = findViewById(R.id.text_done);

            // Single colour mode starts highlighted. This call must follow the lookups above
            // because setColorFilter touches all ten views.
            setColorFilter(R.id.ll_single_mode);

            mRvHairColors = findViewById(R.id.rv_hair_colors);
            mRvHairColors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            mRvHairColors.setAdapter(new RvHairColorsAdapter());

            mStickerPaintView = findViewById(R.id.sticker_paint_view);

            // Without this extra, no bitmap is given to the paint view.
            String path = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
            if (path != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                mStickerPaintView.setBitmap(bitmap);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!y", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a save still in progress so it does not outlive the screen.
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
        }
        // Detaching the adapter releases its holders, whose click lambdas refer to this activity.
        mRvHairColors.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed do nothing. Each branch first
     * highlights its tool, then acts on the paint view.
     */
    public void onStickerPaintActivityClick(View view) {
        switch (view.getId()) {
            case R.id.ll_undo:
                setColorFilter(R.id.ll_undo);
                mStickerPaintView.onUndoClick();
                break;
            case R.id.ll_redo:
                setColorFilter(R.id.ll_redo);
                mStickerPaintView.onRedoClick();
                break;
            case R.id.ll_single_mode:
                setColorFilter(R.id.ll_single_mode);
                mStickerPaintView.setMultiColorMode(false);
                break;
            case R.id.ll_multi_mode:
                setColorFilter(R.id.ll_multi_mode);
                mStickerPaintView.setMultiColorMode(true);
                break;
            case R.id.ll_done:
                setColorFilter(R.id.ll_done);
                // The brush is hidden before the drawing cache is built from the view.
                mStickerPaintView.setBrushVisibility(false);
                // Must be enabled before getDrawingCache below, which then returns the view's
                // current rendering.
                mStickerPaintView.setDrawingCacheEnabled(true);

                // The callback receives the saved file path, returns it to the caller and closes
                // this screen.
                mSaveBitmapTask = new SaveBitmapTask(this, "main", savedPath -> {
                    Intent intent = new Intent();
                    intent.putExtra("android.intent.extra.IMAGE_PATH", savedPath);
                    setResult(RESULT_OK, intent);
                    finish();
                });
                // An immutable bitmap built from the drawing cache is handed to the task.
                Bitmap bitmap = Bitmap.createBitmap(mStickerPaintView.getDrawingCache());
                mSaveBitmapTask.execute(bitmap);
                break;
        }
    }

    /**
     * Resets all five tools to the deactivated colour, then activates only the one matching
     * llResId, so an unknown id leaves none highlighted. For example, R.id.ll_redo turns only
     * image_redo and text_redo to colorPrimaryDark.
     */
    private void setColorFilter(int llResId) {
        mImageUndo.setColorFilter(mDeactivatedColor);
        mImageRedo.setColorFilter(mDeactivatedColor);
        mImageSingleMode.setColorFilter(mDeactivatedColor);
        mImageMultiMode.setColorFilter(mDeactivatedColor);
        mImageDone.setColorFilter(mDeactivatedColor);
        mTextUndo.setTextColor(mDeactivatedColor);
        mTextRedo.setTextColor(mDeactivatedColor);
        mTextSingleMode.setTextColor(mDeactivatedColor);
        mTextMultiMode.setTextColor(mDeactivatedColor);
        mTextDone.setTextColor(mDeactivatedColor);

        switch (llResId) {
            case R.id.ll_undo:
                mImageUndo.setColorFilter(mActivatedColor);
                mTextUndo.setTextColor(mActivatedColor);
                break;
            case R.id.ll_redo:
                mImageRedo.setColorFilter(mActivatedColor);
                mTextRedo.setTextColor(mActivatedColor);
                break;
            case R.id.ll_single_mode:
                mImageSingleMode.setColorFilter(mActivatedColor);
                mTextSingleMode.setTextColor(mActivatedColor);
                break;
            case R.id.ll_multi_mode:
                mImageMultiMode.setColorFilter(mActivatedColor);
                mTextMultiMode.setTextColor(mActivatedColor);
                break;
            case R.id.ll_done:
                mImageDone.setColorFilter(mActivatedColor);
                mTextDone.setTextColor(mActivatedColor);
                break;
        }
    }

    /**
     * Inner, non-static class, so it can use the activity's colour arrays, paint view and
     * highlight colours. It tracks the selected index in mViewPosition.
     */
    private class RvHairColorsAdapter extends RecyclerView.Adapter<RvHairColorsAdapter.ViewHolder> {

        /**
         * Starts at 0, so the first name is highlighted at first. This only affects highlighting
         * and sets no brush colour.
         */
        private int mViewPosition = 0;
        /**
         * Read when the adapter is constructed, which needs the activity's resources, so the
         * adapter is created in onCreate.
         */
        private final String[] mArrHairColorNames = getResources().getStringArray(R.array.hair_color_names);

        @NonNull
        @Override
        public RvHairColorsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RvHairColorsAdapter.ViewHolder holder, final int position) {
            // SCREEN mode blends the thumbnail tint into the circle image, which lightens it.
            holder.mCiv.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this,
                    mArrHairThumbnailColors[position]), PorterDuff.Mode.SCREEN);
            holder.mTextName.setText(mArrHairColorNames[position]);
            // The listener is set on every bind because holders are recycled across positions.
            holder.mLl.setOnClickListener(view -> {
                if (holder.getAdapterPosition() >= 0) {
                    try {
                        mStickerPaintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this,
                                mArrHairColors[holder.getAdapterPosition()]));
                        // notifyDataSetChanged rebinds every item so the old selection's name
                        // reverts and the new one lights up. For example, tapping index 3 while 0
                        // is selected rebinds both with mViewPosition equal to 3.
                        mViewPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Set on every bind, since a recycled holder keeps the colour from its previous
            // position.
            holder.mTextName.setTextColor(mViewPosition == position ? mActivatedColor : mDeactivatedColor);
        }

        @Override
        public int getItemCount() {
            // The names array sets the count, and the two colour arrays are read at the same
            // positions.
            return mArrHairColorNames.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout mLl;
            private final CircleImageView mCiv;
            private final TextView mTextName;

            ViewHolder(View view) {
                super(view);
                mLl = view.findViewById(R.id.ll);
                mCiv = view.findViewById(R.id.civ_hair_color);
                mTextName = view.findViewById(R.id.text_name);
            }
        }
    }
}

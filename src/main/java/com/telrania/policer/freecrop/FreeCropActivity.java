/*
 * Runs a freehand crop screen: the image whose path arrives in the launching intent is loaded into
 * a FreeCropView, where the user draws one closed outline and can reset, rotate, flip or soften
 * its edge with a seek bar. The view reports popups and the finished crop back through its
 * ImageTouchListener callbacks, and onCompleted passes the cropped bitmap to FreeCropPresenter.
 * Through the FreeCropPresenter.View methods the presenter can show or dismiss the progress dialog
 * and open the erase screen with a path. Every handler relies on the views and presenter assigned
 * in onCreate, and a failure there shows a toast and closes the screen.
 */
package com.telrania.policer.freecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrania.policer.R;
import com.telrania.policer.baseutils.SizeUtils;
import com.telrania.policer.dialog.ProgressDialog;
import com.telrania.policer.erase.EraseCropActivity;
import com.google.android.material.snackbar.Snackbar;

public final class FreeCropActivity extends AppCompatActivity implements FreeCropView.ImageTouchListener, FreeCropPresenter.View {

    private static final String ACTION_BAR_TITLE = "Crop Image";
    private FreeCropPresenter mFreeCropPresenter;
    private SeekBar mSbBlur;
    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;
    private ImageView mImageReset;
    private ImageView mImageRotate;
    private ImageView mImageFlip;
    private ImageView mImageBlur;
    private TextView mTextReset;
    private TextView mTextRotate;
    private TextView mTextFlip;
    private TextView mTextBlur;
    private ImageView mImageInstruction;
    /**
     * The activated color marks the selected bottom-bar category and tints the blur seek bar; the
     * deactivated color is applied to every other category.
     */
    private int mActivatedColor,mDeactivatedColor;

    private FreeCropView mFreeCropView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_free_crop);
        try {
            mToolbar = findViewById(R.id.toolbar_crop);
            setUpActionBar();
            mActivatedColor = getResources().getColor(R.color.colorPrimary);
            mDeactivatedColor = getResources().getColor(R.color.colorPrimaryText);
            mImageReset = findViewById(R.id.image_reset);
            mImageRotate = findViewById(R.id.image_rotate);
            mImageFlip = findViewById(R.id.image_flip);
            mImageBlur = findViewById(R.id.image_blur);
            mTextReset = findViewById(R.id.text_reset);
            mTextRotate = findViewById(R.id.text_rotate);
            mTextFlip = findViewById(R.id.text_flip);
            mTextBlur = findViewById(R.id.text_blur);
            // -1 matches no case in setColorFilterForMainCategory, so all four categories start in
            // the deactivated color.
            setColorFilterForMainCategory(-1);
            mImageInstruction=findViewById(R.id.image_instruction);
            // Tapping the instruction overlay hides it for the rest of this screen's life.
            mImageInstruction.setOnClickListener(view -> mImageInstruction.setVisibility(View.GONE));
            mFreeCropView = findViewById(R.id.fcv);
            mFreeCropView.setListener(this);
            String imagePath = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
            // Without the extra no bitmap is set, so the view's onDraw skips both the image and
            // the outline.
            if (imagePath != null)
                mFreeCropView.setOriginalBitmap(BitmapFactory.decodeFile(imagePath));
            mSbBlur = findViewById(R.id.sb_blur);
            mSbBlur.getProgressDrawable().setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP);
            mSbBlur.getThumb().setColorFilter(mActivatedColor, PorterDuff.Mode.SRC_ATOP);
            mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Blur needs a drawn outline first; the i > 0 check skips radius 0, since
                    // BlurMaskFilter requires a positive radius.
                    if (mFreeCropView.isImageCropped()) {
                        if (i > 0) {
                            mFreeCropView.setBlur(i);
                        }
                    } else {
                        showPopUp("Please Crop the Image...");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            mProgressDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while the presenter is working.
            mProgressDialog.setCancelable(false);
            mFreeCropPresenter = new FreeCropPresenter(this);
        } catch (Exception e) {
            // Any exception during setup ends up here, so the screen never stays half initialised.
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The presenter is null if onCreate failed before creating it; catching the exception
            // lets super.onDestroy still run.
            mFreeCropPresenter.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; only "Exit" finishes, with a left-to-right slide, and
        // the edits are discarded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure want to exit?");
        builder.setMessage("All of the changes will lost!")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> finishActivityThis())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void finishActivityThis() {
        FreeCropActivity.this.finish();
        // overridePendingTransition must follow finish so the slide applies to this closing
        // transition.
        FreeCropActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_effects, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // The view calls back onCompleted with the masked bitmap, or shows a popup when no
                // outline has been drawn.
                mFreeCropView.onCropClick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the same exit confirmation as the back key.
        onBackPressed();
        return true;
    }


    @Override
    public void onCompleted(Bitmap bitmap) {
        // Reached from FreeCropView.onCropClick; the presenter receives this activity along with
        // the cropped bitmap.
        mFreeCropPresenter.onCropClick(this, bitmap);
    }

    @Override
    public void showPopUp(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.cl_parent_crop), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin pushes the snackbar down to about 2.5 action bar heights above the
        // bottom, e.g. 1920 px screen and 168 px bar give 1920 - 420 = 1500 px.
        int height = getResources().getDisplayMetrics().heightPixels -
                (int) (SizeUtils.INSTANCE.getActionBarHeight(this) * 2.5);
        params.setMargins(0, height, 0, 0);
        sbView.setLayoutParams(params);
        snackbar.show();
    }

    public void onCropMainCategoryClick(View view) {
        // Every category click hides the blur seek bar first; only the blur case shows it again.
        mSbBlur.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.ll_reset:
                setColorFilterForMainCategory(1);
                mFreeCropView.onResetClick();
                break;
            case R.id.ll_rotate:
                setColorFilterForMainCategory(2);
                // Rotation builds a new full-size bitmap from the original; an OutOfMemoryError or
                // exception is only logged, leaving rotate highlighted and the previous image
                // shown.
                try {
                    mFreeCropView.onRotateClick();
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_flip:
                setColorFilterForMainCategory(3);
                mFreeCropView.onFlipClick();
                break;
            case R.id.ll_blur:
                setColorFilterForMainCategory(4);
                if (mFreeCropView.isImageCropped()) {
                    mSbBlur.setVisibility(View.VISIBLE);
                    // setProgress only fires onProgressChanged when the value changes, so the
                    // explicit setBlur(40) applies the radius even if the bar already sat at 40.
                    mSbBlur.setProgress(40);
                    mFreeCropView.setBlur(40);
                } else {
                    showPopUp("Please Crop the Image...");
                }
                break;
        }
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(ACTION_BAR_TITLE);
        }
    }

    /**
     * which 1 to 4 highlights reset, rotate, flip or blur; every other value leaves all four
     * deactivated after the reset below.
     */
    private void setColorFilterForMainCategory(int which) {
        mImageReset.setColorFilter(mDeactivatedColor);
        mImageRotate.setColorFilter(mDeactivatedColor);
        mImageFlip.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mTextReset.setTextColor(mDeactivatedColor);
        mTextRotate.setTextColor(mDeactivatedColor);
        mTextFlip.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        switch (which) {
            case 1:
                mImageReset.setColorFilter(mActivatedColor);
                mTextReset.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageRotate.setColorFilter(mActivatedColor);
                mTextRotate.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageFlip.setColorFilter(mActivatedColor);
                mTextFlip.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
                break;
        }
    }

    @Override
    public void showProgressDialog(String message) {
        // Dismissing first lets a second call swap the message on a dialog that is already
        // showing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void openEraseCropActivity(String path) {
        Intent intent = new Intent(FreeCropActivity.this, EraseCropActivity.class);
        intent.putExtra("android.intent.extra.IMAGE_PATH", path);
        intent.putExtra("android.intent.extra.SELECTED_MODE",
                FreeCropActivity.this
                        .getIntent()
                        .getIntExtra("android.intent.extra.SELECTED_MODE", 1));
        intent.putExtra("android.intent.extra.CAMERA_MODE",
                FreeCropActivity.this
                        .getIntent()
                        .getBooleanExtra("android.intent.extra.CAMERA_MODE", false));
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

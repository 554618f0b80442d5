/*
 * Lets the user place a face photo over a suit image and save the stacked result. onCreate loads
 * the face from a file path in the intent, turned to match the camera that took it, and loads the
 * suit from a drawable id in the intent. Two tabs decide which of the two images takes drag
 * gestures. Done captures the whole frame and hands it to the presenter, which reports back
 * through the View methods for progress, messages and, at the end, opening free crop. If any setup
 * step throws, the screen shows a message and closes.
 */
package com.telrania.policer.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telrania.policer.DrawableResources;
import com.telrania.policer.R;
import com.telrania.policer.baseutils.MultiTouchListener;
import com.telrania.policer.dialog.ProgressDialog;
import com.telrania.policer.freecrop.FreeCropActivity;

public class AdjustActivity extends AppCompatActivity implements AdjustPresenter.View {

    private static final String ACTION_BAR_TITLE = "Adjust Face";

    private AdjustPresenter mAdjustPresenter;
    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;
    private ImageView mImageFace, mImageSuits;
    private TextView mTextFace, mTextSuits;
    private int mActivatedColor, mDeactivatedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);

        // Every setup step is inside one try, so a failure anywhere ends the activity rather than
        // leaving it half built.
        try {
            mActivatedColor = getResources().getColor(R.color.colorPrimary);
            mDeactivatedColor = getResources().getColor(R.color.colorPrimaryText);

            mToolbar = findViewById(R.id.toolbar_adjust);
            setUpActionBar();

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);

            mImageFace = findViewById(R.id.image_face);
            String path = getIntent().getStringExtra("android.intent.extra.IMAGE_PATH");
            if (path != null) {
                mImageFace.setImageBitmap(getRotatedBitmap(BitmapFactory.decodeFile(path)));
            }
            // The face layer takes gestures first, to match the tab shown as active.
            mImageFace.setOnTouchListener(new MultiTouchListener(null));

            mImageSuits = findViewById(R.id.image_garden);
            // With no id in the intent, the first men's police suit is shown.
            int resId = getIntent().getIntExtra("android.intent.extra.RES_ID", DrawableResources.INSTANCE.getMArrMenPoliceSuits()[0]);
            mImageSuits.setImageResource(resId);

            mTextFace = findViewById(R.id.text_face);
            // The lambda reads mTextSuits only on click, by which time it is assigned below.
            mTextFace.setOnClickListener(v -> {
                mImageFace.setOnTouchListener(new MultiTouchListener(null));
                // Only one layer takes gestures at a time, so a drag never moves face and suit
                // together.
                mImageSuits.setOnTouchListener(null);
                mTextFace.setTextColor(Color.WHITE);
                mTextFace.setBackgroundColor(mActivatedColor);
                mTextSuits.setTextColor(mDeactivatedColor);
                mTextSuits.setBackgroundColor(Color.WHITE);
            });

            mTextSuits = findViewById(R.id.text_suits);
            mTextSuits.setOnClickListener(v -> {
                mImageSuits.setOnTouchListener(new MultiTouchListener(null));
                mImageFace.setOnTouchListener(null);
                mTextSuits.setTextColor(Color.WHITE);
                mTextSuits.setBackgroundColor(mActivatedColor);
                mTextFace.setTextColor(mDeactivatedColor);
                mTextFace.setBackgroundColor(Color.WHITE);
            });

            mAdjustPresenter = new AdjustPresenter(this);

        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when onCreate failed before making it.
        if (mAdjustPresenter != null) mAdjustPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AdjustActivity.this);

        builder.setTitle("Are you sure want to exit?");
        // The dialog can't be dismissed by tapping outside it, so the user must choose Exit or
        // Cancel.
        builder.setMessage("All of the changes will lost!")
                .setCancelable(false)
                .setPositiveButton("Exit",
                        (dialog, id) -> finish())

                .setNegativeButton("Cancel",
                        (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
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
                FrameLayout frameLayout = findViewById(R.id.fl_adjust);
                // The cache must be on before getDrawingCache and the bitmap taken before
                // switching it off; the capture holds both images as placed on screen.
                frameLayout.setDrawingCacheEnabled(true);
                mAdjustPresenter.saveImage(Bitmap.createBitmap(frameLayout.getDrawingCache()), this);
                frameLayout.setDrawingCacheEnabled(false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through the same exit confirmation as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void showProgressDialog(String message) {
        // A dialog already on screen is closed first, so the new message replaces the old one.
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
    public void showPopUp(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openFreeCropActivity(String path) {
        // Passes the saved image path on and forwards the mode and camera flags unchanged,
        // defaulting to 1 and false; finish removes this screen from the back stack.
        startActivity(new Intent(this, FreeCropActivity.class)
                .putExtra("android.intent.extra.IMAGE_PATH", path)
                .putExtra("android.intent.extra.SELECTED_MODE", getIntent().getIntExtra("android.intent.extra.SELECTED_MODE", 1))
                .putExtra("android.intent.extra.CAMERA_MODE", getIntent().getBooleanExtra("android.intent.extra.CAMERA_MODE", false)));
        finish();
    }

    /**
     * Returns the input as it is when it is null or the transform throws.
     */
    private Bitmap getRotatedBitmap(Bitmap b) {
        Bitmap rotatedBitmap = b;

        if (rotatedBitmap != null) {
            try {
                Matrix matrix = new Matrix();
                if (getIntent().getBooleanExtra("android.intent.extra.IS_FACING_BACK", false)) {
                    // Back camera: a quarter turn, taking a point (x, y) to (-y, x).
                    matrix.postRotate(90);
                } else {
                    // Front camera: a vertical flip and then a 270-degree turn take (x, y) to (-y,
                    // -x), which is the back-camera result mirrored top to bottom; createBitmap
                    // shifts the result back into positive coordinates.
                    matrix.postScale(1, -1);
                    matrix.postRotate(270);
                }
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rotatedBitmap;
    }

    private void setUpActionBar() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(ACTION_BAR_TITLE);
        }
    }
}

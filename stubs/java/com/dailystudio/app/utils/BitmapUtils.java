// Stand-in for the DevBricks library (com.dailystudio): only the members this app calls, written for this project.
package com.dailystudio.app.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * The w x h block of the bitmap whose top-left corner is at (x, y).
     */
    public static Bitmap createClippedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * The bitmap scaled (filtered) to exactly width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

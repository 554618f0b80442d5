// Stand-in for the AmniX skin smoothness library (com.amnix.skinsmoothness): only the members this app calls, written for this project.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

/**
 * Skin smoothing and whitening on a stored bitmap's pixels (ARGB ints; alpha is kept as it is).
 * Use: storeBitmap, initSdk, startSkinSmoothness / startSkinWhiteness (any number, in order),
 * getBitmapAndFree, unInitSdk. Levels run from 0 (nothing) to 100 (strongest).
 */
public class AmniXSkinSmooth {

    private static final AmniXSkinSmooth INSTANCE = new AmniXSkinSmooth();

    /** Strongest whitening: how far toward white a level of 100 moves a channel. */
    private static final float MAX_WHITENING = 0.4f;
    /** Pixels outside the skin tones are smoothed with this share of the strength. */
    private static final float NON_SKIN_SHARE = 0.5f;

    private int[] mPixels;
    private int mWidth;
    private int mHeight;
    /** Per pixel, 1 for a skin tone, NON_SKIN_SHARE otherwise; made by initSdk. */
    private float[] mSkinWeight;

    public static AmniXSkinSmooth getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the bitmap's pixels; recycle frees the given bitmap afterwards.
     */
    public synchronized void storeBitmap(Bitmap bitmap, boolean recycle) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mPixels = new int[mWidth * mHeight];
        bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * Finds the skin-toned pixels of the stored bitmap (in YCbCr: Cb 77..127, Cr 133..173).
     */
    public synchronized void initSdk() {
        if (mPixels == null) {
            return;
        }
        mSkinWeight = new float[mPixels.length];
        for (int i = 0; i < mPixels.length; i++) {
            int c = mPixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
            float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
            boolean skin = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            mSkinWeight[i] = skin ? 1f : NON_SKIN_SHARE;
        }
    }

    /**
     * Blends each pixel toward the alpha-weighted mean of its neighbourhood (a box whose radius grows
     * with the level and the picture size), fully on skin tones and by half elsewhere.
     */
    public synchronized void startSkinSmoothness(float level) {
        if (mPixels == null || mSkinWeight == null) {
            return;
        }
        float strength = Math.max(0f, Math.min(1f, level / 100f));
        if (strength == 0f) {
            return;
        }
        int radius = 1 + Math.round(strength * Math.max(2, Math.min(mWidth, mHeight) / 60));
        int[] blurred = boxBlur(mPixels, mWidth, mHeight, radius);
        for (int i = 0; i < mPixels.length; i++) {
            int c = mPixels[i];
            int alpha = c >>> 24;
            if (alpha == 0) {
                continue;
            }
            float k = strength * mSkinWeight[i];
            int m = blurred[i];
            int r = mix((c >> 16) & 0xFF, (m >> 16) & 0xFF, k);
            int g = mix((c >> 8) & 0xFF, (m >> 8) & 0xFF, k);
            int b = mix(c & 0xFF, m & 0xFF, k);
            mPixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Lifts every channel toward white by up to MAX_WHITENING at level 100.
     */
    public synchronized void startSkinWhiteness(float level) {
        if (mPixels == null) {
            return;
        }
        float k = Math.max(0f, Math.min(1f, level / 100f)) * MAX_WHITENING;
        if (k == 0f) {
            return;
        }
        for (int i = 0; i < mPixels.length; i++) {
            int c = mPixels[i];
            int r = mix((c >> 16) & 0xFF, 255, k);
            int g = mix((c >> 8) & 0xFF, 255, k);
            int b = mix(c & 0xFF, 255, k);
            mPixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * A new bitmap of the processed pixels (null when none are stored); the stored pixels are freed.
     */
    public synchronized Bitmap getBitmapAndFree() {
        if (mPixels == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        mPixels = null;
        return bitmap;
    }

    public synchronized void unInitSdk() {
        mPixels = null;
        mSkinWeight = null;
    }

    private static int mix(int from, int to, float k) {
        return Math.round(from + (to - from) * k);
    }

    /**
     * Mean colour of each (2 * radius + 1) square, each neighbour weighted by its alpha so transparent
     * pixels do not darken the edges; two running-sum passes (rows, then columns).
     */
    private static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        int n = pixels.length;
        // Pass 1: per row, window sums of alpha and alpha-weighted channels.
        long[] sa = new long[n];
        long[] sr = new long[n];
        long[] sg = new long[n];
        long[] sb = new long[n];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long a = 0, r = 0, g = 0, b = 0;
            for (int x = -radius; x < width; x++) {
                int in = x + radius;
                if (in < width) {
                    int c = pixels[row + in];
                    int ca = c >>> 24;
                    a += ca;
                    r += (long) ca * ((c >> 16) & 0xFF);
                    g += (long) ca * ((c >> 8) & 0xFF);
                    b += (long) ca * (c & 0xFF);
                }
                int out = x - radius - 1;
                if (out >= 0) {
                    int c = pixels[row + out];
                    int ca = c >>> 24;
                    a -= ca;
                    r -= (long) ca * ((c >> 16) & 0xFF);
                    g -= (long) ca * ((c >> 8) & 0xFF);
                    b -= (long) ca * (c & 0xFF);
                }
                if (x >= 0) {
                    sa[row + x] = a;
                    sr[row + x] = r;
                    sg[row + x] = g;
                    sb[row + x] = b;
                }
            }
        }
        // Pass 2: per column, window sums of the row sums.
        int[] result = new int[n];
        for (int x = 0; x < width; x++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int y = -radius; y < height; y++) {
                int in = y + radius;
                if (in < height) {
                    int i = in * width + x;
                    a += sa[i];
                    r += sr[i];
                    g += sg[i];
                    b += sb[i];
                }
                int out = y - radius - 1;
                if (out >= 0) {
                    int i = out * width + x;
                    a -= sa[i];
                    r -= sr[i];
                    g -= sg[i];
                    b -= sb[i];
                }
                if (y >= 0) {
                    int i = y * width + x;
                    result[i] = a == 0 ? pixels[i]
                            : 0xFF000000 | (int) (r / a) << 16 | (int) (g / a) << 8 | (int) (b / a);
                }
            }
        }
        return result;
    }
}

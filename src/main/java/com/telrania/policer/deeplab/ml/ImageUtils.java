package com.telrania.policer.deeplab.ml;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the segmentation model.
 */
public class ImageUtils {

    /**
     * Resizes the bitmap to width x height by bilinear interpolation of each ARGB channel, the way
     * TensorFlow's ResizeBilinear does without corner alignment: output pixel (x, y) samples the
     * source at (x * srcWidth / width, y * srcHeight / height).
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        bitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        int[] dst = new int[width * height];
        float scaleX = (float) srcWidth / width;
        float scaleY = (float) srcHeight / height;
        for (int y = 0; y < height; y++) {
            float inY = y * scaleY;
            int y0 = (int) Math.floor(inY);
            int y1 = Math.min(y0 + 1, srcHeight - 1);
            float dy = inY - y0;
            for (int x = 0; x < width; x++) {
                float inX = x * scaleX;
                int x0 = (int) Math.floor(inX);
                int x1 = Math.min(x0 + 1, srcWidth - 1);
                float dx = inX - x0;

                int topLeft = src[y0 * srcWidth + x0];
                int topRight = src[y0 * srcWidth + x1];
                int bottomLeft = src[y1 * srcWidth + x0];
                int bottomRight = src[y1 * srcWidth + x1];

                int pixel = 0;
                // Channels from alpha (shift 24) down to blue (shift 0)
                for (int shift = 24; shift >= 0; shift -= 8) {
                    float top = channel(topLeft, shift) + (channel(topRight, shift) - channel(topLeft, shift)) * dx;
                    float bottom = channel(bottomLeft, shift) + (channel(bottomRight, shift) - channel(bottomLeft, shift)) * dx;
                    int value = Math.round(top + (bottom - top) * dy);
                    pixel |= (Math.max(0, Math.min(255, value)) << shift);
                }
                dst[y * width + x] = pixel;
            }
        }

        return Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(int pixel, int shift) {
        return (pixel >> shift) & 0xFF;
    }
}

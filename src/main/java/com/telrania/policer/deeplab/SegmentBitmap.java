package com.telrania.policer.deeplab;

import android.graphics.Bitmap;

/**
 * One result of the person segmentation: a label string resource (original, mask or cropped) and
 * its bitmap, which is null when segmentation gave no mask.
 */
public class SegmentBitmap {

    public final int labelRes;
    public final Bitmap bitmap;

    public SegmentBitmap(int labelRes, Bitmap bitmap) {
        this.labelRes = labelRes;
        this.bitmap = bitmap;
    }
}

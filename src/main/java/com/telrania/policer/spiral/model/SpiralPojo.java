package com.telrania.policer.spiral.model;

/**
 * One entry of a spiral, border or stroke list: the thumbnail shown in the list and the images
 * drawn in front of and behind the photo, each as a URI string.
 */
public class SpiralPojo {

    private String mThumbNail;
    private String mFrontImage;
    private String mBackImage;

    public String getmThumbNail() {
        return mThumbNail;
    }

    public void setmThumbNail(String mThumbNail) {
        this.mThumbNail = mThumbNail;
    }

    public String getmFrontImage() {
        return mFrontImage;
    }

    public void setmFrontImage(String mFrontImage) {
        this.mFrontImage = mFrontImage;
    }

    public String getmBackImage() {
        return mBackImage;
    }

    public void setmBackImage(String mBackImage) {
        this.mBackImage = mBackImage;
    }
}

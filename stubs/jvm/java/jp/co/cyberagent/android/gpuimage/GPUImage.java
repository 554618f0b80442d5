/*
 * Stand-in for GPUImage's OpenGL ES renderer, which needs a device's GPU (EGL has no implementation on the JVM).
 * Compiled with the tests, it comes on the JVM runs' classpath in front of the real library; the app compiles
 * against the real GPUImage 2.1.0 and its filter classes stay the real ones. It keeps the image and the filter it
 * is given; nothing here can run a shader, so the image with the filter "applied" is an unshaded copy.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    private Bitmap currentBitmap;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    /** No GL surface is rendered to. */
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return currentBitmap.copy(currentBitmap.getConfig(), true);
    }
}

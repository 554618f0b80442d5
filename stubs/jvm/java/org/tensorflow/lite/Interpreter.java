/*
 * Stand-in for TensorFlow Lite's interpreter, whose native library is Android-only, running the DeepLab v3 person
 * segmentation that DeeplabModel asks of it. Compiled with the tests, it comes on the JVM runs' classpath in front
 * of the real library, which stays the app's dependency. It does not read the model (the asset is a placeholder):
 * from the 257x257 RGB float input it scores the person class (15) highest where a pixel stands out clearly from the
 * picture's plain background colour, taken at the picture's own edge inside the black padding, and the background
 * class (0) elsewhere.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public final class Interpreter {

    private static final int CLASSES = 21;
    private static final int PERSON = 15;
    /** Summed difference of the three channels, in the input's [-1, 1] units (0.3 is about 38 levels of 255). */
    private static final float STANDS_OUT = 0.3f;

    public Interpreter(ByteBuffer model, Options options) {
    }

    public void run(Object input, Object output) {
        FloatBuffer in = ((ByteBuffer) input).asFloatBuffer();
        FloatBuffer out = ((ByteBuffer) output).asFloatBuffer();
        int size = (int) Math.round(Math.sqrt(in.limit() / 3.0));

        // the picture: the box of pixels that are not the black padding (-1, -1, -1)
        int left = size, top = size, right = -1, bottom = -1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = (y * size + x) * 3;
                if (in.get(i) > -1f || in.get(i + 1) > -1f || in.get(i + 2) > -1f) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }

        // its background colour: the median of each channel along the box's edge
        float[] background = new float[3];
        if (right >= 0) {
            int edge = 0;
            float[][] values = new float[3][2 * (right - left + 1) + 2 * (bottom - top + 1)];
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    if (y != top && y != bottom && x != left && x != right) continue;
                    for (int c = 0; c < 3; c++) values[c][edge] = in.get((y * size + x) * 3 + c);
                    edge++;
                }
            }
            for (int c = 0; c < 3; c++) {
                float[] channel = Arrays.copyOf(values[c], edge);
                Arrays.sort(channel);
                background[c] = channel[edge / 2];
            }
        }

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                float difference = 0;
                for (int c = 0; c < 3; c++) difference += Math.abs(in.get(i * 3 + c) - background[c]);
                boolean person = x >= left && x <= right && y >= top && y <= bottom && difference > STANDS_OUT;
                for (int c = 0; c < CLASSES; c++) out.put(i * CLASSES + c, c == (person ? PERSON : 0) ? 1f : 0f);
            }
        }
    }

    public static class Options {

        public Options setNumThreads(int numThreads) {
            return this;
        }
    }
}

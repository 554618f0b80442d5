package com.telrania.policer.deeplab.ml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Person segmentation with the DeepLab v3 TensorFlow Lite model (257 x 257 RGB input, 21 class
 * scores per pixel out). The model file is read from the app's assets by initialize.
 */
public class DeeplabModel {

    private static final String TAG = "DeeplabModel";
    private static final String MODEL_PATH = "deeplabv3_257_mv_gpu.tflite";
    private static final int INPUT_SIZE = 257;
    private static final int NUM_CLASSES = 21;
    // Index of the "person" class among the model's 21 Pascal VOC classes
    private static final int CLASS_PERSON = 15;
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;

    private static DeeplabModel sInstance;

    private Interpreter mInterpreter;

    public static synchronized DeeplabModel getInstance() {
        if (sInstance == null) {
            sInstance = new DeeplabModel();
        }
        return sInstance;
    }

    private DeeplabModel() {
    }

    /**
     * Loads the model and creates the interpreter. Returns false when the model file is missing or
     * the TensorFlow Lite runtime cannot load (its native library throws UnsatisfiedLinkError,
     * an Error, where it is not available).
     */
    public synchronized boolean initialize(Context context) {
        if (mInterpreter != null) {
            return true;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.getAssets().open(MODEL_PATH)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            }
            // The interpreter needs the model in a direct buffer in native byte order.
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            model.put(bytes.toByteArray());
            model.rewind();
            mInterpreter = new Interpreter(model, new Interpreter.Options().setNumThreads(4));
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "failed to load the segmentation model", t);
            mInterpreter = null;
            return false;
        }
    }

    public int getInputSize() {
        return INPUT_SIZE;
    }

    /**
     * Segments a bitmap no larger than the input size. The bitmap is centred on the square model
     * input, and the returned getInputSize() x getInputSize() mask is opaque where the model finds
     * a person and transparent elsewhere. Returns null when the model is not loaded.
     */
    public synchronized Bitmap segment(Bitmap bitmap) {
        if (mInterpreter == null || bitmap == null) {
            return null;
        }

        // Centre the image on a black square of the input size.
        Bitmap input = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(input);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap,
                (INPUT_SIZE - bitmap.getWidth()) / 2,
                (INPUT_SIZE - bitmap.getHeight()) / 2, null);
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        input.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        input.recycle();

        // RGB floats normalized to [-1, 1]
        ByteBuffer inputBuffer = ByteBuffer.allocateDirect(INPUT_SIZE * INPUT_SIZE * 3 * 4)
                .order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            inputBuffer.putFloat((((pixel >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            inputBuffer.putFloat((((pixel >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            inputBuffer.putFloat(((pixel & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
        }
        inputBuffer.rewind();

        ByteBuffer outputBuffer = ByteBuffer.allocateDirect(INPUT_SIZE * INPUT_SIZE * NUM_CLASSES * 4)
                .order(ByteOrder.nativeOrder());
        mInterpreter.run(inputBuffer, outputBuffer);
        outputBuffer.rewind();

        // The class with the highest score decides each pixel; person pixels become opaque.
        int[] maskPixels = new int[INPUT_SIZE * INPUT_SIZE];
        for (int i = 0; i < maskPixels.length; i++) {
            int best = 0;
            float bestScore = outputBuffer.getFloat();
            for (int c = 1; c < NUM_CLASSES; c++) {
                float score = outputBuffer.getFloat();
                if (score > bestScore) {
                    bestScore = score;
                    best = c;
                }
            }
            maskPixels[i] = best == CLASS_PERSON ? Color.WHITE : Color.TRANSPARENT;
        }

        return Bitmap.createBitmap(maskPixels, INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
    }
}

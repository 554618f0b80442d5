// Stand-in for the DevBricks library (com.dailystudio): only the members this app calls, written for this project.
package com.dailystudio.development;

import android.util.Log;

/**
 * Formats the message with {@link String#format(String, Object...)} and writes it to the Android log.
 */
public class Logger {

    private static final String TAG = "DevBricks";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}

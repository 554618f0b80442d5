// Stand-in for the DevBricks library (com.dailystudio): only the members this app calls, written for this project.
package com.dailystudio;

import android.content.Context;

/**
 * Holds the application context that {@link com.dailystudio.app.DevBricksApplication} binds at start.
 */
public class GlobalContextWrapper {

    private static Context sContext;

    public static void bindContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}

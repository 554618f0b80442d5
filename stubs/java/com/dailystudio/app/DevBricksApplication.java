// Stand-in for the DevBricks library (com.dailystudio): only the members this app calls, written for this project.
package com.dailystudio.app;

import android.app.Application;

import com.dailystudio.GlobalContextWrapper;

/**
 * The application base: keeps the application context for {@link GlobalContextWrapper}.
 */
public class DevBricksApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContextWrapper.bindContext(getApplicationContext());
    }
}

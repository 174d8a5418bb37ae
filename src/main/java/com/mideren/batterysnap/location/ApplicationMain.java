/*
 * Keeps a process-wide static reference to the Application, set in onCreate, for code that has no
 * Context at hand.
 */
package com.mideren.batterysnap.location;

import android.app.Application;

public class ApplicationMain extends Application {

    private static ApplicationMain instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ApplicationMain getApplication() {
        return instance;
    }
}

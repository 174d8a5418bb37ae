package com.mideren.batterysnap.location;

/**
 * Compile-time constants, so code guarded by a false flag can be dropped.
 */
public class ApplicationConfiguration {
    /**
     * Release indicator : manages :
     *
     * developer mode enabling/disabling
     * testing related code
     */
    static final boolean DEVELOPER_MODE = false;
    public static final boolean DEBUG = true;
}

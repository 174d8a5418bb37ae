/*
 * Defines charge-state codes 0 to 4 and a parallel array of their short names, so a code indexes
 * its own name and STATE_COUNT equals the number of codes.
 */
package com.mideren.bsnap.model;

public class LoadState {
    public static final short FULL = 0;
    public static final short DISCHARGING = 1;
    public static final short RELOADING_USB = 2;
    public static final short RELOADING_AC = 3;
    public static final short RELOADING_WIRELESS = 4;
    public static final String[] LOAD_STATE_XTRA_STRINGS = new String[] { "full",
            "unload", "usb", "ac", "wireless" };
    public static final int STATE_COUNT = LOAD_STATE_XTRA_STRINGS.length;

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to STATE_COUNT - 1.
     */
    public static String getName(int index) {
        return LOAD_STATE_XTRA_STRINGS[index];
    }
}

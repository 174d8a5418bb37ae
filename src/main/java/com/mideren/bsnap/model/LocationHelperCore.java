/*
 * Formats coordinates as the integer string that LocationCore.buildLocationCore parses. For
 * example, latitude 48.8566 becomes 48856600, and an accuracy of 0 is left out, so only two tokens
 * are written.
 */
package com.mideren.bsnap.model;

public final class LocationHelperCore {
    public static String getLocationString(double latitude, double longitude, float accuracy) {
        long latitudeRounded = Math.round(latitude * 1000000);
        long longitudeRounded = Math.round(longitude * 1000000);
        int accuracyRounded = Math.round(accuracy * 1000);
        String locationString = latitudeRounded + " " + longitudeRounded;
        if (accuracy != 0) {
            locationString = locationString + " " + accuracyRounded;
        }
        return locationString;
    }

}

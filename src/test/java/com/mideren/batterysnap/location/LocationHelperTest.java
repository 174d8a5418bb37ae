/*
 * Checks LocationHelper's passive read and its text form. Text holds latitude and longitude times
 * 1e6 and accuracy times 1000, separated by spaces, and leaves the accuracy out when it is zero.
 */
package com.mideren.batterysnap.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;

import com.mideren.bsnap.model.LocationCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void passiveLocationIsTheLastFixOfTheBestFineProvider() {
        LocationServiceHost.disableProviders();
        // With every provider disabled there is no fix to read, so null is expected.
        assertNull(LocationHelper.getLocationValuePassively());

        LocationServiceHost.setFix(LocationManager.NETWORK_PROVIDER, 1, 2, 300, 1000);
        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 12.5f, 1000);
        // The GPS fix is chosen over the network one (accuracy 12.5 against 300). 48.8566 becomes
        // 48856600 and 12.5 becomes 12500.
        assertEquals("48856600 2352200 12500", LocationHelper.getLocationValuePassively());
    }

    @Test
    public void locationTextRoundTrips() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.8688);
        location.setLongitude(151.2093);
        location.setAccuracy(7.25f);
        String text = LocationHelper.getLocationString(location);
        // -33.8688 scales to -33868800 and 7.25 scales to 7250.
        assertEquals("-33868800 151209300 7250", text);
        Location parsed = LocationHelper.getLocationFromString(text);
        assertEquals(-33.8688, parsed.getLatitude(), 1e-5);
        assertEquals(151.2093, parsed.getLongitude(), 1e-4);
        assertEquals(7.25f, parsed.getAccuracy(), 0);
        assertNull(LocationHelper.getLocationString(null));

        // An accuracy of 0 is left out of the text, and buildLocation leaves it unset.
        location.setAccuracy(0);
        assertEquals("-33868800 151209300", LocationHelper.getLocationString(location));
        Location built = LocationHelper.buildLocation(LocationCore.buildLocationCore("-33868800 151209300"));
        assertEquals(-33.8688, built.getLatitude(), 1e-5);
        assertFalse(built.hasAccuracy());
        // A core accuracy of 7250 comes back as 7.25.
        assertEquals(7.25f, LocationHelper.buildLocation(new LocationCore(1000000, 2000000, 7250)).getAccuracy(), 0);
        assertNull(LocationHelper.buildLocation(null));
    }
}

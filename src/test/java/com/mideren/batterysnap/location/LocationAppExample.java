package com.mideren.batterysnap.location;

import android.location.Location;
import android.location.LocationManager;

import com.mideren.batterysnap.location.aidl.ILocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric boots it from the manifest, gives the providers the fixes
 * named by -Dgps=lat,lon,accuracy and -Dnetwork=lat,lon,accuracy (-DageSeconds for their age),
 * binds LocationProviderService as the battery-snap app does and prints what getLocation returns
 * through the Binder proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationAppExample {

    @Test
    public void run() throws Exception {
        LocationServiceHost.disableProviders();
        long age = Long.getLong("ageSeconds", 30) * 1000;
        fix(LocationManager.GPS_PROVIDER, System.getProperty("gps", "48.8566,2.3522,12"), age);
        fix(LocationManager.NETWORK_PROVIDER, System.getProperty("network", "48.85,2.35,40"), age);
        ILocationProvider provider = LocationServiceHost.bind(true);
        Location location = provider.getLocation(1, Integer.getInteger("timeout", 4000),
                Boolean.getBoolean("forbidGps"), Boolean.getBoolean("forbidNetwork"));
        System.out.println("getLocation returned " + location);
        System.out.println("as text: " + LocationHelper.getLocationString(location));
    }

    private static void fix(String provider, String value, long age) {
        if (!value.isEmpty()) {
            String[] parts = value.split(",");
            LocationServiceHost.setFix(provider, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Float.parseFloat(parts[2]), age);
        }
    }
}

/*
 * Drives LocationProviderService through a local or a parceled binder, with fixes set on
 * Robolectric's location manager. The tests check which fix getLocation picks, when it waits for a
 * live update, and when it returns null and posts a notification instead. Every test starts with
 * all providers disabled, so only the fixes it sets exist. getLocation takes a request number, a
 * timeout in ms and flags that forbid GPS and network.
 */
package com.mideren.batterysnap.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.mideren.batterysnap.location.aidl.ILocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderServiceTest {
    /**
     * Ten minutes in ms. The tests below give a fix this age to see whether getLocation returns it
     * at once or waits.
     */
    private static final long STALE = 10 * 60 * 1000;

    @Before
    public void noProvider() {
        LocationServiceHost.disableProviders();
    }

    @Test
    public void returnsTheBestFreshFixOfTheEnabledProviders() throws Exception {
        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 40, 1000);
        LocationServiceHost.setFix(LocationManager.NETWORK_PROVIDER, 48.85, 2.35, 12, 1000);
        ILocationProvider provider = LocationServiceHost.bind(false);

        Location location = provider.getLocation(1, 2000, false, false);
        // Both fixes are 1 s old, so accuracy decides: the network's 12 beats GPS's 40.
        assertEquals(LocationManager.NETWORK_PROVIDER, location.getProvider());
        assertEquals(12, location.getAccuracy(), 0);

        LocationServiceHost.disableProviders();
        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 40, 1000);
        // After the providers are disabled only the GPS fix is left, so it is returned despite its
        // accuracy of 40.
        location = provider.getLocation(2, 2000, false, false);
        assertEquals(LocationManager.GPS_PROVIDER, location.getProvider());
        assertEquals(48.8566, location.getLatitude(), 1e-9);
    }

    @Test
    public void aForbiddenProviderIsOnlyReadAndAnAllowedOneIsAskedForUpdates() throws Exception {
        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 12, STALE);
        ILocationProvider provider = LocationServiceHost.bind(false);

        long start = System.currentTimeMillis();
        // GPS is forbidden, so its stale fix is only read, and the call is expected back in under
        // 1.5 s of its 4000 ms timeout.
        Location location = provider.getLocation(1, 4000, true, false);
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals(12, location.getAccuracy(), 0);

        start = System.currentTimeMillis();
        // GPS is allowed and no update arrives, so the call is expected to wait at least 2 s
        // before returning the same stale fix.
        location = provider.getLocation(2, 4000, false, true);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(12, location.getAccuracy(), 0);
    }

    @Test
    public void anUpdateThatArrivesWhileTheGrabberWaitsIsReturnedAtOnce() throws Exception {
        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 12, STALE);
        ILocationProvider provider = LocationServiceHost.bind(false);
        final Location update = new Location(LocationManager.GPS_PROVIDER);
        update.setLatitude(48.86);
        update.setAccuracy(5);
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The update is stamped with the current time, unlike the ten-minute-old last fix.
            update.setTime(System.currentTimeMillis());
            shadowOf(LocationHelper.getLocationManager()).simulateLocation(update);
        }).start();

        long start = System.currentTimeMillis();
        Location location = provider.getLocation(1, 8000, false, false);
        assertTrue(System.currentTimeMillis() - start < 3000);
        // Accuracy 5 shows that the simulated update was returned, not the stale fix with accuracy
        // 12. It also arrives in under 3 s of the 8 s timeout.
        assertEquals(5, location.getAccuracy(), 0);
    }

    @Test
    public void theBinderTransportCarriesTheFixAndNull() throws Exception {
        ILocationProvider remote = LocationServiceHost.bind(true);
        // With no provider enabled, null has to cross the parceled transport as null.
        assertNull(remote.getLocation(1, 2000, false, false));

        LocationServiceHost.setFix(LocationManager.GPS_PROVIDER, 48.8566, 2.3522, 12.5f, 1000);
        Location location = remote.getLocation(2, 2000, false, false);
        assertEquals(LocationManager.GPS_PROVIDER, location.getProvider());
        assertEquals(48.8566, location.getLatitude(), 1e-9);
        assertEquals(2.3522, location.getLongitude(), 1e-9);
        assertEquals(12.5f, location.getAccuracy(), 0);
    }

    @Test
    public void withNoProviderANotificationOpensTheAppSettings() throws Exception {
        // This is the same no-provider case through a local binder, and the notification checked
        // below is expected to come from this call.
        assertNull(LocationServiceHost.bind(false).getLocation(1, 2000, false, false));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("NoLocationPermissionWarning", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("NoLocationPermissionWarning"));
        assertEquals(context.getString(R.string.notify_location_access_not_granted),
                shadowOf(notification).getContentText());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent names this package in a package: URI.
        assertEquals("package:com.mideren.batterysnap.location", intent.getDataString());
    }
}

/*
 * Obtains device location fixes, either passively from the last known fix of the best enabled
 * provider or by a timed collection across all enabled providers. getLocationWithTimeout starts
 * one LocationGrabber per enabled provider, each on its own HandlerThread. Each grabber either
 * reuses a last fix or listens for live updates, hands what it finds to a shared
 * LocationCollector, and then meets the caller at a CyclicBarrier whose action picks the best fix.
 * When no provider is enabled, a notification that opens the app's settings page is posted
 * instead. Helpers also convert between Location, LocationCore and the string form.
 */
package com.mideren.batterysnap.location;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mideren.bsnap.model.LocationCore;
import com.mideren.bsnap.model.LocationHelperCore;
import com.mideren.bsnap.model.TimeConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class LocationHelper {
    /**
     * Channel id shared by the channel that ChannelCreator creates and by the notification builder
     * in getProviders; the two must match.
     */
    private static final String CHANNEL_ID = "NoLocationPermissionWarning";
    private static final String GROUP_ID = "BaseGroup";

    private static final int NOTIFICATION_LOCATION_ACCESS_NOT_GRANTED = 0;
    static final String tag = "LocationHelper";

    /**
     * Created lazily by getLocationManager and then reused; read it only through that method.
     */
    private static LocationManager _locationManager;
    /**
     * Monitor passed to every LocationCollector, so collecting and selecting fixes for all
     * requests hold this same lock.
     */
    private static final Object lock = new Object();
    /**
     * Single reusable instance that getLocationFromString parses into; each call overwrites the
     * previous values.
     */
    private static LocationCore _locationCore = new LocationCore();

    /**
     * Returns the last known fix of the enabled provider that best matches a fine-accuracy
     * criterion, without requesting updates. Returns null when there is no location manager, no
     * matching enabled provider, or no stored fix.
     */
    public static Location getLocationPassively() {
        Location loc = null;
        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider != null) {
                Log.d(tag, "Using location provider " + provider);
                loc = locationManager.getLastKnownLocation(provider);
            }
        }
        return loc;
    }

    /**
     * Looks up the system service on first use through the Application instance, so
     * ApplicationMain.onCreate must have run before this is called.
     */
    static LocationManager getLocationManager(){
        if (_locationManager == null) {
            _locationManager = (LocationManager)ApplicationMain.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }
        return _locationManager;
    }

    public static String getLocationValuePassively()
    {
        return getLocationString(getLocationPassively());
    }

    /**
     * A null location gives a null string; otherwise latitude, longitude and accuracy are
     * formatted by LocationHelperCore.
     */
    public static String getLocationString(Location location)
    {
        String locationString = null;
        if (location != null) {
            locationString = LocationHelperCore.getLocationString(location.getLatitude(),location.getLongitude(),location.getAccuracy());
        }
        return locationString;
    }

    /**
     * Notification channels exist only from Android O, so older versions skip creation and post
     * without a channel.
     */
    private static void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocationHelper.ChannelCreator.createChannel(notificationManager);
        }
    }

    /**
     * Returns the enabled providers only. An empty result also posts a notification whose tap
     * opens this app's system settings page, so the user can grant location access there.
     */
    private static List<String> getProviders() {
        Log.d(tag, ">>> getProviders");
        List<String> providers = getLocationManager().getProviders(true);
        if (providers.isEmpty()) {
            Log.d(tag, "Notifying no available provider");
            ApplicationMain applicationMain = ApplicationMain.getApplication();
            NotificationManager notifyManager = (NotificationManager) applicationMain.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent navigationIntent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package",
                            applicationMain.getPackageName(),
                            null
                    )
            );

            // The activity is started from the Application context rather than from an activity,
            // and Android requires NEW_TASK in that case.
            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent navigationPendingIntent = PendingIntent.getActivity(
                    applicationMain,
                    0,
                    navigationIntent,
                    0
            );
            // On Android O and later the channel must exist before the notification that names it
            // is posted.
            createNotificationChannel(notifyManager);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationMain, CHANNEL_ID);
            mBuilder.setContentText(applicationMain.getString(R.string.notify_location_access_not_granted));
            mBuilder.setContentTitle(applicationMain.getString(R.string.location_access_authorization_request));

            // The warning is dismissed automatically after 30 minutes (1000 × 60 × 30 = 1,800,000
            // ms).
            mBuilder.setTimeoutAfter(1000 * 60 * 30);
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setContentIntent(navigationPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setPriority(3);
            mBuilder.setCategory(NotificationCompat.CATEGORY_SYSTEM);
            mBuilder.setGroup(GROUP_ID);
            // Uses a fixed id, so a repeated warning replaces the earlier one instead of stacking
            // beside it.
            notifyManager.notify(
                    NOTIFICATION_LOCATION_ACCESS_NOT_GRANTED,
                    mBuilder.build());
        }

        // log the available providers
        for (String p: providers) {
            LocationProvider provider = getLocationManager().getProvider(p);
            Log.d(tag, "Provider name : "+p+", accuracy : "+provider.getAccuracy()+", needs cell : "+provider.requiresCell()+", needs satellite : "+provider.requiresSatellite()+", needs network : "+provider.requiresNetwork());
        }
        if (providers.isEmpty()) {
            Log.d(tag, "No location provider found");
        }
        Log.d(tag, "<<< getProviders");
        return providers;
    }

    /**
     * Starts one grabber per enabled provider and returns the best collected fix, or null when no
     * provider is enabled. timeout is in milliseconds. Providers listed in forbiddenProviders never
     * get active updates; only their last known fix is used.
     */
    static Location getLocationWithTimeout(long timeout, List<String> forbiddenProviders) {
        Location location;
        // Enabled providers only. Forbidden providers are still included here; each grabber limits
        // them to their last fix.
        List<String> providers = getProviders();

        if (providers == null || providers.isEmpty()) {
            Log.d(tag, "No location returned");
            location = null;
        } else {
            LocationCollector locationCollector = new LocationCollector(lock);
            // The collector is the barrier action. It picks the best fix once every grabber and
            // this caller have arrived.
            CyclicBarrier cyclicBarrier = new CyclicBarrier(providers.size() + 1, locationCollector);
            Log.d(tag, "New cyclic barrier built");

            // Each grabber is posted to a fresh HandlerThread, and the grabber quits that thread's
            // looper when it finishes.
            for (String provider:providers) {
                LocationGrabber locationGrabber = new LocationGrabber(cyclicBarrier, provider, timeout, locationCollector, forbiddenProviders);
                HandlerThread handlerThread = new HandlerThread("grabber for "+provider);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(locationGrabber);
            }
            try {
                // The caller is the extra barrier party and waits without a time limit. The
                // grabbers' timed awaits bound this wait: a grabber whose await times out breaks
                // the barrier, which releases this call with BrokenBarrierException.
                cyclicBarrier.await();
            } catch (InterruptedException e) {
                Log.e(tag, "Unexpected interrupt : ", e);
            } catch (BrokenBarrierException e) {
                Log.e(tag, "Unexpected interrupt : ", e);
            }


            // If the barrier broke or the wait was interrupted, the barrier action never ran and
            // bestLocation is still null, so selection is run here over whatever was collected.
            // Example: with two providers, one grabber times out at the barrier, and the fix the
            // other grabber collected is still chosen by this second run.
            location = locationCollector.getLocation();
            if (location == null) {
                Log.d(tag, "Running best location selection since location was null");
                locationCollector.run();
                location = locationCollector.getLocation();
            }
            Log.d(tag, "Location returned is " + location);
        }
        return location;
    }

    /**
     * A null list allows every provider; otherwise only providers absent from the list may request
     * active updates.
     */
    private static boolean canStartActiveLocation(String provider, List<String> forbiddenProviders) {
        boolean ret = true;
        if (forbiddenProviders != null) {
            ret = !forbiddenProviders.contains(provider);
        }
        Log.d(tag, "canStartActiveLocation for provider "+provider+" : "+ret);
        return ret;
    }

    /**
     * Parses into the shared static _locationCore, overwriting it. Then copies its accuracy,
     * latitude and longitude into a new Location whose provider name is "recorded".
     */
    public static Location getLocationFromString(String locationString) {
        LocationCore.buildLocationCore(locationString, _locationCore);
        Location location = new Location("recorded");
        location.setAccuracy(_locationCore.getAccuracy());
        location.setLatitude(_locationCore.getLatitude());
        location.setLongitude(_locationCore.getLongitude());
        return location;
    }

    /**
     * A null input gives null. Accuracy is copied only when the stored scaled accuracy is
     * non-zero, so a zero value leaves the Location without an accuracy.
     */
    public static Location buildLocation(LocationCore locationCore) {
        Location location = null;

        if (locationCore != null) {
            location = new Location("stored");
            location.setLatitude(locationCore.getLatitude());
            location.setLongitude(locationCore.getLongitude());
            if (locationCore.getAccuracyE3() != 0)
            {
                location.setAccuracy(locationCore.getAccuracy());
            }
        }
        return location;
    }

    /**
     * Keeps the Android O channel calls in a separate class that is reached only through the
     * version check in createNotificationChannel. The static flag makes the group and channel
     * creation run once per process.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static class ChannelCreator {
        private static boolean _notificationChannelCreated = false;

        private static void createChannel(NotificationManager notificationManager) {
            if (!_notificationChannelCreated) {
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                        GROUP_ID,
                        "Main group"
                ));
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "Location Permission Not Granted Warning",
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                notificationChannel.setDescription("Batery snap location is useless without location permission grant");
                notificationChannel.setGroup(GROUP_ID);
                notificationManager.createNotificationChannel(notificationChannel);
                _notificationChannelCreated = true;
                Log.d(tag, "Notification channel created");
            }
        }
    }

    /**
     * Gathers fixes from all grabbers of one request and, as the barrier action, picks the best
     * one. collectLocation and run both hold the shared lock while they touch the list.
     */
    public static class LocationCollector implements Runnable {

        private ArrayList<Location> locations = new ArrayList<>();
        /**
         * Stays null until run has seen at least one fix.
         */
        private Location bestLocation;
        private final Object _lock;

        private LocationCollector(Object lock) {
            _lock = lock;
        }

        public Location getLocation() {
            return bestLocation;
        }

        private void collectLocation(Location location) {
            Log.d(tag, "Inserting new location : "+location);
            synchronized (_lock) {
                locations.add(location);
            }
        }

        @Override
        public void run() {
            Log.d(tag, "Choosing best location among "+locations.size()+" location(s)");
            synchronized (_lock) {
                _lock.notify();
                // find the best location...
                long time = System.currentTimeMillis();
                float accuracy = Float.MAX_VALUE;

                // Each fix is scored as its age in minutes plus its accuracy in metres, and the
                // lowest score wins. Example: a fix 2 minutes old at 10 m scores 12 and beats a
                // fresh fix at 15 m, which scores 15. On a tie the earlier fix in the list is
                // kept.
                for (Location loc : locations) {
                    float minuteAge = (time -loc.getTime()) / TimeConstants.MILLISECONDS_IN_ONE_MINUTE;
                    float locAccuracy = minuteAge + loc.getAccuracy();
                    if (locAccuracy < accuracy) {
                        accuracy = locAccuracy;
                        bestLocation = loc;
                    }
                }
            }
            Log.d(tag, "The location choosen is : "+bestLocation);
        }
    }

    /**
     * Fetches one provider's fix. It uses a recent last fix, or the last fix of a provider barred
     * from updates, directly. Otherwise it listens for live updates for up to half the timeout. In
     * every case it then meets the other parties at the barrier.
     */
    public static class LocationGrabber implements Runnable, LocationListener {
        private CyclicBarrier _cyclicBarrier;
        /**
         * Full timeout in milliseconds. Half of it bounds the wait for updates, and the whole
         * value bounds the barrier wait.
         */
        private long _timeoutMilliseconds;
        private LocationCollector _locationCollector;
        private String _provider;
        private List<String> _forbiddenProviders;

        /**
         * Set by onLocationChanged on the updates thread while holding this object's monitor, and
         * read by run after the wait.
         */
        private Location _location;


        public LocationGrabber(CyclicBarrier cyclicBarrier, String provider, long timeout, LocationCollector locationCollector, List<String>forbiddenProviders)
        {
            _cyclicBarrier = cyclicBarrier;
            _provider = provider;
            _timeoutMilliseconds = timeout;
            _locationCollector = locationCollector;
            _forbiddenProviders = forbiddenProviders;
        }

        @Override
        public void run() {
            try {
                _location = getLocationManager().getLastKnownLocation(_provider);
                // A last fix at most 5 minutes old is used as is. So is any last fix of
                // a provider barred from active updates.
                if ((_location != null && (System.currentTimeMillis() - _location.getTime()) <= TimeConstants.MILLISECONDS_IN_FIVE_MINUTES) || !canStartActiveLocation(_provider, _forbiddenProviders))//cooldown, return immediately
                {
                    Log.d(tag, "Recent location found : "+_location);
                    if (_location != null) {
                        _locationCollector.collectLocation(_location);
                    }
                } else {
                    // Updates come on a looper thread of their own, since this one waits below.
                    HandlerThread updatesThread = new HandlerThread("updates for "+_provider);
                    updatesThread.start();
                    // A minimum time and distance of 0 ask for every update the provider delivers.
                    getLocationManager().requestLocationUpdates(_provider, 0, 0, this, updatesThread.getLooper());
                    synchronized (this) {
                        // Waits up to half the timeout, for example 15000 ms for a 30000 ms
                        // timeout. The first onLocationChanged wakes it early, and updates are
                        // removed before the monitor is released.
                        wait(_timeoutMilliseconds / 2);
                        getLocationManager().removeUpdates(this);
                    }
                    // The updates looper is no longer needed once the listener has been removed.
                    updatesThread.quit();
                    if (_location == null) {
                        Log.d(tag, "Location for provider "+_provider+" is null after waiting");
                        // With no live update in time, falls back to the provider's last fix,
                        // however old.
                        _location = getLocationManager().getLastKnownLocation(_provider);
                    }
                    if (_location != null) {
                        _locationCollector.collectLocation(_location);
                    } else {
                        Log.d(tag, "No location found at all for provider "+_provider);
                    }
                }
                try {
                    // Waits up to the full timeout for the other parties. A timeout breaks the
                    // barrier for the caller and for the other grabbers too.
                    _cyclicBarrier.await(_timeoutMilliseconds, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    Log.e(tag, "Timeout in barrier", e);
                }
            } catch (InterruptedException e) {
                Log.e(tag, "LocationGrabber interrupted", e);
            } catch (BrokenBarrierException e) {
                Log.e(tag, "LocationGrabber in broken barrier", e);
            }
            // Quits the looper of the HandlerThread this runnable was posted to, which ends that
            // thread. This runs after normal completion and after either caught exception.
            Looper.myLooper().quit();
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            Log.d(tag, "LocationChanged callback for "+location);
            _location = location;
            notifyAll();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

}

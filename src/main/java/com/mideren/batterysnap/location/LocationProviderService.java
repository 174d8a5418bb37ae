/*
 * Serves location lookups to other processes through a bound service. Binding returns an
 * ILocationProvider binder. Its getLocation turns two forbid flags into a list of providers barred
 * from active updates and returns LocationHelper's timed multi-provider result.
 */
package com.mideren.batterysnap.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mideren.batterysnap.location.aidl.ILocationProvider;

import java.util.ArrayList;
import java.util.List;

public class LocationProviderService extends Service {
    private static final String tag = "LocationProviderService";

    private final ILocationProvider.Stub _provider = new ILocationProvider.Stub()
    {
        @Override
        public Location getLocation(int idSnapshot, int timeout, boolean forbidGps, boolean forbidNetwork) throws RemoteException {
            Log.d(tag, "Request for snapshot " + idSnapshot);
            List<String> providers = new ArrayList<>();
            // A provider is listed when its forbid flag is set. The list is passed as
            // forbiddenProviders, and timeout is treated as milliseconds.
            if (forbidGps) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (forbidNetwork) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            Log.d(tag, "About to query location");
            return LocationHelper.getLocationWithTimeout(timeout, providers);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(tag, "Binding requested for "+_provider+" and intent "+intent);
        // Every client receives the same stub instance.
        return _provider;
    }
}

package com.mideren.batterysnap.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.mideren.batterysnap.location.aidl.ILocationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's part for the app's example and tests: Android creating the bound service, provider
 * fixes fed through Robolectric's ShadowLocationManager, and a binder seen from another process.
 */
public final class LocationServiceHost {

    /** Enables provider and gives it a last fix ageMillis old. */
    public static void setFix(String provider, double latitude, double longitude, float accuracy, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        ShadowLocationManager shadow = shadowOf(LocationHelper.getLocationManager());
        shadow.setProviderEnabled(provider, true);
        shadow.setLastKnownLocation(provider, location);
    }

    /** Disables every provider, passive included. */
    public static void disableProviders() {
        ShadowLocationManager shadow = shadowOf(LocationHelper.getLocationManager());
        for (String provider : LocationHelper.getLocationManager().getAllProviders()) {
            shadow.setProviderEnabled(provider, false);
        }
    }

    /**
     * Binds LocationProviderService as the battery-snap app does. With remote set, calls go
     * through ILocationProvider's Proxy and Stub.onTransact, as from another process.
     */
    public static ILocationProvider bind(boolean remote) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, LocationProviderService.class);
        IBinder service = Robolectric.buildService(LocationProviderService.class, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service);
        final IBinder[] connected = new IBinder[1];
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                connected[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return ILocationProvider.Stub.asInterface(remote ? new RemoteBinder(connected[0]) : connected[0]);
    }

    /** Hides the local interface, so that each call is parceled. */
    private static final class RemoteBinder extends Binder {
        private final IBinder _service;

        RemoteBinder(IBinder service) {
            _service = service;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return _service.transact(code, data, reply, flags);
        }
    }
}

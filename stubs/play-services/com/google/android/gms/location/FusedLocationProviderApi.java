/* Stand-in for Google Play services, which needs the Play services app on a device: only what the app calls. */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

/** Hands on to Android's LocationManager (GPS provider): the last known fix, then each new one. */
@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = manager(client);
        removeLocationUpdates(client, listener);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) listener.onLocationChanged(last);
        // a disconnected client gets no more fixes, as with Play services
        android.location.LocationListener forward = location -> {
            if (client.isConnected()) listener.onLocationChanged(location);
        };
        listeners.put(listener, forward);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) manager(client).removeUpdates(forward);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

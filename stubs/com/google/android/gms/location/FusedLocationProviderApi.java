// Stand-in for the fused location provider: the real one lives in the Google Play services app, so updates are handed on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // A second request for the same listener replaces the first.
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registered.put(listener, forward);
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0f, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) locationManager(client).removeUpdates(forward);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}

// Stand-in for Google Play services: the fused location provider, served by the GPS provider of
// android.location.LocationManager, with fixes delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> relays = new HashMap<>();

    /**
     * A listener requested again replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        Relay relay = new Relay(client, listener);
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, relay, Looper.getMainLooper());
        relays.put(listener, relay);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            locationManager(client).removeUpdates(relay);
        }
    }

    /**
     * Removes every request made through the client; GoogleApiClient.disconnect calls it.
     */
    public void removeLocationUpdates(GoogleApiClient client) {
        for (Relay relay : new ArrayList<>(relays.values())) {
            if (relay.client == client) {
                removeLocationUpdates(client, relay.listener);
            }
        }
    }

    /**
     * The GPS provider's last known fix, or null when there is none or location is not permitted.
     * As in Play services, the client must be connected.
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        try {
            return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Relay implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;

        Relay(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }
}

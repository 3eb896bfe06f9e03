// Stand-in for Google Play services: the connection to the Play services app. Connecting always
// succeeds: onConnected is posted to the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable onConnected = new Runnable() {
        @Override
        public void run() {
            connected = true;
            connectionCallbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * Unlike Play services, where connecting can fail, this always ends in onConnected.
     */
    public void connect() {
        handler.removeCallbacks(onConnected);
        if (!connected) {
            handler.post(onConnected);
        }
    }

    /**
     * Also drops the location updates requested through this client.
     */
    public void disconnect() {
        handler.removeCallbacks(onConnected);
        connected = false;
        LocationServices.FusedLocationApi.removeLocationUpdates(this);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The application context given to the Builder.
     */
    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The api is ignored, unlike Play services, where the builder adds it to the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, unlike Play services, which calls it when a connection fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

/*
 * Singleton that implements ITracker. It keeps the tracking settings in the default shared
 * preferences and starts or stops TrackingService. startTracking saves the isTracking flag and
 * three settings. resumeTracking reads those settings back, with defaults, and passes them to
 * startTracking, so a restart from the heartbeat or from boot uses the last saved values.
 * stopTracking clears the flag, which HeartbeatAlarmReceiver checks to cancel its alarm.
 */
package com.bridetro.convoy.android.phone.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.bridetro.convoy.android.phone.interfaces.ITracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrackingManager implements ITracker {
    boolean isResuming;

    private static TrackingManager thisInstance = new TrackingManager();
    public static final String TAG = "TRACKING";

    public Location location;

    private static final String[] LOC_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
    };

    /**
     * Private so that thisInstance is the only object. Callers reach it through getInstance inside
     * the package or getITracker from outside.
     */
    private TrackingManager() {

    }

    static TrackingManager getInstance() {
        return thisInstance;
    }

    public static ITracker getITracker() {
        return thisInstance;
    }

    List<Location> points = new ArrayList<>();

    public void resumeTracking(Context context) {
        isResuming = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are 60000 ms between updates, 120000 ms between posts, and a displacement
        // of 0.
        long locationUpdateInterval = prefs.getLong("locationUpdateInterval", TimeUnit.MINUTES.toMillis(1));
        long trackingActiveTime = prefs.getLong("locationPostInterval", TimeUnit.MINUTES.toMillis(2));
        final float displacement = prefs.getFloat("displacement", 0);

        // The saved file name is passed along. GpxManager reads the same "gpxFileName" key itself
        // when it writes.
        startTracking(context, displacement, locationUpdateInterval, trackingActiveTime, prefs.getString("gpxFileName", "noname"));
    }

    public void startTracking(Context context, float displacement, long gpsRefreshTime, final long trackingActiveTime, final String gpxFileName) {
        Log.d(TAG, "startTracking called");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // The flag is stored before the service starts. Each apply writes asynchronously, without
        // waiting for the disk.
        prefsEdit.putBoolean("isTracking", true).apply();
        prefsEdit.putLong("locationUpdateInterval", gpsRefreshTime).apply();
        prefsEdit.putLong("locationPostInterval", trackingActiveTime).apply();
        prefsEdit.putFloat("displacement", displacement).apply();

        // Cleared on every start, including one reached through resumeTracking.
        isResuming = false;
        TrackingService.startTracking(context);
    }

    public void stopTracking(final Context context, final String reason) {
        Log.d(TAG, "stopTracking called");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is cleared before the service stops, so a heartbeat that fires now cancels its
        // alarm instead of resuming.
        prefs.edit().putBoolean("isTracking", false).apply();
        TrackingService.stopService(context);
    }

}

/*
 * Runs an Android started service that gathers fused location updates for the active shipment,
 * keeps the most accurate recent fix, and on a timer appends it to two pipe-separated queues
 * persisted through PreferencesManager before sending the oldest queued point to the server.
 * Static startTracking and stopService start and stop it; onCreate reads the intervals, and
 * onStartCommand connects the Google API client and starts the repeating post runnable.
 * onConnected requests updates that arrive in onLocationChanged, whose fixes flow through
 * postToServer, queueLocation, processTenFourQueue and sendLocationToServer. EventBus replies
 * (PositionSentEvent, ErrorEvent) advance the queue or stop tracking. Tracking and location-off
 * notifications share one notification id, so each replaces the other.
 */
package com.bridetro.convoy.android.phone.tracking;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.event.ExitShipmentEvent;
import com.bridetro.convoy.android.phone.event.LocationUpdatedEvent;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.PositionSentEvent;

import de.greenrobot.event.EventBus;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public class TrackingService extends Service implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener {


    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Milliseconds between requested fixes, read from shared preferences (default 30 s); the
     * fastest interval is half of it.
     */
    private long locationUpdateInterval;
    /**
     * Minimum milliseconds between posts, and also the period of postToServerRunnable (default 2
     * minutes).
     */
    private long locationPostInterval;
    float displacement;
    public static final String TAG = "TRACKING";
    private static final String STOP_GPS = "stopLocationUpdates";
    public static final String GPS_TAG = "GPSUpdate";
    public static final String LOCATION_FAILED_TAG = "onConnectionFailed";
    Location mLastLocation;
    long lastLocationTime;
    /**
     * Most accurate fix received since the last post; postToServer clears it after promoting it to
     * mLastPostedLocation.
     */
    Location mLastBestLocation = null;
    Location mLastPostedLocation;
    /**
     * Static so the static startTracking and stopService can set it before the service instance
     * exists or after it is gone; the post runnable reads it to stop rescheduling itself.
     */
    static boolean cancelTracking = false;
    long lastPostTime;
    /**
     * Counts post ticks that found no location while GPS was on; the second such tick forces a
     * reconnect of the API client and resets it to 0.
     */
    int nullLocationCount = 0;
    public boolean wasLastLocationNull = false;
    String shipmentStatus = "";
    /**
     * Used for both the tracking and the location-off notification, so posting one replaces the
     * other.
     */
    private static final int NOTIFICATION_ID = 104;
    /**
     * True while the location-off notification is the one shown; showNotification and
     * onLocationChanged use it to swap back to the tracking notification.
     */
    boolean isLocationOffNotificationVisible = false;
    /**
     * Static, so once the first connection failure sets it, later failures in the same process
     * return at once without broadcasting or reconnecting.
     */
    private static boolean resolvingError = false;
    /**
     * Deadline of the send in flight; while it lies in the future processTenFourQueue sends
     * nothing, and a PositionSentEvent clears it.
     */
    private Calendar processingTenFour = null;


    /**
     * Clears cancelTracking first so a restarted runnable keeps rescheduling, then starts the
     * service only if fine-location permission is granted; otherwise it only logs.
     */
    public static void startTracking(final Context context) {
        cancelTracking = false;

        if (isAccessFineLocationPermissionApproved(context)) {
            Log.d(TAG, "startTracking(...)");
            Intent startIntent = new Intent(context, TrackingService.class);
            // STOP_GPS false sends onStartCommand down the connect-and-track branch.
            startIntent.putExtra(STOP_GPS, false);
            context.startService(startIntent);
        } else {
            Log.d(TAG, "Failed startTracking(...) - AccessFineLocation Permission NOT Approved");
        }
    }

    /**
     * Sets cancelTracking before stopping, so a runnable tick already queued removes itself rather
     * than rescheduling; onDestroy then stops updates and clears the queues.
     */
    public static void stopService(Context context){
        cancelTracking = true;
        Log.d(TAG, "stopService(...)");
        Intent startIntent = new Intent(context, TrackingService.class);
        context.stopService(startIntent);
    }

    /**
     * Shows the ongoing "Tracking Shipment" notification that opens ShipmentDetailsActivity. On
     * Android O and later the status string is used as both channel id and name, so each distinct
     * shipment status gets its own channel.
     */
    private void showNotification(String status) {
        Resources res = getApplicationContext().getResources();
        Intent notificationIntent = new Intent(this, ShipmentDetailsActivity.class);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = status;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_HIGH);
            channel = notificationChannel.getId();
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Tracking Shipment")
                .setContentText("Open App to End Trip")
                .setAutoCancel(false)
                .setChannelId(channel)
                .setOngoing(true);

        builder.setContentIntent(notificationPendingIntent);
        // Always posts when replacing the location-off notification; otherwise it posts only if no
        // notification with this id is active, which isNotificationVisible can only detect on O
        // and later.
        if(isLocationOffNotificationVisible){
            if(notificationManager != null) {
                isLocationOffNotificationVisible = false;
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }

        }else if(!isNotificationVisible(notificationManager)){
            if(notificationManager != null) {
                isLocationOffNotificationVisible = false;
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }

        }


    }

    /**
     * Replaces the tracking notification with one asking the user to turn location on. The failure
     * event is logged and the notification posted only on the transition into the off state, so
     * repeated runnable ticks with GPS off do not repeat them.
     */
    private void showNotificationLocationOff(String status) {
        Resources res = getApplicationContext().getResources();

        if(!isLocationOffNotificationVisible) {
            ShipmentService.getInstance().postEventToFirebase(this, "TrackingFailureLocationOff");
        }

        Intent notificationIntent = new Intent(this, ShipmentDetailsActivity.class);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = status;

        // On O and later the fixed "TRACKING-STATUS" channel is used; below O the passed status,
        // which is "" from the runnable, serves as the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("TRACKING-STATUS", "TRACKING-STATUS", NotificationManager.IMPORTANCE_HIGH);
            channel = notificationChannel.getId();

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Unable to Track Shipment")
                .setContentText("Turn on Location to continue tracking")
                .setAutoCancel(false)
                .setChannelId(channel)
                .setOngoing(true);

        builder.setContentIntent(notificationPendingIntent);

        if(notificationManager != null) {
            if (!isLocationOffNotificationVisible) {
                isLocationOffNotificationVisible = true;
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    /**
     * Scans active notifications for NOTIFICATION_ID on O and later; below O it returns false, so
     * callers treat the notification as absent.
     */
    private boolean isNotificationVisible(NotificationManager notificationManager) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            boolean found = false;
            for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                if (sbn.getId() == NOTIFICATION_ID) {
                    found = true;
                }
            }
            return found;
        }
        return false;
    }



    /**
     * Also resets the location-off flag so the next showNotification call starts from the plain
     * check.
     */
    public void cancelNotification() {
        isLocationOffNotificationVisible = false;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onCreate() {
        initialize();
    }

    /**
     * stopLocationUpdates already cancels the notification and removes the runnable; the repeats
     * here make teardown hold even if that method changes. Unregistering keeps EventBus from
     * holding the destroyed service.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "TrackingService onDestroy");
        stopLocationUpdates();
        cancelNotification();
        postToServerHandler.removeCallbacks(postToServerRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers for sticky events, so the last sticky event of each handled type is delivered
     * right away. Reads the interval, displacement and status settings, builds a high-accuracy
     * request (for example 30000 ms interval, 15000 ms fastest) and creates the API client with
     * this service as its callbacks.
     */
    private void initialize() {
        EventBus.getDefault().registerSticky(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        locationUpdateInterval = sharedPrefs.getLong("locationUpdateInterval", TimeUnit.SECONDS.toMillis(30));
        locationPostInterval = sharedPrefs.getLong("locationPostInterval", TimeUnit.MINUTES.toMillis(2));
        displacement = sharedPrefs.getFloat("displacement", 0);
        shipmentStatus = sharedPrefs.getString("shipmentStatus", "AT SHIPPER");

        locationRequest = new LocationRequest()
                .setFastestInterval(locationUpdateInterval / 2)
                .setInterval(locationUpdateInterval)
                .setSmallestDisplacement(displacement)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    /**
     * Reapplies the current interval and displacement fields to the existing request object; the
     * priority set in initialize is kept.
     */
    private void updateLocationRequest() {
        locationRequest = locationRequest
                .setFastestInterval(locationUpdateInterval / 2)
                .setInterval(locationUpdateInterval)
                .setSmallestDisplacement(displacement);
    }

    /**
     * Disconnecting a connected client first makes connect start a fresh session, so onConnected
     * runs again and re-requests updates. A null client is rebuilt through initialize before
     * connecting.
     */
    private void connectGoogleApiClient() {
        if (isGoogleClientConnected()) {
            googleApiClient.disconnect();
        }

        if (googleApiClient == null) {
            initialize();
        }

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Clears both persisted queues and stops the post timer, discarding any points not yet sent.
     * Updates are removed only when the client is connected, since the fused API needs a connected
     * client.
     */
    public void stopLocationUpdates() {
        cancelNotification();
        clearQueue();
        ShipmentService.getInstance().postEventToFirebase(this, "StopTracking");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    private boolean isGoogleClientConnected() {
        if (googleApiClient != null) {
            return googleApiClient.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Redelivery and retry starts are logged as events. A null intent, as the system passes when
     * restarting a START_STICKY service, takes the tracking branch. Tracking resets per-run state
     * and runs the post runnable at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "TrackingService onStartCommand( flag:" + flags);
        Log.d(TAG, "TrackingService onStartCommand( startId:" + startId);
        if(flags == START_FLAG_REDELIVERY) {
            ShipmentService.getInstance().postEventToFirebase(this, "START_FLAG_REDELIVERY");
        }
        if(flags == START_FLAG_RETRY) {
            ShipmentService.getInstance().postEventToFirebase(this, "START_FLAG_RETRY");
        }
        Log.d(TAG, "onStartCommand(... ");
        if (intent != null && intent.getBooleanExtra(STOP_GPS, false)) {
            Log.d(TAG, "TrackingService onStartCommand(... STOP GPS");
            stopLocationUpdates();
            return Service.START_NOT_STICKY;
        } else {
            Log.d(TAG, "connectGoogleApiClient() onStartCommand( ");
            connectGoogleApiClient();
            updateLocationRequest();
            initTrackingService();
            return Service.START_STICKY;
        }

    }

    public static void stopRunnable(){

    }

    /**
     * Created with the service, so it is bound to the looper of the thread that constructs the
     * service and runs the runnable there.
     */
    final Handler postToServerHandler = new Handler();

    /**
     * Reschedules itself before doing any work, so an exception later in run does not stop the
     * timer; cancelTracking then undoes that reschedule.
     */
    final Runnable postToServerRunnable = new Runnable() {
        public void run() {
            Log.d(TAG, "postToServerRunnable postDelayed: " + locationPostInterval);
            postToServerHandler.postDelayed(this, locationPostInterval);
            if (cancelTracking) {
                postToServerHandler.removeCallbacks(this);
            }

            // A tick can post either a new best fix or, when none arrived, the previously posted
            // one again.
            if (mLastBestLocation != null || mLastPostedLocation != null) {
                Log.d(TAG, "postToServer() via postToServerRunnable");
                if(isLocationEnabled()){
                    postToServer();
                }

            } else {
                Log.d(TAG, "postToServer() via postToServerRunnable - FAIL");
                // Ticks with GPS off do not count, since missing fixes are then expected. On the
                // first tick after initTrackingService both locations are null, so the count goes
                // to 1 right away.
                if(isLocationEnabled()) {
                    nullLocationCount++;
                }
            }

            // GPS off takes priority over the reconnect check; the reconnect happens on the tick
            // where the count reaches 2, for example the immediate first tick plus one empty tick
            // a post interval later.
            if(!isLocationEnabled()){
                showNotificationLocationOff("");
            } else if (nullLocationCount == 2) {
                Log.d(TAG, "postToServerRunnable - initialize location services again. App may have been shut down");
                nullLocationCount = 0;
                Log.d(TAG, "connectGoogleApiClient() postToServerRunnable");
                connectGoogleApiClient();
                updateLocationRequest();
            }
        }
    };


    /**
     * Resetting lastPostTime to 0 makes the next postToServer call pass its interval check.
     * Removing callbacks before running stops a second runnable chain from starting when
     * onStartCommand runs again.
     */
    private void initTrackingService() {
        mLastPostedLocation = null;
        mLastBestLocation = null;
        mLastLocation = null;
        lastPostTime = 0;

        postToServerHandler.removeCallbacks(postToServerRunnable);
        Log.d(TAG, "postToServerRunnable.run() via initTrackingService");
        postToServerRunnable.run();
    }

    private boolean isGoogleGPSConnected() {
        if (googleApiClient != null) {
            return googleApiClient.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Requests updates only with a connected client and fine-location permission; otherwise it
     * only logs, and the runnable's reconnect path retries later.
     */
    private void startLocationUpdates() {
        Log.d(TAG, "StartLocationUpdates()");
        if (isGoogleGPSConnected()) {
            Log.d(TAG, "StartLocationUpdates() - isGoogleGPSConnected=true");
            if (isAccessFineLocationPermissionApproved(this.getApplicationContext())) {
                //noinspection MissingPermission
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                Log.d(TAG, "StartLocationUpdates() - isAccessFineLocationPermissionApproved=false");
            }
        } else {
            Log.d(TAG, "TrackingService StartLocationUpdates() - FAIL Google API not connected ");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The cached fix only seeds mLastLocation; it is not queued or posted.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    public static boolean isAccessFineLocationPermissionApproved(Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On the first failure the ConnectionResult is broadcast locally for the UI, then a reconnect
     * is attempted and resolvingError is set so later failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolvingError) {
            return;
        } else {
            connectionFailed(result);
        }

        Log.d(TAG, "connectGoogleApiClient() onConnectionFailed");
        connectGoogleApiClient();
        resolvingError = true;
    }

    private void connectionFailed(ConnectionResult result) {
        Intent intent = new Intent(GPS_TAG);
        intent.putExtra(LOCATION_FAILED_TAG, result);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Any fix arriving while the location-off notification shows means tracking recovered, so the
     * tracking notification is restored.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged(... )");

        if (isLocationOffNotificationVisible) {
            ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingRecoveredLocationOff");
            showNotification(shipmentStatus);
        }

        boolean postOnDemand = false;
        if (location != null) {

            mLastLocation = location;
            lastLocationTime = System.currentTimeMillis();
            // No point posted yet in this run: if a tracking start time is already stored the fix
            // is posted right away; otherwise it becomes the first queued point and ActiveShipment
            // starts tracking.
            if (mLastPostedLocation == null) {
                Log.d(TAG, "mLastBestLocation null onLocationChanged");
                postOnDemand = false;
                mLastBestLocation = mLastLocation;
                if (PreferencesManager.getInstance().getPreferences().getTrackingStartTime().getTime() > 0) {
                    postToServer();
                    postOnDemand = true;
                } else {
                    Log.d(TAG, "1st position event - start tracking");
                    queueFirstLocation(mLastBestLocation);
                    ActiveShipment.getInstance().startTracking("TrackingService", getApplicationContext());
                }
                showNotification(shipmentStatus);
            } else {
                if (mLastBestLocation == null) {
                    mLastBestLocation = mLastLocation;
                } else {
                    // A smaller getAccuracy value is a tighter radius, so for example 8 m replaces
                    // 15 m, and a 20 m fix is ignored.
                    if (mLastLocation.getAccuracy() < mLastBestLocation.getAccuracy()) {
                        Log.d(TAG, "Old Accuracy: " + mLastBestLocation.getAccuracy());
                        Log.d(TAG, "New Accuracy: " + mLastLocation.getAccuracy());
                        mLastBestLocation = mLastLocation;
                    } else {
                        Log.d(TAG, "Old accuracy not greater");
                        Log.d(TAG, "Old Accuracy: " + mLastBestLocation.getAccuracy());
                        Log.d(TAG, "New Accuracy: " + mLastLocation.getAccuracy());
                    }
                }
            }
            // A null location leaves lastLocationTime unchanged, so the heartbeat check below uses
            // the time of the last real fix.
            wasLastLocationNull = false;
        } else {
            wasLastLocationNull = true;
        }

        // Heartbeat: if fixes keep arriving but more than locationPostInterval has passed since
        // the last post, the runnable is run now and its timer restarted. With 120000 ms, a fix
        // 130000 ms after the last post triggers it.
        if (mLastPostedLocation != null && postOnDemand == false && (lastLocationTime - lastPostTime) > locationPostInterval) {
            postToServerHandler.removeCallbacks(postToServerRunnable);
            Log.d(TAG, "postToServerRunnable.run() via heartbeat check");
            postToServerRunnable.run();
        }
    }

    /**
     * Posts only when more than locationPostInterval has passed since lastPostTime, or in the same
     * millisecond. With lastPostTime 0 the first call always passes; with 120000 ms interval, a
     * call 90000 ms after a post is skipped.
     */
    public void postToServer() {
        long now = System.currentTimeMillis();
        Log.d(TAG,"Current time: " + Float.toString(now));
        Log.d(TAG,"Last Post time" + Float.toString(lastPostTime));
        long diff = now - lastPostTime;
        Log.d(TAG,"Diff" + Float.toString(diff));
        Log.d(TAG, "LocationPostInterval: " + locationPostInterval);
        if ((System.currentTimeMillis() - lastPostTime > locationPostInterval) || (diff == 0)) {
            lastPostTime = System.currentTimeMillis();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Persists the post time so it is available outside this service instance.
            sharedPrefs.edit().putLong("lastPostTime", lastPostTime).apply();

            // Without a new best fix the previous posted location is queued again.
            if (mLastBestLocation != null) {
                mLastPostedLocation = mLastBestLocation;
            }
            mLastBestLocation = null;

            if(mLastPostedLocation !=null) {
                queueLocation(mLastPostedLocation);
            }else{
                Log.d(TAG,"Too early");
            }
        }

    }

    /**
     * Appends the fix as "lat,lng,time" to one queue and "lat,lng" to the other, each entry
     * separated by "|", saves both, tries to send the queue head and posts a sticky
     * LocationUpdatedEvent for the UI.
     */
    public void queueLocation(Location location){
        String dtf ="";
        try{
            // The Z pattern yields an offset such as -0500; inserting ':' two characters from the
            // end turns it into -05:00. If that fails the timestamp is written without an offset.
            dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
                @Override
                public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                    StringBuffer stringBuffer = super.format(date, toAppendTo, pos);
                    return stringBuffer.insert(stringBuffer.length()-2,':');
                }
            }.format(Calendar.getInstance().getTime());
        }catch(Exception ex){
            dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime());
        }

        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();

        String currentTenFourQueue = preferences.getTenFourLocationQueue();

        // Entries must not contain "|" or extra commas, since processTenFourQueue and the
        // PositionSentEvent handler split on them.
        String tenFourQueue = currentTenFourQueue +
                (currentTenFourQueue.length()>0?"|":"") +
                location.getLatitude() + "," +
                location.getLongitude() + "," +
                dtf;
        preferences.setTenFourLocationQueue(tenFourQueue);
        Log.d(TAG, "Set Queue: " + tenFourQueue);

        String currentGoogleQueue = preferences.getGoogleLocationQueue();

        String googleQueue = currentGoogleQueue +
                (currentGoogleQueue.length()>0?"|":"") +
                location.getLatitude() + "," +
                location.getLongitude();

        preferences.setGoogleLocationQueue(googleQueue);

        preferencesManager.savePreferences(preferences);

        processTenFourQueue();
        EventBus.getDefault().postSticky(new LocationUpdatedEvent(location, ""));
    }

    /**
     * Same as queueLocation except that it does not start sending, so the first point waits in the
     * queue until a later queueLocation call or a PositionSentEvent starts processing.
     */
    public void queueFirstLocation(Location location){
        String dtf ="";
        try{
            dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
                @Override
                public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                    StringBuffer stringBuffer = super.format(date, toAppendTo, pos);
                    return stringBuffer.insert(stringBuffer.length()-2,':');
                }
            }.format(Calendar.getInstance().getTime());
        }catch(Exception ex){
            dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime());
        }

        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();

        String currentTenFourQueue = preferences.getTenFourLocationQueue();

        String tenFourQueue = currentTenFourQueue +
                (currentTenFourQueue.length()>0?"|":"") +
                location.getLatitude() + "," +
                location.getLongitude() + "," +
                dtf;
        preferences.setTenFourLocationQueue(tenFourQueue);
        Log.d(TAG, "Set Queue: " + tenFourQueue);

        String currentGoogleQueue = preferences.getGoogleLocationQueue();

        String googleQueue = currentGoogleQueue +
                (currentGoogleQueue.length()>0?"|":"") +
                location.getLatitude() + "," +
                location.getLongitude();

        preferences.setGoogleLocationQueue(googleQueue);
        preferencesManager.savePreferences(preferences);
        EventBus.getDefault().postSticky(new LocationUpdatedEvent(location, ""));
    }

    /**
     * Sends only the head entry, one at a time. The 20-second deadline acts as a lock: while it
     * runs, calls return without sending, and after it passes an unanswered head is sent again.
     */
    private void processTenFourQueue(){
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();

        String tenFourQueue = preferences.getTenFourLocationQueue();

        if(processingTenFour != null && processingTenFour.getTime().after(new Date())){
            //Queue is already being processed
            return;
        }

        if(tenFourQueue.length() > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, 20);
            processingTenFour = c;
            // An entry is assumed to hold latitude, longitude and timestamp; fewer fields would
            // throw here.
            String[] queueArray = tenFourQueue.split("\\|");
            String dataPoint = queueArray[0];
            String lat = dataPoint.split(",")[0];
            String lng = dataPoint.split(",")[1];
            String dtf = dataPoint.split(",")[2];

            Log.d(TAG, "processTenFourQueue");
            sendLocationToServer(lat, lng, dtf);
        }
    }

    /**
     * Empties both persisted queues and stops the post timer; processingTenFour is left as is.
     */
    public void clearQueue(){
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();
        preferences.setTenFourLocationQueue("");
        preferences.setGoogleLocationQueue("");
        preferencesManager.savePreferences(preferences);
        stopPostToServerHandler();
        Log.d(TAG, "Clear Queue!!!");
    }

    public void stopPostToServerHandler(){
        Log.d(TAG, "Stop postToServerHandler");
        postToServerHandler.removeCallbacks(postToServerRunnable);
    }

    /**
     * The auth token comes from the saved preferences; without one nothing is sent and the
     * processing deadline stays set for its 20 seconds. The onEvent handlers below react to the
     * reply events.
     */
    private void sendLocationToServer(String latitude, String longitude, String timestamp) {
        Log.d(TAG, "sendLocationToServer(... ) -> LAT: " + latitude + " - LNG: " + longitude+" - TIME: " + timestamp);
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();
        String authToken = preferences.getAuthToken();
        if ((authToken != null) && (!authToken.isEmpty()) && !authToken.equals("")) {
            ShipmentService.getInstance().sendPosition(TAG, Double.parseDouble(latitude), Double.parseDouble(longitude), timestamp, authToken);
        } else {
            Log.d(TAG, "failure to post location to server no auth token found");
        }
    }

    /**
     * Statuses 460, 462 and 401 end tracking, wiping the queues, and post a sticky
     * ExitShipmentEvent; status 500 and other statuses are only logged, leaving the queue head to
     * be resent after the processing deadline passes. An error without a response is also only
     * logged.
     */
    public void onEvent(ErrorEvent errorEvent) {
        Log.d("err", errorEvent.getMessage());
        RetrofitError error = errorEvent.getRetrofitError();
        if (error != null && error.getResponse() != null) {
            if (error.getResponse().getStatus() == 460 || error.getResponse().getStatus() == 462) {
                Log.d(TAG, "cancel tracking - errorEvent");

                if (error.getResponse().getStatus() == 460) {
                    Log.d(TAG, "post 460");
                    Log.d(TAG, "post 460 REASON: " + error.getResponse().getReason());
                    ShipmentService.getInstance().postEventToFirebase(this, "FourSixtyReturn");
                }else{
                    Log.d(TAG, "post 462");
                    Log.d(TAG, "post 460 REASON: " + error.getResponse().getReason());
                    ShipmentService.getInstance().postEventToFirebase(this, "FourSixtyTwoReturn");
                }
                stopLocationUpdates();
                EventBus.getDefault().postSticky(new ExitShipmentEvent());
            } else if (error.getResponse().getStatus() == 401 ) {
                Log.d(TAG, "post 401");
                ShipmentService.getInstance().postEventToFirebase(this, "FourZeroOneReturn");
                stopLocationUpdates();
                EventBus.getDefault().postSticky(new ExitShipmentEvent());
            } else if(error.getResponse().getStatus() == 500 ) {
                ShipmentService.getInstance().postEventToFirebase(this, "FiveHundredReturnLocation");
            } else {
                ShipmentService.getInstance().postEventToFirebase(this, "UnhandledReturnLocation");
            }
        }else{
            ShipmentService.getInstance().postEventToFirebase(this, "ErrorEventLocation");
        }
    }

    /**
     * Clears the processing deadline, drops the head entry and sends the next. For "A|B|C" the
     * saved queue becomes "B|C"; a single entry or an empty queue becomes "", which sends nothing.
     */
    public void onEvent(PositionSentEvent positionSentEvent) {
        processingTenFour = null;
        Log.d(TAG, "Location successfully sent to server");
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences preferences = preferencesManager.getPreferences();
        String tenFourQueue = preferences.getTenFourLocationQueue();
        Log.d(TAG, "1. onEvent tenFourQueue: " + tenFourQueue);
        String [] tenFourArray = tenFourQueue.split("\\|");
        String tenFourQueueToBeCached = "";
        if(tenFourArray.length >= 2) {
            for (int i = 1; i < tenFourArray.length; i++) {
                if(i==1) {
                    tenFourQueueToBeCached = tenFourArray[i];
                }else{
                    tenFourQueueToBeCached += "|" + tenFourArray[i];
                }
            }
        }
        Log.d(TAG, "2. onEvent tenFourQueue to be cached: " + tenFourQueueToBeCached);
        preferences.setTenFourLocationQueue(tenFourQueueToBeCached);
        preferencesManager.savePreferences(preferences);
        processTenFourQueue();
    }

    /**
     * Only the GPS provider is checked; network-only location counts as off, and any exception
     * from the provider lookup is treated as off.
     */
    private boolean isLocationEnabled(){
        LocationManager locationManger = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = false;

        try{
            isGPSEnabled = locationManger.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception e){}

        return isGPSEnabled;

    }

}

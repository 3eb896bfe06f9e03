/*
 * Keeps the driver app's single active-shipment state and wraps its shipment REST calls, reporting
 * each result to screens through sticky EventBus events keyed by the caller's tag. startTracking
 * and the login timer work together through the startTrackingSuccess flag: a successful start sets
 * it, and a timer that fires while it is still false reports failure to the server and posts a
 * TrackingFailureEvent. Persistent flags such as edit mode, resting, auth token and the queued
 * location are read from and written back to PreferencesManager, so they survive restarts. The
 * helper methods derive icon flags, delivered-quantity rows and a tracking status from the cached
 * ShipmentDetail and device state.
 */
package com.bridetro.convoy.android.phone.scenes.shared_models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes;
import com.bridetro.convoy.android.phone.event.TrackingFailureEvent;
import com.bridetro.convoy.android.phone.model.CommodityFull;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.ExceptionFile;
import com.bridetro.convoy.android.phone.model.Order;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.RestingResponse;
import com.bridetro.convoy.android.phone.model.ShipmentDetail;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.model.StatusesResponse;
import com.bridetro.convoy.android.phone.model.Stop;
import com.bridetro.convoy.android.phone.scenes.delivered_qty.OrderWithDeliveredQty;
import com.bridetro.convoy.android.phone.service.BaseCallback;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.ShipmentServiceApi;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.CreateStopNoteEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.DocumentTypesResponseEvent;
import com.bridetro.convoy.android.phone.service.event.OrderExceptionsReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.OrderStatusUpdatedEvent;
import com.bridetro.convoy.android.phone.service.event.OrderStatusesReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.PodUploadedEvent;
import com.bridetro.convoy.android.phone.service.event.PositionSentEvent;
import com.bridetro.convoy.android.phone.service.event.RestingStatusUpdatedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingCanceledEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingStartedEvent;
import com.bridetro.convoy.android.phone.service.event.UpdateStopTimeEvent;
import com.bridetro.convoy.android.phone.util.CoPilotAppList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ActiveShipment {

    /**
     * Lazily created by getInstance and replaced by resetShipmentService, so code holding an older
     * reference keeps a separate object from the one later callers get.
     */
    private static ActiveShipment sInstance;
    private static final String TAG = ActiveShipment.class.getSimpleName();
    public static final String SHIPMENT_ID = "SHIPMENT_ID";

    public static final String PRIVACY_SETTING = "PRIVACY_SETTING";

    /**
     * Device and app details sent with startTracking, failureTracking and each analytics event.
     */
    String osVersion = Build.VERSION.RELEASE; // e.g., "6.0.1"
    String manufacturer = Build.MANUFACTURER; // e.g, "ZTE"
    String modelName = Build.MODEL; // e.g, "BLADE"
    String appVersion = "2.6.0";
    String appBuild = Integer.toString(168);

    Handler handler;
    /**
     * Gates three things: the login timer's failure report, failureTracking itself and the
     * ACQUIRING status. It is set by a successful start, a stored tracking start time, or
     * updateShipmentDetail.
     */
    public boolean startTrackingSuccess = false;
    public boolean isCoPilotInstalled = false;
    /**
     * Mirrors the persisted edit-mode preference when set through startTracking or
     * toggleEditShipmentMode, but setEditShipmentMode changes only this field.
     */
    private boolean editShipmentMode = false;

    /**
     * Rebuilt from scratch by isDeliveredQuantityAvailable, so it holds one entry per order ID and
     * never accumulates across calls.
     */
    ArrayList<OrderWithDeliveredQty> ordersWithDeliveredQuantity = new ArrayList<>();

    /**
     * Computed by getTrackingStatus, whose checks run in a fixed precedence: location off, then
     * edit mode, then not started, then resting, then missing background permission.
     */
    public enum TrackingStatus {
        PAUSED,
        PROBLEM,
        WARNING,
        TRACKING,
        ACQUIRING,
        EDIT
    }

    public ShipmentResult shipment;
    public ShipmentDetail shipmentDetail;
    private ShipmentServiceApi mShipmentServiceApi;

    public ShipmentResult getShipment() {
        return shipment;
    }

    public void updateShipment(ShipmentResult shipment) {
        this.shipment = new ShipmentResult();
        this.shipment = shipment;
    }

    /**
     * Clears the cached shipment and flags and cancels any pending login-timer check on the
     * current handler, so a stale timer cannot report a failure after logout.
     */
    public void reset() {
        shipment = null;
        shipmentDetail = null;
        editShipmentMode = false;
        startTrackingSuccess = false;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // After this, getInstance returns a brand-new object with a fresh API client, while this
        // cleared object stays with whoever still holds it.
        this.resetShipmentService();
    }

    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String MODEL_NAME = "MODEL";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_BUILD = "APP_BUILD";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Every event carries the same device and app parameters plus the shipment ID currently stored
     * in preferences, so events can be grouped per device build and per shipment.
     */
    public void postEventToFirebase(Context context, String eventName) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(OS_VERSION, osVersion);
        params.putString(MANUFACTURER, manufacturer);
        params.putString(MODEL_NAME, modelName);
        params.putString(APP_VERSION, appVersion);
        params.putString(APP_BUILD, appBuild);
        String shipmentId = PreferencesManager.getInstance().getPreferences().getShipmentId();
        params.putString(SHIPMENT_ID, shipmentId);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Persists the login time first and then arms the timer, using the verify interval stored in
     * the same preferences object.
     */
    public void setLoginStartTime(){
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
        Preferences preferences = mPreferencesManager.getPreferences();
        preferences.setLoginStartTime(new Date());
        mPreferencesManager.savePreferences(preferences);
        Log.d("TRACKING-TIMER", "setLoginStartTime");

        long verifyTrackingTime = preferences.getVerifyTrackingTime();
        runLoginStartTimer(verifyTrackingTime);
    }

    /**
     * The delay is passed to Handler.postDelayed and is therefore in milliseconds. When it
     * elapses, the runnable checks whether tracking has started in the meantime.
     */
    private void runLoginStartTimer(long timeInterval){
        Log.d("TRACKING-TIMER", "runLoginStartTimer(long timeInterval)");
        // A plain Handler binds to the calling thread's Looper, so this must be called from a
        // thread that has one, such as the main thread. The field is replaced so reset can remove
        // this callback.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            // The check only reports when no start succeeded. It sends the failure with reason
            // "TIMER" and also posts a sticky TrackingFailureEvent so a screen opened later still
            // sees it.
            if(startTrackingSuccess == false){
                Log.d("TRACKING-TIMER", "login start timer failure after 30 secs");
                failureTracking("TIMER");
                TrackingFailureEvent event = new TrackingFailureEvent();
                EventBus.getDefault().postSticky(event);
            }
        }
        }, timeInterval);
    }

    /**
     * Only the GPS provider counts; network location alone reads as disabled. Any exception from
     * the provider query is swallowed and also reported as disabled.
     */
    private boolean isLocationEnabled(Context context){
        final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        return gpsEnabled;
    }

    /**
     * Checked against the application context; callers only consult it on Android Q and later,
     * where the background-location permission exists.
     */
    boolean isBackgroundLocationPermissionApproved(Context context) {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Double-checked locking creates the instance once, under the class lock; later calls return
     * the cached object without locking.
     */
    public static ActiveShipment getInstance() {
        if (sInstance == null) {
            synchronized (ActiveShipment.class) {
                if (sInstance == null) {
                    sInstance = new ActiveShipment();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the Retrofit API from the application's REST adapter, so TenFourApplication must be
     * initialised before the first getInstance call.
     */
    private ActiveShipment() {
        mShipmentServiceApi = TenFourApplication.getInstance().getRestAdapter().create(ShipmentServiceApi.class);
    }

    public void resetShipmentService() {
        sInstance = new ActiveShipment();
    }

    /**
     * Lets the caller restore the started state from stored data, so a resumed shipment skips
     * ACQUIRING and the timer's failure report.
     */
    public void updateShipmentDetail(ShipmentDetail shipmentDetail, Context context, boolean dbTrackingStarted) {
        this.shipmentDetail = shipmentDetail;
        this.startTrackingSuccess = dbTrackingStarted;
    }

    /**
     * Loads edit mode from preferences, marks tracking as started if a start time is stored, and
     * then, outside edit mode, asks the server to start tracking. A successful start persists its
     * side effects.
     */
    public void startTracking(final String tag, final Context context) {

        Preferences mPreference = PreferencesManager.getInstance().getPreferences();
        this.editShipmentMode = mPreference.isEditMode;

        // Any positive stored timestamp means a previous start succeeded, which stops a later
        // timer from reporting failure.
        long trackingStartTime = mPreference.getTrackingStartTime().getTime();
        if(trackingStartTime > 0)
            this.startTrackingSuccess = true;

        // In edit mode no start request is sent at all, so startTrackingSuccess can only come from
        // the stored start time.
        if(!this.editShipmentMode) { // skip first login during edit shipment mode for a trip
            Callback<Status> cb = new BaseCallback<Status>(tag) {
                @Override
                public void success(final Status status, Response response) {
                    Log.d("TRACKING", "1st position event - start tracking success");
                    TrackingStartedEvent event = new TrackingStartedEvent(tag, status);
                    EventBus.getDefault().postSticky(event);
                    startTrackingSuccess = true;
                    // Once the server accepts the start, the first queued location is sent, and
                    // edit mode and the tracking-problem flag are cleared in both memory and
                    // preferences.
                    processTenFourQueue();
                    toggleEditShipmentMode(false);
                    toggleTrackingProblemSetting(false);
                    PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
                    Preferences preferences = mPreferencesManager.getPreferences();
                    // Stored so a later startTracking call sees a positive start time and treats
                    // tracking as already started.
                    preferences.setTrackingStartTime(new Date());
                    mPreferencesManager.savePreferences(preferences);
                }
            };

            String auth = getDefaultAuthParamValue();
            // The value always starts with the 7-character "Bearer " prefix, so this requires a
            // stored token longer than 53 characters; shorter or absent tokens only log and send
            // nothing.
            if(auth != null && auth.length() > 60) {
                String status = getTrackingStatus(context).toString();
                Log.d("TRACKING", "PrivacySetting: "+status);
                String timestamp = new Date().toString();
                Log.d("TRACKING","Start Tracking ActiveShipment.java");
                // Sent through ShipmentService's API client rather than this object's own, with
                // the current status name as the privacy setting.
                ShipmentService.getInstance().mShipmentServiceApi.startTracking(auth, "Android", osVersion, manufacturer, modelName,
                        appVersion, appBuild, timestamp, status, cb);
            }else{
                Log.d("TRACKING","Start Tracking ActiveShipment.java");
                Log.d("TRACKING","startTracking not posted no Auth Token");
            }
        }
    }

    /**
     * Keeps the in-memory flag and the persisted preference in step, unlike setEditShipmentMode,
     * which touches only the field.
     */
    public void toggleEditShipmentMode(Boolean editMode){
        this.editShipmentMode = editMode;
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
        Preferences preferences = mPreferencesManager.getPreferences();
        preferences.setEditMode(editMode);
        mPreferencesManager.savePreferences(preferences);
    }

    /**
     * Only persists the flag; nothing in this class reads it back.
     */
    public void toggleTrackingProblemSetting(Boolean trackingProblem){
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
        Preferences preferences = mPreferencesManager.getPreferences();
        preferences.setTrackingProblem(trackingProblem);
        mPreferencesManager.savePreferences(preferences);
    }

    /**
     * Only reports while no start has succeeded, so a late timer or a duplicate call after success
     * sends nothing. The tag is passed on as the failure reason.
     */
    public void failureTracking(String tag) {
        Log.d("TRACKING", "FailureTracking() tag: "+tag);
        if (startTrackingSuccess == false) {
            Callback<Status> cb = new BaseCallback<Status>(tag) {
                @Override
                public void success(final Status status, Response response) {
                    Log.d("TRACKING","StartTracking:CancelTracking=true posted successfully");
                }
            };
            String auth = getDefaultAuthParamValue();
            boolean cancelTracking = true;
            String timestamp = new Date().toString();
            Log.d("TRACKING","Failure Tracking ActiveShipment.java");
            // cancelTracking is always true here, so every failure report also asks the server to
            // cancel tracking.
            this.mShipmentServiceApi.failureTracking(auth, "Android", osVersion, manufacturer, modelName, appVersion, appBuild, timestamp, tag, cancelTracking, cb);
        }
    }

    /**
     * Unlike failureTracking this sends regardless of startTrackingSuccess and posts a sticky
     * TrackingCanceledEvent on success.
     */
    public void cancelTracking(String tag) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                TrackingCanceledEvent event = new TrackingCanceledEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        boolean cancelTracking = true;
        this.mShipmentServiceApi.cancelTracking(auth, cancelTracking, cb);
    }

    /**
     * Rebuilt on every call from the current preferences, so a token saved after login is picked
     * up without restarting; string concatenation turns a missing token into the text "null".
     */
    private String getDefaultAuthParamValue() {
        Preferences pref = PreferencesManager.getInstance().getPreferences();
        return "Bearer " + pref.getAuthToken();
    }

    /**
     * Passes the raw token, without the Bearer prefix, to ShipmentService, which is left to build
     * its own header.
     */
    private void sendLocationToServer(String lat, String lon, String time) {
        Log.d("TRACKING", "sendLocationToServer(... ) -> LAT: "+lat+" - LNG: "+lon+" - TIME: "+time);
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
        Preferences preferences = mPreferencesManager.getPreferences();
        String authToken = preferences.getAuthToken();

        // With no token the position is dropped silently rather than sent unauthenticated.
        if (authToken == null || authToken.isEmpty())
            return;
        // Both coordinates must parse as doubles, or Double.parseDouble throws
        // NumberFormatException before anything is sent.
        ShipmentService.getInstance().sendPosition(TAG, Double.parseDouble(lat), Double.parseDouble(lon),
                time, authToken);
    }

    /**
     * Reads the persisted queue, "|"-separated entries of "lat,lon,time", and sends only the first
     * entry as the first position after tracking starts. The queue itself is left unchanged.
     */
    private void processTenFourQueue() {
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance();
        Preferences preferences = mPreferencesManager.getPreferences();
        String tenFourQueue = preferences.getTenFourLocationQueue();
        if (tenFourQueue == null)
            return;
        if (tenFourQueue.length() == 0)
            return;
        Log.d("TRACKING", "processTenFourQueue() TenFourQueue: "+tenFourQueue);
        // For example "10.5,20.25,T1|11.0,21.0,T2" yields lat "10.5", lon "20.25", time "T1"; an
        // entry with fewer than three comma-separated fields throws
        // ArrayIndexOutOfBoundsException.
        String[] locations = tenFourQueue.split("\\|");
        String location = locations[0];
        String lat = location.split(",")[0];
        String lon = location.split(",")[1];
        String time = location.split(",")[2];
        Log.d("TRACKING", "processTenFourQueue 1st Position Event");
        sendLocationToServer(lat, lon, time);
    }

    /**
     * Builds an HTTP Basic header for first login, where no bearer token exists yet, then shares
     * the request path with the token-based overload.
     */
    public void getShipment(String tag, String username, String password) {
        String credentials = username + ":" + password;
        // NO_WRAP keeps Base64 from inserting line breaks, which would corrupt the header value.
        String basicAuth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        Log.d(TAG, "encodedAuth created");
        basicAuth = "Basic " + basicAuth;
        getShipment(tag, basicAuth);
    }

    public void getShipment(String tag) {
        PreferencesManager.getInstance().getPreferences().getAuthToken();
        getShipment(tag, getDefaultAuthParamValue());
    }

    /**
     * On success the event is posted before the shipment is cached, so a subscriber that runs
     * synchronously on the posting thread still sees the previous value in this.shipment.
     */
    private void getShipment(final String tag, String authToken) {
        Callback<ShipmentResult> cb = new BaseCallback<ShipmentResult>(tag) {
            @Override
            public void success(final ShipmentResult shipment, Response response) {
                ShipmentReceivedEvent event = new ShipmentReceivedEvent(tag, shipment);
                EventBus.getDefault().postSticky(event);
                ActiveShipment.this.shipment = shipment;
            }
        };
        this.mShipmentServiceApi.getShipment(authToken, cb);
    }

    public boolean isEditShipmentMode() {
        return editShipmentMode;
    }

    /**
     * Edit mode can only change before tracking has started; once started, the call is ignored
     * apart from a log line. Neither branch persists the value.
     */
    public void setEditShipmentMode(boolean editShipmentMode) {
        if(!this.startTrackingSuccess) {
            this.editShipmentMode = editShipmentMode;
            Log.d("TRACKING", "Edit Shipment Mode not set TRUE");
        }else{
            Log.d("TRACKING", "Edit Shipment Mode not set startTracking has been set");
        }
    }

    /**
     * Returns the first matching condition in order. For example, with GPS on, no edit mode,
     * tracking started, not resting and background permission missing on Android Q, the result is
     * WARNING.
     */
    public TrackingStatus getTrackingStatus(Context context){
        if(!isLocationEnabled(context))
            return TrackingStatus.PROBLEM;
        else if(isEditShipmentMode())
            return TrackingStatus.EDIT;
        else if(!startTrackingSuccess)
            return TrackingStatus.ACQUIRING;
        else if(PreferencesManager.getInstance().getPreferences().isResting())
            return TrackingStatus.PAUSED;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The background-location permission exists only from Android Q, so older devices go
            // straight to TRACKING.
            if (!isBackgroundLocationPermissionApproved(context))
                return TrackingStatus.WARNING;
            else
                return TrackingStatus.TRACKING;
        }
        else{
            return TrackingStatus.TRACKING;
        }
    }
    /**
     * Same precedence as getTrackingStatus but without the ACQUIRING step, so a not-yet-started
     * shipment reports TRACKING, PAUSED or WARNING as though the start had already succeeded.
     */
    public TrackingStatus getTrackingStatusOnStartTracking(Context context){
        if(!isLocationEnabled(context))
            return TrackingStatus.PROBLEM;
        else if(isEditShipmentMode())
            return TrackingStatus.EDIT;
        else if(PreferencesManager.getInstance().getPreferences().isResting())
            return TrackingStatus.PAUSED;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isBackgroundLocationPermissionApproved(context))
                return TrackingStatus.WARNING;
            else
                return TrackingStatus.TRACKING;
        }
        else{
            return TrackingStatus.TRACKING;
        }
    }

    /**
     * True when at least one order at the stop has any accessorials; the loop checks every order
     * even after a match.
     */
    public boolean displayAccessorialIcon(Stop stop){
        boolean accessorials = false;
        ArrayList<Order> orders = stop.getOrders();
        for(Order or : orders){
            if(or.getFreightOrderAccessorials().size() > 0) {
                accessorials = true;
            }
        }
        return accessorials;
    }

    public boolean displayExceptionIcon(Stop stop){
        boolean exceptions = false;
        ArrayList<Order> orders = stop.getOrders();
        for(Order or : orders){
            if(or.getOrderException() != null) {
                exceptions = true;
            }
        }
        return exceptions;
    }

    /**
     * Searches every stop of the cached shipmentDetail, which must be set, for orders with this
     * number; any matching order with accessorials makes the result true.
     */
    public boolean displayAccessorialIcon(String orderNumber){
        boolean accessorials = false;
        ArrayList<Stop> stops = this.shipmentDetail.getStops();
        if(stops != null) {
            for (Stop st : this.shipmentDetail.getStops()) {
                ArrayList<Order> orders = st.getOrders();
                for (Order or : orders) {
                    if (or.getOrderNumber().equals(orderNumber) && or.getFreightOrderAccessorials().size() > 0) {
                        accessorials = true;
                    }
                }
            }
        }
        return accessorials;
    }

    public boolean displayExceptionIcon(String orderNumber){
        boolean exceptions = false;
        ArrayList<Stop> stops = this.shipmentDetail.getStops();
        if(stops != null) {
            for (Stop st : this.shipmentDetail.getStops()) {
                ArrayList<Order> orders = st.getOrders();
                for (Order or : orders) {
                    if (or.getOrderNumber().equals(orderNumber) && or.getOrderException() != null) {
                        exceptions = true;
                    }
                }
            }
        }
        return exceptions;
    }

    /**
     * Walks stops, then orders, then commodities, and adds one row per order that has a commodity
     * allowing delivered quantity. It returns whether any such commodity exists and rebuilds the
     * list as a side effect.
     */
    public boolean isDeliveredQuantityAvailable(){
        OrderWithDeliveredQty order;
        ordersWithDeliveredQuantity = new ArrayList<>();
        boolean deliveredQuantityAvailable = false;
        ArrayList<Stop> stops = this.shipmentDetail.getStops();
        if(stops != null) {
            // iterate over Stops, Orders and Commodities
            for (Stop st : this.shipmentDetail.getStops()) {
                // The stop label is computed once per stop and is attached to every row created
                // for that stop's orders.
                String currentStopName = getStopType(st.getStopType(), st.getStopSequence());
                ArrayList<Order> orders = st.getOrders();
                for (Order or : orders) {
                    int fOrderId = or.getFreightOrderId();
                    ArrayList<CommodityFull> commodities = or.getCommodities();
                    for(CommodityFull cmd : commodities){
                        if(cmd.isAllowDeliveredQuantity()) {
                            deliveredQuantityAvailable = true;
                            order = getOrderWithDeliveredQty(fOrderId, currentStopName, cmd);
                            this.addOrderWithDeliveredQuantity(order);
                        }
                    }
                }
            }
        }
        return deliveredQuantityAvailable;
    }

    /**
     * Maps numeric stop types to labels: 1 origin, 3 destination, 2 intermediate. Intermediate
     * stops are numbered from their sequence minus one, so type 2 with sequence 3 gives "Stop 2";
     * unlisted types give "Unknown".
     */
    public String getStopType(int stopTypeIn, int stopSequence){
        String stopType;
        switch(stopTypeIn){
            case 1:
                stopType = "Origin";
                break;
            case 3:
                stopType = "Destination";
                break;
            case 2:
                int stopNumber = stopSequence - 1;
                stopType = "Stop " + stopNumber;
                break;
            default:
                stopType = "Unknown";
                break;
        }
        return stopType;
    }

    /**
     * Copies the commodity's fields into a row labelled with the stop and freight order ID,
     * including the current delivered piece count.
     */
    public OrderWithDeliveredQty getOrderWithDeliveredQty(int fOrderId, String currentStopName, CommodityFull cmd){
        return new OrderWithDeliveredQty(currentStopName, fOrderId,
                cmd.getCommodityName(),cmd.getPieceDescription(), cmd.getPieceCount(), cmd.getPieceUnit(),
                cmd.getWeightAmount(), cmd.getWeightUnit(), cmd.getLength(), cmd.getWidth(),
                cmd.getHeight(), cmd.getLinearUnit(), cmd.getVolume(), cmd.getVolumeUnit(),
                cmd.isIsHazardous(), cmd.isIsStackable(), cmd.getPurchaseOrderNumber(),
                cmd.getProductLine(), cmd.getProductBrand(), cmd.isAllowDeliveredQuantity(),
                cmd.getOrderCommodityGuid(), cmd.getDeliveredPieceCount());
    }

    /**
     * Rows are unique by order ID. When a later commodity or stop has the same order, only the
     * existing row's stop name is overwritten and its other data stays from the first commodity.
     * For example, order 7 seen at "Origin" and then "Destination" keeps one row named
     * "Destination".
     */
    public void addOrderWithDeliveredQuantity(OrderWithDeliveredQty order){
        boolean add = true;
        for(int i = 0; i < ordersWithDeliveredQuantity.size(); i++) {
            if (order.getOrderID().equals(ordersWithDeliveredQuantity.get(i).getOrderID())) {
                // Stop order with multiple commodities allowing delivered quantity
                ordersWithDeliveredQuantity.get(i).setStopName(order.getStopName());
                add = false;
            }
        }

        if(add) {
            ordersWithDeliveredQuantity.add(order);
        }
    }

    /**
     * Always recomputes from shipmentDetail before returning, so the list reflects the current
     * detail rather than an earlier scan.
     */
    public ArrayList<OrderWithDeliveredQty> getOrdersWithDeliveredQuantity(){
        isDeliveredQuantityAvailable();
        return ordersWithDeliveredQuantity;
    }

    /**
     * Caches the result in isCoPilotInstalled, so the public field only updates when this is
     * called.
     */
    public boolean verifyIsCoPilotInstalled(Context context){
        this.isCoPilotInstalled = CoPilotAppList.isAppInstalled(context);
        return this.isCoPilotInstalled;
    }

    // CALLS FOR MVC
    public void sendPosition(final String tag, Double latitude, Double longitude, String timestamp) {
        // Each callback in this section overrides only success and posts a sticky event carrying
        // the caller's tag, so subscribers can match the reply to their own request, even if they
        // register after it arrives.
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                PositionSentEvent event = new PositionSentEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };

        String auth = this.getDefaultAuthParamValue();
        this.mShipmentServiceApi.sendPosition(auth, latitude, longitude, timestamp, cb);
    }

    /**
     * The sticky event keeps the latest response for late subscribers until another response of
     * the same type replaces it.
     */
    public void getOrderExceptions(final String tag) {
        String auth = getDefaultAuthParamValue();

        Callback<OrderExceptionResponse> cb = new BaseCallback<OrderExceptionResponse>(tag) {
            @Override
            public void success(OrderExceptionResponse response, Response raw) {
                OrderExceptionsReceivedEvent event = new OrderExceptionsReceivedEvent(tag, response);
                EventBus.getDefault().postSticky(event);
            }
        };
        this.mShipmentServiceApi.getOrderExceptionList(auth, cb);
    }

    /**
     * Sent without an Authorization header, unlike the order and stop calls.
     */
    public void getOrderStatuses(final String tag) {
        Callback<StatusesResponse> cb = new BaseCallback<StatusesResponse>(tag) {
            @Override
            public void success(StatusesResponse response, Response raw) {
                OrderStatusesReceivedEvent event = new OrderStatusesReceivedEvent(tag, response);
                EventBus.getDefault().postSticky(event);
            }
        };
        this.mShipmentServiceApi.getOrderStatuses(cb);
    }

    /**
     * Sets the order status on the server to the given numeric status ID; the result comes back as
     * a sticky OrderStatusUpdatedEvent.
     */
    public void updateOrderStatus(final String tag, int statusId){
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                OrderStatusUpdatedEvent event = new OrderStatusUpdatedEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.updateOrderStatus(auth, statusId, cb);
    }

    /**
     * The request ID doubles as the event tag. The photo is sent as image/jpeg, with the stop
     * sequence and document type passed as strings.
     */
    public void uploadPod(final String requestId, final String photoPath, final int docType, final int stopSequence) {
        Callback<String> cb = new BaseCallback<String>(requestId) {
            @Override
            public void success(String result, Response response) {
                PodUploadedEvent event = new PodUploadedEvent(requestId, result);
                EventBus.getDefault().postSticky(event);
            }
        };

        // The file is wrapped and the call issued on a new thread, so the caller's thread never
        // touches the file.
        Thread uploader = new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                file = new File(photoPath);
                TypedFile pod = new TypedFile("image/jpeg", file);
                mShipmentServiceApi.uploadPod(getDefaultAuthParamValue(), String.valueOf(stopSequence), String.valueOf(docType), pod, cb);
            }
        });
        uploader.start();
    }

    /**
     * Doubles a power-of-two sample size until half the larger side divided by it is at most
     * reqSize. For example a 4000x3000 image with reqSize 1000: 2000/1 > 1000 gives 2, then 2000/2
     * = 1000 stops, returning 2 and a 2000x1500 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Using the larger side keeps both dimensions within the bound.
        int biggerDimension = width > height ? width : height;
        // Double the sample size until half the bigger dimension fits within reqSize
        while ((biggerDimension/2) / inSampleSize > reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes twice: a bounds-only pass that reads the size without allocating pixels, then a real
     * decode at the computed sample size. It returns whatever the second decodeFile yields.
     */
    public static  Bitmap decodeSampledBitmapFromResource(String photoPath,
    int reqSize) {

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);

                // Decode the bitmap, sampled down to reqSize
                options.inSampleSize = calculateInSampleSize(options, reqSize);
                // Must be reset, or the second decode would also return only bounds and no bitmap.
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(photoPath, options);
            }

    /**
     * Sends the resting flag to the server. It does not change the local isResting preference that
     * getTrackingStatus reads.
     */
    public void updateRestingStatus(final String tag, boolean status){
        Callback<RestingResponse> cb = new BaseCallback<RestingResponse>(tag) {
            @Override
            public void success(RestingResponse response, Response raw) {
                RestingStatusUpdatedEvent event = new RestingStatusUpdatedEvent(tag, response);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.updateRestingStatus(auth, status, cb);
    }

    /**
     * Like getOrderStatuses, sent without an Authorization header.
     */
    public void getDocumentTypes(final String tag) {
        Callback<DocumentTypesResponse> cb = new BaseCallback<DocumentTypesResponse>(tag) {
            @Override
            public void success(DocumentTypesResponse response, Response raw) {
                DocumentTypesResponseEvent event = new DocumentTypesResponseEvent(tag, response);
                EventBus.getDefault().postSticky(event);
            }
        };
        this.mShipmentServiceApi.getDocumentTypes(cb);
    }

    /**
     * No event is posted on success, so no screen is notified through the bus when this call
     * completes.
     */
    public void updateStopTimes(final String tag, UpdateStopTimes update) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {

            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.updateStopTimes(auth, update, cb);
    }

    /**
     * Arrival and departure both post UpdateStopTimeEvent, so subscribers tell them apart by the
     * tag they passed in.
     */
    public void updateStopArrived(final String tag, UpdateStopArrived params) {
        Callback<Status> cb = new   BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                UpdateStopTimeEvent event = new UpdateStopTimeEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.updateStopArrived(auth, params, cb);
    }

    public void updateStopDeparted(final String tag, UpdateStopDeparted params) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                UpdateStopTimeEvent event = new UpdateStopTimeEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.updateStopDeparted(auth, params, cb);
    }

    /**
     * Posts a sticky CreateStopNoteEvent with the server's status once the note is saved.
     */
    public void createStopNote(final String tag, CreateStopNote createStopNote) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                CreateStopNoteEvent event = new CreateStopNoteEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.createStopNote(auth, createStopNote, cb);
    }

    /**
     * Posts a sticky AddOrderExceptionEvent with the server's status once the exception is added.
     */
    public void addOrderException(final String tag, AddOrderException addOrderException) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                AddOrderExceptionEvent event = new AddOrderExceptionEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = this.getDefaultAuthParamValue();
        this.mShipmentServiceApi.addOrderException(auth, addOrderException, cb);
    }

    /**
     * Uploads the photo for the given freight order's exception on a new thread, like uploadPod.
     */
    public void addOrderExceptionFile(final String tag, final int freightOrderId, final String photoPath) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                File f = new File(photoPath);
                // The local photo is deleted only after a successful upload, so a failed upload
                // leaves the file in place to be sent again.
                f.delete();
                AddOrderExceptionFileEvent event = new AddOrderExceptionFileEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        Thread uploader = new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(photoPath);
                TypedFile tf = new TypedFile("image/jpeg", f);
                mShipmentServiceApi.addOrderExceptionFiles(getDefaultAuthParamValue(), freightOrderId, tf, cb);
            }
        });
        uploader.start();
    }

    /**
     * Removes the exception for the given freight order and posts a sticky
     * DeleteOrderExceptionEvent on success.
     */
    public void deleteOrderException(final String tag, int freightOrderId) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                DeleteOrderExceptionEvent event = new DeleteOrderExceptionEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        this.mShipmentServiceApi.deleteOrderException(auth, freightOrderId, cb);
    }

    public void deleteOrderExceptionFile(final String tag, ExceptionFile exceptionFile) {
        Callback<Status> cb = new BaseCallback<Status>(tag) {
            @Override
            public void success(final Status status, Response response) {
                DeleteOrderExceptionFileEvent event = new DeleteOrderExceptionFileEvent(tag, status);
                EventBus.getDefault().postSticky(event);
            }
        };
        String auth = getDefaultAuthParamValue();
        // The file is identified to the server only by its document ID, so exceptionFile must be
        // non-null.
        this.mShipmentServiceApi.deleteOrderExceptionFile(auth, exceptionFile.getDocumentID(), cb);
    }
}

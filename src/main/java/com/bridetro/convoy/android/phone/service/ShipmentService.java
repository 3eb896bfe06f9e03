/*
 * Wraps a Retrofit API (ShipmentServiceApi) behind a lazily created singleton and turns each call
 * into an asynchronous request. On success, the result is posted as a sticky EventBus event that
 * carries the caller's tag. Most requests authenticate with a Bearer header built from the token
 * stored in preferences at call time; getShipment can send Basic credentials instead, and
 * sendPosition takes an explicit token. The API object is created from the application's adapter
 * in the constructor, and every request method rebuilds it when null; most then leave that request
 * for a later call. Firebase events carry device and build details, and a bitmap helper decodes
 * images at reduced size.
 */
package com.bridetro.convoy.android.phone.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.DeleteAccessorial;
import com.bridetro.convoy.android.phone.entities.PostAccessorial;
import com.bridetro.convoy.android.phone.entities.PutAccessorial;
import com.bridetro.convoy.android.phone.entities.UpdateDeliveredPieceCountBody;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.ExceptionFile;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.RestingResponse;
import com.bridetro.convoy.android.phone.model.ShipmentQueueResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.model.StatusesResponse;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.service.event.AccessorialsReceivedEvent;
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
import com.bridetro.convoy.android.phone.service.event.PostAccessorialEvent;
import com.bridetro.convoy.android.phone.service.event.RestingStatusUpdatedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentQueueReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingCanceledEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingStartedEvent;
import com.bridetro.convoy.android.phone.service.event.UpdateDeliveredPieceCountEvent;
import com.bridetro.convoy.android.phone.service.event.UpdateStopTimeEvent;
import com.bridetro.convoy.android.phone.util.CoPilotAppList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ShipmentService{
    /**
     * Set by getInstance on first use and replaced by resetShipmentService, so a caller holding an
     * older reference keeps that instance's API object.
     */
    private static ShipmentService sInstance;
    private static final String TAG = ShipmentService.class.getSimpleName();
    /**
     * Null until the application's adapter exists; every request method tests it and calls
     * initilizeShipmentService when it is null. It is public, so other code can read or replace it
     * directly.
     */
    public ShipmentServiceApi mShipmentServiceApi;

    //region Firebase Constants
    public static final String APP_BUILD = "APP_BUILD";
    /**
     * Keys for the Bundle sent with each Firebase event; the matching values come from the
     * instance fields below.
     */
    public static final String APP_VERSION = "APP_VERSION";
    public static final String SHIPMENT_ID = "SHIPMENT_ID";
    public static final String MODEL_NAME = "MODEL";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String MANUFACTURER = "MANUFACTURER";
    /**
     * Reassigned from FirebaseAnalytics.getInstance on every postEventToFirebase call, so it needs
     * no setup before first use.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Device details are read from android.os.Build when the instance is built, and they are sent
     * both in Firebase bundles and in the startTracking request.
     */
    String osVersion = android.os.Build.VERSION.RELEASE;
    String manufacturer = android.os.Build.MANUFACTURER;
    String modelName = android.os.Build.MODEL;
    /**
     * These are sent as fixed text with analytics and startTracking, not read from the installed
     * package, so they change only when edited here.
     */
    String appVersion = "2.6.0";
    String appBuild = Integer.toString(168);
    /**
     * Cached result of the last verifyIsCoPilotInstalled call; it stays false until that method
     * has run.
     */
    public boolean isCoPilotInstalled = false;
    //endregion

    public  boolean verifyIsCoPilotInstalled(Context context) {
        // Refreshes the cached flag from CoPilotAppList and returns the same value, so callers can
        // use either the return or the field.
        isCoPilotInstalled = CoPilotAppList.isAppInstalled(context);
        return isCoPilotInstalled;
    }

    /**
     * Logs event_name with the device and build details plus a shipment id, preferring the id
     * stored in preferences.
     */
    public  void postEventToFirebase(Context context , String event_name) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(OS_VERSION,osVersion);
        bundle.putString(MANUFACTURER,manufacturer);
        bundle.putString(MODEL_NAME,modelName);
        bundle.putString(APP_VERSION,appVersion);
        bundle.putString(APP_BUILD,appBuild);

        //fall back to the active shipment's id when no shipment id is stored
        String shipmentId = PreferencesManager.getInstance().getPreferences().getShipmentId();
        // The fallback runs only when the stored id is exactly empty and both the active shipment
        // and its inner Shipment exist; otherwise the empty id is sent as is.
        if (shipmentId.equals("") && ActiveShipment.getInstance().shipment != null && ActiveShipment.getInstance().shipment.Shipment != null)
            shipmentId = ActiveShipment.getInstance().shipment.Shipment.getShipmentId();

        bundle.putString(SHIPMENT_ID,shipmentId);
        Log.d("FIREBASE",shipmentId);
        mFirebaseAnalytics.logEvent(event_name,bundle);
    }

    /**
     * Builds the same bundle as the overload above, but sends the caller's shipmentId as given,
     * with no fallback to preferences or the active shipment and no debug log.
     */
    public  void postEventToFirebase(Context context , String event_name , String shipmentId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(OS_VERSION,osVersion);
        bundle.putString(MANUFACTURER,manufacturer);
        bundle.putString(MODEL_NAME,modelName);
        bundle.putString(APP_VERSION,appVersion);
        bundle.putString(APP_BUILD,appBuild);

        bundle.putString(SHIPMENT_ID,shipmentId);
        mFirebaseAnalytics.logEvent(event_name,bundle);
    }


    /**
     * @return the singleton instance
     */
    public static ShipmentService getInstance() {

        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test keeps a thread that waited on the lock from building a second instance.
        if (sInstance == null) {

            synchronized (ShipmentService.class) {

                if (sInstance == null) {

                    sInstance = new ShipmentService();

                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance or resetShipmentService. If the application
     * has no adapter yet, the API stays null and the request methods try again later.
     */
    private ShipmentService(){
        if(TenFourApplication.getInstance().getAdapter() != null)
            mShipmentServiceApi = TenFourApplication.getInstance().getAdapter().create(ShipmentServiceApi.class);
    }

    /**
     * Retries creating the API from the adapter. When the adapter is still missing it only logs,
     * and the calling method then sends nothing.
     */
    private void initilizeShipmentService() {
        if(TenFourApplication.getInstance().getAdapter() != null)
            mShipmentServiceApi = TenFourApplication.getInstance().getAdapter().create(ShipmentServiceApi.class);
        else
            Log.d("TRACKING","UNABLE TO INITIALIZE SHIPMENT SERVICE");
    }

    /**
     * Replaces the singleton with a new instance whose API and Build fields are read afresh, for
     * use after the adapter changes; it does not take the class lock used by getInstance.
     */
    public void resetShipmentService(){
        sInstance = new ShipmentService();
    }

    /**
     * Reads the token from preferences on every call, so a newly stored token applies to the next
     * request without a reset. A null token yields the text "Bearer null".
     */
    private String getDefaultAuthParamValue(){
        return "Bearer " + PreferencesManager.getInstance().getPreferences().getAuthToken();
    }

    /**
     * Builds the same header form from a caller-supplied token; sendPosition uses it instead of
     * the stored token.
     */
    private String getBearer(String authToken){
        return "Bearer " + authToken;
    }

    /**
     * Builds an HTTP Basic header from the bytes of "user:password" in the platform default
     * charset, Base64-encoded with NO_WRAP so no line break enters the header. For user a and
     * password b, "a:b" encodes to YTpi and the header is "Basic YTpi".
     */
    public void getShipment(final String tag, String userName, String password){
        byte[] credentials = (userName+":"+password).getBytes();
        String encodedValue = Base64.encodeToString(credentials, Base64.NO_WRAP);
        String encodedAuth = "Basic "+ encodedValue;
        Log.d(TAG, "encodedAuth: [redacted]");
        getShipment(tag,encodedAuth);
    }

    /**
     * Same request, authenticated with the stored Bearer token.
     */
    public void getShipment(final String tag){
        getShipment(tag,getDefaultAuthParamValue());
    }
    /**
     * Shared by both public overloads. authorizationValue is sent unchanged as the header, so it
     * must already carry its Basic or Bearer prefix.
     */
    private void getShipment(final String tag, String authorizationValue){
        BaseCallback<ShipmentResult> shipmentResultBaseCallback = new BaseCallback<ShipmentResult>(tag) {
            @Override
            public void success(ShipmentResult result, Response response) {
                ShipmentReceivedEvent event = new ShipmentReceivedEvent(tag, result);
                // postSticky keeps this as the latest event of its type, so a subscriber that
                // registers after the response arrives still receives it; the tag lets it match
                // the event to its request.
                EventBus.getDefault().postSticky(event);
            }

            // Overrides failure without calling super, so BaseCallback's own failure handling does
            // not run here. Instead, a sticky ErrorEvent carrying the tag, the message and the
            // error itself goes to subscribers.
            @Override
            public void failure(RetrofitError error){
                ErrorEvent errorEvent = new ErrorEvent(tag,error.getMessage(),"Retrofit Error",error);
                EventBus.getDefault().postSticky(errorEvent);
            }

        };

        // One of the two methods that still sends the request in the same call after a late
        // initialization; if the adapter is still missing, nothing is sent and no event is posted.
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.getShipment(authorizationValue, shipmentResultBaseCallback);
        else{
            initilizeShipmentService();
            if(mShipmentServiceApi != null)
                mShipmentServiceApi.getShipment(authorizationValue, shipmentResultBaseCallback);
        }
    }

    /**
     * Reports the start of tracking with device details, app version and build, the local time and
     * ActiveShipment's privacy setting. The request goes out only when the stored token is long
     * enough.
     */
    public void startTracking(final String tag, Context context){

        // Read before the token check, so ActiveShipment is consulted even when no request ends up
        // being sent.
        String trackingPrivacySetting = ActiveShipment.getInstance().getTrackingStatusOnStartTracking(context).toString();
        Log.d("TRACKING", "PrivacySetting: " + trackingPrivacySetting);
        BaseCallback<Status> startTrackingBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                TrackingStartedEvent trackingStarted = new TrackingStartedEvent(tag,status);
                EventBus.getDefault().postSticky(trackingStarted);
            }
        };
        String bearer = getDefaultAuthParamValue();
        // getDefaultAuthParamValue prepends the 7-character "Bearer ", so this passes only when
        // the stored token is longer than 53 characters. A null token becomes "Bearer null", which
        // is 11 characters and is refused.
        if (bearer != null && bearer.length() > 60) {
            // Date.toString gives the fixed "EEE MMM dd HH:mm:ss zzz yyyy" form in the device's
            // default time zone, and that text is what the server receives.
            String currentTime = new Date().toString();
            Log.d("TRACKING", "Start Tracking ShipmentService.java");
            // When the API is null it is only initialized here: the start request is not sent on
            // this call and its callback never fires.
            if (mShipmentServiceApi != null)
                mShipmentServiceApi.startTracking(getDefaultAuthParamValue(), "Android", osVersion, manufacturer, modelName, appVersion, appBuild, currentTime, trackingPrivacySetting, startTrackingBaseCallback);
            else
                initilizeShipmentService();
        } else {
            Log.d("TRACKING", "Start Tracking ShipmentService.java");
            Log.d("TRACKING", "startTracking not posted no Auth Token");
        }
    }

    /**
     * Asks the server to cancel tracking, then clears the local active shipment.
     */
    public void cancelTracking(final String tag){
        BaseCallback<Status> cancelTrackingBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                TrackingCanceledEvent trackingCanceled = new TrackingCanceledEvent(tag,status);
                EventBus.getDefault().postSticky(trackingCanceled);
            }
        };
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.cancelTracking(getDefaultAuthParamValue(),true, cancelTrackingBaseCallback);
        else
            initilizeShipmentService();
        // Runs right after the request is queued, not in the callback, so the local shipment is
        // cleared even when the API was null or the request later fails.
        ActiveShipment.getInstance().reset();
    }


    /**
     * Uses the caller's authToken rather than the stored one. Like getShipment, it sends the
     * request in the same call after a late initialization; the boxed coordinates are passed
     * through unchanged.
     */
    public void sendPosition(final String tag, Double latitude, Double longitude, String reportTime, String authToken){
        BaseCallback<Status> sendPositionBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                PositionSentEvent positionSentEvent = new PositionSentEvent(tag,status);
                EventBus.getDefault().postSticky(positionSentEvent);
            }
        };
        String bearerValue = getBearer(authToken);

        if(mShipmentServiceApi != null)
            mShipmentServiceApi.sendPosition(bearerValue, latitude, longitude, reportTime, sendPositionBaseCallback);
        else{
            initilizeShipmentService();
            if(mShipmentServiceApi != null)
                mShipmentServiceApi.sendPosition(bearerValue, latitude, longitude, reportTime, sendPositionBaseCallback);
        }


    }

    public void getAccessorialTypeList(final String tag){
        BaseCallback<AccessorialTypeListResponse> accessorialTypeListResponseBaseCallback = new BaseCallback<AccessorialTypeListResponse>(tag) {
            @Override
            public void success(AccessorialTypeListResponse accessorialTypeListResponse, Response response) {
                AccessorialsReceivedEvent accessorialsReceivedEvent = new AccessorialsReceivedEvent(tag, accessorialTypeListResponse);
                EventBus.getDefault().postSticky(accessorialsReceivedEvent);
            }

        };
        // The pattern used by most methods below: a null API is rebuilt but this request is not
        // sent, so the caller gets no event and must call again.
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.getAccessorialTypeList(getDefaultAuthParamValue(),accessorialTypeListResponseBaseCallback);
        else
            initilizeShipmentService();
    }

    public void getOrderExceptions(final String tag){
        BaseCallback<OrderExceptionResponse> orderExceptionResponseBaseCallback = new BaseCallback<OrderExceptionResponse>(tag) {
            @Override
            public void success(OrderExceptionResponse orderExceptionResponse, Response response) {
                OrderExceptionsReceivedEvent orderExceptionsReceivedEvent = new OrderExceptionsReceivedEvent(tag,orderExceptionResponse);
                EventBus.getDefault().postSticky(orderExceptionsReceivedEvent);
            }
        };
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.getOrderExceptionList(getDefaultAuthParamValue(),orderExceptionResponseBaseCallback);
        else
            initilizeShipmentService();
    }

    /**
     * Sent without an Authorization header, unlike most calls here; the statuses arrive in an
     * OrderStatusesReceivedEvent.
     */
    public void getOrderStatuses(final String tag){
        BaseCallback<StatusesResponse> statusesResponseBaseCallback = new BaseCallback<StatusesResponse>(tag) {
            @Override
            public void success(StatusesResponse statusesResponse, Response response) {
                OrderStatusesReceivedEvent orderStatusesReceivedEvent = new OrderStatusesReceivedEvent(tag,statusesResponse);
                EventBus.getDefault().postSticky(orderStatusesReceivedEvent);
            }
        };
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.getOrderStatuses(statusesResponseBaseCallback);
        else
            initilizeShipmentService();
    }

    /**
     * statusId is sent as given; on success, an OrderStatusUpdatedEvent carries the server's
     * Status.
     */
    public void updateOrderStatus(final String tag, int statusId){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                OrderStatusUpdatedEvent orderStatusUpdatedEvent = new OrderStatusUpdatedEvent(tag,status);
                EventBus.getDefault().postSticky(orderStatusUpdatedEvent);
            }
        };
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.updateOrderStatus(getDefaultAuthParamValue(),statusId,statusBaseCallback);
        else
            initilizeShipmentService();
    }

    /**
     * Uploads the file at photoPath as image/jpeg, whatever its real format. The stop sequence and
     * document type id are sent as strings.
     */
    public void uploadPod(final String tag, final String photoPath, final int documentTypeId, final int  stopSequence ){
        // Declared final so the Runnable below can use it; on success it posts the server's reply
        // string in a PodUploadedEvent.
        final BaseCallback<String> baseCallback = new BaseCallback<String>(tag) {
            @Override
            public void success(String s, Response response) {
                PodUploadedEvent podUploadedEvent = new PodUploadedEvent(tag,s);
                EventBus.getDefault().postSticky(podUploadedEvent);
            }

        };

        // Builds the file part and issues the call on a new thread, so uploadPod returns at once.
        // The photo's bytes are read when Retrofit writes the request body.
        Thread uploadThread = new Thread(new Runnable(){
            public void run(){
                File f = new File(photoPath);
                TypedFile file = new TypedFile("image/jpeg", f);
                // Here too, a null API is only initialized and the upload is not sent on this
                // call.
                if(mShipmentServiceApi != null)
                    mShipmentServiceApi.uploadPod(getDefaultAuthParamValue(),String.valueOf(stopSequence), String.valueOf(documentTypeId), file, baseCallback);
                else
                    initilizeShipmentService();
            }
        });
        uploadThread.start();
    }

    //region DecodeSampledBitmapUtilities
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth
    ) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Only the longer side counts, so reqWidth caps whichever of width or height is larger.
        final int maxHeightOrWidth = Math.max(height,width);
        // 1 means full size; BitmapFactory divides each side by this value when decoding.
        int inSampleSize = 1;

        final int halfHeight = maxHeightOrWidth / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while ((halfHeight / inSampleSize) > reqWidth) {
            // Doubling stops once half the longer side divided by inSampleSize is at most
            // reqWidth, which leaves the decoded longer side above reqWidth and at most about
            // twice it. For 4000x3000 and reqWidth 800, half is 2000. Since 2000/1 and 2000/2 both
            // exceed 800, the size goes to 2 and then 4; 2000/4 = 500 ends the loop, giving 4 and
            // a 1000x750 decode.
            inSampleSize *= 2;
        }

        // If the bounds pass could not read the file, BitmapFactory sets the dimensions to -1, so
        // halfHeight is 0 and 1 is returned for any non-negative reqWidth.
        return inSampleSize;
    }

    /**
     * Makes two passes over the same file: the first reads only the dimensions, and the second
     * decodes pixels scaled by the computed power of two. The uri argument is a file path, and the
     * result is null if the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String uri,
                                                         int reqMaxWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight in options.
        BitmapFactory.decodeFile(uri, options);

        options.inSampleSize = calculateInSampleSize(options, reqMaxWidth);
        // Must be cleared before the second decode, or that decode would also return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri, options);
    }
    //endregion

    public void updateRestingStatus(final String tag, boolean resting ){
        // Sends the resting flag; the server's reply arrives as a RestingStatusUpdatedEvent.
        BaseCallback<RestingResponse> restingResponseBaseCallback = new BaseCallback<RestingResponse>(tag) {
            @Override
            public void success(RestingResponse restingResponse, Response response) {
                RestingStatusUpdatedEvent restingStatusUpdatedEvent = new RestingStatusUpdatedEvent(tag,restingResponse);
                EventBus.getDefault().postSticky(restingStatusUpdatedEvent);
            }

        };

        if(mShipmentServiceApi != null)
            mShipmentServiceApi.updateRestingStatus(getDefaultAuthParamValue(),resting,restingResponseBaseCallback);
        else
            initilizeShipmentService();
    }

    public void getDocumentTypes(final String tag){
        BaseCallback<DocumentTypesResponse> documentTypesResponseBaseCallback = new BaseCallback<DocumentTypesResponse>(tag) {
            @Override
            public void success(DocumentTypesResponse documentTypesResponse, Response response) {
                DocumentTypesResponseEvent documentTypesResponseEvent = new DocumentTypesResponseEvent(tag,documentTypesResponse);
                EventBus.getDefault().postSticky(documentTypesResponseEvent);
            }
        };
        // Like getOrderStatuses, this is sent without an Authorization header.
        if(mShipmentServiceApi != null)
            mShipmentServiceApi.getDocumentTypes(documentTypesResponseBaseCallback);
        else
            initilizeShipmentService();
    }

    /**
     * The success callback is empty, so unlike the arrival and departure updates, no event is
     * posted and subscribers learn nothing of the result from this method.
     */
    public void updateStopTimes(final String tag, UpdateStopTimes updateStopTimes){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {

            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.updateStopTimes(getDefaultAuthParamValue(), updateStopTimes,statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    public void updateStopArrived(final String tag, UpdateStopArrived updateStopArrived){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                // Arrival and departure both post UpdateStopTimeEvent, so subscribers can tell
                // them apart only by tag.
                UpdateStopTimeEvent updateStopTimeEvent = new UpdateStopTimeEvent(tag, status);
                EventBus.getDefault().postSticky(updateStopTimeEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.updateStopArrived(getDefaultAuthParamValue(), updateStopArrived, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    public void updateStopDeparted(final String tag, UpdateStopDeparted updateStopDeparted){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                UpdateStopTimeEvent updateStopTimeEvent = new UpdateStopTimeEvent(tag,status);
                EventBus.getDefault().postSticky(updateStopTimeEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.updateStopDeparted(getDefaultAuthParamValue(), updateStopDeparted, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    public void createStopNote(final String tag, CreateStopNote createStopNote){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                CreateStopNoteEvent createStopNoteEvent = new CreateStopNoteEvent(tag,status);
                EventBus.getDefault().postSticky(createStopNoteEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.createStopNote(getDefaultAuthParamValue(), createStopNote, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * The post, put and delete accessorial methods all report through PostAccessorialEvent, so one
     * subscriber handles every kind of accessorial change.
     */
    public void postAccessorial(final String tag, PostAccessorial postAccessorial){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                PostAccessorialEvent  postAccessorialEvent = new PostAccessorialEvent(tag,status);
                EventBus.getDefault().postSticky(postAccessorialEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.postAccessorial(getDefaultAuthParamValue(), postAccessorial, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    public void putAccessorial(final String tag, PutAccessorial putAccessorial){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                PostAccessorialEvent  postAccessorialEvent = new PostAccessorialEvent(tag,status);
                EventBus.getDefault().postSticky(postAccessorialEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.putAccessorial(getDefaultAuthParamValue(), putAccessorial, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    public void deleteAccessorial(final String tag, DeleteAccessorial deleteAccessorial){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                PostAccessorialEvent  postAccessorialEvent = new PostAccessorialEvent(tag,status);
                EventBus.getDefault().postSticky(postAccessorialEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            // Only the freight order id and the accessorial guid from the DeleteAccessorial object
            // are sent.
            mShipmentServiceApi.deleteAccessorial(getDefaultAuthParamValue(), deleteAccessorial.getFreightOrderId(), deleteAccessorial.getFreightOrderAccessorialGuid(), statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }


    /**
     * Batch form: callers set isLastRequest on the final request only, so subscribers get one
     * PostAccessorialEvent per batch instead of one per item. Success of the other requests posts
     * nothing.
     */
    public void postAccessorial(final String tag, PostAccessorial postAccessorial, final boolean isLastRequest){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                if (isLastRequest) {
                    PostAccessorialEvent postAccessorialEvent = new PostAccessorialEvent(tag, status);
                    EventBus.getDefault().postSticky(postAccessorialEvent);
                }
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.postAccessorial(getDefaultAuthParamValue(), postAccessorial, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Follows the same batch rule as the postAccessorial overload above.
     */
    public void putAccessorial(final String tag, PutAccessorial putAccessorial, final boolean isLastRequest){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                if (isLastRequest) {
                    PostAccessorialEvent postAccessorialEvent = new PostAccessorialEvent(tag, status);
                    EventBus.getDefault().postSticky(postAccessorialEvent);
                }
            }        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.putAccessorial(getDefaultAuthParamValue(), putAccessorial, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Follows the same batch rule; only the request marked last posts an event on success.
     */
    public void deleteAccessorial(final String tag, DeleteAccessorial deleteAccessorial, final boolean isLastRequest){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                if (isLastRequest) {
                    PostAccessorialEvent postAccessorialEvent = new PostAccessorialEvent(tag, status);
                    EventBus.getDefault().postSticky(postAccessorialEvent);
                }
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.deleteAccessorial(getDefaultAuthParamValue(), deleteAccessorial.getFreightOrderId(), deleteAccessorial.getFreightOrderAccessorialGuid(), statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Sends the piece-count body as given and reports the server's Status in an
     * UpdateDeliveredPieceCountEvent.
     */
    public void updateDeliveredPieceCount(final String tag, UpdateDeliveredPieceCountBody updateDeliveredPieceCountBody){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                UpdateDeliveredPieceCountEvent updateDeliveredPieceCountEvent = new UpdateDeliveredPieceCountEvent(tag,status);
                EventBus.getDefault().postSticky(updateDeliveredPieceCountEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.updateDeliveredPieceCount(getDefaultAuthParamValue(), updateDeliveredPieceCountBody, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Creates the exception from the AddOrderException body; the result comes back as an
     * AddOrderExceptionEvent.
     */
    public void addOrderException(final String tag, AddOrderException addOrderException){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                AddOrderExceptionEvent addOrderExceptionEvent = new AddOrderExceptionEvent(tag,status);
                EventBus.getDefault().postSticky(addOrderExceptionEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.addOrderException(getDefaultAuthParamValue(),addOrderException,statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Uploads a photo for the exception on freightOrderId from a new thread, and removes the local
     * file once the server reports success.
     */
    public void addOrderExceptionFile(final String tag, final int freightOrderId, final String photoPath ){
        final BaseCallback<Status> baseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                File f = new File(photoPath);
                // Deletion happens only on success, so after a failure the photo stays on disk;
                // the path must therefore point at a file the app does not need to keep. The
                // result of File.delete is ignored.
                f.delete();
                AddOrderExceptionFileEvent addOrderExceptionFileEvent = new AddOrderExceptionFileEvent(tag,status);
                EventBus.getDefault().postSticky(addOrderExceptionFileEvent);
            }

        };

        Thread uploadThread = new Thread(new Runnable(){
            public void run(){
                File f = new File(photoPath);
                TypedFile file = new TypedFile("image/jpeg", f);
                if(mShipmentServiceApi != null)
                    mShipmentServiceApi.addOrderExceptionFiles(getDefaultAuthParamValue(),freightOrderId,file,baseCallback);
                else
                    initilizeShipmentService();
            }
        });
        uploadThread.start();
    }

    /**
     * Deletes the exception by freightOrderId alone.
     */
    public void deleteOrderException(final String tag, int freightOrderId){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                DeleteOrderExceptionEvent deleteOrderExceptionEvent = new DeleteOrderExceptionEvent(tag,status);
                EventBus.getDefault().postSticky(deleteOrderExceptionEvent);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.deleteOrderException(getDefaultAuthParamValue(), freightOrderId, statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * The server deletes by the ExceptionFile's document id alone.
     */
    public void deleteOrderExceptionFile(final String tag, ExceptionFile file){
        BaseCallback<Status> statusBaseCallback = new BaseCallback<Status>(tag) {
            @Override
            public void success(Status status, Response response) {
                DeleteOrderExceptionFileEvent deleteOrderExceptionFile = new DeleteOrderExceptionFileEvent(tag,status);
                EventBus.getDefault().postSticky(deleteOrderExceptionFile);
            }
        };

        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.deleteOrderExceptionFile(getDefaultAuthParamValue(), file.getDocumentID(), statusBaseCallback);
        }
        else
            initilizeShipmentService();
    }


    public void getShipmentQueue(final String tag){
        BaseCallback<ShipmentQueueResponse> shipmentQueueResponseBaseCallback = new BaseCallback<ShipmentQueueResponse>(tag) {
            @Override
            public void success(ShipmentQueueResponse shipmentQueueResponse, Response response) {
                ShipmentQueueReceivedEvent shipmentQueueReceivedEvent = new ShipmentQueueReceivedEvent(tag, shipmentQueueResponse);
                EventBus.getDefault().postSticky(shipmentQueueReceivedEvent);
            }
        };
        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.getShipmentQueue(getDefaultAuthParamValue(),shipmentQueueResponseBaseCallback);
        }
        else
            initilizeShipmentService();
    }

    /**
     * Sends the same request as getShipmentQueue, but a failure also yields a queue event, so code
     * waiting at device start hears back on either outcome.
     */
    public void getShipmentQueueOnReboot(final String tag){
        BaseCallback<ShipmentQueueResponse> shipmentQueueResponseBaseCallback = new BaseCallback<ShipmentQueueResponse>(tag) {
            @Override
            public void success(ShipmentQueueResponse shipmentQueueResponse, Response response) {
                ShipmentQueueReceivedEvent shipmentQueueReceivedEvent = new ShipmentQueueReceivedEvent(tag, shipmentQueueResponse);
                EventBus.getDefault().postSticky(shipmentQueueReceivedEvent);
            }

            @Override
            public void failure(RetrofitError error){
                // super.failure runs BaseCallback's usual handling first; then a newly constructed
                // ShipmentQueueResponse is posted, so subscribers must accept a response the
                // server never filled.
                super.failure(error);
                ShipmentQueueResponse shipmentQueueResponse = new ShipmentQueueResponse();
                ShipmentQueueReceivedEvent shipmentQueueReceivedEvent = new ShipmentQueueReceivedEvent(tag, shipmentQueueResponse);
                EventBus.getDefault().postSticky(shipmentQueueReceivedEvent);
            }
        };
        if(mShipmentServiceApi != null) {
            mShipmentServiceApi.getShipmentQueue(getDefaultAuthParamValue(),shipmentQueueResponseBaseCallback);
        }
        else
            initilizeShipmentService();
    }
}

/*
 * Wraps the Retrofit interface in a lazily created singleton that adds credentials and turns
 * server results into EventBus events. Most request methods read the saved auth token at call
 * time, prefix it with Bearer, and pass a BaseCallback. In most methods that callback's success
 * posts a sticky event tagged with the caller's tag, and failure handling is left to BaseCallback.
 * Login calls instead build a Basic header from a user name and password, and some variants also
 * hand the result to a NetworkResponseListener. File uploads build their request on a new thread,
 * and static helpers decode images at a reduced size.
 */
package com.bridetro.convoy.android.phone.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.ExceptionFile;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.RestingResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.service.BaseCallback;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.CreateStopNoteEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionEvent;
import com.bridetro.convoy.android.phone.service.event.DeleteOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.DocumentTypesResponseEvent;
import com.bridetro.convoy.android.phone.service.event.OrderExceptionsReceivedEvent;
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
import java.util.Date;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MobileApi {
    private static final String TAG = MobileApi.class.getSimpleName();
    /**
     * Device descriptors read from android.os.Build when the instance is built; they go out as
     * tracking headers and as analytics bundle values.
     */
    String osVersion = Build.VERSION.RELEASE;
    String manufacturer = Build.MANUFACTURER;
    String modelName = Build.MODEL;
    /**
     * App version and build are reported exactly as written here, whatever version the installed
     * package declares.
     */
    String appVersion = "2.6.0";
    String appBuild = Integer.toString(168);

    /**
     * Shared instance, created by getInstance and replaced by resetInstance.
     */
    private static MobileApi sInstance;

    /**
     * Retrofit-generated implementation, bound to the rest adapter the application returned when
     * this instance was constructed.
     */
    private IMobileApi iMobileApi;

    /**
     * Holds the result of the last verifyIsCoPilotInstalled call and stays false until that method
     * runs.
     */
    public boolean isCoPilotInstalled = false;

    /**
     * Private, so callers go through getInstance; the application instance and its rest adapter
     * must already exist when this runs.
     */
    private MobileApi() {
        iMobileApi = TenFourApplication.getInstance().
                getRestAdapter().
                create(IMobileApi.class);
    }

    public boolean verifyIsCoPilotInstalled(Context context) {
        isCoPilotInstalled = CoPilotAppList.isAppInstalled(context);
        return isCoPilotInstalled;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fetches the analytics instance for the given context on each call, then logs the named
     * event. The bundle holds the device and app values plus the shipment id read from preferences
     * at that moment, keyed by the constants at the end of the class.
     */
    public void postEventToFirebase(Context context,String firebaseEvent){

         mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(OS_VERSION, osVersion);
        bundle.putString(MANUFACTURER, manufacturer);
        bundle.putString(MODEL_NAME, modelName);
        bundle.putString(APP_VERSION, appVersion);
        bundle.putString(APP_BUILD, appBuild);
        bundle.putString(SHIPMENT_ID, PreferencesManager.getInstance().getPreferences().getShipmentId());
        mFirebaseAnalytics.logEvent(firebaseEvent, bundle);
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once an instance exists,
     * and the second test under the class lock stops two threads racing on the first call from
     * each building one.
     */
    public static MobileApi getInstance() {
        if (sInstance == null) {
            synchronized (MobileApi.class) {
                if (sInstance == null) {
                    sInstance = new MobileApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance, so later getInstance calls use an interface built from
     * whatever rest adapter the application returns now; references callers already hold keep the
     * old instance.
     */
    public void resetInstance() {
        sInstance = new MobileApi();
    }

    /**
     * The token is read from preferences on every request, so a newly saved token takes effect on
     * the next call without rebuilding the instance.
     */
    private String getDefaultAuthParamValue() {
        return "Bearer " + PreferencesManager.getInstance().getPreferences().getAuthToken();
    }

    /**
     * Login variant with a listener: the header comes from the raw credentials instead of the
     * saved token. On success the result is posted as a sticky event tagged with this class's TAG
     * and is then handed to the listener, while the tag argument goes to BaseCallback.
     */
    public void getShipmentDetailsLogin(String tag, String userName, String pass,
            NetworkResponseListener<ShipmentResult> listener) {
        // Encodes "user:pass" as HTTP Basic credentials. For user "a" and password "b", "a:b"
        // becomes "Basic YTpi"; NO_WRAP keeps a line break out of the header value.
        String encodedAuth = "Basic " + Base64.encodeToString((userName + ":" + pass).getBytes(), Base64.NO_WRAP);
        Log.d(TAG, "encodedAuth created");
        BaseCallback<ShipmentResult> callback = new BaseCallback<ShipmentResult>(tag) {
            public void success(ShipmentResult shipmentResult, Response response) {
                ShipmentReceivedEvent event = new ShipmentReceivedEvent(TAG, shipmentResult);
                EventBus.getDefault().postSticky(event);
                listener.onResponseReceived(shipmentResult);
            }
        };

        iMobileApi.getShipmentDetails(encodedAuth, callback);
    }

    /**
     * Builds the same Basic header as the listener variant, in two steps, but the result only
     * reaches callers as an event through getShipment.
     */
    public void getShipmentDetailsLogin(String tag, String userName, String pass) {
        String encodedAuth = Base64.encodeToString((userName + ":" + pass).getBytes(), Base64.NO_WRAP);
        Log.d(TAG, "encodedAuth created");
        getShipment(tag, "Basic " + encodedAuth);
    }

    /**
     * Uses the saved token's Bearer header, and the result reaches callers only as a sticky
     * ShipmentReceivedEvent.
     */
    public void getShipmentDetails(String tag) {
        String autToken = PreferencesManager.getInstance().getPreferences().getAuthToken();
        getShipment(tag, getDefaultAuthParamValue());
    }

    /**
     * Bearer-token variant that also passes the result to the listener.
     */
    public void getShipmentDetailsCallback(String tag, NetworkResponseListener<ShipmentResult> listener) {
        getShipmentCallback(tag, getDefaultAuthParamValue(), listener);
    }

    /**
     * Shared by the token and Basic login paths. Because the event is sticky it stays on the bus,
     * so a subscriber that registers after the response still receives the last shipment.
     */
    private void getShipment(String tag, String authParam) {
        BaseCallback<ShipmentResult> callback = new BaseCallback<ShipmentResult>(tag) {
            public void success(ShipmentResult shipmentResult, Response response) {
                ShipmentReceivedEvent event = new ShipmentReceivedEvent(tag, shipmentResult);
                EventBus.getDefault().postSticky(event);
            }
        };

        iMobileApi.getShipmentDetails(authParam, callback);
    }

    /**
     * Like getShipment, but after posting the event it also calls the listener with the same
     * result.
     */
    private void getShipmentCallback(String tag, String authParam, NetworkResponseListener<ShipmentResult> listener) {
        BaseCallback<ShipmentResult> callback = new BaseCallback<ShipmentResult>(tag) {
            public void success(ShipmentResult shipmentResult, Response response) {
                ShipmentReceivedEvent event = new ShipmentReceivedEvent(tag, shipmentResult);
                EventBus.getDefault().postSticky(event);
                listener.onResponseReceived(shipmentResult);
            }
        };

        iMobileApi.getShipmentDetails(authParam, callback);
    }

    /**
     * Starts tracking by sending the OS name, device, app and current-time headers; success posts
     * a sticky TrackingStartedEvent.
     */
    public void shipmentTracking(String tag) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new TrackingStartedEvent(tag, status));
            }
        };
// Date.toString gives device-local time in the pattern EEE MMM dd HH:mm:ss zzz yyyy, and that text
// is sent as the time header.
String time=new Date().toString();
        iMobileApi.startTracking(getDefaultAuthParamValue(), "Android",
                osVersion, manufacturer, modelName, appVersion, appBuild,time,
                callback);
    }

    /**
     * Always sends CancelTracking=true; this method has no way to send false.
     */
    public void shipmentTrackingCancel(String tag) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new TrackingCanceledEvent(tag, status));
            }
        };

        iMobileApi.cancelTracking(getDefaultAuthParamValue(), true, callback);
    }

    /**
     * The coordinates are sent as form fields in their string form, and the time is forwarded
     * unchanged, so its format is the caller's choice.
     */
    public void trackingPosition(String tag,Double lat,Double lng, String time) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new PositionSentEvent(tag, status));
            }
        };
        iMobileApi.trackingPosition(getDefaultAuthParamValue(), lat,lng, time,
                callback);
    }

    /**
     * val becomes the isResting query flag, and the reply is parsed as a RestingResponse rather
     * than a plain Status.
     */
    public void restStatus(String tag, boolean val) {
        BaseCallback<RestingResponse> callback = new BaseCallback<RestingResponse>(tag) {
            public void success(RestingResponse status, Response response) {
                EventBus.getDefault().postSticky(new RestingStatusUpdatedEvent(tag, status));
            }
        };

        iMobileApi.restStatus(getDefaultAuthParamValue(), val, callback);
    }

    public void orderExceptionList(String tag) {
        BaseCallback<OrderExceptionResponse> baseCallback = new BaseCallback<OrderExceptionResponse>(tag) {
            public void success(OrderExceptionResponse exceptionResponse, Response response) {
                OrderExceptionsReceivedEvent event = new OrderExceptionsReceivedEvent(tag, exceptionResponse);
                EventBus.getDefault().postSticky(event);
            }
        };

        iMobileApi.orderExceptionList(getDefaultAuthParamValue(), baseCallback);

    }

    /**
     * The only request in this class that is sent without an Authorization header.
     */
    public void documentTypeList(String tag) {
        BaseCallback<DocumentTypesResponse> callback = new BaseCallback<DocumentTypesResponse>(tag) {
            public void success(DocumentTypesResponse documentTypesResponse, Response response) {
                EventBus.getDefault().postSticky(new DocumentTypesResponseEvent(tag, documentTypesResponse));
            }
        };

        iMobileApi.documentTypeList(callback);
    }

    public void addOrderException(String tag, AddOrderException orderException) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new AddOrderExceptionEvent(tag, status));
            }
        };

        iMobileApi.addOrderException(getDefaultAuthParamValue(), orderException, callback);
    }

    /**
     * The request is built and started on a new thread instead of the caller's thread. The file is
     * deleted only in the success path, before the sticky event is posted, so a failed upload
     * leaves the file in place.
     */
    public void addOrderExceptionFiles(final String tag, final int freightOrderId, final String filePath) {
        final BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                // The callback captures filePath, so it deletes the same file that was sent.
                File file = new File(filePath);
                boolean deleted = file.delete();

                EventBus.getDefault().postSticky(new AddOrderExceptionFileEvent(tag, status));
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);


                // Labels the part image/jpeg whatever the file actually holds; TypedFile reads the
                // file when the request body is written, not here.
                TypedFile image = new TypedFile("image/jpeg", file);
                iMobileApi.addOrderExceptionFiles(getDefaultAuthParamValue(), freightOrderId, image, callback);
            }
        }).start();
    }

    /**
     * Uses the same background-thread pattern as addOrderExceptionFiles but keeps the file after
     * success. The arguments here come in the order file, docType, stopSequence, while the
     * interface takes stopSequence before docType.
     */
    public void uploadStopDocument(final String tag, final String file, final int docType, final int stopSequence) {
        final BaseCallback<String> callback = new BaseCallback<String>(tag) {
            public void success(String status, Response response) {
                EventBus.getDefault().postSticky(new PodUploadedEvent(tag, status));
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(file);
                TypedFile image = new TypedFile("image/jpeg", f);
                // The int values become decimal String parts; for example, stop sequence 3 is sent
                // as "3".
                iMobileApi.uploadStopDocument(getDefaultAuthParamValue(),
                        String.valueOf(stopSequence), String.valueOf(docType), image, callback);
            }
        }).start();
    }

    /**
     * Success does nothing here, so callers get no event for this request, unlike the arrival and
     * departure variants, which post UpdateStopTimeEvent.
     */
    public void updateStopTimes(String tag, UpdateStopTimes stopTimes) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
            }
        };
        iMobileApi.updateStopTimes(getDefaultAuthParamValue(), stopTimes, callback);
    }

    /**
     * Arrival and departure updates post the same sticky event type, so a late subscriber sees
     * only whichever finished last.
     */
    public void updateStopArrivalTime(String tag, UpdateStopArrived arrived) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new UpdateStopTimeEvent(tag, status));
            }
        };

        iMobileApi.updateStopArrivalTime(getDefaultAuthParamValue(), arrived, callback);
    }

    public void updateStopDepartureTime(String tag, UpdateStopDeparted departed) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new UpdateStopTimeEvent(tag, status));
            }
        };
        iMobileApi.updateStopDepartureTime(getDefaultAuthParamValue(), departed, callback);
    }

    public void createStopNote(String tag, CreateStopNote note) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new CreateStopNoteEvent(tag, status));
            }
        };

        iMobileApi.createStopNote(getDefaultAuthParamValue(), note, callback);
    }

    public void deleteOrderException(String tag, int id) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new DeleteOrderExceptionEvent(tag, status));
            }
        };
        iMobileApi.deleteOrderException(getDefaultAuthParamValue(), id, callback);
    }

    /**
     * file must be non-null, and only its document id is sent.
     */
    public void deleteOrderExceptionFile(String tag, ExceptionFile file) {
        BaseCallback<Status> callback = new BaseCallback<Status>(tag) {
            public void success(Status status, Response response) {
                EventBus.getDefault().postSticky(new DeleteOrderExceptionFileEvent(tag, status));
            }
        };

        iMobileApi.deleteOrderExceptionFile(getDefaultAuthParamValue(), file.getDocumentID(), callback);
    }

    /**
     * Decodes an image file reduced by a power of two, so its longer side ends up close to
     * reqHeight and the full pixel array is never loaded. The first pass fills only the dimensions
     * into options, and the second decodes pixels with the chosen sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path,
            int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Decode the actual pixels this time, sampled down to reqHeight
        options.inSampleSize = calculateInSampleSize(options, reqHeight);
        // Must be cleared, or the second decode would again return only the dimensions and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the factor while half the longer side, divided by the factor, still exceeds
     * reqHeight. For 4000x3000 and reqHeight 800: 2000 > 800 gives 2, 1000 > 800 gives 4, and 500
     * does not, so 4 is returned and the image decodes to about 1000x750. The longer side is used
     * whatever the orientation. If the bounds decode failed, both dimensions are -1, so for
     * reqHeight zero or more the loop never runs and 1 is returned.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int maxDimention = height > width ? height : width;
        int inSampleSize = 1;

        while (maxDimention / 2 / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Bundle keys for postEventToFirebase; MODEL_NAME's value is MODEL, so MODEL is the key that
     * analytics receives.
     */
    public static final String OS_VERSION = "OS_VERSION";
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String MODEL_NAME = "MODEL";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_BUILD = "APP_BUILD";
    public static final String   SHIPMENT_ID = "SHIPMENT_ID";
}

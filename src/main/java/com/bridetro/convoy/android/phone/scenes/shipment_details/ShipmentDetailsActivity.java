/*
 * Shows one active shipment's stops in a list and drives its tracking, proof-of-delivery uploads
 * and end-of-shipment flow. onCreate checks the stored auth token or the device permissions, then
 * either sends the user to login or builds the views, taking the shipment from the launch intent
 * or from ShipmentService. Server replies come back as onEvent calls, which refresh the list, the
 * tracking header and the stored Preferences, or move to another screen. Child screens report back
 * through onActivityResult, keyed by the request codes below, and photo work passes
 * mCurrentPhotoPath from capture through renaming and scaling to upload. PreferencesManager and
 * the ActiveShipment singleton hold state shared with the rest of the app, and several teardown
 * paths clear the stored preferences before leaving.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.event.ExitShipmentEvent;
import com.bridetro.convoy.android.phone.event.LocationUpdatedEvent;
import com.bridetro.convoy.android.phone.event.TrackingFailureEvent;
import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse;
import com.bridetro.convoy.android.phone.model.DocumentType;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.ShipmentDetail;
import com.bridetro.convoy.android.phone.model.ShipmentQueueResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.StatusEnum;
import com.bridetro.convoy.android.phone.scenes.delivered_qty.DeliveredQtyActivity;
import com.bridetro.convoy.android.phone.scenes.document_type_selection.DocumentTypeSelectionActivity;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.map.MapActivity;
import com.bridetro.convoy.android.phone.scenes.notes.NotesActivity;
import com.bridetro.convoy.android.phone.scenes.permissions.PermissionRequestActivity;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsViewModelList;
import com.bridetro.convoy.android.phone.scenes.signature.SignatureActivity;
import com.bridetro.convoy.android.phone.scenes.stop_details.StopDetailsActivity;
import com.bridetro.convoy.android.phone.scenes.stop_options.StopOptionsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.AccessorialsReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.DocumentTypesResponseEvent;
import com.bridetro.convoy.android.phone.service.event.OrderExceptionsReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.OrderStatusUpdatedEvent;
import com.bridetro.convoy.android.phone.service.event.PodUploadedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentQueueReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingCanceledEvent;
import com.bridetro.convoy.android.phone.service.event.TrackingStartedEvent;
import com.bridetro.convoy.android.phone.tracking.HeartbeatAlarmReceiver;
import com.bridetro.convoy.android.phone.tracking.TrackingManager;
import com.bridetro.convoy.android.phone.util.ImageUtil;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Acts as the PodUploader for its list adapter, so a row can start a document upload through
 * uploadPod. Most work is asynchronous: a method here sends a ShipmentService request and a
 * matching onEvent method carries the reply onward.
 */
public class ShipmentDetailsActivity extends BaseActivity implements PodUploader {

    //region - Constants

    private static final String ENABLE_RESTING_TAG = TAG + "_enableResting";

    /**
     * Pattern for a 24-hour clock; "HH:mm" renders five past two in the afternoon as 14:05.
     */
    public static final String TIME_FORMATE = "HH:mm";
    public static final String DATE_FORMAT = "MM/dd/yy";

    // Request codes
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Each code is sent with startActivityForResult and matched in onActivityResult to tell which
     * child screen is answering.
     */
    public static final int REQUEST_SHIPMENT_STATUS_CHANGE = 2;
    public static final int REQUEST_POD_DOCUMENT_TYPE = 3;
    public static final int REQUEST_IMAGE_GALLERY = 4;
    public static final int REQUEST_SHIPMENT_OPTIONS = 5;
    public static final int REQUEST_SIGNATURE_CAPTURE = 6;
    public static final int REQUEST_STOP_OPTIONS = 7;
    // Intent parameter keys
    private static final String PARAM_CURRENT_PHOTO_PATH = "current_photo_path";
    /**
     * Bundle key under which the complete-after-upload flag survives activity recreation; onCreate
     * reads it back.
     */
    private static final String PARAM_CHANGE_TO_COMPLETE_AFTER_POD_UPLOAD = "PARAM_CHANGE_TO_COMPLETE_AFTER_POD_UPLOAD";
    // Result codes returned by the stop and shipment option screens
    final int STOP_DETAILS = 60;
    final int STOP_NOTES = 61;
    final int STOP_DOCUMENT = 62;
    final int DELIVERED_QTY = 63;
    final int PAUSE_TRACKING = 75;
    final int COMPLETE_SHIPMENT = 76;
    final int EXIT_SHIPMENT = 78;
    final int RESUME_TRACKING = 79;
    public final static String PARAM_SHIPMENT = "shipment";
    public final static String PARAM_MOTOR_CARRIER_ID = "motor_carrier_id";
    public final static String PARAM_SHIPMENT_ID = "shipment_id";
    /**
     * Request code given to ActivityCompat.requestPermissions in uploadPod; it shares the value 1
     * with REQUEST_IMAGE_CAPTURE, but permission answers do not arrive through onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together when uploadPod finds write access missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    //endregion

    //region - Fields
    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 999;
    /**
     * Request code for PermissionRequestActivity; its answer, whatever the result code, leads back
     * into checkLoginStatus.
     */
    private static final int PERMISSION_REQUEST = 98;
    /**
     * Largest edge in pixels for an uploaded image; gallery bitmaps are scaled to both limits and
     * camera or signature photos are scaled with the width limit before upload.
     */
    private static final int IMAGE_UPLOAD_MAX_W = 1024;
    private static final int IMAGE_UPLOAD_MAX_H = 1024;

    /**
     * Both cached ids are cleared to null in the ShipmentReceivedEvent handler once a shipment has
     * loaded.
     */
    public String cachedMcId;
    public String cachedShipmentId;

    /**
     * Queue list handed to ShipmentsActivity when more shipments are waiting after this one ends.
     */
    ShipmentsViewModelList modelList;

    private RecyclerView mRecyclerView;
    ShipmentDetailsRecyclerViewAdapter mRecyclerViewAdapter;
    private TextView mTitleTextView;

    /**
     * Absolute path of the image being prepared for upload; the camera, gallery and signature
     * flows each set it, renamedFile moves it, and onSaveInstanceState keeps it across recreation.
     */
    private String mCurrentPhotoPath;

    // Store the passed shipment
    private ShipmentDetail mShipment;

    /**
     * Rest and tracking start times, read from Preferences by startUpdatingRestingTimeLapsed; a
     * time of zero or less counts as not started.
     */
    Date mRestingStartTime;
    private Date mTrackingStartTime;

    /**
     * Placeholder texts shown until elapsed time is computed; updateShipment resets the first two
     * to zero when tracking has no start time.
     */
    String timeLapsed = "-h -m", milesTravelled = "-m", timeLapsedResting = "-h -m";

    // Time lapsed handler
    private Handler mTimeLapsedHandler;
    private Runnable mTimeLapsedRestingRunnable;
    /**
     * Stop sequence, kept as text, of the stop the next uploaded document belongs to; it becomes
     * part of the file name and is parsed back to a number for the upload call.
     */
    String podStopSequence;

    private RelativeLayout layoutHeaderShipmentOptions;
    private TextView mTrackingStatusTextView;
    private ImageView mTrackingStatusImageView;

    /**
     * Set when the status screen asks for a POD upload followed by completion; the
     * PodUploadedEvent handler consumes it and the ErrorEvent handler clears it.
     */
    private boolean mChangeToCompletedAfterPodUpload = false;
    /**
     * True only for the TRACKING and WARNING header states; passed to the options screen so it can
     * offer pause or resume.
     */
    boolean isTracking = false;
    /**
     * Copied from the initTracking launch extra in loadShipmentFromServer and reset by
     * initTracking.
     */
    boolean runInitTracking;
    /**
     * Blocks the back button while an exit or completion is in flight; the shipment queue reply
     * resets it.
     */
    boolean exitShipmentIsProcessing = false;
    /**
     * True between starting a tracker in initTracking and the TrackingStartedEvent; while set,
     * initViews skips checkTrackingStatus and the ACQUIRING state leaves the login start time
     * alone.
     */
    boolean startTrackingRequestProcessing = false;
    /**
     * Marks that a Delivered status was accepted, so the queue reply also stops tracking and the
     * cancel reply does not fetch the queue again.
     */
    boolean isCompleteShipment = false;
    String shipmentId = "";
    String mcId = "";

    /**
     * Each flag lets its reference list be requested once per activity instance; the loader
     * methods clear them right after sending.
     */
    boolean loadAccessorialsFromServer = true;
    boolean loadOrderExceptionsFromServer = true;
    boolean loadDocumentTypesFromServer = true;
    /**
     * Set at the end of updateShipment; until then the options screen cannot open and onResume
     * does no refresh.
     */
    boolean isShipmentViewLoaded = false;
    /**
     * Decides whether the image picker offers a third Signature Capture entry.
     */
    boolean showSignature = true;

    /**
     * The stop whose options screen is open; read when that screen returns, to open details or
     * notes for it or to upload a document for it.
     */
    ShipmentDetailLocationViewModel selectedLocationViewModel;

    /**
     * Header icons for a live and a stopped tracker; left null when loading fails, in which case
     * the header keeps whatever image it already shows.
     */
    Drawable locationIcon;
    Drawable pauseIcon;

    ImageView pausedTint;
    ShipmentDetailsViewModel viewModel;

    public ShipmentDetailsActivity() {

    }

    private int dp2px(int dp) {
        // Rounds by adding 0.5 before the int cast; at density 2.0, 45 dp gives 90.5 and so 90,
        // while -45 dp gives -89.5, which the cast truncates toward zero to -89.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Called from loadShipmentFromServer when the launch intent asked for it; clearing
     * runInitTracking at the end marks the request as handled, whichever branch ran.
     */
    private void initTracking() {
        final Date startTime = PreferencesManager.getInstance().getPreferences().getTrackingStartTime();

        // A start time above zero means tracking already started, so only the heartbeat-free path
        // runs. Otherwise the heartbeat alarm is scheduled, the tracker is started and a start
        // request is marked as pending.
        if (startTime.getTime() > 0)
            Log.d(TAG, "initTracking() startTime > 0");
        else {
            Log.d(TAG, "initTracking() startTracking");
            ShipmentService.getInstance().postEventToFirebase(this, "StartTracking");
            // start tracking for client side
            startTrackingClientTracking();
            // The heartbeat alarm is set first, then the tracker is resumed; the pending flag set
            // next stays true until TrackingStartedEvent clears it.
            TrackingManager.getITracker().resumeTracking(getApplicationContext());
            startTrackingRequestProcessing = true;
        }

        Log.d(TAG, "Retrofit initTracking()");
        runInitTracking = false;
    }

    //region - Lifecycle (onCreate, onResume, etc...)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_details);
        // The icons load before anything else so updateTrackingStatus can test them for null; a
        // load failure is only reported to Crashlytics.
        try{
            locationIcon = ContextCompat.getDrawable(this, R.drawable.ic_map_marker);
            pauseIcon = ContextCompat.getDrawable(this, R.drawable.ic_map_marker_off);
        }catch (Exception ex){
            locationIcon = null;
            pauseIcon = null;
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Restored before any routing because a camera result may be delivered to a recreated
        // instance and needs the file path chosen before capture.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(PARAM_CURRENT_PHOTO_PATH);
            mChangeToCompletedAfterPodUpload = savedInstanceState.getBoolean(PARAM_CHANGE_TO_COMPLETE_AFTER_POD_UPLOAD);
        }

        // A stored token skips the permission checks and goes straight to the login decision;
        // without one the permissions are checked first, which may route through
        // PermissionRequestActivity.
        if(hasAuthToken()){
            Log.d("TRACKING", "checkLoginStatus() via onCreate() - hasAuthToken");
            checkLoginStatus();
        }
        else{
            checkPermissionsThenLoginStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // While an exit or completion is pending the back press is refused with a toast; otherwise
        // finishAffinity closes the activities of this task's affinity before the normal back
        // handling.
        if(exitShipmentIsProcessing == false) {
            finishAffinity();
            super.onBackPressed();
        }else{
            Toast.makeText(getApplicationContext(), "Please wait exit/complete shipment is not complete", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks location, then storage read, then battery-optimization exemption, opening
     * PermissionRequestActivity at the first one missing; when all pass, or below API 23 where the
     * battery step is skipped, it calls checkLoginStatus.
     */
    private void checkPermissionsThenLoginStatus() {

        //Check if location permission is globally available
        boolean locationPermissionSet = (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_DENIED) ? true : false;
        if (!locationPermissionSet) {
            startPermissionRequestActivity();
            return;
        }

        //Check if external storage read/write permissions are set
        boolean externalStoragePermissionSet = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_DENIED) ? true
                : false;
        if (!externalStoragePermissionSet) {
            startPermissionRequestActivity();
            return;
        }

        //Check if Android battery permission is set
        boolean batteryPermissionSet = false;
        // The battery exemption is first tested through checkSelfPermission and, failing that,
        // through PowerManager.isIgnoringBatteryOptimizations; either answer being positive is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            batteryPermissionSet = (ContextCompat.checkSelfPermission(this,
                android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                != PackageManager.PERMISSION_DENIED) ? true : false;
            if (!batteryPermissionSet)
            {

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                String packageName = this.getPackageName();
                batteryPermissionSet = pm.isIgnoringBatteryOptimizations(packageName) ? true : false;
            }
            if (!batteryPermissionSet)
            {
                startPermissionRequestActivity();
                return;
            } else {
                Log.d("TRACKING", "checkLoginStatus() via checkPermissionsThenLoginStatus - batteryPermissionSet");
                checkLoginStatus();
                return;
            }
        }
        else {
            // Permission not available on Android < 23
            Log.d("TRACKING", "checkLoginStatus() via checkPermissionsThenLoginStatus - Permission not available");
            checkLoginStatus();
            return;
        }
    }

    /**
     * Copies the link's tenFourId and mcNumber into the fields and returns true only when mcNumber
     * is present; a link with tenFourId but no mcNumber still sets shipmentId yet returns false.
     */
    private boolean checkForLogInCredentials(){
        final Uri data = getIntent().getData();
        if (data!=null && "tenfourmobile".equalsIgnoreCase(data.getScheme()) && "starttracking".equalsIgnoreCase(data.getHost()))
        {
            if (data.getQueryParameter("tenFourId")!=null)
                shipmentId = data.getQueryParameter("tenFourId");
            if (data.getQueryParameter("mcNumber")!=null) {
                mcId = data.getQueryParameter("mcNumber");
                return true;
            }
        }
        return false;
    }

    private void startPermissionRequestActivity() {
        Intent startPermissionRequestActivity = new Intent(this, com.bridetro.convoy.android.phone.scenes.permissions.PermissionRequestActivity.class);
        // The hasUrlCredentials extra tells the permission screen whether the launch link carried
        // an mcNumber.
        startPermissionRequestActivity.putExtra("hasUrlCredentials", checkForLogInCredentials());
        startActivityForResult(startPermissionRequestActivity, PERMISSION_REQUEST);
    }

    private void loadOrderExceptionsFromServer() {
        // The flag is cleared right after sending so later calls from initViews or
        // loadShipmentFromServer do not repeat the request; the reply arrives as
        // OrderExceptionsReceivedEvent.
        ShipmentService.getInstance().getOrderExceptions(TAG);
        loadOrderExceptionsFromServer = false;
    }

    private void loadAccessorialsFromServer() {
        // Same once-per-instance pattern; the reply arrives as AccessorialsReceivedEvent.
        ShipmentService.getInstance().getAccessorialTypeList(TAG);
        loadAccessorialsFromServer = false;
    }

    private void getShipmentQueue(){
        // Asks for the driver's queue on the way out of a shipment; the ShipmentQueueReceivedEvent
        // handler picks the next screen. The stored base URL is emptied and saved right after the
        // request is sent.
        ShipmentService.getInstance().getShipmentQueueOnReboot(TAG);
        PreferencesManager pm = PreferencesManager.getInstance();
        Preferences preferences = pm.getPreferences();
        preferences.setBaseUrl("");
        Log.d("TRACKING", "setBaseUrl(empty) in getShipmentQueue()");
        pm.savePreferences(preferences);
    }

    private boolean hasAuthToken(){
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        // A null token and an empty token both count as absent.
        if ((preferences.getAuthToken() == null) || (preferences.getAuthToken().isEmpty())) {
            return false;
        } else{
            return true;
        }
    }

    /**
     * Routes by auth token. Without one, tracking is stopped and the user goes to login, carrying
     * the link's tenFourId and mcNumber when both are present. With one, a start-tracking link is
     * answered with a toast and its data cleared, and then the views are built.
     */
    private void checkLoginStatus() {
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        if ((preferences.getAuthToken() == null) || (preferences.getAuthToken().isEmpty())) {
            // Stopping here means no tracker is left running once the user is sent to login.
            TrackingManager.getITracker().stopTracking(getApplicationContext(),"Stop tracking via no log in credentials");;
            final Uri data = getIntent().getData();
            if (data!=null && "tenfourmobile".equalsIgnoreCase(data.getScheme()) && "starttracking".equalsIgnoreCase(data.getHost()))
            {
                final String shipmentId = data.getQueryParameter("tenFourId");
                final String mcId = data.getQueryParameter("mcNumber");
                if((shipmentId != null) && (mcId != null)) {
                    startLoginActivity(shipmentId, mcId);
                    return;
                } else
                {
                    Log.d("TRACKING", "startLoginActivity() via checkLoginStatus() WITH CREDENTIALS");
                    startLoginActivity();
                    return;
                }
            } else {
                Log.d("TRACKING", "startLoginActivity() via checkLoginStatus() - NO CREDENTIALS");
                startLoginActivity();
                return;
            }
        } else {
            final Uri data = getIntent().getData();
            if(data!=null && "tenfourmobile".equalsIgnoreCase(data.getScheme()) && "starttracking".equalsIgnoreCase(data.getHost()))
            {
                Toast.makeText(getApplicationContext(), R.string.already_in_shipment_message,
                        Toast.LENGTH_SHORT).show();
                // Clearing the intent data keeps the same link from showing the toast again or
                // being read by checkForLogInCredentials later in this instance.
                getIntent().setData(null);
            }
            initViews();
            return;
        }
    }

    private void checkLoginStatusAfterPermissionRequest() {
        // Entry point after PermissionRequestActivity returns; the result code is not looked at.
        Log.d("TRACKING", "checkLoginStatus() via checkLoginStatusAfterPermissionRequest()");

        checkLoginStatus();
    }

    /**
     * Builds the list and its header, then fills them. The header views must exist before
     * updateShipment runs, since it writes the title and shows the options layout. A shipment in
     * the launch intent is shown at once and only the reference lists are fetched; otherwise the
     * shipment itself is fetched and shown when ShipmentReceivedEvent arrives.
     */
    private void initViews() {
        ShipmentService.getInstance().postEventToFirebase(this, "ShipmentDetailsViewed");
        // Check for google play services
        checkPlayServices(this);

        // Skipped while a tracking start is pending, so the status check does not run before the
        // tracker reports that it started.
        if(!startTrackingRequestProcessing) {
            Log.d("TRACKING", "checkTrackingStatus() via ShipmentDetailsActivity");
            checkTrackingStatus();
        }

        TextView mapButton = (TextView) findViewById(R.id.mapButton);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map screen gets the whole shipment as a Parcelable under the key object
                // inside a nested bundle stored as bundle; the class loader is set so the
                // Parcelable can be rebuilt from the extras.
                Intent launchMap = new Intent(ShipmentDetailsActivity.this, MapActivity.class);
                    launchMap.setExtrasClassLoader(ShipmentDetailsActivity.this.getClassLoader());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("object", mShipment);
                    launchMap.putExtra("bundle", bundle);

                startActivity(launchMap);
            }
        });

        pausedTint = (ImageView) findViewById(R.id.shipment_details_recycler_view_tint);
        mRecyclerView = (RecyclerView) findViewById(R.id.shipment_details_recycler_view);
        mRecyclerViewAdapter = new ShipmentDetailsRecyclerViewAdapter();
        // The adapter calls back into this activity through its context and the podUploader field,
        // which is how a row starts uploadPod.
        mRecyclerViewAdapter.setContext(this);
        mRecyclerViewAdapter.podUploader = this;
        // Inflated without a parent and handed to the adapter as its header row; scrollToActive
        // counts it as one extra list position.
        View header = getLayoutInflater().inflate(R.layout.header_shipment_options, null);
        layoutHeaderShipmentOptions = (RelativeLayout) header.findViewById(R.id.layout_header_shipment_options);
        mTitleTextView = (TextView) header.findViewById(R.id.text_view_shipment_id);
        mTrackingStatusTextView = (TextView) header.findViewById(R.id.text_view_tracking_status);
        // This options listener is replaced by updateTrackingStatus, which sets the tap action of
        // the status text for each state.
        mTrackingStatusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionShipmentOptions();
            }
        });
        mTrackingStatusImageView = (ImageView) header.findViewById(R.id.image_view_tracking_status);
        // The marker starts in the blue tint before any tracking status is known.
        toggleLocationMarkerColor(true);
        mTrackingStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionShipmentOptions();
            }
        });
        mRecyclerViewAdapter.setHeaderView(header);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        Intent intent = getIntent();
        // Grab shipment from intent
        if (intent.hasExtra(PARAM_SHIPMENT)) {
            updateShipment((ShipmentDetail) intent.getParcelableExtra(PARAM_SHIPMENT));
            if(loadAccessorialsFromServer) {
                loadAccessorialsFromServer();
            }
            if(loadOrderExceptionsFromServer) {
                loadOrderExceptionsFromServer();
            }
            if(loadDocumentTypesFromServer) {
                loadDocumentTypesFromServer();
            }
        } else {
            // Grab shipment from server
            loadShipmentFromServer();
        }
    }

    /**
     * true tints the marker blue for healthy states, false tints it red for states that need
     * attention.
     */
    private void toggleLocationMarkerColor(boolean toggle){
        int color;
        if (toggle)
        {color = getResources().getColor(R.color.col_trimble_blue_mid);}
        else {
            color = getResources().getColor(R.color.ten_four_red);
        }
        mTrackingStatusImageView.setColorFilter(color);


    }

    /**
     * Repaints the header from ActiveShipment's tracking status. The work is posted to the main
     * looper so event handlers may call this from any thread. Each branch sets the text, its
     * colour, the marker tint, the paused overlay, the icon and the tap action, and updates
     * isTracking, which the options screen later receives.
     */
    private void updateTrackingStatus() {
        Handler UIHandler = new Handler(Looper.getMainLooper());
        UIHandler.post(new Runnable() {
            public void run() {
                ActiveShipment.TrackingStatus trackingStatus = ActiveShipment.getInstance().getTrackingStatus(getApplicationContext());
                if(trackingStatus.equals(null))
                    trackingStatus = ActiveShipment.TrackingStatus.PROBLEM;
                // Only TRACKING removes the tap action; in every other state tapping the status
                // text opens the system location settings.
                switch (trackingStatus) {
                    case ACQUIRING:
                        isTracking = false;
                        mTrackingStatusTextView.setText("ACQUIRING");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.ten_four_red));
                        toggleLocationMarkerColor(false);
                        pausedTint.setVisibility(View.GONE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());
                        if (locationIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(locationIcon);
                        }

                        // With a tracking problem already recorded and no start pending, an
                        // ACQUIRING state restarts ActiveShipment's login start time.
                        if (PreferencesManager.getInstance().getPreferences().isTrackingProblem()){
                            if (startTrackingRequestProcessing == false) {
                                Log.d("TRACKING-TIMER","setLoginStartTime() via updateTrackingStatus()");
                                ActiveShipment.getInstance().setLoginStartTime();
                            }
                        }

                        break;
                    case TRACKING:
                        isTracking = true;
                        mTrackingStatusTextView.setText("TRACKING");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.col_trimble_blue_mid));
                        toggleLocationMarkerColor(true);
                        pausedTint.setVisibility(View.GONE);
                        if (locationIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(locationIcon);
                        }

                        mTrackingStatusTextView.setOnClickListener(null);

                        // A working tracker takes the shipment out of edit-only mode; WARNING does
                        // the same.
                        ActiveShipment.getInstance().setEditShipmentMode(false);
                        break;
                    case PAUSED:
                        isTracking = false;
                        mTrackingStatusTextView.setText("PAUSED");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.col_trimble_blue_mid));
                        toggleLocationMarkerColor(true);
                        // The overlay over the list shows for PAUSED, PROBLEM, EDIT and unknown
                        // states and hides for ACQUIRING, TRACKING and WARNING.
                        pausedTint.setVisibility(View.VISIBLE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());

                        if (pauseIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(pauseIcon);
                        }

                        break;
                    case WARNING:
                        isTracking = true;
                        mTrackingStatusTextView.setText("WARNING");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.ten_four_red));
                        toggleLocationMarkerColor(false);
                        pausedTint.setVisibility(View.GONE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());
                        if (locationIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(locationIcon);
                        }

                        ActiveShipment.getInstance().setEditShipmentMode(false);
                        break;
                    case PROBLEM:
                        isTracking = false;
                        mTrackingStatusTextView.setText("PROBLEM");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.ten_four_red));
                        toggleLocationMarkerColor(false);
                        pausedTint.setVisibility(View.VISIBLE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());
                        if (pauseIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(pauseIcon);
                        }
                        // PROBLEM also brings up the location dialog, which returns early when the
                        // shipment is in edit-only mode.
                        showGpsDialog();
                        break;
                    case EDIT:
                        isTracking = false;
                        mTrackingStatusTextView.setText("EDIT ONLY");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.ten_four_red));
                        toggleLocationMarkerColor(false);
                        pausedTint.setVisibility(View.VISIBLE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());
                        if (pauseIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(pauseIcon);
                        }
                        break;
                    default:
                        isTracking = false;
                        mTrackingStatusTextView.setText("ERROR");
                        mTrackingStatusTextView.setTextColor(getResources().getColor(R.color.ten_four_red));
                        toggleLocationMarkerColor(false);
                        pausedTint.setVisibility(View.VISIBLE);
                        mTrackingStatusTextView.setOnClickListener(getTrackingStatusOnClickListener());
                        if (pauseIcon != null) {
                            mTrackingStatusImageView.setImageDrawable(pauseIcon);
                        }
                        break;
                }
            }
        });
    }


    /**
     * The first failure shows the problem dialog; choosing location settings there stores the
     * problem flag, so the next failure goes straight to showFailureTrackingDialog. Choosing edit
     * only sets edit mode and repaints the header without storing the flag.
     */
    public void showProblemTrackingDialog() {

        final Preferences preferences = PreferencesManager.getInstance().getPreferences();
        if (preferences.isTrackingProblem()) {
            showFailureTrackingDialog();
        } else {
            ShipmentService.getInstance().postEventToFirebase(this, "TrackingProblemDialog");

            String trackingProblemMessage = PreferencesManager.getInstance().getPreferences().getTrackingProblemMessage();
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogTheme);
            dialog.setTitle("TRACKING PROBLEM");
            dialog.setMessage(trackingProblemMessage);
            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();

                    final PreferencesManager pm = PreferencesManager.getInstance();
                    final Preferences pf = pm.getPreferences();
                    pf.setTrackingProblem(true);
                    pm.savePreferences(pf);
                    // With the problem flag now stored, clearing the pending-start flag lets the
                    // next ACQUIRING repaint reset the login start time.
                    startTrackingRequestProcessing = false;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            dialog.setNegativeButton(getResources().getString(R.string.edit_only),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        ActiveShipment.getInstance().setEditShipmentMode(true);
                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingEditOnlySelected");
                        startTrackingRequestProcessing = false;
                        Log.d("TRACKING", "updateTrackingStatus() via Edit Only problem dialog");
                        updateTrackingStatus();
                        dialog.cancel();
                    }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Enters edit-only mode and repaints before the dialog appears, so the header already reflects
     * the mode; the single button only closes the dialog, which can also be cancelled.
     */
    public void showFailureTrackingDialog() {
        // show tracking failure popup; shipment switches to edit only mode
        ShipmentService.getInstance().postEventToFirebase(this, "TrackingFailureDialog");
        ActiveShipment.getInstance().setEditShipmentMode(true);
        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingEditOnlySelected");
        updateTrackingStatus();
        String trackingFailureMessage = PreferencesManager.getInstance().getPreferences().getTrackingFailureMessage();
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogTheme);
        dialog.setTitle("TRACKING FAILURE");
        dialog.setMessage(trackingFailureMessage);
        dialog.setNegativeButton(getResources().getString(R.string.edit_only), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Does nothing in edit-only mode. Otherwise it reports a LOCATION OFF failure and offers
     * location settings, which also finishes this activity, or Cancel, which enters edit-only mode
     * only when ActiveShipment has no successful tracking start.
     */
    public void showGpsDialog() {
        if (!ActiveShipment.getInstance().isEditShipmentMode()) {
            ActiveShipment.getInstance().failureTracking("LOCATION OFF");
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogTheme);
            dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(getResources().getString(R.string.open_location_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (ActiveShipment.getInstance().startTrackingSuccess == false) {
                            ActiveShipment.getInstance().setEditShipmentMode(true);
                            ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingEditOnlySelected");
                        }
                    dialog.cancel();
                }
            });

            dialog.setCancelable(false);
            dialog.show();


        }
    }

    public void toastShipmentUnavailable(){
        Toast.makeText(getApplicationContext(), "Unable to process shipment", Toast.LENGTH_LONG).show();

    }
    /**
     * Scrolls to the first active stop, but only once tracking has a start time and a shipment is
     * loaded. Building the view model doubles as a payload check: if it throws, server tracking is
     * cancelled, the tracker stopped, stored preferences cleared and the app restarted.
     */
    private void scrollToActive() {


        final Date startTime = PreferencesManager.getInstance().getPreferences().getTrackingStartTime();
        if (startTime.getTime() <= 0) {
            return;
        }
        ShipmentDetailsViewModel detailsViewModel;
        if (mShipment == null) {
            return;
        } else {
            try{
            detailsViewModel = new ShipmentDetailsViewModel(mShipment);
            } catch (Exception ex){
               // End shipment and tracking
                ShipmentService.getInstance().cancelTracking(TAG);
                TrackingManager.getITracker().stopTracking(getApplicationContext(),"");
                ShipmentService.getInstance().postEventToFirebase(this, "BadShipmentPayload");
                TrackingManager.getITracker().stopTracking(getApplicationContext(),"");
                PreferencesManager pm = PreferencesManager.getInstance();
                pm.clearPreferences();
                toastShipmentUnavailable();
                rebootApp();
                return;
            }
        }

        // The loop leaves scrollIndex on the first active stop, or on the last stop when none is
        // active, and an empty list leaves -1. For stops inactive, active, inactive it stops at 1,
        // and the header makes it 2.
        int scrollIndex = -1;
        for (ShipmentDetailLocationViewModel location : detailsViewModel.locations) {
            scrollIndex++;
            if (location.active) {
                break;
            }
        }
        // The header takes one extra position
        if (mRecyclerViewAdapter.mHeaderView != null) {
            scrollIndex++;
        }
        // The range check drops -1 and any index past the adapter's end.
        if (scrollIndex >= 0 && scrollIndex < mRecyclerViewAdapter.getItemCount()) {
            // scrollToPosition jumps without animation; the smooth scroll that follows moves
            // relative to where that jump left the list.
            mRecyclerView.scrollToPosition(scrollIndex);
            // Scroll to show active peak and previous peak
            mRecyclerView.smoothScrollBy(0, dp2px(-45));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the shipment is shown: a null token leads to stopping tracking and
        // restarting the app, and otherwise the header is repainted, picking up changes made while
        // away, such as in location settings.
        if(isShipmentViewLoaded){

            Preferences preferences = PreferencesManager.getInstance().getPreferences();
            if((preferences.getAuthToken() == null)){
                stopTracking();
                rebootApp();
            } else{
                Log.d("TRACKING", "updateTrackingStatus() via onResume()");
                updateTrackingStatus();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the two values onCreate restores; without the photo path a camera result reaching
        // a recreated instance would have no file to rename or upload.
        savedInstanceState.putString(PARAM_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
        savedInstanceState.putBoolean(PARAM_CHANGE_TO_COMPLETE_AFTER_POD_UPLOAD, mChangeToCompletedAfterPodUpload);
    }

    //endregion

    //region - Camera Image Manipulation
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code, and for the two option screens also on the result code
        // they return.
        switch (requestCode) {
            case PERMISSION_REQUEST:
                checkLoginStatusAfterPermissionRequest();
                break;
            // Code 45 is the request used for stop details, notes and delivered quantity. Any
            // answer from those screens restarts this screen as a new instance, which fetches the
            // shipment from the server since the new intent carries no shipment extra.
            case 45:
                Intent shipmentDetailsIntent = new Intent(this,ShipmentDetailsActivity.class);
                // A tracking start still waiting for its first fix goes on in the new screen.
                shipmentDetailsIntent.putExtra("initTracking", startTrackingRequestProcessing);
                startActivity(shipmentDetailsIntent);
                finish();
                break;
            // Any answer for request 99 restarts the screen the same way, without the initTracking
            // extra.
            case 99:
                Intent intent = new Intent(this,ShipmentDetailsActivity.class);
                startActivity(intent);
                finish();
                break;
            case REQUEST_IMAGE_CAPTURE:
                // A confirmed photo leads on to the document type screen, whose answer arrives
                // under REQUEST_POD_DOCUMENT_TYPE.
                if (resultCode == RESULT_OK) {
                    Intent documentTypeIntent = new Intent(this, DocumentTypeSelectionActivity.class);
                    startActivityForResult(documentTypeIntent, REQUEST_POD_DOCUMENT_TYPE);
                }

                break;
            case REQUEST_SHIPMENT_STATUS_CHANGE:
                if (resultCode == RESULT_OK) {
                    // An upload-and-complete answer arms the flag and opens the camera, and the
                    // completion request is sent later from the PodUploadedEvent handler; any
                    // other OK answer reloads the shipment.
                    if (data.hasExtra("RESULT_UPLOAD_POD_AND_COMPLETE")) {
                        mChangeToCompletedAfterPodUpload = true;
                        showPodUploadUi();
                    } else
                        { loadShipmentFromServer(); }
                }
                break;

            case REQUEST_SHIPMENT_OPTIONS:
                // The options screen reports the chosen action through its result code rather than
                // through extras.
                switch(resultCode){

                    case PAUSE_TRACKING:
                        askUserIfTheyWantToPauseTracking();
                        break;
                    case RESUME_TRACKING:
                        askUserIfTheyWantToResumeTracking();
                            break;
                    case EXIT_SHIPMENT:
                        askUserIfTheyWantToExit();
                            break;
                    case COMPLETE_SHIPMENT:
                        askUserIfTheyWantToComplete();
                            break;
                    default:
                        break;
                }
                break;

            case REQUEST_STOP_OPTIONS:
                switch(resultCode){

                    // The selected stop travels to each child screen as a Serializable under the
                    // key item.
                    case STOP_DETAILS:
                        Intent stopDetailsIntent = new Intent(this, StopDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("item", selectedLocationViewModel);
                        stopDetailsIntent.putExtras(b);
                        startActivityForResult(stopDetailsIntent, 45);
                            break;
                    case STOP_NOTES:
                        Intent stopNotesIntent = new Intent(this, NotesActivity.class);
                        Bundle n = new Bundle();
                        n.putSerializable("item", selectedLocationViewModel);
                        stopNotesIntent.putExtras(n);
                        startActivityForResult(stopNotesIntent, 45);
                        break;
                    case STOP_DOCUMENT:
                        // listPosition is zero-based, so the stop in position 0 uploads as stop
                        // sequence 1.
                        actionUploadPod(selectedLocationViewModel.listPosition + 1);
                        break;
                    case DELIVERED_QTY:
                        Intent deliveredQtyIntent = new Intent(this, DeliveredQtyActivity.class);
                        startActivityForResult(deliveredQtyIntent, 45);
                            break;
                    default:
                        break;
                }
                break;

            case REQUEST_POD_DOCUMENT_TYPE:
                // Builds the upload file name from the stop and the document type before scaling
                // and sending. For stop 3 and a type named Bill of Lading, lowercasing and
                // dropping every character outside letters and digits gives
                // stop3_billoflading.jpg.
                if (resultCode == RESULT_OK) {
                    DocumentType docType = data.getParcelableExtra("document_type");
                    showProgressDialog("Uploading Image...");

                    String stopSeq = "stop" + podStopSequence;
                    String documentCropped = docType.getDocumentTypeName().toLowerCase().replaceAll("[^A-Za-z0-9]", "");
                    String renamedFileName = stopSeq + "_" + documentCropped  + ".jpg";
                    renamedFile(renamedFileName);

                    // Falls back to stop 1 when podStopSequence is not a number and reports the
                    // parse failure to Crashlytics; the file name still uses the raw text.
                    int stopSeqNumber = 1;
                    try {
                        stopSeqNumber = Integer.parseInt(podStopSequence);
                    }
                    catch (NumberFormatException ex){
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }

                    ImageUtil  imageutil = new ImageUtil();
                    // Scaling runs after the rename, so it is given the renamed path, the same
                    // path then passed to uploadPod; only the width limit is supplied.
                    imageutil.scalePhotoFromPath(mCurrentPhotoPath,IMAGE_UPLOAD_MAX_W);
                    ShipmentService.getInstance().postEventToFirebase(this, "DocumentAddedViaCamera");
                    // The reply arrives as PodUploadedEvent, which dismisses the progress dialog
                    // shown above.
                    ShipmentService.getInstance().uploadPod(TAG, mCurrentPhotoPath, docType.getDocumentTypeId(),  stopSeqNumber);

                }
                break;
            case REQUEST_IMAGE_GALLERY:
                if (resultCode == RESULT_OK) {
                    ShipmentService.getInstance().postEventToFirebase(this,"DocumentAddedViaLibrary");
                    final Uri imageUri = data.getData();

                    handleGallerySelection(imageUri);

                }
                break;
            case REQUEST_SIGNATURE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The signature document type comes from the application object rather than
                    // from a selection screen.
                    DocumentType docType = TenFourApplication.getInstance().signatureCaptureType;
                    showProgressDialog("Uploading Image...");

                    // The signature screen returns its own file path, which replaces the current
                    // path before renaming, scaling and upload.
                    mCurrentPhotoPath = data.getStringExtra("current_photo_path");

                    String stopSeq = "stop" + podStopSequence;
                    String documentCropped = docType.getDocumentTypeName().toLowerCase().replaceAll("[^A-Za-z0-9]", "");
                    String renamedFileName = stopSeq + "_" + documentCropped + ".jpg";
                    renamedFile(renamedFileName);

                    int stopSeqNumber = 1;
                    try {
                        stopSeqNumber = Integer.parseInt(podStopSequence);
                    }
                    catch (NumberFormatException ex){
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }

                    ImageUtil  imageutil = new ImageUtil();
                    imageutil.scalePhotoFromPath(mCurrentPhotoPath,IMAGE_UPLOAD_MAX_W);
                    ShipmentService.getInstance().postEventToFirebase(this, "DocumentAddedViaSignature");
                    ShipmentService.getInstance().uploadPod(TAG, mCurrentPhotoPath, docType.getDocumentTypeId(),  stopSeqNumber);
                }
                break;
        }
    }

    /**
     * Remembers the stop so the options screen's answer can act on it, and tells that screen
     * whether delivered quantity is offered.
     */
    public void actionStopOptions(ShipmentDetailLocationViewModel viewModel){
        this.selectedLocationViewModel = viewModel;
        Intent intent = new Intent(this, StopOptionsActivity.class);

        ActiveShipment.getInstance().isDeliveredQuantityAvailable();

        intent.putExtra("hasDeliveredQty", ActiveShipment.getInstance().isDeliveredQuantityAvailable());
        startActivityForResult(intent, REQUEST_STOP_OPTIONS);
    }


    public void actionUploadPod(int stopSequence) {
        // The sequence is stored as text because it is reused in the file name.
        podStopSequence = Integer.toString(stopSequence);
        uploadPod();
    }

    @Override
    public void uploadPod(){
        // From API 23 on, missing write access triggers the runtime request for both storage
        // permissions and the picker is not opened in this call; with access granted, or on older
        // systems, the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            } else {
                showImagePicker();
            }
        } else {
            showImagePicker();
        }
    }

    /**
     * Offers two navigation targets. The first entry opens coPilotUrl as given; the second wraps
     * googleUrl in a geo query and limits the intent to the Google Maps package, so a query A B
     * becomes geo:0,0?q=A%20B. The dialog is not shown while the activity is finishing.
     */
    public void showMapSelection(final String googleUrl, final String coPilotUrl){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View messageView = getLayoutInflater().inflate(R.layout.dialog_message_with_list, null);
        builder.setView(messageView);
        final AlertDialog dialog = builder.create();

        TextView title = (TextView) messageView.findViewById(R.id.title);
        TextView message = (TextView) messageView.findViewById(R.id.message);

        title.setText("Select an app for navigation and directions.");
        message.setText("Note: Google Maps does not provide truck-specific routes.");

        List<String> adapterItems = new ArrayList<>();
        adapterItems.add("CoPilot");
        adapterItems.add("Google Maps");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.list_item_single_item_dark_text, adapterItems);
        ListView listView = (ListView) messageView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                switch (position) {
                                                    case 0:
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse(coPilotUrl));
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                        break;

                                                    case 1:
                                                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(googleUrl));
                                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                        mapIntent.setPackage("com.google.android.apps.maps");
                                                        startActivity(mapIntent);
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            }
                                        }
        );

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Show the Image picker from either the Camera
     * or the Gallery
     */
    public void showImagePicker() {

            // Uses the shared message-with-list layout with the message line hidden. With
            // showSignature set the list has gallery, camera and signature rows; otherwise only
            // the first two, and in both cases a row's position selects its action directly.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View messageView = getLayoutInflater().inflate(R.layout.dialog_message_with_list, null);
            builder.setView(messageView);
            final AlertDialog dialog = builder.create();

            TextView title = (TextView) messageView.findViewById(R.id.title);
            TextView message = (TextView) messageView.findViewById(R.id.message);

            message.setVisibility(View.GONE);
            title.setText("Add Image to Stop");

        if (showSignature == true) {
            List<String> adapterItems = new ArrayList<>();
            adapterItems.add("Choose from Gallery");
            adapterItems.add("Take a Photo");
            adapterItems.add("Signature Capture");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.list_item_single_item_dark_text, adapterItems);
            ListView listView = (ListView) messageView.findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    switch (position) {

                                                        case 0:
                                                            showGalleryUi();
                                                            dialog.dismiss();
                                                            break;

                                                        case 1:
                                                            showPodUploadUi();
                                                            dialog.dismiss();
                                                            break;

                                                        case 2:
                                                            showSignatureScene();
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            }
            );
        } else {
                List<String> adapterItems = new ArrayList<>();
                adapterItems.add("Choose from Gallery");
                adapterItems.add("Take a Photo");

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.list_item_single_item_dark_text, adapterItems);
                ListView listView = (ListView) messageView.findViewById(R.id.listView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        switch (position) {

                                                            case 0:
                                                                showGalleryUi();
                                                                dialog.dismiss();
                                                                break;

                                                            case 1:
                                                                showPodUploadUi();
                                                                dialog.dismiss();
                                                                break;
                                                        }
                                                    }
                                                }
            );
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

            dialog.show();
    }

    /**
     * Offers the same choices through the builder's plain item list; that dialog closes by itself
     * after a pick and is not shown while finishing.
     */
    public void showImagePickerOld() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Image to Stop");
        if (showSignature == true) {
            CharSequence[] choices = new CharSequence[]{"Choose from Gallery", "Take a Photo", "Signature Capture"};
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(final DialogInterface dialog, final int which) {

                                     switch (which) {
                                         case 0:
                                             showGalleryUi();
                                             break;

                                         case 1:
                                             showPodUploadUi();
                                             break;

                                         case 2:
                                             showSignatureScene();
                                             break;
                                     }
                                 }
                             }
            );
        } else {
            CharSequence[] choices = new CharSequence[]{"Choose from Gallery", "Take a Photo"};
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(final DialogInterface dialog, final int which) {

                                     switch (which) {
                                         case 0:
                                             showGalleryUi();
                                             break;

                                         case 1:
                                             showPodUploadUi();
                                             break;
                                     }
                                 }
                             }
            );
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    public void showGalleryUi() {
        // The picked image's content Uri comes back to onActivityResult under
        // REQUEST_IMAGE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }

    /**
     * The last gallery image after scaling, held in this field after it has been written out.
     */
    Bitmap gallerySelection;

    private void handleGallerySelection(Uri galleryUri) {
        // Cleared first, so a failed copy leaves no earlier photo behind to upload.
        mCurrentPhotoPath = null;
        try {
            createImageFromPath(galleryUri);
        } catch (IOException iox) {
            FirebaseCrashlytics.getInstance().recordException(iox);
        }
        // The document type screen opens only when the copy above made a file.
        if (mCurrentPhotoPath == null) {
            return;
        }
        Intent documentTypeIntent = new Intent(this, DocumentTypeSelectionActivity.class);
        startActivityForResult(documentTypeIntent, REQUEST_POD_DOCUMENT_TYPE);
    }

    public void showSignatureScene() {
        // Missing capture text is sent as an empty string. The signature screen returns the path
        // of its image in the result, which the REQUEST_SIGNATURE_CAPTURE branch then renames and
        // uploads.
        String signatureText = "";

        if (mShipment.getSignatureCaptureText() != null) {
            signatureText = mShipment.getSignatureCaptureText();
        }

        Intent signatureIntent = new Intent(this, SignatureActivity.class);
        signatureIntent.putExtra("signatureCaptureText", signatureText);
        startActivityForResult(signatureIntent, REQUEST_SIGNATURE_CAPTURE);
    }

    /**
     * Launches the built-in camera to capture a POD photo into a new file.
     */
    public void showPodUploadUi() {
        final Intent requestPODPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the capture intent or the target file
        // cannot be created.
        if (requestPODPhoto.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, "Error while trying to create file to save image into.", ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            if (photoFile != null) {

                // Allows passing a file:// Uri to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // The new policy replaces the process-wide one, so it stays in force after this
                // capture as well.
                StrictMode.setVmPolicy(builder.build());

                // The camera writes the full-size photo into the file createImageFile made, whose
                // path is already in mCurrentPhotoPath.
                requestPODPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(requestPODPhoto, REQUEST_IMAGE_CAPTURE);

            }
        }
    }

    /**
     * Copies a gallery image into a local JPEG and points mCurrentPhotoPath at it. Decoding with
     * inSampleSize 2 halves both sides, so a 4000x3000 image decodes as 2000x1500, and RGB_565
     * uses two bytes per pixel; ImageUtil then scales to the 1024 limits. Failures are reported to
     * Crashlytics, and those outside the file write also show a toast.
     */
    private void createImageFromPath(Uri urlPath) throws IOException {

        try {
            InputStream is = getContentResolver().openInputStream(urlPath);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 2;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeStream(is, null, o);
            is.close();
            // A null bitmap, from content BitmapFactory cannot decode, leaves mCurrentPhotoPath
            // null, which makes handleGallerySelection stop.
            if (b != null) {
                ImageUtil imageUtil = new ImageUtil();
                gallerySelection = imageUtil.getScaledBitmap(b, IMAGE_UPLOAD_MAX_W, IMAGE_UPLOAD_MAX_H);

                // The name is STOP_ followed by year, month and day, an underscore, then hour,
                // minute and second.
                String tmpImg = "STOP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + "/" + "StopPhotos/");
                // If the folder cannot be made, opening the output stream throws and the inner
                // catch records it, leaving the path null.
                mediaStorageDir.mkdir();

                String resultPhoto = mediaStorageDir.getPath()
                        + "/" + tmpImg + ".jpg";
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(resultPhoto);
                    // JPEG quality 40. mCurrentPhotoPath changes only after the stream is opened,
                    // the bitmap written and the stream closed.
                    gallerySelection.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
                    fileOutputStream.close();
                    mCurrentPhotoPath = resultPhoto;

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(getApplicationContext(), "Unable to process image.\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //Make sure the permission is added to the Manifest file.
    private File createImageFile() throws IOException {
        // createTempFile inserts generated characters between the JPEG_ timestamp prefix and .jpg,
        // so two captures in the same second still get different files. The path is stored here
        // because the capture result carries no path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Moves the current photo to fileName directly under the public Pictures folder, even when it
     * came from the StopPhotos subfolder, and updates mCurrentPhotoPath to follow it. Returns null
     * without a current path or without the Pictures folder; otherwise it returns the target File,
     * whether or not the original existed.
     */
    private File renamedFile(String fileName){
        if (mCurrentPhotoPath == null){
            return null;
        }
        File photoDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if(photoDirectory.exists()){
            File originalPhoto = new File(mCurrentPhotoPath);
            File renamedFile = new File(photoDirectory, fileName);
            if (originalPhoto.exists()){
                originalPhoto.renameTo(renamedFile);
                mCurrentPhotoPath = renamedFile.getAbsolutePath();
            }
            return renamedFile;
        }
        return null;
    }

    /**
     * Used for every header state except TRACKING; a tap sends the user to the system location
     * settings.
     */
    private View.OnClickListener getTrackingStatusOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        };
    }

    /**
     * Builds a listener that opens the status selection screen with the shipment's current status
     * type; the answer comes back under REQUEST_SHIPMENT_STATUS_CHANGE.
     */
    private View.OnClickListener getStatusDialogButtonOnclickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ShipmentDetailsActivity.this, ShipmentStatusSelectionActivity.class);
                intent.putExtra(PARAM_SHIPMENT, mShipment.getStatusType());
                startActivityForResult(intent, REQUEST_SHIPMENT_STATUS_CHANGE);
            }
        };
    }
//endregion

    //region - Event Handlers (onEvent)

    public void onEvent(ExitShipmentEvent event){
        // Tears down without navigating: cancels server tracking, stops the local tracker and
        // wipes the stored preferences.
        Log.d("EVENT", "ExitShipmentEvent BaseActivity");
        Log.d("TRACKING", "ExitShipmentEvent");
        ShipmentService.getInstance().cancelTracking(TAG);
        TrackingManager.getITracker().stopTracking(getApplicationContext(),"");
        PreferencesManager pm = PreferencesManager.getInstance();
        pm.clearPreferences();
    }

    public void onEvent(LocationUpdatedEvent event){
        Log.d("EVENT", "LocationUpdatedEvent ShipmentDetailsActivity");
        Location location = event.location;
    }

    public void onEvent(TrackingFailureEvent event){
        // Each tracking failure goes through showProblemTrackingDialog, which picks the problem or
        // the failure dialog from the stored flag.
        Log.d("EVENT", "TrackingFailureEvent ShipmentDetailsActivity");
        showProblemTrackingDialog();
    }

    /**
     * When the shipment eventually loads we will update the UI
     * and store the shipment in memory
     *
     * @param shipment the loaded shipment; the activity finishes when it is null
     */
    private void updateShipment(ShipmentDetail shipment) {
        if(shipment  == null){
            finish();
            return;
        }
        mShipment = shipment;
        // take the opportunity to update the ActiveShipment singleton:
        Preferences pf = PreferencesManager.getInstance().getPreferences();
        // A stored tracking start time above zero tells ActiveShipment that tracking began before
        // this screen loaded the shipment.
        boolean externallyStarted = (pf.getTrackingStartTime().getTime() > 0);
        ActiveShipment.getInstance().updateShipmentDetail(shipment, getApplicationContext(),externallyStarted);
        try {
            viewModel = new ShipmentDetailsViewModel(shipment);

            // The shipment id is written to Preferences only when the stored id is empty, so an
            // existing id is kept.
            if((pf.getShipmentId().equals(""))) {
                PreferencesManager pm = PreferencesManager.getInstance();
                pf.setShipmentId(shipment.getShipmentId());
                pm.savePreferences(pf);
            }
            this.shipmentId = shipment.getShipmentId();
        } catch (Exception ex){
            // A shipment the view model cannot build is treated as unusable, with the same
            // teardown as in scrollToActive followed by a restart.
            ShipmentService.getInstance().cancelTracking(TAG);
            TrackingManager.getITracker().stopTracking(getApplicationContext(),"");
            PreferencesManager pm = PreferencesManager.getInstance();
            pm.clearPreferences();
            toastShipmentUnavailable();
            ShipmentService.getInstance().postEventToFirebase(this,"BadShipmentPayload");
            rebootApp();
            return;
        }

        // The options header becomes visible only once a valid shipment is in place.
        layoutHeaderShipmentOptions.setVisibility(View.VISIBLE);
        mRecyclerViewAdapter.setLocations(viewModel.locations);

        mRecyclerViewAdapter.notifyDataSetChanged();

        mTitleTextView.setText(viewModel.load);

        // The counters read zero while mTrackingStartTime is unset or not positive;
        // startUpdatingRestingTimeLapsed is what fills that field.
        if (mTrackingStartTime == null || mTrackingStartTime.getTime() <= 0) {
            timeLapsed = "0h 0m";
            milesTravelled = "0m";
        }
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        // The shipment's status type is stored in Preferences on every update.
        preferences.setLastStatusType(shipment.getStatusType());
        PreferencesManager.getInstance().savePreferences(preferences);
        // Scrolling and the status repaint run after the adapter has the new rows, and
        // isShipmentViewLoaded is set last, which enables the options screen and onResume
        // refreshes.
        scrollToActive();
        updateTrackingStatus();

        isShipmentViewLoaded = true;
    }

    /**
     * Starts or restarts a timer that rebuilds the resting and total elapsed texts; both start
     * times are read from Preferences on each start. With a rest start 5,400,000 ms ago, hours is
     * 1 and minutes is (5,400,000 - 3,600,000) / 60,000 = 30, giving 1h 30m.
     */
    private void startUpdatingRestingTimeLapsed() {
        mRestingStartTime = PreferencesManager.getInstance().getPreferences().getRestStartTime();
        mTrackingStartTime = PreferencesManager.getInstance().getPreferences().getTrackingStartTime();
        if (mTimeLapsedHandler == null) {
            mTimeLapsedHandler = new Handler();
        }
        if (mTimeLapsedRestingRunnable == null) {
            mTimeLapsedRestingRunnable = new Runnable() {
                @Override
                public void run() {
                    //Started
                    if (mRestingStartTime != null && mRestingStartTime.getTime() > 0) {
                        Date date = new Date();
                        long timeDiff = date.getTime() - mRestingStartTime.getTime();
                        long hours = timeDiff / (1000 * 60 * 60);
                        long minutes = (timeDiff - (hours * 1000 * 60 * 60)) / (1000 * 60);
                        timeLapsedResting = Long.toString(hours) + "h " + Long.toString(minutes) + "m";

                        timeDiff = date.getTime() - mTrackingStartTime.getTime();
                        hours = timeDiff / (1000 * 60 * 60);
                        minutes = (timeDiff - (hours * 1000 * 60 * 60)) / (1000 * 60);
                        timeLapsed = Long.toString(hours) + "h " + Long.toString(minutes) + "m";
                    }
                    // The runnable reposts itself whether or not a rest is running, so the loop
                    // keeps going once started.
                    mTimeLapsedHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(50));
                }
            };
        }
        // The first run is posted at once rather than after the 50-second delay.
        mTimeLapsedHandler.post(mTimeLapsedRestingRunnable);
    }

    /**
     * Plain login; hasDeepLink false tells the login screen there are no link values, and finish()
     * removes this screen so back does not return to it.
     */
    private void startLoginActivity() {
        Log.d("TRACKING", "START LoginActivity() via startLoginActivity");
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("hasDeepLink", false );
        startActivity(loginIntent);
        finish();
    }

    /**
     * Deep-link login; the link's values travel under shipment_id and mc_id.
     */
    private void startLoginActivity(String shipmentId, String mcId){
        Log.d("TRACKING", "START LoginActivity() via startLoginActivity(String shipmentId, String mcId )");
        Log.d("TRACKING", "shipmentID: "+shipmentId);
        Log.d("TRACKING", "mcId: "+ mcId);
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("hasDeepLink", true);
        loginIntent.putExtra("shipment_id", shipmentId);
        loginIntent.putExtra("mc_id", mcId);
        startActivity(loginIntent);
        finish();
    }

    private void loadShipmentFromServer() {
        // Shows a progress dialog and asks for the shipment, whose reply arrives as
        // ShipmentReceivedEvent; reference lists are fetched once per instance.
        showProgressDialog("Loading shipment...");
        ShipmentService.getInstance().getShipment(TAG);
        if(loadAccessorialsFromServer) {
            loadAccessorialsFromServer();
        }
        if(loadOrderExceptionsFromServer) {
            loadOrderExceptionsFromServer();
        }
        if(loadDocumentTypesFromServer) {
            loadDocumentTypesFromServer();
        }
        // This screen sets the extra when it restarts itself after the stop details, notes or
        // delivered quantity screen and a tracking start is still pending.
        runInitTracking = getIntent().getBooleanExtra("initTracking", false);
        if(runInitTracking) {
            Log.d("TRACKING", "initTracking() via loadShipmentFromServer()");
            initTracking();
        }
    }

    public void startTrackingClientTracking(){
        Log.d(TAG, "startingTrackingOnClient");
        // Targets HeartbeatAlarmReceiver with request code 0, which matches the PendingIntent
        // cancelAlarmManager builds, so the cancel removes any earlier schedule first. The first
        // alarm is due at once because its start is the current elapsed time, and the interval of
        // 15 minutes is 900,000 ms.
        AlarmManager alarms = ((AlarmManager)getSystemService(Context.ALARM_SERVICE));
        Intent alarmIntent = new Intent(getApplicationContext(), HeartbeatAlarmReceiver.class);

        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);

        alarms.cancel(pending);
        // Schedule the heartbeat every 15 minutes
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                TimeUnit.MINUTES.toMillis(15), pending);
    }

    /**
     * Yes opens the camera; mChangeToCompletedAfterPodUpload is not set here, so the upload alone
     * does not complete the shipment.
     */
    public void askUserUploadPODAndCompleteShipment(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.upload_pod_and_complete_shipment_title);
        dialogBuilder.setMessage(R.string.upload_pod_and_complete_shipment_message)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    showPodUploadUi();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    Log.d(TAG, "user selected no");
                }
            });
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * On yes: tells the server the driver is resting, stores the rest start time and resting flag,
     * stops local tracking and switches the header to its paused look. No only logs an event.
     */
    public void askUserIfTheyWantToPauseTracking(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog);

        dialogBuilder.setTitle(R.string.pause_tracking);
        dialogBuilder.setMessage(R.string.pause_tracking_message)
                .setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {

                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "UpdateRestStatus");

                        ShipmentService.getInstance().updateRestingStatus(ENABLE_RESTING_TAG,true);

                        Preferences pf = PreferencesManager.getInstance().getPreferences();
                        pf.setRestStartTime(new Date(System.currentTimeMillis()));
                        pf.setResting(true);
                        PreferencesManager.getInstance().savePreferences(pf);

                        isTracking = false;
                        stopTracking();
                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingPaused");
                        toggleRestingView(true);
                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log.d(TAG, "user selected no");
                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "PauseTrackingDismissed");
                    }
                });
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Runs straight away with no dialog: restarts tracking, restores the tracking header, then
     * stores the current time as the rest start with resting cleared before telling the server.
     */
    public void askUserIfTheyWantToResumeTracking(){
        isTracking = true;
        resumeTracking();
        toggleRestingView(false);

        Preferences pf = PreferencesManager.getInstance().getPreferences();
        pf.setRestStartTime(new Date(System.currentTimeMillis()));
        pf.setResting(false);
        PreferencesManager.getInstance().savePreferences(pf);
        ShipmentService.getInstance().postEventToFirebase(this, "UpdateRestStatus");
        ShipmentService.getInstance().updateRestingStatus(ENABLE_RESTING_TAG,false);
        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "TrackingResumed");
    }

    /**
     * Yes starts the exit chain: cancelTracking produces TrackingCanceledEvent, whose handler
     * fetches the queue, and the queue reply clears preferences, resets exitShipmentIsProcessing
     * and moves on. This dialog stays cancelable, unlike the complete dialog.
     */
    public void askUserIfTheyWantToExit(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog);
        dialogBuilder.setTitle(R.string.exit_shipment_title);
        dialogBuilder.setMessage(R.string.exit_shipment_message).setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        showProgressDialog("Ending shipment...");
                        exitShipmentIsProcessing = true;

                        // The shipment id is attached to the event when the shipment has one.
                        if(mShipment.getShipmentId() != null) {
                            ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentExited", mShipment.getShipmentId());
                        } else{
                            ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentExited");
                        }

                        ShipmentService.getInstance().cancelTracking(TAG);
                        TrackingManager.getITracker().stopTracking(getApplicationContext(), "");
                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log.d(TAG, "user selected no");
                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentExitDismissed");

                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Yes sends a Delivered status; the OrderStatusUpdatedEvent handler then marks the shipment
     * complete and fetches the queue.
     */
    public void askUserIfTheyWantToComplete(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog);
        dialogBuilder.setTitle(R.string.complete_load_now_title);
        dialogBuilder.setMessage(R.string.complete_load_now_message)
                .setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        exitShipmentIsProcessing = true;
                        showProgressDialog("Updating status...");
                        ShipmentService.getInstance().updateOrderStatus(TAG, StatusEnum.Delivered.getCode());

                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log.d(TAG, "user selected no");
                        ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentCompletionDismissed");

                    }
                });
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Reached when the status comes back Complete; OK cancels server tracking, stops the tracker,
     * clears stored preferences and restarts the app.
     */
    public void thankUserForCompletingShipment(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog);
        dialogBuilder.setTitle(R.string.thank_you_complete_load_title);
        dialogBuilder.setMessage(R.string.thank_you_complete_load_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    showProgressDialog("Ending tracking...");
                    ShipmentService.getInstance().cancelTracking(TAG);
                    TrackingManager.getITracker().stopTracking(getApplicationContext(), "");
                    PreferencesManager pm = PreferencesManager.getInstance();
                    pm.clearPreferences();
                    rebootApp();
                }
            });
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void cancelAlarmManager(){
        Log.d(TAG, "cancelAlarmManager");
        // The PendingIntent matches the one from startTrackingClientTracking because the receiver
        // class and request code 0 are the same, although it is built from the base context.
        final Context context = getBaseContext();
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE) ;
        Intent alarmReceiverIntent = new Intent(context, HeartbeatAlarmReceiver.class);
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context,0, alarmReceiverIntent, 0);
        mAlarmManager.cancel(mAlarmSender);
    }

    /**
     * Check for google play services are available if not close app
     * @param context
     * @return true if google playServices are available and can continue
     * otherwise false.
     */
    public boolean checkPlayServices(Context context) {
        final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (result != ConnectionResult.SUCCESS) {
            // A recoverable problem shows the Play services repair dialog under
            // REQUEST_PLAY_SERVICES_RESOLUTION; any other problem closes this screen. Either way
            // false is returned, which initViews does not read.
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) { //maybe an upgrade will fix it
                GooglePlayServicesUtil.getErrorDialog(result, (Activity) context, REQUEST_PLAY_SERVICES_RESOLUTION).show();
            } else { //close the screen when play services can't be used
                finish();
            }

            return false;
        }

        return true;
    }

    public String setLocationTextFormatted(com.bridetro.convoy.android.phone.model.Location location) {

        String locationString = "";

        String streetAddrLine1 = "";
        String streetAddrLine2 = "";

        if (location.getStreetAddress1() != null && location.getStreetAddress1().length() > 0) {
            streetAddrLine1 = location.getStreetAddress1();
        }

        // Street 2 is optional
        if (location.getStreetAddress2() != null && location.getStreetAddress2().length() > 0) {
            streetAddrLine2 = "\n" + location.getStreetAddress2();
        }

        locationString += streetAddrLine1 + streetAddrLine2 + "\n" + location.getCity()+ ", " +
            location.getState()+ " " + location.getPostalCode();

        return locationString;
    }
//endregion

    private void toggleRestingView(boolean paused) {
        // Changes text, icon and overlay only; the text colour and marker tint stay as
        // updateTrackingStatus last set them, and a null icon clears the image.
        if (paused) {
            mTrackingStatusTextView.setText("PAUSED");
            mTrackingStatusImageView.setImageDrawable(pauseIcon);
            pausedTint.setVisibility(View.VISIBLE);
        } else {
            mTrackingStatusTextView.setText("TRACKING");
            mTrackingStatusImageView.setImageDrawable(locationIcon);
            pausedTint.setVisibility(View.GONE);
        }
    }
    /**
     * Opens the options screen only once the shipment view is loaded, passing isTracking so it can
     * offer pause or resume; this form has the signature an XML onClick handler needs and
     * otherwise matches the no-argument one.
     */
    public void actionShipmentOptions(View view) {
        if(isShipmentViewLoaded) {
            Intent intent = new Intent(this, OptionsActivity.class);
            intent.putExtra("isTracking", isTracking);
            startActivityForResult(intent, REQUEST_SHIPMENT_OPTIONS);
        }
    }

    /**
     * Called from the header's status text and icon taps set up in initViews.
     */
    public void actionShipmentOptions() {
        if(isShipmentViewLoaded) {
            Intent intent = new Intent(this, OptionsActivity.class);
            intent.putExtra("isTracking", isTracking);
            startActivityForResult(intent, REQUEST_SHIPMENT_OPTIONS);
        }
    }

    private void saveHostUrl() {

        // saving unique data URL
        String DataURL = TenFourApplication.getInstance().mHostUrl;
        Log.d("TRACKING", "PreferencesManager.java - ROOT URL SAVED! "+DataURL);
        getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("host_url",DataURL).apply();

    }

    //region - Service Response Handlers

    public void onEvent(ShipmentReceivedEvent event) {
        // Hides the loading image, stores the reply's access token, saves the host URL and then
        // shows the shipment, so the token is in Preferences before any later onResume check.
        Log.d("EVENT", "ShipmentReceived ShipmentDetailsActivity ");
        Log.d("TRACKING", "ShipmentReceivedEvent.java - ShipmentDetailsActivity.java");
        //remove creation animation
        ImageView splashLoadingImage = (ImageView) findViewById(R.id.loadingImage);
        splashLoadingImage.setVisibility(View.GONE);

        ShipmentResult result = event.getResponseObject();
        Preferences pf = PreferencesManager.getInstance().getPreferences();
        pf.setAuthToken(result.getAccess_token());

        PreferencesManager.getInstance().savePreferences(pf);
        Log.d("TRACKING", "ShipmentDetailsActivity.java - Auth Token Set");

        saveHostUrl();
        updateShipment(event.getResponseObject().getShipment());

        dismissProgressDialog();

        // The cached ids are dropped once a shipment has loaded.
        cachedMcId = null;
        cachedShipmentId = null;
    }

    public void onEvent(TrackingStartedEvent event) {
        Log.d("EVENT", "TrackingStartedEvent ShipmentDetailsActivity ");
        // Clearing the pending-start flag lets later status checks and the ACQUIRING login-time
        // reset run again.
        startTrackingRequestProcessing = false;
        dismissProgressDialog();
        Log.d("TRACKING", "on event TrackingStartedEvent");

        Log.d("TRACKING", "UI thread");

        updateTrackingStatus();
    }

    public void onEvent(PodUploadedEvent event) {
        Log.d("EVENT", "PodUploadedEvent ShipmentDetailsActivity ");
        dismissProgressDialog();
        // The flag is consumed before the request so a second upload does not complete the
        // shipment again, and the Complete reply then shows the thank-you dialog. Without the flag
        // the shipment is reloaded to show the new document.
        if (mChangeToCompletedAfterPodUpload) {
            mChangeToCompletedAfterPodUpload = false;
            // Make request to update order status
            showProgressDialog();
            ShipmentService.getInstance().updateOrderStatus(TAG, StatusEnum.Complete.getCode());
        } else {
            loadShipmentFromServer();
        }
    }

    public void onEvent(OrderStatusUpdatedEvent event) {
        Log.d("EVENT", "OrderStatusUpdatedEvent ShipmentDetailsActivity ");

        Log.d("TRACKING", "OrderStatusUpdatedEvent - ShipmentDetailsActivity.java");
        // Only replies tagged by this screen are handled. A Complete status shows the thank-you
        // dialog and, since it is not Delivered, also reloads the shipment. Delivered marks
        // completion and fetches the queue, and the queue reply then cancels tracking.
        if (event.getTag() == TAG) {
            dismissProgressDialog();
            if (event.getResponseObject().getStatusEnum().equals(StatusEnum.Complete)) {
                thankUserForCompletingShipment();
            }

            if (event.getResponseObject().getStatusEnum().equals(StatusEnum.Delivered)) {
                isCompleteShipment = true;;
                if(mShipment.getShipmentId() != null) {
                    ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentCompleted",mShipment.getShipmentId());
                } else{
                    ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "ShipmentCompleted");
                }
                getShipmentQueue();
            } else {
                loadShipmentFromServer();
            }
        }
    }

    public void onEvent(TrackingCanceledEvent event) {
        Log.d("EVENT", "TrackingCanceled ShipmentDetailsActivity ");
        // The alarm is cancelled for every cancel reply; the queue is fetched only when no
        // completion is in progress, because the Delivered path fetches it itself.
        cancelAlarmManager();
        dismissProgressDialog();
        if(isCompleteShipment == false) {
            Log.d("retrofit", "GET SHIPMENT Q TrackingCanceledEvent EVENT");
            getShipmentQueue();
        }
    }

    public void onEvent(AccessorialsReceivedEvent event){
        Log.d("EVENT", "AccessorialsRecievedEvent  ShipmentDetailsActivity ");
        // Stored only when the reply and its type list are present, so an empty reply keeps the
        // earlier list.
        if (event != null) {
            AccessorialTypeListResponse accessorialsTypesResponse = event.getResponseObject();
            if (accessorialsTypesResponse != null && accessorialsTypesResponse.getAccessorialTypes() != null) {
                TenFourApplication.getInstance().setAccessorials(accessorialsTypesResponse);
            }
        }
    }

    public void onEvent(OrderExceptionsReceivedEvent event){
        Log.d("EVENT", "OrderExceptionsReceived  ShipmentDetailsActivity ");
        if (event != null) {
            OrderExceptionResponse orderExceptionTypesResponse = event.getResponseObject();
            if (orderExceptionTypesResponse != null && orderExceptionTypesResponse.getOrderExceptionTypes() != null) {
                TenFourApplication.getInstance().setOrderExceptionList(orderExceptionTypesResponse.getOrderExceptionTypes());
            }
        }
    }

    private void loadDocumentTypesFromServer() {
        ShipmentService.getInstance().postEventToFirebase(this, "GetDocumentTypes");
        ShipmentService.getInstance().getDocumentTypes(TAG);
        loadDocumentTypesFromServer = false;
    }

    public void onEvent(DocumentTypesResponseEvent event){
        Log.d("EVENT", "DocumentTypesResponseEvent ShipmentDetailsActivity");
        DocumentTypesResponse docTypeResponse = event.getResponseObject();
        // signatureCaptureCheck runs right after the new types are stored, so it works on the new
        // list.
        TenFourApplication.getInstance().setDocumentTypes(docTypeResponse.getDocumentTypes());
        TenFourApplication.getInstance().signatureCaptureCheck();
        dismissProgressDialog();
    }

    /**
     * Removes queue entries already being tracked, in place, and returns the same response.
     * Stepping i back after a removal revisits the entry that slid into that slot: for tracked A,
     * tracked B, C, A goes at 0, i returns to 0, B goes, then C is kept. A null response or queue
     * is returned unchanged.
     */
    private ShipmentQueueResponse filterOutCurrentlyTrackingShipments(ShipmentQueueResponse shipmentQueueResponse){
        if(shipmentQueueResponse == null || shipmentQueueResponse.getShipmentQueue() == null){
            return shipmentQueueResponse;
        }
        for(int i = 0; i< shipmentQueueResponse.getShipmentQueue().size(); i++){
            if(shipmentQueueResponse.getShipmentQueue().get(i).isCurrentlyTracking() == true){
                shipmentQueueResponse.getShipmentQueue().remove(i);
                i--;
            }
        }
        return shipmentQueueResponse;
    }

    public void onEvent(ShipmentQueueReceivedEvent event) {
        Log.d("EVENT", "ShipmentQueueRecievedEvent ShipmentDetailsActivity ");

        Log.d("TRACKING", "ShipmentQueueReceivedEvent - ShipmentDetailsActivity.java");
        // On the Delivered path, tracking is cancelled and stopped here and the completion mark is
        // cleared.
        if(isCompleteShipment == true) {
            Log.d("TRACKING", "ShipmentQueueReceivedEvent - isCompleteShipment = true");
            ShipmentService.getInstance().cancelTracking(TAG);
            TrackingManager.getITracker().stopTracking(getApplicationContext(), "");
            isCompleteShipment = false;
        }

        PreferencesManager pm = PreferencesManager.getInstance();
        // Preferences are cleared and the back-button lock released for every queue reply, before
        // the next screen is chosen.
        pm.clearPreferences();
        exitShipmentIsProcessing = false;
        ShipmentQueueResponse shipmentQueueResponse = filterOutCurrentlyTrackingShipments(event.getResponseObject());
        if(shipmentQueueResponse.getShipmentQueue() != null) {

            // One or more remaining shipments open the shipment list and close this screen; an
            // empty or missing queue restarts the app.
            if(shipmentQueueResponse.getShipmentQueue().size()>=1){
                modelList = new
                        ShipmentsViewModelList(shipmentQueueResponse.getShipmentQueue());
                Intent shipmentsIntent = new Intent(this, ShipmentsActivity.class);
                shipmentsIntent.putExtra("shipments", modelList);
                startActivity(shipmentsIntent);
                finish();
            }else{
                rebootApp();
            }
        }
        else{
            rebootApp();
        }
    }

    @Override
    public void onEvent(ErrorEvent event) {
        Log.d("EVENT", "ErrorEvent ShipmentDetailsActivity.java");
        // Make sure to reset flag on error
        mChangeToCompletedAfterPodUpload = false;

        // Only network errors, and only while no error dialog is showing, get this screen's retry
        // dialog; every other error goes to the base class handler. Try again clears the showing
        // flag and reloads the shipment, and dismissal clears the flag too.
        RetrofitError retrofitError = event.getRetrofitError();
        if (retrofitError != null && retrofitError.getKind() == RetrofitError.Kind.NETWORK && !isShowingErrorDialog()) {
            ShipmentService.getInstance().postEventToFirebase(this, "NetworkConnectionError");

            dismissProgressDialog();
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Dialog);
            dialogBuilder.setTitle(R.string.network_connection_error_title);
            dialogBuilder.setMessage(R.string.network_connection_error_message)
                .setPositiveButton(R.string.try_again,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            setShowingErrorDialog(false);
                            loadShipmentFromServer();
                        }
                });

            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setShowingErrorDialog(false);
                }
            });
            // The dialog cannot be cancelled, so Try again is the way out of it.
            dialogBuilder.setCancelable(false);

            setShowingErrorDialog(true);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } else {
            super.onEvent(event);
        }
    }
    //endregion
}

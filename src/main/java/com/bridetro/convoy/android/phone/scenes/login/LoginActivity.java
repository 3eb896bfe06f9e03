/*
 * Runs the sign-in screen where a driver enters a shipment ID and motor carrier ID, or gets them
 * pre-filled from launch extras and auto-submitted. The order of steps is: login() asks
 * ShipmentService for the shipment. The ShipmentReceivedEvent handler stores the token and
 * shipment ID, then requests the shipment queue. The ShipmentQueueReceivedEvent handler picks
 * either the shipment details screen or the shipment list. The flags loginPressed,
 * deepLinkAutoClick and isGettingShipmentQueue carry state between these asynchronous handlers,
 * and ErrorEvent uses them to decide what, if anything, to show.
 */
package com.bridetro.convoy.android.phone.scenes.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.model.ShipmentQueueModel;
import com.bridetro.convoy.android.phone.model.ShipmentQueueResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.scenes.api_url.SetApiActivity;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsActivity;
import com.bridetro.convoy.android.phone.scenes.shipments.ShipmentsViewModelList;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.ShipmentQueueReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;

import java.util.Random;

import retrofit.RetrofitError;

public class LoginActivity extends BaseActivity
{

    /**
     * Intent extra keys read in onCreate; a launch needs both extras present for the fields to be
     * filled and the auto-submit path to be considered.
     */
    public static final String PARAM_SHIPMENT_ID = "shipment_id";
    public static final String PARAM_MC_ID = "mc_id";

    private TextView mShipmentIdTextView;
    private TextView mMotorCarrierIdTextView;
    private Button mTrackShipmentButton;
    private Button mPrivacyPolicyButton;
    private Point mDisplaySize;
    private Random mRandom;
    /**
     * Shared remote config instance; initFirebaseConfig must run before any value is read from it.
     */
    final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set only by the delayed auto-click, so the ShipmentReceivedEvent handler can report whether
     * the shipment came from a link or from manual entry.
     */
    boolean deepLinkAutoClick = false;
    /**
     * Copied from stored preferences in onStart.
     */
    boolean isQueueShowing = false;
    /**
     * Last values submitted by login(); the queue handler compares queue plates against
     * shipmentId.
     */
    String shipmentId = "", motorCarrierId = "";
    /**
     * True once the queue request is sent, so a later ErrorEvent is treated as a queue failure
     * rather than a login failure.
     */
    boolean isGettingShipmentQueue = false;
    /**
     * Stays false until a request is actually sent, which lets ErrorEvent ignore errors unrelated
     * to a login attempt.
     */
    boolean loginPressed;
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        Log.d("TRACKING", "LoginActivity.java - ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The host URL is restored from preferences only when the application has no adapter yet.
        if(TenFourApplication.getInstance().getAdapter() == null){
            Log.d("TRACKING-HOST", "adapter is null set up in LoginActivity.java");
            //Load from preferences
            setupHostUrl();
        }

        Intent mIntent = getIntent();
        loginPressed = false;
        Display mDisplay = getWindowManager().getDefaultDisplay();
        mDisplaySize = new Point();
        mDisplay.getSize(mDisplaySize);
        mRandom = new Random();
        // Must run before the remote config read below so the defaults are in place.
        initFirebaseConfig();

        mPrivacyPolicyButton = (Button) findViewById(R.id.privacy_policy);

        // Read once here, so the privacy button opens whatever value the config held at creation
        // time.
        final String termsUri = mFirebaseRemoteConfig.getString("terms_and_conditions");

        mPrivacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUri));
                startActivity(intent);
            }
        });

        mShipmentIdTextView = (TextView) findViewById(R.id.shipment_id_edit_text);
        mMotorCarrierIdTextView = (TextView) findViewById(R.id.motor_carrier_number_edit_text);
        mTrackShipmentButton = (Button) findViewById(R.id.track_shipment_button);

        mTrackShipmentButton.setOnClickListener(getTrackShipmentButtonOnClickListener());

        mMotorCarrierIdTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME Go action submits; other editor actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        // Upper-cases characters as they enter the shipment ID field.
        mShipmentIdTextView.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Fields start hidden; one of the branches below must call showLoginUI to reveal them,
        // otherwise they stay hidden while the auto-submit runs.
        hideLoginUI();

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Shows versionName and versionCode joined by a dash, for example "2.1" and 34 give
        // "2.1-34"; left blank if the package lookup failed.
        if (packageInfo != null) {
            ((TextView) findViewById(R.id.version_number_text_view)).setText(packageInfo.versionName + "-" + packageInfo.versionCode);
        }

        if (mIntent != null && mIntent.getBooleanExtra("showCancelled", false)) {
            // A zero delay still defers the dialog until after onCreate returns, and the
            // isFinishing check avoids showing a dialog on an activity that is closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoginUI();
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("If you have received a text, please return to the message and select the link again to begin tracking your shipment.")
                            .setTitle("No Shipment Found");
                    AlertDialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }, 0);

        } else if(mIntent != null && mIntent.getBooleanExtra("completedShipment",false)){

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoginUI();
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage("Thank you for completing your shipment")
                            .setTitle("Thank you");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                builder.setCancelable(true);
                            AlertDialog dialog = builder.create();
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }, 0);
        }
        // Fills both fields from the extras; auto-submit happens only when neither value is blank
        // after trimming.
        if (mIntent != null && mIntent.hasExtra(PARAM_SHIPMENT_ID) && mIntent.hasExtra(PARAM_MC_ID)) {
            String shipmentId = mIntent.getExtras().getString(PARAM_SHIPMENT_ID, "");
            String mcId = mIntent.getExtras().getString(PARAM_MC_ID, "");
            mShipmentIdTextView.setText(shipmentId);
            mMotorCarrierIdTextView.setText(mcId);
            if (!shipmentId.trim().isEmpty() && !mcId.trim().isEmpty()) {
                // The flag is set before performClick so that, by the time the shipment arrives,
                // the handler logs it as fetched via link. The 30 ms delay runs the click after
                // the view setup finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deepLinkAutoClick = true;
                        mTrackShipmentButton.performClick();
                    }
                }, 30);
            }
        } else {
            showLoginUI();
        }
    }

    /**
     * Reads host_url from the private "prefs" file, which is the same key saveHostUrl writes.
     */
    private void setupHostUrl(){
        Context context = getApplicationContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String url = sharedPrefs.getString("host_url", "");

        TenFourApplication.getInstance().setHostUrl(url);
        Log.d("TRACKING-HOST", "LoginActivity.java - hostUrl: " + url);

    }

    private void initFirebaseConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config);
    }

    private void hideLoginUI() {
        mShipmentIdTextView.setVisibility(View.INVISIBLE);
        mMotorCarrierIdTextView.setVisibility(View.INVISIBLE);
        mPrivacyPolicyButton.setVisibility(View.INVISIBLE);
        mTrackShipmentButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Showing the form also wipes all stored preferences, so any earlier session data is dropped
     * whenever the fields become visible.
     */
    private void showLoginUI() {

        //Clear out the user's old preferences.
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        preferencesManager.clearPreferences();

        mShipmentIdTextView.setVisibility(View.VISIBLE);
        mMotorCarrierIdTextView.setVisibility(View.VISIBLE);
        mPrivacyPolicyButton.setVisibility(View.VISIBLE);
        mTrackShipmentButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart()
    {
        Log.d("TRACKING", "LoginActivity.java - onStart");
        super.onStart();
        Preferences preferences = PreferencesManager.getInstance().getPreferences();

        // Records the opening message as presented the first time; later starts skip the save.
        isQueueShowing = preferences.isQueueShowing();
        if (!preferences.isPresentedOpeningMessage()) {
            preferences.setPresentedOpeningMessage(true);
            PreferencesManager.getInstance().savePreferences(preferences);
        }
    }



    private View.OnClickListener getTrackShipmentButtonOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                login();
            }
        };
    }

    /**
     * Location queues are cleared before any branch, including the SetApiActivity shortcut. That
     * shortcut triggers when the IDs are "debug" and "gubed", ignoring case. Tracking is reset
     * before validation. Only fully empty text is rejected, so whitespace-only input still goes to
     * the service. On a real request, loginPressed becomes true and the progress dialog stays up
     * until a response event dismisses it.
     */
    private void login() {
        clearQueue();
        shipmentId = mShipmentIdTextView.getText().toString();
        motorCarrierId = mMotorCarrierIdTextView.getText().toString();
        if (shipmentId.compareToIgnoreCase("debug") == 0 && motorCarrierId.compareToIgnoreCase("gubed") == 0) {
            Intent intent = new Intent(this, SetApiActivity.class);
            startActivity(intent);
        } else {
            TenFourApplication.getInstance().reset(); // reset tracking
            if (shipmentId.isEmpty() || motorCarrierId.isEmpty()) {
                Toast.makeText(this, "Please enter a valid Shipment ID and Motor Carrier ID.", Toast.LENGTH_SHORT).show();
            } else {
                showProgressDialog();
                loginPressed = true;
                ShipmentService.getInstance().getShipment(TAG, shipmentId, motorCarrierId);
            }
        }
    }

    /**
     * Empties both stored location queue strings and saves them in a single write.
     */
    private void clearQueue() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        Preferences pref = preferencesManager.getPreferences();
        pref.setTenFourLocationQueue("");
        pref.setGoogleLocationQueue("");
        preferencesManager.savePreferences(pref);
    }

    /**
     * Removes entries flagged as currently tracking from the response's own list and returns the
     * same object. After a removal, i is stepped back so the element that shifts into slot i is
     * checked too. For example, [A tracking, B tracking, C] removes A at 0, then B at 0, then
     * keeps C.
     */
    private ShipmentQueueResponse filterOutCurrentlyTrackingShipments(ShipmentQueueResponse responseObject) {
        if (responseObject != null && responseObject.getShipmentQueue() != null) {
            for (int i = 0; i < responseObject.getShipmentQueue().size(); i++) {
                if (responseObject.getShipmentQueue().get(i).isCurrentlyTracking()) {
                    responseObject.getShipmentQueue().remove(i);
                    i--;
                }
            }
        }
        return responseObject;
    }

    public void onEvent(ShipmentQueueReceivedEvent event) {
        Log.d("EVENT", "ShipmentQueueReceived - LoginActivity");
        Log.d("TRACKING", "ShipmentQueueReceivedEvent - LoginActivity.java");
        // The response is filtered before any check, so shipments already being tracked never
        // count toward queue size or membership.
        ShipmentQueueResponse resp = event.getResponseObject();
        resp = filterOutCurrentlyTrackingShipments(resp);
        // A missing body or queue is taken as an empty queue.
        if (resp == null || resp.getShipmentQueue() == null) {
            showSingleShipment();
            return;
        }
        boolean isShipmentPartOfQueue = false;

        // The plate match is case-sensitive, and the loop keeps going after a match; the flag only
        // records whether any entry matched.
        for(ShipmentQueueModel queueModel: resp.getShipmentQueue()){
            if(queueModel.getTenFourLicensePlate().equals(shipmentId)){
                isShipmentPartOfQueue = true;
            }
        }

        Log.d("TRACKING", " isShipmentPartOfQueue: " + isShipmentPartOfQueue);

        // && binds tighter than ||, so the queue is shown when the shipment is in it and either
        // the list has more than one entry or the always-show flag is TRUE. A null flag counts as
        // false. For example, size 3 with a match shows the queue. Size 1 with a match and no flag
        // goes to the else branch. Size 2 without a match also goes to the else branch.
        if (resp.getShipmentQueue().size() < 1) {
            showSingleShipment();
        } else if(isShipmentPartOfQueue && resp.getShipmentQueue().size() > 1 || (Boolean.TRUE.equals(resp.getAlwayShowQueueFlag()) && isShipmentPartOfQueue) ) {
            Log.d("TRACKING", " showShipmentQueue");
            showShipmentQueue(resp);
        } else {
            Log.d("TRACKING-TIMER", "setLoginStartTime() - via LoginActivity");
            // Only this branch records the login start time; the empty-queue branch opens details
            // without it.
            ActiveShipment.getInstance().setLoginStartTime();
            showSingleShipment();
        }
    }

    /**
     * finishAffinity closes this activity along with those below it in the task, so pressing back
     * does not return to login.
     */
    public void showSingleShipment() {
        Intent intent = new Intent(this, ShipmentDetailsActivity.class);
        intent.putExtra("initTracking", true);
        startActivity(intent);
        finishAffinity();
    }

    public void showShipmentQueue(ShipmentQueueResponse resp) {
        // The filtered queue is wrapped and passed as the "shipments" extra for the list screen.
        ShipmentsViewModelList shipmentsViewModelList = new ShipmentsViewModelList(resp.getShipmentQueue());
        Intent intent = new Intent(LoginActivity.this, ShipmentsActivity.class);
        intent.putExtra("shipments", shipmentsViewModelList);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Stores the access token and the shipment's ID before anything else, because the queue
     * request that follows runs after this save. The progress dialog is dismissed here, not when
     * the queue arrives.
     */
    public void onEvent(ShipmentReceivedEvent event) {
        Log.d("EVENT", "ShipmentReceived LoginActivity");
        ShipmentResult responseObject = event.getResponseObject();
        Log.d(TAG, responseObject.getShipment().toString());
        Log.d(TAG, "access_token received");

        //Setting current shipment details
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        preferences.setAuthToken(responseObject.getAccess_token());
        preferences.setShipmentId(responseObject.getShipment().getShipmentId());
        PreferencesManager.getInstance().savePreferences(preferences);

        //Token is set here
        Log.d("TRACKING", "LoginActivity.java - Auth Token Set");

        dismissProgressDialog();

        Log.d(TAG, "TRACKING: " + deepLinkAutoClick);
        if (deepLinkAutoClick) {
            ShipmentService.getInstance().postEventToFirebase(this, "InitialShipmentFetchedViaLink");
        } else {
            ShipmentService.getInstance().postEventToFirebase(this, "InitialShipmentFetchedViaManualEntry");
        }

        getShipmentQueue();
    }

    private void getShipmentQueue() {
        Log.d("TRACKING", "getShipmentQueue()");
        // The flag is set before the request, so an ErrorEvent arriving for it is routed to the
        // queue-failure branch.
        isGettingShipmentQueue = true;
        ShipmentService.getInstance().getShipmentQueue(TAG);
    }


    @Override
    public void onEvent(ErrorEvent event) {
        Log.d("EVENT", "ErrorEvent LoginActivity");
        Log.d("TRACKING", "ErrorEvent - LoginActivity");
        // A queue failure falls back to the details screen with tracking started and no dialog.
        // The flag is cleared so a later error is handled normally. Unlike showSingleShipment,
        // this path does not finish the task.
        if (isGettingShipmentQueue) {
            Log.d("TRACKING", "ErrorEvent - isGettingShipmentQueue: " + isGettingShipmentQueue);
            isGettingShipmentQueue = false;
            Intent intent = new Intent(this, ShipmentDetailsActivity.class);
            intent.putExtra("initTracking", true);
            startActivity(intent);
            return;
        }
        RetrofitError rfError = event.getRetrofitError();
        // Only an HTTP 401 with a response, after a login attempt, gives the incorrect-details
        // dialog. A null error or a missing response falls through to the generic branch.
        if (rfError != null && rfError.getResponse() != null && rfError.getResponse().getStatus() == 401 && loginPressed) {
            dismissProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The information you entered is incorrect. Please check your Shipment ID and MC and try again.")
                    .setTitle("Oops");
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The error-dialog flag stays set from show until dismissal. Dismissing the
                    // dialog restarts the app through rebootApp.
                    setShowingErrorDialog(false);
                    rebootApp();
                }
            });
            setShowingErrorDialog(true);
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            // Errors that arrive before any login attempt are ignored without a dialog.
            if (!loginPressed) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("If you have received a text, please return to the message and select the link again to begin tracking your shipment.")
                    .setTitle("No Shipment Found");
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    rebootApp();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    private void saveHostUrl(){
        // Writes the application's current host URL to the same "prefs"/"host_url" entry that
        // setupHostUrl reads, using an asynchronous apply.
        String url = TenFourApplication.getInstance().mHostUrl;
        Log.d("TRACKING", "LoginActivity.java - ROOT URL SAVED! " + url);
        Context context = getApplicationContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("host_url", url).apply();
    }
}

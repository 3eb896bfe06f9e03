/*
 * Shared activity base that keeps location tracking and its heartbeat alarm in step with stored
 * preferences, and reacts to error events from the event bus. checkTrackingStatus reads
 * Preferences and either resumes the tracker and schedules a repeating broadcast to
 * HeartbeatAlarmReceiver, or cancels that broadcast and stops tracking. An activity gets
 * ErrorEvent only while registered, between onResume and onPause. Depending on the HTTP status it
 * records an analytics event and may clear preferences and then open login or restart the app.
 */
package com.bridetro.convoy.android.phone;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridetro.convoy.android.phone.event.ErrorEvent;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.login.LoginActivity;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.tracking.HeartbeatAlarmReceiver;
import com.bridetro.convoy.android.phone.tracking.TrackingManager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public class BaseActivity extends AppCompatActivity {

    protected static final String TAG = BaseActivity.class.getSimpleName();
    protected Handler mHandler;
    private FirebaseAnalytics mFirebaseAnalytics;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Counts outstanding progress-dialog requests; it is reset to zero in onCreate and onStop, and
     * only showProgressDialog changes it otherwise.
     */
    private int mProgressDialogCount;

    private LocationManager locationManager;
    private GpsStatus.Listener mGpsStatusListener;
    private boolean mShowingErrorDialog;


    public boolean isShowingErrorDialog() {
        return mShowingErrorDialog;
    }

    public void setShowingErrorDialog(boolean showingErrorDialog) {
        this.mShowingErrorDialog = showingErrorDialog;
    }

    public void checkTrackingStatus() {

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), HeartbeatAlarmReceiver.class);
        // Built from the application context with request code 0 and no flags, this PendingIntent
        // matches the one scheduled earlier, so cancel() removes that schedule.
        PendingIntent pendingReceiver = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

        Log.d("TRACKING", "CHECK TRACKING STATUS");
        Preferences preferences = PreferencesManager.getInstance().getPreferences();

        Log.d("TRACKING", "START TIME: " + preferences.getTrackingStartTime());

        // A start time equal to Date(0), the epoch, is handled as no tracking started: the alarm
        // is cancelled and tracking stopped even when an auth token is present.
        if (new Date(0).equals(preferences.getTrackingStartTime())) {
            Log.d("TRACKING", "CHECK TRACKING STOP ALARM 1");
            alarmManager.cancel(pendingReceiver);
            stopTracking();
        } else if (preferences.getAuthToken() != null && !preferences.getAuthToken().isEmpty() && !preferences.isResting()
                ) {
            // Reached with a non-epoch start time, a non-empty auth token and not resting; a null
            // or empty token, or resting, falls through to the last branch.
            Log.d("TRACKING", "CHECK TRACKING START ALARM");
            TrackingManager.getITracker().resumeTracking(getApplicationContext());
            alarmManager.cancel(pendingReceiver);
            // Fires every 15 minutes on the elapsed-realtime clock, waking the device, with the
            // first firing due right away.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TimeUnit.MINUTES.toMillis(15), pendingReceiver);
        } else {
            Log.d("TRACKING", "CHECK TRACKING STOP ALARM");
            alarmManager.cancel(pendingReceiver);
            stopTracking();
        }
    }

    public void stopTracking() {
        TrackingManager.getITracker().stopTracking(getApplicationContext(), "Stop tracking from BaseActivity");
    }

    public void pauseTracking() {
        TrackingManager.getITracker().stopTracking(getApplicationContext(), "Pause tracking from BaseActivity");
    }

    /**
     * Clears the rest state (epoch rest start, resting false) and saves it before
     * checkTrackingStatus re-reads preferences, so the resting check there no longer sends it to
     * the stop branch.
     */
    public void resumeTracking() {
        Preferences preferences = PreferencesManager.getInstance().getPreferences();
        preferences.setRestStartTime(new Date(0));
        preferences.setResting(false);
        PreferencesManager.getInstance().savePreferences(preferences);
        Log.d("TRACKING", "resumeTracking()");
        ShipmentService.getInstance().startTracking(TAG, getApplicationContext());
        checkTrackingStatus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogCount = 0;

        // Bound to the thread running onCreate, the main thread, so runnables posted by
        // showMockProgressDialog run there; it stays null until onCreate runs.
        mHandler = new Handler();
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AppTheme);


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }


    @Override
    protected void onStop() {
        super.onStop();
        mProgressDialogCount = 0;
    }

    @Override
    protected void onResume() {

        // Event bus
        EventBus.getDefault().removeAllStickyEvents();
        // removeAllStickyEvents acts on the default bus, so it drops sticky events for every
        // subscriber. EventBus throws when a subscriber registers twice, which the check avoids.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the register in onResume, so onEvent handlers run only while this activity is
        // in the foreground.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }


    // -------------------------------------------------------------------------------------------------------------
    // PROGRESS DIALOG -----------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------------
    public void showProgressDialog() {
        showProgressDialog("Loading...");
    }

    public void showProgressDialog(String mMessage) {
        mProgressDialogCount++;
    }


    public void showMockProgressDialog() {
        showMockProgressDialog("Loading...");
    }

    public void showMockProgressDialog(String mMessage) {
        showProgressDialog();

        // Posts the dismiss 1500 ms later on mHandler, which onCreate must already have created.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 1500);

    }

    public void dismissProgressDialog() {

    }

    /**
     * EventBus delivers ErrorEvent here by the onEvent method name. Without a RetrofitError or
     * response it records only ErrorEvent; otherwise the status picks a branch. For example, a 401
     * inside LoginActivity skips the first branch, matches none of 460, 462 or 500, and is
     * recorded as UnhandledReturn.
     */
    public void onEvent(ErrorEvent event) {
        Log.d("EVENT", "ErrorEvent BaseActivity.java");
        dismissProgressDialog();
        Log.d("err", event.getMessage());
        RetrofitError retrofitError = event.getRetrofitError();
        if (retrofitError != null && retrofitError.getResponse() != null) {

            // Outside login, a 401 cancels the heartbeat alarm and clears preferences, then opens
            // login as a fresh task and returns early.
            if (retrofitError.getResponse().getStatus() == 401 && !(this instanceof LoginActivity)) {
                ShipmentService.getInstance().postEventToFirebase(this, "FourZeroOneReturn");
                //succeeded but status has to do with authentication
                Log.d("401 - error", "BaseActivity");


                cancelAlarmManager();
                PreferencesManager.getInstance().clearPreferences();
                showShipmentInputActivity();
                return;
            } else if (retrofitError.getResponse().getStatus() == 460 || retrofitError.getResponse().getStatus() == 462) {
                if (retrofitError.getResponse().getStatus() == 460) {
                    ShipmentService.getInstance().postEventToFirebase(this, "FourSixtyReturn");
                } else {
                    ShipmentService.getInstance().postEventToFirebase(this, "FourSixtyTwoReturn");
                }
                dismissProgressDialog();
                cancelAlarmManager();
                ShipmentService.getInstance().cancelTracking(TAG);
                TrackingManager.getITracker().stopTracking(getApplicationContext(), "");
                PreferencesManager.getInstance().clearPreferences();
                rebootApp();
                return;
            } else if (retrofitError.getResponse().getStatus() == 500){
                ShipmentService.getInstance().postEventToFirebase(this, "FiveHundredReturn");
            } else {
                ShipmentService.getInstance().postEventToFirebase(this, "UnhandledReturn");
            }
        } else {
            ShipmentService.getInstance().postEventToFirebase(this, "ErrorEvent");
        }

        isShowingErrorDialog();
    }

    public void showShipmentInputActivity() {

        Log.d("TRACKING", "START LoginActivity() via showShipmentInputActivity()");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole existing task, so login becomes its only
        // activity and back cannot return to the screen that failed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Same task reset, passing the shipment id, mc_id and showCancelled flag to LoginActivity
     * under those extra keys.
     */
    public void showShipmentInputActivity(String mShipmentId, String mMcId, boolean showCancelled) {

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("shipment_id", mShipmentId);
        intent.putExtra("mc_id", mMcId);
        intent.putExtra("showCancelled", showCancelled);
        startActivity(intent);
    }

    /**
     * Builds the same broadcast PendingIntent as checkTrackingStatus, here from the base context,
     * so cancelling it stops the schedule set there.
     */
    private void cancelAlarmManager() {

        Log.d(TAG, "cancelAlarmManager");

        Context context = getBaseContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HeartbeatAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * reset() rebuilds the shared REST adapter from the stored host before the new activity
     * starts; finishAffinity then closes this activity and those below it in the task.
     */
    public void rebootApp() {
        Log.d("TRACKING", "TenFourApplication.getInstance().reset() via rebootApp() BaseActivity.java");
        TenFourApplication.getInstance().reset();
        Intent mMainIntent = new Intent(this, ShipmentDetailsActivity.class);
        this.startActivity(mMainIntent);
        this.finishAffinity();
    }
}

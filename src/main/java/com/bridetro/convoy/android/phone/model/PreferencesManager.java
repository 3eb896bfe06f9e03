/*
 * Persists a Preferences snapshot into one private SharedPreferences file and rebuilds it from
 * there, through a lazily created process-wide instance. savePreferences copies every field to its
 * own key and commits. getPreferences reads each key back with a fallback, turning stored zero
 * times into epoch Dates and filling both location intervals from fixed defaults instead of
 * storage. clearPreferences writes a fresh Preferences over the same keys, but first reads back
 * the opening-message flag, both tracking messages and the verify time so they survive. All three
 * methods share the key constants, so a key renamed in one place must be renamed in the others.
 */
package com.bridetro.convoy.android.phone.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridetro.convoy.android.phone.TenFourApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PreferencesManager {

    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * instance written by another thread.
     */
    private static volatile PreferencesManager instance = null;
    private static final String PREFS_FILE_NAME = "com.tenfour.Preferences";
    /**
     * Returned by getPreferences as the problem message whenever none has been stored;
     * clearPreferences carries the current value forward rather than resetting it.
     */
    private static final String defaultProblemMessage = "There has been a problem acquiring a GPS signal from this device.  Please open Settings and ensure access to Location Services is set to \"Always\"\n        Alternatively, the application can continue to be used in Edit-Only mode without tracking";
    private static final String defaultFailureMessage = "There continues to be a problem acquiring a GPS signal from this device.  The application will now be placed into Edit-Only mode and can continue to be used without sending location information.  If this is not the intended behavior, please contact Support or your Dispatcher";
    /**
     * Context handed in by getInstance; every read and write opens the preferences file through
     * it.
     */
    private Context mContext;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check inside the class lock stops two threads that both saw null from building two
     * managers.
     */
    public static PreferencesManager getInstance() {

        if (PreferencesManager.instance == null) {
            synchronized (PreferencesManager.class) {
                if (PreferencesManager.instance == null) {
                    PreferencesManager.instance = new PreferencesManager(TenFourApplication.getInstance());
                }
            }
        }
        return PreferencesManager.instance;
    }

    private PreferencesManager(Context context){
        mContext = context;
    }

    /**************************************

     --==-- Keys --==--

     **************************************/

    private static final String AUTH_TOKEN = "authToken";
    private static final String BASE_URL = "baseUrl";
    private static final String LAST_STATUS_TYPE = "lastStatusType";
    private static final String TEN_FOUR_LOCATION_QUEUE = "tenFourLocationQueue";
    private static final String GOOGLE_LOCATION_QUEUE = "googleLocationQueue";
    private static final String RENDERED_GOOGLE_LOCATIONS = "renderedGoogleLocations";
    private static final String TRACKING_START_TIME = "trackingStartTime";
    private static final String RESTING_START_TIME = "restingStartTime";
    private static final String LOGIN_START_TIME = "loginStartTime";
    private static final String ASKED_USER_TO_UPLOAD_POD = "askedUserToUploadPod";
    private static final String ASKED_USER_TO_COMPLETE = "askedUserToComplete";
    private static final String PRESENTED_OPENING_MESSAGE = "presentedOpeningMessage";
    private static final String SHIPMENT_ID = "shipmentId";
    private static final String LOCATION_UPDATE_INTERVAL = "locationUpdateInterval";
    private static final String LOCATION_POST_INTERVAL = "DEFAULT_LOCATION_POST_INTERVAL";
    private static final String DISPLACEMENT = "displacement";
    private static final String IS_SLEEPING = "isSleeping";
    private static final String IS_SHOWING_QUEUE = "isShowingQueue";
    private static final String IS_EDIT_MODE = "isEditMode";
    private static final String DID_SET_CALENDAR = "didSetCalendar";

    private static final String TRACKING_PROBLEM_MESSAGE = "trackingProblemMessage";
    private static final String TRACKING_FAILURE_MESSAGE = "trackingFailureMessage";
    private static final String IS_TRACKING_PROBLEM = "isTrackingProblem";
    private static final String VERIFY_TRACKING_TIME = "verifyTrackingTime";

    private static final String MOTOR_CARRIER_ID = "motorCarrierId";
    private static final String TRACKING = "tracking";
    /**
     * 30 seconds is 30000 ms and the post interval below is 2 minutes, or 120000 ms.
     */
    private static final long DEFAULT_LOCATION_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    private static final long DEFAULT_LOCATION_POST_INTERVAL = TimeUnit.MINUTES.toMillis(2);

    /**************************************

     --==-- Public Methods --==--

     **************************************/

    private SharedPreferences getSharedPreference() {

        // Looked up on each call rather than cached; the platform hands back the same
        // SharedPreferences object for the same name within a process, so every method here works
        // on one shared store.
        return mContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void savePreferences(Preferences data) {

        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor SPEditor = sp.edit();

        SPEditor.putBoolean(DID_SET_CALENDAR,
                data.isDidSetCalendar());

        // Logs only whether the token is non-empty, not the token itself.
        Log.d("TRACKING", "savePreferences AuthToken present: " + (data.getAuthToken() != null && !data.getAuthToken().isEmpty()));
        SPEditor.putString(AUTH_TOKEN, data.getAuthToken());
        Log.d("TRACKING", "savePreferences baseURL: " + data.getBaseUrl());
        SPEditor.putString(BASE_URL, data.getBaseUrl());
        SPEditor.putInt(LAST_STATUS_TYPE, data.getLastStatusType());
        SPEditor.putString(TEN_FOUR_LOCATION_QUEUE, data.getTenFourLocationQueue());
        SPEditor.putString(GOOGLE_LOCATION_QUEUE, data.getGoogleLocationQueue());
        SPEditor.putString(RENDERED_GOOGLE_LOCATIONS, data.getRenderedGoogleLocations());

        // Dates are stored as epoch milliseconds; a null date is written as 0, which
        // getPreferences later reads back as a Date at the epoch rather than null.
        if (data.getTrackingStartTime() != null) {

            SPEditor.putLong(TRACKING_START_TIME, data.getTrackingStartTime().getTime());
        } else {
            SPEditor.putLong(TRACKING_START_TIME, 0);
        }
        if (data.getRestStartTime() != null) {

            SPEditor.putLong(RESTING_START_TIME, data.getRestStartTime().getTime());
        } else {
            SPEditor.putLong(RESTING_START_TIME, 0);
        }
        if (data.getLoginStartTime() != null) {

            SPEditor.putLong(LOGIN_START_TIME, data.getLoginStartTime().getTime());
        } else {
            SPEditor.putLong(LOGIN_START_TIME, 0);
        }

        SPEditor.putBoolean(ASKED_USER_TO_UPLOAD_POD, data.isAskedUserToUploadPod());
        SPEditor.putBoolean(ASKED_USER_TO_COMPLETE, data.isAskedUserToComplete());
        SPEditor.putBoolean(PRESENTED_OPENING_MESSAGE, data.isPresentedOpeningMessage());
        SPEditor.putString(SHIPMENT_ID, data.getShipmentId());
        SPEditor.putLong(LOCATION_UPDATE_INTERVAL,
                data.getLocationUpdateInterval());
        SPEditor.putLong(LOCATION_POST_INTERVAL,
                data.getLocationPostInterval());
        SPEditor.putFloat(DISPLACEMENT,
                data.getDisplacement());
        SPEditor.putBoolean(IS_SLEEPING,
                data.isResting());
        SPEditor.putBoolean(IS_SHOWING_QUEUE,
                data.isQueueShowing());
        SPEditor.putBoolean(IS_EDIT_MODE,
                data.isEditMode());
        SPEditor.putString(TRACKING_PROBLEM_MESSAGE,
                data.getTrackingProblemMessage());
        SPEditor.putString(TRACKING_FAILURE_MESSAGE,
                data.getTrackingFailureMessage());
        SPEditor.putBoolean(IS_TRACKING_PROBLEM,
                data.isTrackingProblem());

        SPEditor.putLong(VERIFY_TRACKING_TIME,
                data.getVerifyTrackingTime());

        // commit applies all the puts above as one batch, writing synchronously on the calling
        // thread; its success result is ignored.
        SPEditor.commit();
    }

    public Preferences getPreferences() {

        SharedPreferences sp = getSharedPreference();
        Preferences data = new Preferences();

        // Fallbacks apply only when a key was never written or was removed: on a fresh install
        // this yields an empty token and base URL, status type -1, and empty queues and shipment
        // id.
        data.setAuthToken(sp.getString(AUTH_TOKEN, ""));
        Log.d("TRACKING", "PreferencesManager.java - GetPreferences AuthToken present: " + (data.getAuthToken() != null && !data.getAuthToken().isEmpty()));
        data.setBaseUrl(sp.getString(BASE_URL, ""));
        Log.d("TRACKING", "Get base url in getPreferences: " + data.getBaseUrl());
        data.setDidSetCalendar(sp.getBoolean(DID_SET_CALENDAR, false));

        data.setLastStatusType(sp.getInt(LAST_STATUS_TYPE, -1));
        data.setTenFourLocationQueue(sp.getString(TEN_FOUR_LOCATION_QUEUE, ""));
        data.setGoogleLocationQueue(sp.getString(GOOGLE_LOCATION_QUEUE, ""));
        data.setRenderedGoogleLocations(sp.getString(RENDERED_GOOGLE_LOCATIONS, ""));

        // A missing or zero value becomes new Date(0), so callers always get a non-null Date and
        // must compare getTime() with 0 to detect an unset time.
        long long_trackingStartTime = sp.getLong(TRACKING_START_TIME, 0);
        Date trackingStartTime = new Date(long_trackingStartTime);
        data.setTrackingStartTime(trackingStartTime);

        long long_restingStartTime = sp.getLong(RESTING_START_TIME, 0);
        Date restingStartTime = new Date(long_restingStartTime);
        data.setRestStartTime(restingStartTime);

        long long_loginStartTime = sp.getLong(LOGIN_START_TIME, 0);
        Date loginStartTime = new Date(long_loginStartTime);
        data.setLoginStartTime(loginStartTime);

        data.setAskedUserToUploadPod(sp.getBoolean(ASKED_USER_TO_UPLOAD_POD, false));
        data.setAskedUserToComplete(sp.getBoolean(ASKED_USER_TO_COMPLETE, false));
        data.setPresentedOpeningMessage(sp.getBoolean(PRESENTED_OPENING_MESSAGE, false));
        data.setShipmentId(sp.getString(SHIPMENT_ID, ""));
        // Stored interval values are not read back here; the returned update and post intervals
        // are always 30000 ms and 120000 ms.
        data.setLocationUpdateInterval(DEFAULT_LOCATION_INTERVAL);
        data.setLocationPostInterval(DEFAULT_LOCATION_POST_INTERVAL);
        data.setDisplacement(sp.getFloat(DISPLACEMENT, 0));
        // The resting flag is stored under the IS_SLEEPING key.
        data.setResting(sp.getBoolean(IS_SLEEPING, false));
        data.setQueueShowing(sp.getBoolean(IS_SHOWING_QUEUE, false));
        data.setEditMode(sp.getBoolean(IS_EDIT_MODE, false));

        // Falls back to 30000 when never stored, the same number as DEFAULT_LOCATION_INTERVAL.
        data.setVerifyTrackingTime(sp.getLong(VERIFY_TRACKING_TIME, 30000));

        // The default messages apply until a message is saved; saving a null message removes the
        // key, since putString with null acts as remove, so the default reappears on the next
        // read.
        data.setTrackingProblemMessage(sp.getString(
                TRACKING_PROBLEM_MESSAGE, defaultProblemMessage));
        data.setTrackingFailureMessage(sp.getString(
                TRACKING_FAILURE_MESSAGE, defaultFailureMessage));
        data.setTrackingProblem(sp.getBoolean(IS_TRACKING_PROBLEM, false));

        return data;
    }

    public void clearPreferences() {

        // Starts from a new Preferences, so any field not set below takes its constructor default:
        // the base URL, calendar flag, last status type, displacement, resting flag, rest start
        // time, both asked-user flags and both intervals.
        Preferences data = new Preferences();

        data.setGoogleLocationQueue("");
        data.setTenFourLocationQueue("");
        // null is passed to putString below, which removes the key, so the next getPreferences
        // returns the empty-string fallback.
        data.setRenderedGoogleLocations(null);
        data.setShipmentId("");
        data.setAuthToken("");

        Log.d("TRACKING", "PreferencesManager.java - Auth Token CLEARED! " + data.getAuthToken());

        data.setLoginStartTime(null);
        data.setTrackingStartTime(null);
        // Each getPreferences call re-reads what is stored now, before the editor below commits,
        // so clearing keeps the opening-message flag, both tracking messages and the verify time.
        data.setPresentedOpeningMessage(getPreferences().isPresentedOpeningMessage());
        data.setQueueShowing(false);
        data.setLoginStartTime(null);
        data.setEditMode(false);
        data.setTrackingProblem(false);
        data.setTrackingFailureMessage(
                getPreferences().getTrackingFailureMessage());
        data.setTrackingProblemMessage(
                getPreferences().getTrackingProblemMessage());

        data.setVerifyTrackingTime(getPreferences().getVerifyTrackingTime());

        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor SPEditor = sp.edit();

        SPEditor.putBoolean(DID_SET_CALENDAR,
                data.isDidSetCalendar());

        Log.d("TRACKING", "clearPreferences AuthToken: " + data.getAuthToken());
        // Writes an empty token, so getPreferences afterwards reports the token as absent.
        SPEditor.putString(AUTH_TOKEN, data.getAuthToken());
        Log.d("TRACKING", "clearPreferences Base Url: " + data.getBaseUrl());
        SPEditor.putString(BASE_URL, data.getBaseUrl());
        SPEditor.putInt(LAST_STATUS_TYPE, data.getLastStatusType());
        SPEditor.putString(TEN_FOUR_LOCATION_QUEUE, data.getTenFourLocationQueue());
        SPEditor.putString(GOOGLE_LOCATION_QUEUE, data.getGoogleLocationQueue());
        SPEditor.putString(RENDERED_GOOGLE_LOCATIONS, data.getRenderedGoogleLocations());

        // Uses the same null-to-0 mapping as savePreferences; the tracking and login times nulled
        // above are stored as 0.
        if (data.getTrackingStartTime() != null) {

            SPEditor.putLong(TRACKING_START_TIME, data.getTrackingStartTime().getTime());
        } else {
            SPEditor.putLong(TRACKING_START_TIME, 0);
        }
        if (data.getRestStartTime() != null) {

            SPEditor.putLong(RESTING_START_TIME, data.getRestStartTime().getTime());
        } else {
            SPEditor.putLong(RESTING_START_TIME, 0);
        }
        if (data.getLoginStartTime() != null) {

            SPEditor.putLong(LOGIN_START_TIME, data.getLoginStartTime().getTime());
        } else {
            SPEditor.putLong(LOGIN_START_TIME, 0);
        }

        SPEditor.putBoolean(ASKED_USER_TO_UPLOAD_POD, data.isAskedUserToUploadPod());
        SPEditor.putBoolean(ASKED_USER_TO_COMPLETE, data.isAskedUserToComplete());
        SPEditor.putBoolean(PRESENTED_OPENING_MESSAGE, data.isPresentedOpeningMessage());
        SPEditor.putString(SHIPMENT_ID, data.getShipmentId());
        SPEditor.putLong(LOCATION_UPDATE_INTERVAL,
                data.getLocationUpdateInterval());
        SPEditor.putLong(LOCATION_POST_INTERVAL,
                data.getLocationPostInterval());
        SPEditor.putFloat(DISPLACEMENT, data.getDisplacement());
        SPEditor.putBoolean(IS_SLEEPING,
                data.isResting());
        SPEditor.putBoolean(IS_SHOWING_QUEUE,
                data.isQueueShowing());
        SPEditor.putBoolean(IS_EDIT_MODE,
                data.isEditMode());
        SPEditor.putString(TRACKING_PROBLEM_MESSAGE,
                data.getTrackingProblemMessage());
        SPEditor.putString(TRACKING_FAILURE_MESSAGE,
                data.getTrackingFailureMessage());
        SPEditor.putBoolean(IS_TRACKING_PROBLEM,
                data.isTrackingProblem());

        SPEditor.putLong(VERIFY_TRACKING_TIME,
                data.getVerifyTrackingTime());

        // As in savePreferences, every key goes out in one synchronous batch.
        SPEditor.commit();
        Log.d("TRACKING", "PreferencesManager.java - PREFERENCES CLEARED! " + data.getAuthToken());
    }

}

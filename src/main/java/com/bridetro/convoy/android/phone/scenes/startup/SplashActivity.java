/*
 * Startup screen that loads host and remote settings and then decides where the user goes.
 * onCreate copies the stored host URL into the application object, then starts an asynchronous
 * remote config fetch. When the fetch completes, successfully or not, a first-ever launch shows a
 * one-time message whose OK button opens shipment details, and any other launch runs
 * launchActivity. launchActivity stores the tracking settings, then compares the installed build
 * with the remote current and minimum builds to pick shipment details, an optional update prompt
 * or a blocking one. The onPause flag makes onResume repeat that check after the user comes back,
 * for example from the store.
 */
package com.bridetro.convoy.android.phone.scenes.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.model.Preferences;
import com.bridetro.convoy.android.phone.model.PreferencesManager;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds the fetched or default values that launchActivity reads by key.
     */
    final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Set when the activity pauses and cleared on resume, so onResume reruns launchActivity only
     * after the screen was left and returned to, not on the first resume.
     */
    boolean onPause = false;
    /**
     * Filled by launchActivity and opened by the Update buttons; it stays empty until
     * launchActivity runs.
     */
    String storeUrl = "";
    String lastBuildMessageDisplayed = "0";
    /**
     * Remote current build as a decimal string, "0" when the remote value is empty; the
     * suggest-update dialog also compares it with the build it saved last time.
     */
    String currentBuild = "0";
    /**
     * Kept so that a repeat call can dismiss the dialog already on screen.
     */
    AlertDialog requiredUpdateDialog;
    String firstLaunchMessage = "Roadline Mobile is now Visibility Drive brought to you by Harborview Freight!  It is the same great app, just with an updated look and feel.  You will continue to notice small branding changes as we complete the transition over the next few releases.  We hope you enjoy it.  As always, please send any questions through your standard support channels";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The host URL is set before the fetch starts, so it is in place before any screen opened
        // from the fetch callback runs.
        setupHostUrl();
        initFirebaseThenLaunchActivity();
    }

    private void setupHostUrl() {
        // A missing "host_url" key yields "".
        String host_url = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE).getString("host_url","");
        TenFourApplication.getInstance().setHostUrl(host_url);
        Log.d("TRACKING-HOST", "SplashActivity.java - hostUrl: " + host_url);
    }

    private void initFirebaseThenLaunchActivity(){
        // Remote values fetched within the last 3600 seconds are reused from cache instead of
        // being fetched again.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The XML defaults supply each key's value when nothing has been fetched or activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        ShipmentService.getInstance().postEventToFirebase(this, "SplashScreenRendered");
        // Passing the activity binds the listener to its lifecycle, so the listener is removed
        // once the activity stops.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("FIREBASE", "Config params updated: " + updated);
                        }
                        else {
                            Log.d("FIREBASE", "Failed fetch");
                        }
                        // Runs on success and failure alike; after a failed fetch the values come
                        // from the last activated set or the defaults. isFirstLaunch records the
                        // launch as it checks, so this branch is taken only once until the app's
                        // data is cleared.
                        if(isFirstLaunch()){
                            showMessageDialog("",firstLaunchMessage);
                        }
                        else{
                            launchActivity();}
                    }
                });
    }

    private void launchActivity(){
        this.storeUrl = mFirebaseRemoteConfig.getString("store_url_android");
        String minimumBuild = mFirebaseRemoteConfig.getString("minimum_build_android");
        this.currentBuild = mFirebaseRemoteConfig.getString("current_build_android");
        // verify_tracking_time must be a whole number; an empty or non-numeric value makes
        // Long.parseLong throw NumberFormatException, and the navigation below does not run.
        this.setTrackingTimerAndMessage(Long.parseLong(mFirebaseRemoteConfig.getString("verify_tracking_time")),
                mFirebaseRemoteConfig.getString("tracking_problem_message_android"),
                mFirebaseRemoteConfig.getString("tracking_failure_message_android"));
        lastBuildMessageDisplayed = "";
        // Empty remote strings become "0", so Integer.parseInt does not fail and a missing value
        // never asks for an update.
        if (minimumBuild.equals("")) {
            minimumBuild = "0";
        }

        if (this.currentBuild.equals("")) {
            this.currentBuild = "0";
        }

        int builddVersionRequired = Integer.parseInt(minimumBuild);
        // Version code of the installed build
        int buildVersionInstalled = 168;
        // Example: installed 168 with current "170" and minimum "169" gives the required dialog,
        // minimum "160" gives the suggested one, and current "168" or "0" goes straight to
        // shipment details. The minimum is checked only when a newer current build exists.
        if (buildVersionInstalled < Integer.parseInt(this.currentBuild)) {
            Log.d("SplashActivity", "NEW BUILD AVAILABLE");
            if (buildVersionInstalled < builddVersionRequired) {
                Log.d("SplashActivity", "UPDATE IS MANDATORY");
                showRequiredUpdateDialog();
            } else {
                showSuggestUpdateDialog();
            }
        } else {
            showShipmentDetailActivity();
        }
    }

    /**
     * Read-modify-write of the shared preferences object: the three tracking values replace the
     * stored ones and the whole object is saved back.
     */
    private void setTrackingTimerAndMessage(long trackingTime, String trackingProblemMessage, String trackingFailedtMessage){
        PreferencesManager pm = PreferencesManager.getInstance();
        Preferences preferences = pm.getPreferences();
        preferences.setVerifyTrackingTime(trackingTime);
        preferences.setTrackingProblemMessage(trackingProblemMessage);
        preferences.setTrackingFailureMessage(trackingFailedtMessage);
        pm.savePreferences(preferences);
    }

    private void showShipmentDetailActivity() {
        this.startActivity(new Intent(this, ShipmentDetailsActivity.class));
        // finishAffinity also closes this splash and the activities below it in the task, so Back
        // does not return here.
        this.finishAffinity();
    }

    private void showSuggestUpdateDialog() {
        // This is the default preferences file, not the activity-private one that isFirstLaunch
        // uses.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String lastBuildMessage = preferences.getString("lastDisplayBuild", "0");
        // The prompt appears once per advertised build: stored "0" with current "170" shows it and
        // saves "170", and a later run with current still "170" goes straight to shipment details.
        if (lastBuildMessage.equals(this.currentBuild)) {
            showShipmentDetailActivity();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("An app update is available in the Play Store.").setTitle("Update Available");
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store URL with the generic view action. Shipment details is not
                    // started here, so returning to the app resumes it and reruns launchActivity,
                    // which now finds this build recorded and moves on.
                    Intent myIntent = new Intent("android.intent.action.VIEW");
                    myIntent.setData(Uri.parse(storeUrl));
                    startActivity(myIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showShipmentDetailActivity();
                }
            });
            // Back and taps outside the dialog cannot close it; only the two buttons act.
            builder.setCancelable(false);
            AlertDialog updateDialog = builder.create();
            // The build is saved before the dialog shows, so it counts as displayed whether the
            // user presses a button or leaves the app.
            preferences.edit().putString("lastDisplayBuild", currentBuild).apply();
            updateDialog.show();
        }
    }

    /**
     * No button leaves this dialog. After a trip to the store, onResume shows it again, in place of
     * the old one, while the installed build is still below the minimum.
     */
    private void showRequiredUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("An app update is required to function correctly.").setTitle("Update Required");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent("android.intent.action.VIEW");
                myIntent.setData(Uri.parse(storeUrl));
                startActivity(myIntent);
            }
        });
        builder.setCancelable(false);
        AlertDialog updateDialog = builder.create();
        if (requiredUpdateDialog != null) {
            requiredUpdateDialog.dismiss();
        }
        requiredUpdateDialog = updateDialog;
        updateDialog.show();
    }

    /**
     * Used only for the first-launch message. Its OK goes straight to shipment details, so that
     * launch skips the build check and does not store the tracking values that launchActivity
     * saves.
     */
    private void showMessageDialog(String messageTitle, String messageText){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageText).setTitle(messageTitle);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showShipmentDetailActivity();
            }
        });
        builder.setCancelable(false);
        AlertDialog messageDialog = builder.create();
        messageDialog.show();
    }

    protected void onPause() {
        super.onPause();
        this.onPause = true;
    }

    protected void onResume() {
        super.onResume();
        if (this.onPause) {
            // Repeats the whole check with the values already activated; no new fetch is made
            // here.
            this.launchActivity();
        }
        this.onPause = false;
    }

    private boolean isFirstLaunch() {
        // getPreferences uses a file private to this activity class.
        SharedPreferences preferences = getPreferences(
                MODE_PRIVATE);
        // The key holds true once any launch has been checked, so false means there was no earlier
        // launch.
        boolean launchedBefore = preferences.getBoolean("first_launch", false);
        if(!launchedBefore){
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("first_launch", true);
            // commit writes synchronously, so the mark is stored before the method returns.
            edit.commit();
        }
        return !launchedBefore;
    }
}

/*
 * Checks Firebase Remote Config build numbers at launch and either sends the user on to
 * ShipmentDetailsActivity or shows an update dialog first. The flow starts in onCreate. It sets
 * the defaults, then fetches new config values. Once the fetch completes it calls launchActivity,
 * which compares the config's build numbers against 168 and picks one of three outcomes. The
 * onPause flag lets onResume run that same check again when the user returns, for example from the
 * store link. The only state shared between calls is the config instance, storeUrl, currentBuild
 * and the current required-update dialog.
 */
package com.bridetro.convoy.android.phone.scenes.startup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.bridetro.convoy.android.phone.R
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity
import com.bridetro.convoy.android.phone.service.ShipmentService

class StartUpActivity : AppCompatActivity() {

    internal var onPause: Boolean = false
    internal val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    internal var storeUrl = ""
    internal var lastBuildMessageDisplayed = "0"
    internal var currentBuild = "0"
    internal var requiredUpdateDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFirebaseThenLaunchActivity()
    }

    private fun initFirebaseThenLaunchActivity() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config)
        ShipmentService.getInstance().postEventToFirebase(this, "SplashScreenRendered")

        // update config
        val cacheExpiration: Long = 1000
        // The expiration is in seconds, so values cached less than 1000 seconds ago are reused.
        // The listener is bound to this activity, and launchActivity runs even when the fetch
        // fails, using the values activated earlier or the XML defaults.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activateFetched()
            }
            launchActivity()
        }
    }

    private fun launchActivity() {
        storeUrl = mFirebaseRemoteConfig.getString("store_url_android")
        val minimumBuild = mFirebaseRemoteConfig.getString("minimum_build_android")
        currentBuild = mFirebaseRemoteConfig.getString("current_build_android")
        lastBuildMessageDisplayed = ""

        // A config value that is not an integer string makes toInt throw here.
        val minimumBuildInt = minimumBuild.toInt()
        val currentBuildInt = currentBuild.toInt()
        // With current 170 and minimum 165, the suggest dialog is shown. With current 170 and
        // minimum 169, the update is mandatory. With current 168 or lower, the user goes straight
        // on.
        if (168 < currentBuildInt) {
            Log.d("SplashActivity", "NEW BUILD AVAILABLE")
            if (168 < minimumBuildInt) {
                Log.d("SplashActivity", "UPDATE IS MANDATORY")
                showRequiredUpdateDialog()
            } else {
                showSuggestUpdateDialog()
            }
        } else {
            showShipmentDetailActivity()
        }
    }

    // show the ShipmentDetailsActivity
    private fun showShipmentDetailActivity() {
        val intent = Intent(this, ShipmentDetailsActivity::class.java)
        startActivity(intent)
        // finishAffinity removes this screen and the activities below it in the task with the same
        // affinity, so Back does not return here.
        finishAffinity()
    }

    // show the update dialog suggestions
    private fun showSuggestUpdateDialog() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The saved build is written just before the dialog shows, so each advertised build is
        // suggested only once. On the next check with the same build, the user goes straight to
        // details.
        if (prefs.getString("lastDisplayBuild", "0") == currentBuild) {
            showShipmentDetailActivity()
        } else {
            val alertBuilder = AlertDialog.Builder(this)
                    .setMessage("An app update is available in the Play Store.")
                    .setTitle("Update Available")

            // Opening the store pauses this activity. On return, onResume reruns the check, the
            // saved build now matches, and the user continues to details.
            alertBuilder.setPositiveButton("Update") { di, which ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(storeUrl)
                this@StartUpActivity.startActivity(intent)
                di.dismiss()
            }
            alertBuilder.setNegativeButton("Not Now") { di, which ->
                showShipmentDetailActivity()
            }

            alertBuilder.setCancelable(false)
            val dialog: AlertDialog = alertBuilder.create()
            prefs.edit().putString("lastDisplayBuild", currentBuild).apply()
            dialog.show()
        }
    }

    // show the update Dialog as a requirement
    private fun showRequiredUpdateDialog() {
        val alertBuilder = AlertDialog.Builder(this)
            .setMessage("An app update is required to function correctly.")
            .setTitle("Update Required")

        // Neither this button nor Back closes the dialog, so it stays until onResume calls
        // launchActivity again, which puts a new one in its place.
        alertBuilder.setPositiveButton("Update") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(storeUrl)
            this@StartUpActivity.startActivity(intent)
        }

        alertBuilder.setCancelable(false)
        val dialog: AlertDialog = alertBuilder.create()
        // Dismissing the previous dialog keeps only one required-update dialog on screen when
        // onResume repeats the check.
        requiredUpdateDialog?.dismiss()
        requiredUpdateDialog = dialog
        dialog.show()
    }


    override fun onPause() {
        super.onPause()
        onPause = true
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after onCreate finds the flag false, so only the fetch callback
        // triggers the check at startup. Later resumes recheck without fetching again.
        if (onPause) {
            launchActivity()
        }
        onPause = false
    }
}

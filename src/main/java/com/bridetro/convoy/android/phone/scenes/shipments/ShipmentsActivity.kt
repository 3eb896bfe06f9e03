/*
 * Shows the shipments handed over in the intent as a vertical list and waits on the default
 * EventBus for the result of picking one. Opening the screen marks the queue as showing and
 * empties the stored auth token. A ShipmentReceivedEvent stores the new token, clears the queue
 * location values and the flag, then opens ShipmentDetailsActivity and finishes. An ErrorEvent
 * only drops the flag and shows a toast. Each preference change reads the PreferencesManager
 * singleton's object, edits it and saves it back.
 */
package com.bridetro.convoy.android.phone.scenes.shipments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridetro.convoy.android.phone.R
import com.bridetro.convoy.android.phone.event.ErrorEvent
import com.bridetro.convoy.android.phone.model.Preferences
import com.bridetro.convoy.android.phone.model.PreferencesManager
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity
import com.bridetro.convoy.android.phone.service.ShipmentService
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent

import de.greenrobot.event.EventBus

class ShipmentsActivity : AppCompatActivity() {

    /**
     * Assigned in initViews, which onCreate calls; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerViewAdapter: ShipmentsRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipments)

        // The extra may be absent; the list is then empty.
        val shipmentsViewModelList = intent.getSerializableExtra("shipments") as ShipmentsViewModelList? ?: ShipmentsViewModelList(emptyList())
        // Always gets a non-null list here, because the fallback above turns a missing extra into
        // an empty one.
        initViews(shipmentsViewModelList)

        // Runs on every creation, including recreation after a rotation, so the auth token is
        // emptied each time the screen is built.
        setQueueVisibilityPreference(true)
        // Reports the "ShipmentQueueViewed" event through ShipmentService for each creation.
        ShipmentService.getInstance().postEventToFirebase(this, "ShipmentQueueViewed")
    }

    private fun initViews(shipmentsViewModelList: ShipmentsViewModelList?) {
        recyclerViewAdapter = ShipmentsRecyclerViewAdapter(applicationContext, shipmentsViewModelList?.shipmentsViewModelList)
        // After construction the list is set again and the context is replaced, so the adapter
        // ends up holding baseContext rather than applicationContext.
        recyclerViewAdapter.shipmentsViewModelList = shipmentsViewModelList?.shipmentsViewModelList
        recyclerViewAdapter.context = baseContext

        val shipmentsRecyclerView = findViewById(R.id.shipments_recycler_view) as RecyclerView
        val context = shipmentsRecyclerView.context
        // The default LinearLayoutManager orientation is vertical, so rows stack one per line.
        shipmentsRecyclerView.layoutManager = LinearLayoutManager(context)
        shipmentsRecyclerView.adapter = recyclerViewAdapter
    }

    /**
     * Set the preference that indicates the queue is being viewed and clear the auth token
     */
    private fun setQueueVisibilityPreference(isVisible: Boolean) {
        val preferencesManager = PreferencesManager.getInstance()
        val preferences = preferencesManager.preferences
        preferences.isQueueShowing = isVisible
        preferences.authToken = ""
        preferencesManager.savePreferences(preferences)
    }

    /**
     * Clear map preferences that pertain to the queue
     */
    private fun clearQueueAndVisibilityPreference() {
        val preferencesManager = PreferencesManager.getInstance()
        val preferences = preferencesManager.preferences
        preferences.tenFourLocationQueue = ""
        preferences.googleLocationQueue = ""
        preferences.isQueueShowing = false
        preferencesManager.savePreferences(preferences)
    }

    /**
     * Clear visibility preference without clearing map preferences
     */
    private fun clearVisibilityPreference() {
        val preferencesManager = PreferencesManager.getInstance()
        val preferences = preferencesManager.preferences
        preferences.isQueueShowing = false
        preferencesManager.savePreferences(preferences)
    }

    /**
     * Method subscribes to ShipmentReceivedEvent and is called when a post is made
     * to the eventbus. It stores the received token and opens the shipment details.
     *
     * @param shipmentReceivedEvent event fired after Shipment is retrieved
     */
    fun onEvent(shipmentReceivedEvent: ShipmentReceivedEvent) {
        Log.d("EVENT", "ShipmentReceivedEvent.java - ShipmentsActivity.kt")
        // Unregistering first keeps a second ShipmentReceivedEvent or a later ErrorEvent from
        // reaching an activity that is about to finish.
        EventBus.getDefault().unregister(this)
        val shipmentDetailsResponseObject = shipmentReceivedEvent.responseObject
        val preferencesManager = PreferencesManager.getInstance()
        val queuePreferences: Preferences = preferencesManager.preferences

        // The token comes from the response's access_token field; the four edits below are written
        // together by the single savePreferences call.
        queuePreferences.authToken = shipmentDetailsResponseObject.access_token
        queuePreferences.tenFourLocationQueue = ""
        queuePreferences.googleLocationQueue = ""
        queuePreferences.isQueueShowing = false

        Log.d("TRACKING", "ShipmentsActivity.kt - Auth Token Set")
        PreferencesManager.getInstance().savePreferences(queuePreferences)
        ShipmentService.getInstance().postEventToFirebase(this, "StartShipmentFromQueue")
        // initTracking=true is passed to the details screen, and finish() removes this list from
        // the back stack so Back does not return to it.
        val intent = Intent(this, ShipmentDetailsActivity::class.java)
        intent.putExtra("initTracking", true)
        startActivity(intent)
        finish()
    }

    /**
     * The activity stays open and registered, so another shipment can be picked after the toast.
     */
    fun onEvent(errorEvent: ErrorEvent) {
        Log.d("EVENT", "ErrorEvent ShipmentsActivity ")
        clearVisibilityPreference()
        Toast.makeText(applicationContext, "Unable to access shipment", Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // onPause keeps the subscription, so on return from a pause the activity is still
        // registered; greenrobot EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The subscription is kept while paused; events still arrive until
     * onEvent(ShipmentReceivedEvent) or onDestroy unregisters.
     */
    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Clears the token and the flag but keeps the queue location values, unlike the
     * ShipmentReceivedEvent path.
     */
    override fun onBackPressed() {
        //clear pref and kill activity on back press.
        val preferencesManager = PreferencesManager.getInstance()
        val preferences = preferencesManager.preferences
        preferences.authToken = ""
        preferences.isQueueShowing = false
        PreferencesManager.getInstance().savePreferences(preferences)
        finish()
        super.onBackPressed()
    }
}

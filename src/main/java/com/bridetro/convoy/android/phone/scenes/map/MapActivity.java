/*
 * Shows one shipment on a map. The fragment is attached at once and then given the ShipmentDetail
 * unparcelled from the intent.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetro.convoy.android.phone.model.ShipmentDetail;
import com.bridetro.convoy.android.phone.service.ShipmentService;

/**
 * Hosts MapFragment for the shipment passed as the Parcelable "object" in the "bundle" extra.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShipmentService.getInstance().postEventToFirebase(this, "MapViewed");

        MapFragment mapFragment = new MapFragment();
        // commitNow attaches the fragment synchronously, so it is in place before updateShipment
        // is called below.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mapFragment).commitNow();

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without the app's class loader, the Bundle could not find the ShipmentDetail class when
        // unparcelling it.
        bundle.setClassLoader(getClassLoader());
        ShipmentDetail shipment = bundle.getParcelable("object");
        mapFragment.updateShipment(shipment);
    }
}

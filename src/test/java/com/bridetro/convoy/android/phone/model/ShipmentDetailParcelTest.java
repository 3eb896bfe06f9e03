package com.bridetro.convoy.android.phone.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShipmentDetailParcelTest {

    /**
     * The map gets the shipment through a Parcel. TF1001 has orders with and without an exception,
     * accessorials and commodities, and stops with and without notes.
     */
    @Test
    public void shipmentSurvivesParcelRoundTrip() {
        Gson gson = new Gson();
        ShipmentDetail shipment = gson.fromJson(new BackendServer(BackendServer.class.getResourceAsStream("seed.json")).shipment("TF1001"), ShipmentDetail.class);
        for (Stop stop : shipment.getStops()) {
            if (stop.getShipmentStopNotes().isEmpty()) {
                stop.setShipmentStopNotes(null); // Stop reads an empty notes array back as null, as it says
            }
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shipment, 0);
        parcel.setDataPosition(0);
        ShipmentDetail copy = parcel.readParcelable(ShipmentDetail.class.getClassLoader());

        assertEquals(gson.toJson(shipment), gson.toJson(copy));
    }
}

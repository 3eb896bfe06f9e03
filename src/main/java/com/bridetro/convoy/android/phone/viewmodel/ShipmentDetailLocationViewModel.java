/*
 * Serializable view model for one stop in a shipment's location list. It combines the map stop,
 * the display properties, the coordinates, detail entries, calendar text and stop notes. Both icon
 * flags start as false. The other fields keep Java defaults until they are set.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import com.bridetro.convoy.android.phone.model.ShipmentStopNote;

import java.io.Serializable;
import java.util.ArrayList;

public class ShipmentDetailLocationViewModel implements Serializable {
    public int listPosition;
    public MapStop stop;
    public ShipmentDetailLocationViewPropTypes location;
    public double latitude;
    public double longitude;
    public ArrayList<ShipmentDetailLocationDetailViewModel> details;
    public String calDate;
    public String calDescription;
    public boolean active;

    public boolean displayAccessorialIcon = false;
    public boolean displayExceptionIcon = false;
    public String deliveryStatusDescription;
    public ArrayList <ShipmentStopNote> shipmentStopNotes;
    public int shipmentStopDocumentCount;
}

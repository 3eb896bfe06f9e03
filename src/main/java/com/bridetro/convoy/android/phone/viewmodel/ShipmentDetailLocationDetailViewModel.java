/*
 * Serializable data for one detail entry of a shipment location. The type field says whether the
 * entry is basic, callable or info. The other fields carry the freight order id, text, pickup
 * flags, accessorial charges and any order exception.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import com.bridetro.convoy.android.phone.model.FreightOrderAccessorial;
import com.bridetro.convoy.android.phone.model.OrderException;

import java.io.Serializable;
import java.util.ArrayList;

public class ShipmentDetailLocationDetailViewModel implements Serializable {
    public ShipmentDetailLocationType type;
    public int freightOrderId;
    public String title;
    public String detail;
    public boolean pickup;
    public boolean pickupUnknown;
    public ArrayList<FreightOrderAccessorial> accessorials;
    public boolean hasException;
    public OrderException orderException;
}

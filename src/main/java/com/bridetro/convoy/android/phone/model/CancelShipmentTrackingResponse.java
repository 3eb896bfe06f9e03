package com.bridetro.convoy.android.phone.model;

import lombok.Data;

/**
 * The CancelShipmentTrackingResponse is the model for the response from
 * cancelling shipment tracking.
 */
@Data
public class CancelShipmentTrackingResponse {
    private String Name;
    private int Value;
    private int Order;
}

/*
 * Pairs an access token string with one shipment detail object.
 */
package com.bridetro.convoy.android.phone.model;

import lombok.Data;

@Data
public class ShipmentResult {
    public String access_token;
    public ShipmentDetail Shipment;
}

/*
 * Pairs a request tag with a ShipmentResult, both kept unchanged by BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.ShipmentResult;

public class ShipmentReceivedEvent extends BaseRequestEvent<ShipmentResult> {

    public ShipmentReceivedEvent(String tag, ShipmentResult result) {
        super(tag, result);
    }

}

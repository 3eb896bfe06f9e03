/*
 * Holds a request tag together with a ShipmentQueueResponse, passing both straight to
 * BaseRequestEvent's constructor.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.ShipmentQueueResponse;

public class ShipmentQueueReceivedEvent extends BaseRequestEvent<ShipmentQueueResponse> {

    public ShipmentQueueReceivedEvent(String tag, ShipmentQueueResponse responseObject) {
        super(tag, responseObject);
    }

}

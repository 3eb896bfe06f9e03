/*
 * Holds a request tag alongside a StatusesResponse, both forwarded unchanged to BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.StatusesResponse;

public class OrderStatusesReceivedEvent extends BaseRequestEvent<StatusesResponse> {

    public OrderStatusesReceivedEvent(String tag, StatusesResponse responseObject) {
        super(tag, responseObject);
    }

}

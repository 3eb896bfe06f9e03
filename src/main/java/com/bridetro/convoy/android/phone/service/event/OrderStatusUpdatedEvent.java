/*
 * Wraps a tag and a Status response, stored as given by BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class OrderStatusUpdatedEvent extends BaseRequestEvent<Status> {

    public OrderStatusUpdatedEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

/*
 * Wraps a tag and a Status response, passing both unchanged to BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class TrackingCanceledEvent extends BaseRequestEvent<Status> {

    public TrackingCanceledEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

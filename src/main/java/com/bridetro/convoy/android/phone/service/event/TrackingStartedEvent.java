/*
 * Bundles a request tag with a Status response, stored by BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class TrackingStartedEvent extends BaseRequestEvent<Status> {

    public TrackingStartedEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

/*
 * Bundles a request tag and a Status response, stored by BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class PositionSentEvent extends BaseRequestEvent<Status> {

    public PositionSentEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

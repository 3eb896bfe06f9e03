/*
 * Holds a request tag and a Status response by passing both to BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class DeleteOrderExceptionEvent extends BaseRequestEvent<Status> {

    public DeleteOrderExceptionEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

/*
 * Stores a tag with a Status response through BaseRequestEvent, adding no fields of its own.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class DeleteOrderExceptionFileEvent extends BaseRequestEvent<Status> {

    public DeleteOrderExceptionFileEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

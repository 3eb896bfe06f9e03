/*
 * Pairs a request tag with a Status response, storing both through BaseRequestEvent's constructor.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class AddOrderExceptionFileEvent extends BaseRequestEvent<Status> {

    public AddOrderExceptionFileEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

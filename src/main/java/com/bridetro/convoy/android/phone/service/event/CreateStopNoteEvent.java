/*
 * Bundles a tag and a Status response, forwarded unchanged to BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.Status;

public class CreateStopNoteEvent extends BaseRequestEvent<Status> {

    public CreateStopNoteEvent(String tag, Status responseObject) {
        super(tag, responseObject);
    }

}

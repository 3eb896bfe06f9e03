/*
 * Pairs a request tag with a RestingResponse, both stored unchanged by BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.RestingResponse;

public class RestingStatusUpdatedEvent extends BaseRequestEvent<RestingResponse> {

    public RestingStatusUpdatedEvent(String tag, RestingResponse responseObject) {
        super(tag, responseObject);
    }

}

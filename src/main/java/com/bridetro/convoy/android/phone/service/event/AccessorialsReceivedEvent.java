/*
 * Carries a request tag together with an AccessorialTypeListResponse, handing both unchanged to
 * BaseRequestEvent for storage and later retrieval.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse;

public class AccessorialsReceivedEvent extends BaseRequestEvent<AccessorialTypeListResponse> {

    public AccessorialsReceivedEvent(String tag, AccessorialTypeListResponse responseObject) {
        super(tag, responseObject);
    }

}

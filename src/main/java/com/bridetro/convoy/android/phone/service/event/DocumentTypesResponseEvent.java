/*
 * Carries a request tag with a DocumentTypesResponse, both kept by BaseRequestEvent exactly as
 * given.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;

public class DocumentTypesResponseEvent extends BaseRequestEvent<DocumentTypesResponse> {

    public DocumentTypesResponseEvent(String tag, DocumentTypesResponse responseObject) {
        super(tag, responseObject);
    }

}

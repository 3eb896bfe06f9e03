/*
 * Pairs a tag with a plain String response via BaseRequestEvent.
 */
package com.bridetro.convoy.android.phone.service.event;

public class PodUploadedEvent extends BaseRequestEvent<String> {
    
    public PodUploadedEvent(String tag, String responseObject) {
        super(tag, responseObject);
    }

}

/*
 * Generic holder pairing a string tag with a response of type T; subclasses only fix T and forward
 * both constructor arguments.
 */
package com.bridetro.convoy.android.phone.service.event;

public abstract class BaseRequestEvent<T> {

    /**
     * The constructor always overwrites this default, so a null tag passed in stays null.
     */
    private String mTag = "";
    private T mResponseObject;
    
    public BaseRequestEvent(String tag, T responseObject) {
        mTag = tag;
        mResponseObject = responseObject;
    }
    
    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }
    
    public void setResponseObject(T responseObject) {
        mResponseObject = responseObject;
    }
    
    public T getResponseObject() {
        return mResponseObject;
    }
}

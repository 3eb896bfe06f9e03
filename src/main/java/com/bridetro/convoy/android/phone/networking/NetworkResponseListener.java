/*
 * Receives either a typed network result or a signal that the request failed.
 */
package com.bridetro.convoy.android.phone.networking;

public interface NetworkResponseListener<T> {
    void onResponseReceived(T response);
    void onError();
}

/*
 * Base for Retrofit callbacks that share one failure path: subclasses handle success, and any
 * RetrofitError is posted on the default EventBus as an ErrorEvent carrying the constructor's tag.
 */
package com.bridetro.convoy.android.phone.service;

import com.bridetro.convoy.android.phone.event.ErrorEvent;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class BaseCallback<T> implements Callback<T> {
    private String mTag;

    public BaseCallback(String tag) {
        mTag = tag;
    }

    @Override
    public void failure(RetrofitError error) {
        EventBus.getDefault().post(new ErrorEvent(mTag, error.getMessage(), "Error", error));
    }
}

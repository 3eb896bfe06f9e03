/*
 * Pairs a Retrofit Callback for type T with separate success and error handlers.
 */
package com.bridetro.convoy.android.phone.networking

import retrofit.Callback

interface NetworkRequest<T> {
    fun onResponseReceived(response: T)
    fun onError()
    val postList: Callback<T>
}

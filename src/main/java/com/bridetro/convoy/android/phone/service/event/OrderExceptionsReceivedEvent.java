/*
 * Pairs a request tag with an OrderExceptionResponse, handing both unchanged to BaseRequestEvent's
 * constructor.
 */
package com.bridetro.convoy.android.phone.service.event;

import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;

public class OrderExceptionsReceivedEvent extends BaseRequestEvent<OrderExceptionResponse> {

    public OrderExceptionsReceivedEvent(String tag, OrderExceptionResponse responseObject) {
        super(tag, responseObject);
    }

}

/*
 * Wraps a list of order exception types, with Lombok-generated accessors.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class OrderExceptionResponse {

    private ArrayList<OrderExceptionType> OrderExceptionTypes;
}

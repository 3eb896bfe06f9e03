/*
 * Holds a freight order id, description and exception type code, and toString renders them on
 * three lines.
 */
package com.bridetro.convoy.android.phone.entities;

public class AddOrderException {
    private int FreightOrderId;
    private String Description;
    private int OrderExceptionType;

    public AddOrderException(int freightOrderId, String description, int orderExceptionType) {
        FreightOrderId = freightOrderId;
        Description = description;
        OrderExceptionType = orderExceptionType;
    }

    @Override
    public String toString() {
        // "Type" is joined straight to the number, so type 3 renders as "Type3".
        return "Freight Order ID: " + FreightOrderId + "\n" +
               "Description: " + Description + "\n" +
               "Type" + OrderExceptionType;
    }
}

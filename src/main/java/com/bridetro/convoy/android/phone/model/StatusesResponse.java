/*
 * Wraps the list of Status entries received as shipment status types.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.List;

import lombok.Data;

@Data
public class StatusesResponse {
    private List<Status> ShipmentStatusTypes;
}

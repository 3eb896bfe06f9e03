/*
 * Holds a list of queued shipments plus a boxed Boolean queue-display flag.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.List;

import lombok.Data;

@Data
public class ShipmentQueueResponse {
    private List<ShipmentQueueModel> ShipmentQueue;

    Boolean AlwayShowQueueFlag;
}

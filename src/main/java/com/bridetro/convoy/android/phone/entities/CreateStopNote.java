/*
 * Wraps a single StopNote in one field, with no accessors.
 */
package com.bridetro.convoy.android.phone.entities;

public class CreateStopNote {
    private StopNote ShipmentStopNote;

    public CreateStopNote(StopNote shipmentStopNote) {
        ShipmentStopNote = shipmentStopNote;
    }
}

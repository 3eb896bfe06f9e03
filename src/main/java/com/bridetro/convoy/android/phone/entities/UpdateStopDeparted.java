/*
 * Wraps a StopDateDeparted under the field name stopDates, with no accessors.
 */
package com.bridetro.convoy.android.phone.entities;

public class UpdateStopDeparted {
    private StopDateDeparted stopDates;
    
    public UpdateStopDeparted(StopDateDeparted stopDates) {
        this.stopDates = stopDates;
    }
}

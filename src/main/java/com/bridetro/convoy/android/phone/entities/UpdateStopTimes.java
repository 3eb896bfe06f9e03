/*
 * Wraps a full StopDate, with arrival and departure, under stopDates.
 */
package com.bridetro.convoy.android.phone.entities;

public class UpdateStopTimes {
    private StopDate stopDates;
    
    public UpdateStopTimes(StopDate stopDates) {
        this.stopDates = stopDates;
    }
}

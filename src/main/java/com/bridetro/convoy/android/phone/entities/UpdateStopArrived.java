/*
 * Wraps a StopDateArrived in a field named stopDates, with no accessors.
 */
package com.bridetro.convoy.android.phone.entities;

public class UpdateStopArrived {
    private StopDateArrived stopDates;
    
    public UpdateStopArrived(StopDateArrived stopDates) {
        this.stopDates = stopDates;
    }
}

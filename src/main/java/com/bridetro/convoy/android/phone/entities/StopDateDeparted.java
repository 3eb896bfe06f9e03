/*
 * Departure-only counterpart of StopDate: a stop sequence and its departure date string.
 */
package com.bridetro.convoy.android.phone.entities;

public class StopDateDeparted {
    Integer StopSequence;
    String StopDepartureDate;
    
    public StopDateDeparted(Integer stopSequence, String stopDepartureDate) {
        StopSequence = stopSequence;
        StopDepartureDate = stopDepartureDate;
    }
}

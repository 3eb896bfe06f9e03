/*
 * Pairs a stop sequence number with arrival and departure date strings for one stop; the fields
 * are package-private with no accessors.
 */
package com.bridetro.convoy.android.phone.entities;

public class StopDate {
    Integer StopSequence;
    String StopActualArrivalDate;
    String StopDepartureDate;
    
    public StopDate(Integer stopSequence, String stopActualArrivalDate, String stopDepartureDate) {
        StopSequence = stopSequence;
        StopActualArrivalDate = stopActualArrivalDate;
        StopDepartureDate = stopDepartureDate;
    }
}

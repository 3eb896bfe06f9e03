/*
 * Arrival-only counterpart of StopDate: a stop sequence and its actual arrival date string, stored
 * as passed.
 */
package com.bridetro.convoy.android.phone.entities;

public class StopDateArrived {
    Integer StopSequence;
    String StopActualArrivalDate;

    public StopDateArrived(Integer stopSequence, String stopActualArrivalDate) {
        StopSequence = stopSequence;
        StopActualArrivalDate = stopActualArrivalDate;
    }
}

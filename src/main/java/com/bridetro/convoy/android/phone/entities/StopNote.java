/*
 * Attaches note text to a stop picked by its sequence number.
 */
package com.bridetro.convoy.android.phone.entities;

public class StopNote {
    Integer StopSequence;
    String Text;
    
    public StopNote(Integer stopSequence, String text) {
        StopSequence = stopSequence;
        Text = text;
    }
}

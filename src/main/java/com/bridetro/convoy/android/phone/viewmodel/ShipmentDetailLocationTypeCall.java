/*
 * Location detail kind that carries display text and a phone number.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public class ShipmentDetailLocationTypeCall implements ShipmentDetailLocationType, Serializable {
    public String displayString;
    public String number;
}

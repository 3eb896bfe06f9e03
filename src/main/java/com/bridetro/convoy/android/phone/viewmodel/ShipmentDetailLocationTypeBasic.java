/*
 * Location detail kind that adds no fields to the marker interface.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public class ShipmentDetailLocationTypeBasic implements ShipmentDetailLocationType, Serializable {
}

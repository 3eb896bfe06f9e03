/*
 * Marker interface with no members. It is the declared type of the type field in
 * ShipmentDetailLocationDetailViewModel.
 */
package com.bridetro.convoy.android.phone.viewmodel;

public interface ShipmentDetailLocationType {
}

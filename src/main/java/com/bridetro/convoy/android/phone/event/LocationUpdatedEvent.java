package com.bridetro.convoy.android.phone.event;

import android.location.Location;

/**
 * Carries a location update together with its accompanying data.
 */
public class LocationUpdatedEvent {

	/**
	 * Public, mutable fields; either may be null.
	 */
	public Location location;
	public String data;

	public LocationUpdatedEvent(Location l, String d) {
		location = l;
		data = d;
	}

}

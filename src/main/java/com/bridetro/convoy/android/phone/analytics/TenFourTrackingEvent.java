/*
 * Maps each analytics event constant to the display string it is reported under, which callers
 * read through getEventName.
 */
package com.bridetro.convoy.android.phone.analytics;

/**
 * Analytics events, each carrying the name it is reported under.
 */
public enum TenFourTrackingEvent {

	ApplicationOpened("Application Opened"),

	ShipmentRetrieved("Shipment Retrieved"),

	WrongShipmentButtonSelected("Wrong Shipment Button Selected"),

	StatusTrackingSelected("Start Tracking Selected"),

	StatusSelected("Status Selected"),

	PodButtonSelected("POD Button Selected"),

	PodUploaded("POD Uploaded"),

	EndTrackingSelected("End Tracking Selected"),

	/**
	 * The reported string names the origin, though the constant name does not.
	 */
	MapSelected("Map Selected for Origin"),

	MapSelectedForDestination("Map Selected for Destination");

	private String eventName = "";

	TenFourTrackingEvent(String eventName) {
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}
}

package com.bridetro.convoy.android.phone.event;

/**
 * Signals that a shipment has been exited.
 */
public class ExitShipmentEvent {

	/**
	 * Carries no data; the event type alone is the signal.
	 */
	public ExitShipmentEvent() { }
}

package com.bridetro.convoy.android.phone.event;

/**
 * Signals that location tracking has failed.
 */
public class TrackingFailureEvent {

	/**
	 * Carries no data; the event type alone is the signal.
	 */
	public TrackingFailureEvent() { }
}

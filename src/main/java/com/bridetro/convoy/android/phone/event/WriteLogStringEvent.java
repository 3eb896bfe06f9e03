package com.bridetro.convoy.android.phone.event;

/**
 * Carries a string that is to be written to the log.
 */
public class WriteLogStringEvent {

	/**
	 * Public and mutable; may be null.
	 */
	public String data;

	/**
	 * Constructs a WriteLogStringEvent instance with the provided data.
	 *
	 * @param data the string to write
	 */
	public WriteLogStringEvent(String data) {
		this.data = data;
	}
}

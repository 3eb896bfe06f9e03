/*
 * Carries an edit to an existing accessorial: the freight order id and GUID pick it, and the note
 * is the new value.
 */
package com.bridetro.convoy.android.phone.entities;

public class PutAccessorial {
	private int FreightOrderId;
	/**
	 * Unlike PostAccessorial, no type code is carried, only this identifier and the note.
	 */
	private String FreightOrderAccessorialGuid;
	private String AccessorialNote;

	public PutAccessorial(int freightOrderId, String freightOrderAccessorialGuid, String accessorialNote) {
		FreightOrderId = freightOrderId;
		FreightOrderAccessorialGuid = freightOrderAccessorialGuid;
		// All three values are stored as passed, with no null check.
		AccessorialNote = accessorialNote;
	}

	public int getFreightOrderId() {
		return FreightOrderId;
	}

	public void setFreightOrderId(int freightOrderId) {
		FreightOrderId = freightOrderId;
	}

	public String getFreightOrderAccessorialGuid() {
		return FreightOrderAccessorialGuid;
	}

	public void setFreightOrderAccessorialGuid(String freightOrderAccessorialGuid) {
		FreightOrderAccessorialGuid = freightOrderAccessorialGuid;
	}

	public String getAccessorialNote() {
		return AccessorialNote;
	}

	public void setAccessorialNote(String accessorialNote) {
		AccessorialNote = accessorialNote;
	}

}

/*
 * Carries a new accessorial for a freight order, with a numeric type code and a note, and a getter
 * and setter for each.
 */
package com.bridetro.convoy.android.phone.entities;

public class PostAccessorial {
	private int FreightOrderId;
	/**
	 * An int code of the same kind as AccessorialType.getAccessorialType(); no range is checked
	 * here.
	 */
	private int AccessorialType;
	/**
	 * May be null; the constructor stores it unchecked.
	 */
	private String AccessorialNote;

	public PostAccessorial(int freightOrderId, int accessorialType, String accessorialNote) {
		FreightOrderId = freightOrderId;
		AccessorialType = accessorialType;
		AccessorialNote = accessorialNote;
	}

	public int getFreightOrderId() {
		return FreightOrderId;
	}

	public void setFreightOrderId(int freightOrderId) {
		FreightOrderId = freightOrderId;
	}

	public int getAccessorialType() {
		return AccessorialType;
	}

	public void setAccessorialType(int accessorialType) {
		AccessorialType = accessorialType;
	}

	public String getAccessorialNote() {
		return AccessorialNote;
	}

	public void setAccessorialNote(String accessorialNote) {
		AccessorialNote = accessorialNote;
	}

}

/*
 * Identifies one accessorial to delete by its freight order id and accessorial GUID string, with a
 * getter and setter for each.
 */
package com.bridetro.convoy.android.phone.entities;

public class DeleteAccessorial {
	private int FreightOrderId;
	/**
	 * Stored as given by the constructor or setter; no format or null check is made.
	 */
	private String FreightOrderAccessorialGuid;

	public DeleteAccessorial(int freightOrderId, String freightOrderAccessorialGuid) {
		FreightOrderId = freightOrderId;
		FreightOrderAccessorialGuid = freightOrderAccessorialGuid;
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

}

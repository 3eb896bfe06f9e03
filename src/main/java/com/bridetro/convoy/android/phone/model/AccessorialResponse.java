/*
 * Holds one accessorial GUID from a response, read and replaced through a getter and setter.
 */
package com.bridetro.convoy.android.phone.model;

public class AccessorialResponse {
	/**
	 * Has the same name and type as the GUID field taken by DeleteAccessorial and PutAccessorial.
	 */
	private String FreightOrderAccessorialGuid;

	public AccessorialResponse(String freightOrderAccessorialGuid) {
		FreightOrderAccessorialGuid = freightOrderAccessorialGuid;
	}

	public String getFreightOrderAccessorialGuid() {
		return FreightOrderAccessorialGuid;
	}

	public void setFreightOrderAccessorialGuid(String freightOrderAccessorialGuid) {
		FreightOrderAccessorialGuid = freightOrderAccessorialGuid;
	}

}

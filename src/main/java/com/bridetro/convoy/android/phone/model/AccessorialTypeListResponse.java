/*
 * Holds the list of accessorial types from a response.
 */
package com.bridetro.convoy.android.phone.model;

import java.util.ArrayList;

public class AccessorialTypeListResponse {
	private ArrayList<AccessorialType> AccessorialTypes;

	public AccessorialTypeListResponse(ArrayList<AccessorialType> accessorialTypes) {
		AccessorialTypes = accessorialTypes;
	}

	/**
	 * Returns the stored list itself, so caller changes show up here; it is null if the object was
	 * built with null.
	 */
	public ArrayList<AccessorialType> getAccessorialTypes() {
		return AccessorialTypes;
	}

	public void setAccessorialTypes(ArrayList<AccessorialType> accessorialTypes) {
		AccessorialTypes = accessorialTypes;
	}
}

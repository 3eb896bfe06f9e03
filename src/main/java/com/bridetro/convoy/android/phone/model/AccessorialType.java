/*
 * Describes one accessorial type: its int code, a name and a description, each with a getter and
 * setter.
 */
package com.bridetro.convoy.android.phone.model;

public class AccessorialType {
	/**
	 * This field shares its name with the class, so inside the class a bare AccessorialType in an
	 * expression means this int, not the type.
	 */
	private int AccessorialType;
	private String AccessorialName;
	private String AccessorialDescription;

	public AccessorialType(int accessorialType, String accessorialName, String accessorialDescription) {
		AccessorialType = accessorialType;
		AccessorialName = accessorialName;
		AccessorialDescription = accessorialDescription;
	}

	public int getAccessorialType() {
		return AccessorialType;
	}

	public void setAccessorialType(int accessorialType) {
		AccessorialType = accessorialType;
	}

	public String getAccessorialName() {
		return AccessorialName;
	}

	public void setAccessorialName(String accessorialName) {
		AccessorialName = accessorialName;
	}

	public String getAccessorialDescription() {
		return AccessorialDescription;
	}

	public void setAccessorialDescription(String accessorialDescription) {
		AccessorialDescription = accessorialDescription;
	}

}

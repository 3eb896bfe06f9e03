/*
 * Serializable set of display strings for a stop: name, contact, type, dates, phone number and
 * several forms of address. stopSequence is the only numeric field. The rest are strings that stay
 * null until assigned.
 */
package com.bridetro.convoy.android.phone.viewmodel;

import java.io.Serializable;

public class ShipmentDetailLocationViewPropTypes implements Serializable {
    public String stopName;
    public String stopContact;
    public String stopType;
    public int stopSequence;
    public String stopActualArrivalDate;
    public String stopDepartureDate;
    public String appointmentType;
    public String stopContactPhoneNumber;
    public String goToAddress;
    public String fullAddress;
    public String coPilotAddress;
    public String dateTime;
}

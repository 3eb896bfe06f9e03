/*
 * Holds one shipment's status, time, haul, stops, references and goods, and lets Android pass it
 * between components as a Parcel: writeToParcel flattens the fields, and CREATOR rebuilds them
 * through the Parcel constructor, which must read them in the same order.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Data;

@Data
public class Shipment implements Parcelable {
	private String ShipmentId;
	private String ShipmentStatus;
	private int StatusType;
	private int Hour;
	private int Minute;
	private int Second;
	private int HaulLength;
	private String HaulLengthUnit;
	private boolean PODStatus;
	private Location Origin, Destination;
	private List<Location> IntermediaryStops;
	private List<ReferenceId> ReferenceIds;
	private List<Commodity> Commodities;
	private String EquipmentType;

	public static final Parcelable.Creator<Shipment> CREATOR =
			new Parcelable.Creator<Shipment>() {

				@Override
				public Shipment createFromParcel(Parcel source) {
					return new Shipment(source);
				}

				@Override
				public Shipment[] newArray(int size) {
					return new Shipment[size];
				}
			};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ShipmentId);
		dest.writeString(ShipmentStatus);
		dest.writeInt(StatusType);
		dest.writeInt(Hour);
		dest.writeInt(Minute);
		dest.writeInt(Second);
		dest.writeInt(HaulLength);
		dest.writeString(HaulLengthUnit);
		// Stored as byte 1 or 0; the constructor treats any nonzero byte as true.
		dest.writeByte(PODStatus ? (byte) 1 : (byte) 0);
		dest.writeParcelable(Origin, 0);
		dest.writeParcelable(Destination, 0);
		dest.writeTypedList(IntermediaryStops);
		// Commodities is written before ReferenceIds, unlike the field order; the constructor
		// reads them in this same order.
		dest.writeTypedList(Commodities);
		dest.writeTypedList(ReferenceIds);
		dest.writeString(EquipmentType);
	}

	/**
	 * A Parcel carries no field names, so reads must follow writeToParcel's order exactly, and any
	 * change to one method must be mirrored in the other.
	 */
	protected Shipment(Parcel in) {
		ShipmentId = in.readString();
		ShipmentStatus = in.readString();
		StatusType = in.readInt();
		Hour = in.readInt();
		Minute = in.readInt();
		Second = in.readInt();
		HaulLength = in.readInt();
		HaulLengthUnit = in.readString();
		PODStatus = in.readByte() != 0;
		// Location's class loader is passed so the nested Parcelable class can be resolved.
		Origin = in.readParcelable(Location.class.getClassLoader());
		Destination = in.readParcelable(Location.class.getClassLoader());
		IntermediaryStops = in.createTypedArrayList(Location.CREATOR);
		Commodities = in.createTypedArrayList(Commodity.CREATOR);
		ReferenceIds = in.createTypedArrayList(ReferenceId.CREATOR);
		EquipmentType = in.readString();
	}
}

/*
 * Model for one shipment's details (stops, carrier identifiers, equipment, delivery status, driver
 * contact and haul length) that can be passed between Android components as a Parcelable.
 * writeToParcel flattens every field into a Parcel, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in exactly the same order. Lombok's @Data supplies the
 * accessors, so the only construction path shown is from a Parcel.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.Data;

@Data
public class ShipmentDetail implements Parcelable {
    private String ShipmentId;
    private ArrayList<Stop> Stops;
    private String FreightProviderReferenceNumber;
    private String CarrierScac;
    private String CarrierMc;
    private String CarrierDot;
    private String TractorReferenceNumber;
    private String TrailerReferenceNumber;
    private int Equipment;
    private String EquipmentSize;
    private int StatusType;
    private int DeliveryStatus;
    private String DeliveryStatusDescription;
    private String DriverFirstName;
    private String DriverLastName;
    private String DriverPhoneNumber;
    private String DriverEmailAddress;
    private int HaulLength;
    private String HaulLengthUnit;
    private String SignatureCaptureText;


    /**
     * Returns 0 because none of the fields hold file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes here must stay in the same order and use the same types as the reads in the
        // Parcel constructor; adding or moving one field on only one side shifts every later
        // value.
        dest.writeString(ShipmentId);
        // Parcel writes Parcelable arrays rather than lists, so the list is copied into a Stop
        // array; a null list writes a null array, and each Stop is written with flags 0.
        dest.writeParcelableArray(Stops != null ? Stops.toArray(new Stop[Stops.size()]) : null, 0 );
        dest.writeString(FreightProviderReferenceNumber);
        dest.writeString(CarrierScac);
        dest.writeString(CarrierMc);
        dest.writeString(CarrierDot);
        dest.writeString(TractorReferenceNumber);
        dest.writeString(TrailerReferenceNumber);
        dest.writeInt(Equipment);
        dest.writeString(EquipmentSize);
        dest.writeInt(StatusType);
        dest.writeInt(DeliveryStatus);
        dest.writeString(DeliveryStatusDescription);
        dest.writeString(DriverFirstName);
        dest.writeString(DriverLastName);
        dest.writeString(DriverPhoneNumber);
        dest.writeString(DriverEmailAddress);
        dest.writeInt(HaulLength);
        dest.writeString(HaulLengthUnit);
        dest.writeString(SignatureCaptureText);
    }

    /**
     * Android finds this object by the name CREATOR to rebuild instances from a Parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ShipmentDetail> CREATOR = new Parcelable.Creator<ShipmentDetail>() {
        @Override
        public ShipmentDetail createFromParcel(Parcel source) {
            return new ShipmentDetail(source);
        }

        @Override
        public ShipmentDetail[] newArray(int size) {
            return new ShipmentDetail[size];
        }
    };

    protected ShipmentDetail(Parcel in) {
        this.ShipmentId = in.readString();
        // Stop's class loader is passed so the parceled elements can be instantiated as Stop.
        Parcelable[] stopsArray = in.readParcelableArray(Stop.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], which cannot be cast to Stop[], so copyOf
        // with Stop[].class builds a correctly typed array of the same length.
        Stop[] stops = stopsArray != null ? Arrays.copyOf(stopsArray, stopsArray.length, Stop[].class) : null;
        // A null array leaves Stops null, matching a null list on the writing side; an empty list
        // comes back as an empty ArrayList.
        if (stops != null) {
            // rebuild the list from the parceled array
            Stops = new ArrayList<Stop>(Arrays.asList(stops));
        }
        this.FreightProviderReferenceNumber = in.readString();
        this.CarrierScac = in.readString();
        this.CarrierMc = in.readString();
        this.CarrierDot = in.readString();
        this.TractorReferenceNumber = in.readString();
        this.TrailerReferenceNumber = in.readString();
        this.Equipment = in.readInt();
        this.EquipmentSize = in.readString();
        this.StatusType = in.readInt();
        this.DeliveryStatus = in.readInt();
        this.DeliveryStatusDescription = in.readString();
        this.DriverFirstName = in.readString();
        this.DriverLastName = in.readString();
        this.DriverPhoneNumber = in.readString();
        this.DriverEmailAddress = in.readString();
        this.HaulLength = in.readInt();
        this.HaulLengthUnit = in.readString();
        this.SignatureCaptureText = in.readString();
    }
}

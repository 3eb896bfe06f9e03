/*
 * Holds one queued shipment's shipper, reference numbers, pickup and destination addresses, stop
 * count, three tracking flags and tractor and trailer IDs, and lets Android pass it between
 * components as a Parcel. writeToParcel writes the fields in a fixed sequence, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads them back in that same
 * sequence. Lombok's @Data adds the accessors, equals, hashCode and toString.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class ShipmentQueueModel implements Parcelable{
    private String ShipperName;
    private String FreightProviderReferenceNumber;
    private String TenFourLicensePlate;
    private String FreightHaulerIdentifier;
    private String ShipmentStatus;
    private String PickupDate;
    private String PickupStartTime;
    private String PickupEndTime;
    private String PickupAddressLine1;
    private String PickupAddressLine2;
    private String PickupCity;
    private String PickupStateCode;
    private String DestinationAddressLine1;
    private String DestinationAddressLIne2;
    private String DestinationCity;
    private String DestinationStateCode;
    private int NumberOfStops;
    private boolean NeverTracked;
    private boolean PreviouslyTracked;
    private boolean CurrentlyTracking;
    private String TractorID;
    private String TrailerID;

    /**
     * Parcel stores no field names, so these reads must match the write order one for one; adding
     * or moving a field on only one side shifts every later value into the wrong field.
     */
    protected ShipmentQueueModel(Parcel in) {
        ShipperName = in.readString();
        FreightProviderReferenceNumber = in.readString();
        TenFourLicensePlate = in.readString();
        FreightHaulerIdentifier = in.readString();
        ShipmentStatus = in.readString();
        PickupDate = in.readString();
        PickupStartTime = in.readString();
        PickupEndTime = in.readString();
        PickupAddressLine1 = in.readString();
        PickupAddressLine2 = in.readString();
        PickupCity = in.readString();
        PickupStateCode = in.readString();
        DestinationAddressLine1 = in.readString();
        DestinationAddressLIne2 = in.readString();
        DestinationCity = in.readString();
        DestinationStateCode = in.readString();
        NumberOfStops = in.readInt();
        // Each boolean travels as one byte, where any nonzero byte reads as true. For example, a
        // CurrentlyTracking of true is written as 1 and read back as true.
        NeverTracked = in.readByte() != 0;
        PreviouslyTracked = in.readByte() != 0;
        CurrentlyTracking = in.readByte() != 0;
        TractorID = in.readString();
        TrailerID = in.readString();
    }


    @Override
    public int describeContents() {
        // Returns 0 because only strings, an int and bytes are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ShipperName);
        dest.writeString(FreightProviderReferenceNumber);
        dest.writeString(TenFourLicensePlate);
        dest.writeString(FreightHaulerIdentifier);
        dest.writeString(ShipmentStatus);
        dest.writeString(PickupDate);
        dest.writeString(PickupStartTime);
        dest.writeString(PickupEndTime);
        dest.writeString(PickupAddressLine1);
        dest.writeString(PickupAddressLine2);
        dest.writeString(PickupCity);
        dest.writeString(PickupStateCode);
        dest.writeString(DestinationAddressLine1);
        dest.writeString(DestinationAddressLIne2);
        dest.writeString(DestinationCity);
        dest.writeString(DestinationStateCode);
        // The stop count sits between the destination strings and the three flag bytes, which is
        // the same position the constructor reads it from.
        dest.writeInt(NumberOfStops);
        dest.writeByte((byte) (NeverTracked ? 1 : 0));
        dest.writeByte((byte) (PreviouslyTracked ? 1 : 0));
        dest.writeByte((byte) (CurrentlyTracking ? 1 : 0));
        dest.writeString(TractorID);
        dest.writeString(TrailerID);
    }

    public static final Creator<ShipmentQueueModel> CREATOR = new Creator<ShipmentQueueModel>() {
        @Override
        public ShipmentQueueModel createFromParcel(Parcel in) {
            return new ShipmentQueueModel(in);
        }

        @Override
        public ShipmentQueueModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new ShipmentQueueModel[size];
        }
    };
}

/*
 * Describes a commodity line with its description, piece count and unit, and weight and unit. It
 * is Parcelable: writeToParcel and the Parcel constructor handle the five fields in one fixed
 * order, and CREATOR rebuilds instances and arrays.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class Commodity implements Parcelable {
    private String ItemDescription;
    private int TotalPieces;
    private String TotalPieceUnit;
    /**
     * Whole number only, so a fractional weight cannot be held; its unit is the separate string
     * below.
     */
    private int TotalWeight;
    private String TotalWeightUnit;

    // Begin Parcelable implementation

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ItemDescription);
        dest.writeInt(TotalPieces);
        dest.writeString(TotalPieceUnit);
        dest.writeInt(TotalWeight);
        dest.writeString(TotalWeightUnit);
    }

    public static final Parcelable.Creator<Commodity> CREATOR = new Parcelable.Creator<Commodity>() {

        @Override
        public Commodity createFromParcel(Parcel source) {
            return new Commodity(source);
        }

        @Override
        public Commodity[] newArray(int size) {
            return new Commodity[size];
        }
    };

    /**
     * Reads string, int, string, int, string, matching writeToParcel; any mismatch misreads every
     * later field.
     */
    protected Commodity(Parcel source) {
        ItemDescription = source.readString();
        TotalPieces = source.readInt();
        TotalPieceUnit = source.readString();
        TotalWeight = source.readInt();
        TotalWeightUnit = source.readString();
    }
}

/*
 * Holds one note on a shipment stop: ids, text, dates kept as plain strings and a creation type.
 * It can be passed between Android components as a Parcel or through Java serialization. A Parcel
 * carries no field names, so writeToParcel and the Parcel constructor must handle the fields in
 * the same order. CREATOR is what Android calls to rebuild instances.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShipmentStopNote implements Parcelable, Serializable {
    private int ShipmentStopNoteID;
    private int ShipmentStopID;
    private int UserID;
    private String Text;
    private String CreatedDate;
    private String UpdatedDate;
    private String CreationType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints go first, then the four strings; the constructor below reads them back in
        // exactly this order.
        dest.writeInt(this.ShipmentStopNoteID);
        dest.writeInt(this.ShipmentStopID);
        dest.writeInt(this.UserID);
        dest.writeString(this.Text);
        dest.writeString(this.CreatedDate);
        dest.writeString(this.UpdatedDate);
        dest.writeString(this.CreationType);
    }

    /**
     * Each read takes the next value in sequence, so swapping two reads would silently put one id
     * into another field.
     */
    protected ShipmentStopNote(Parcel in) {
        this.ShipmentStopNoteID = in.readInt();
        this.ShipmentStopID = in.readInt();
        this.UserID = in.readInt();
        this.Text = in.readString();
        this.CreatedDate = in.readString();
        this.UpdatedDate = in.readString();
        this.CreationType = in.readString();
    }

    public static final Parcelable.Creator<ShipmentStopNote> CREATOR = new Parcelable.Creator<ShipmentStopNote>() {
        @Override
        public ShipmentStopNote createFromParcel(Parcel source) {
            return new ShipmentStopNote(source);
        }

        @Override
        public ShipmentStopNote[] newArray(int size) {
            return new ShipmentStopNote[size];
        }
    };
}

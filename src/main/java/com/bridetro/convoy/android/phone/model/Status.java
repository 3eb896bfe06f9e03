/*
 * Describes one shipment status with a display name, a numeric value and a sort order, and can
 * travel in a Parcel. The numeric Value, not Order, decides which StatusEnum getStatusEnum
 * returns.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class Status implements Parcelable {
    private String Name;
    private int Value;
    private int Order;

    /**
     * A Value of 7 gives EnRout, while a value with no matching case gives Unknown.
     */
    public StatusEnum getStatusEnum() {
        return StatusEnum.fromStatusValue(this.Value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        dest.writeInt(this.Value);
        dest.writeInt(this.Order);
    }

    /**
     * Reads in the same order writeToParcel writes: name, value, then order.
     */
    protected Status(Parcel in) {
        this.Name = in.readString();
        this.Value = in.readInt();
        this.Order = in.readInt();
    }

    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}

/*
 * Holds an exception type's name, numeric value and sort order, maps the value to a StatusEnum,
 * and writes and reads the three fields through an Android Parcel.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class OrderExceptionType implements Parcelable {

    private String Name;
    private int Value;
    private int Order;


    /**
     * Converted from Value on each call rather than stored.
     */
    public StatusEnum getStatusEnum() {
        return StatusEnum.fromStatusValue(Value);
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
     * Reads in the same order writeToParcel writes: Name, Value, Order; changing only one side
     * would swap Value and Order.
     */
    protected OrderExceptionType(Parcel in) {
        this.Name = in.readString();
        this.Value = in.readInt();
        this.Order = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<OrderExceptionType> CREATOR = new Parcelable.Creator<OrderExceptionType>() {
        @Override
        public OrderExceptionType createFromParcel(Parcel source) {
            return new OrderExceptionType(source);
        }

        @Override
        public OrderExceptionType[] newArray(int size) {
            return new OrderExceptionType[size];
        }
    };
}

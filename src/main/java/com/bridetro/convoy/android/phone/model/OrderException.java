/*
 * Records an exception raised against a freight order: the order id, a description, an int type
 * code and a list of attached files. It is both Parcelable and Serializable. The parcel form
 * writes the two ints and the description around them, then the files as a typed list, and the
 * Parcel constructor reads them back in that order. equals and hashCode cover all four fields.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class OrderException implements Parcelable, Serializable {
    private int FreightOrderId;
    private String Description;
    private int OrderExceptionType;
    /**
     * This field has no access modifier, so code in the same package can reach it directly as well
     * as through the getter and setter.
     */
    List<ExceptionFile> ExceptionFiles;

    protected boolean canEqual(Object other) {
        return other instanceof OrderException;
    }

    /**
     * The int fields are compared by value, and the description and file list are compared with
     * null-safe equals. List equality is element by element and in order.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrderException)) return false;
        final OrderException other = (OrderException) o;
        if (!other.canEqual(this)) return false;
        if (this.getFreightOrderId() != other.getFreightOrderId()) return false;
        final Object this$Description = this.getDescription();
        final Object other$Description = other.getDescription();
        if (this$Description == null ? other$Description != null : !this$Description.equals(other$Description))
            return false;
        if (this.getOrderExceptionType() != other.getOrderExceptionType()) return false;
        final Object this$ExceptionFiles = this.getExceptionFiles();
        final Object other$ExceptionFiles = other.getExceptionFiles();
        if (this$ExceptionFiles == null ? other$ExceptionFiles != null : !this$ExceptionFiles.equals(other$ExceptionFiles))
            return false;
        return true;
    }

    @SuppressWarnings("all")
    public int hashCode() {
        // For example, with both ints 0 and both objects null: 1*59+0=59, 59*59+43=3524,
        // 3524*59+0=207916, and 207916*59+43=12267087.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getFreightOrderId();
        final Object $Description = this.getDescription();
        result = result * PRIME + ($Description == null ? 43 : $Description.hashCode());
        result = result * PRIME + this.getOrderExceptionType();
        final Object $ExceptionFiles = this.getExceptionFiles();
        result = result * PRIME + ($ExceptionFiles == null ? 43 : $ExceptionFiles.hashCode());
        return result;
    }

    public int getFreightOrderId() {
        return this.FreightOrderId;
    }

    public String getDescription() {
        return this.Description;
    }

    public int getOrderExceptionType() {
        return this.OrderExceptionType;
    }

    public List<ExceptionFile> getExceptionFiles() {
        return this.ExceptionFiles;
    }

    public void setFreightOrderId(int FreightOrderId) {
        this.FreightOrderId = FreightOrderId;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setOrderExceptionType(int OrderExceptionType) {
        this.OrderExceptionType = OrderExceptionType;
    }

    public void setExceptionFiles(List<ExceptionFile> ExceptionFiles) {
        this.ExceptionFiles = ExceptionFiles;
    }

    public String toString() {
        return "OrderException(FreightOrderId=" + this.getFreightOrderId() + ", Description=" + this.getDescription() + ", OrderExceptionType=" + this.getOrderExceptionType() + ", ExceptionFiles=" + this.getExceptionFiles() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.FreightOrderId);
        dest.writeString(this.Description);
        dest.writeInt(this.OrderExceptionType);
        // writeTypedList writes no class names, only each element's own data (or -1 for a null
        // list), so the reader must know the element type in advance.
        dest.writeTypedList(this.ExceptionFiles);
    }

    protected OrderException(Parcel in) {
        this.FreightOrderId = in.readInt();
        this.Description = in.readString();
        this.OrderExceptionType = in.readInt();
        // createTypedArrayList rebuilds each ExceptionFile through its CREATOR and returns null
        // when the list was written as null.
        this.ExceptionFiles = in.createTypedArrayList(ExceptionFile.CREATOR);
    }

    /**
     * Android finds this exact public static field by name, for example when Order reads an
     * OrderException with readParcelable.
     */
    public static final Creator<OrderException> CREATOR = new Creator<OrderException>() {
        @Override
        public OrderException createFromParcel(Parcel source) {
            return new OrderException(source);
        }

        @Override
        public OrderException[] newArray(int size) {
            return new OrderException[size];
        }
    };
}

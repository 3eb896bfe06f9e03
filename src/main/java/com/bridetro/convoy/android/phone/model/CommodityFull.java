/*
 * A commodity line record that Lombok's @Data gives accessors, equals, hashCode and toString, and
 * that Android can pass between components as a Parcelable. writeToParcel flattens all twenty
 * fields in one fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two lists must always change together. The three booleans travel as
 * single bytes because they are written with writeByte.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

@lombok.Data
public class CommodityFull implements Parcelable {

    private String CommodityName;
    private String PieceDescription;
    private int PieceCount;
    private int PieceUnit;
    private int WeightAmount;
    private int WeightUnit;
    private int Length;
    private int Width;
    private int Height;
    private int LinearUnit;
    private int Volume;
    private int VolumeUnit;
    private boolean IsHazardous;
    private boolean IsStackable;
    private String PurchaseOrderNumber;
    private String ProductLine;
    private String ProductBrand;
    private boolean AllowDeliveredQuantity;
    private String OrderCommodityGuid;
    private int DeliveredPieceCount;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here pairs one-to-one with a read in the constructor below. Adding a field to
     * only one side shifts every later value: for example, Length would be read from the bytes
     * written for Width.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CommodityName);
        dest.writeString(this.PieceDescription);
        dest.writeInt(this.PieceCount);
        dest.writeInt(this.PieceUnit);
        dest.writeInt(this.WeightAmount);
        dest.writeInt(this.WeightUnit);
        dest.writeInt(this.Length);
        dest.writeInt(this.Width);
        dest.writeInt(this.Height);
        dest.writeInt(this.LinearUnit);
        dest.writeInt(this.Volume);
        dest.writeInt(this.VolumeUnit);
        // true is stored as 1 and false as 0, and the reader counts any nonzero byte as true.
        dest.writeByte(this.IsHazardous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsStackable ? (byte) 1 : (byte) 0);
        dest.writeString(this.PurchaseOrderNumber);
        dest.writeString(this.ProductLine);
        dest.writeString(this.ProductBrand);
        dest.writeByte(this.AllowDeliveredQuantity ? (byte) 1 : (byte) 0);
        dest.writeString(this.OrderCommodityGuid);
        dest.writeInt(this.DeliveredPieceCount);
    }

    /**
     * Assigns fields in exactly the order writeToParcel wrote them. A string that was written as
     * null comes back as null.
     */
    protected CommodityFull(Parcel in) {
        this.CommodityName = in.readString();
        this.PieceDescription = in.readString();
        this.PieceCount = in.readInt();
        this.PieceUnit = in.readInt();
        this.WeightAmount = in.readInt();
        this.WeightUnit = in.readInt();
        this.Length = in.readInt();
        this.Width = in.readInt();
        this.Height = in.readInt();
        this.LinearUnit = in.readInt();
        this.Volume = in.readInt();
        this.VolumeUnit = in.readInt();
        this.IsHazardous = in.readByte() != 0;
        this.IsStackable = in.readByte() != 0;
        this.PurchaseOrderNumber = in.readString();
        this.ProductLine = in.readString();
        this.ProductBrand = in.readString();
        this.AllowDeliveredQuantity = in.readByte() != 0;
        this.OrderCommodityGuid = in.readString();
        this.DeliveredPieceCount = in.readInt();
    }

    public static final Parcelable.Creator<CommodityFull> CREATOR = new Parcelable.Creator<CommodityFull>() {
        @Override
        public CommodityFull createFromParcel(Parcel source) {
            return new CommodityFull(source);
        }

        @Override
        public CommodityFull[] newArray(int size) {
            return new CommodityFull[size];
        }
    };
}

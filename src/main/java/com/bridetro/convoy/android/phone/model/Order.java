/*
 * Holds one freight order: its type and id, a list of commodities, references to its stops and
 * customer, an optional exception, and a list of accessorials. It travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor use one fixed field order,
 * with the two lists sent as Parcelable arrays and the exception as a nested parcelable. equals
 * and hashCode compare all eleven fields alike, and they compare the lists element by element.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class Order implements Parcelable {
    /**
     * equals calls this on the other object, so a subclass that overrides it can decline to equal
     * a plain Order, which keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Order;
    }

    /**
     * Objects are compared with null-safe equals in the same order hashCode uses. ArrayList.equals
     * compares the two lists element by element and in order, using each element's own equals.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Order)) return false;
        final Order other = (Order) o;
        if (!other.canEqual(this)) return false;
        final Object this$OrderType = this.getOrderType();
        final Object other$OrderType = other.getOrderType();
        if (this$OrderType == null ? other$OrderType != null : !this$OrderType.equals(other$OrderType))
            return false;
        // FreightOrderId is a primitive int, so it is compared by value with no null check.
        if (this.getFreightOrderId() != other.getFreightOrderId()) return false;
        final Object this$Commodities = this.getCommodities();
        final Object other$Commodities = other.getCommodities();
        if (this$Commodities == null ? other$Commodities != null : !this$Commodities.equals(other$Commodities))
            return false;
        final Object this$OrderNumber = this.getOrderNumber();
        final Object other$OrderNumber = other.getOrderNumber();
        if (this$OrderNumber == null ? other$OrderNumber != null : !this$OrderNumber.equals(other$OrderNumber))
            return false;
        final Object this$PickupStopReference = this.getPickupStopReference();
        final Object other$PickupStopReference = other.getPickupStopReference();
        if (this$PickupStopReference == null ? other$PickupStopReference != null : !this$PickupStopReference.equals(other$PickupStopReference))
            return false;
        final Object this$DeliveryStopReference = this.getDeliveryStopReference();
        final Object other$DeliveryStopReference = other.getDeliveryStopReference();
        if (this$DeliveryStopReference == null ? other$DeliveryStopReference != null : !this$DeliveryStopReference.equals(other$DeliveryStopReference))
            return false;
        final Object this$CustomerReference = this.getCustomerReference();
        final Object other$CustomerReference = other.getCustomerReference();
        if (this$CustomerReference == null ? other$CustomerReference != null : !this$CustomerReference.equals(other$CustomerReference))
            return false;
        final Object this$CustomerName = this.getCustomerName();
        final Object other$CustomerName = other.getCustomerName();
        if (this$CustomerName == null ? other$CustomerName != null : !this$CustomerName.equals(other$CustomerName))
            return false;
        final Object this$CustomerAuthToken = this.getCustomerAuthToken();
        final Object other$CustomerAuthToken = other.getCustomerAuthToken();
        if (this$CustomerAuthToken == null ? other$CustomerAuthToken != null : !this$CustomerAuthToken.equals(other$CustomerAuthToken))
            return false;
        final Object this$OrderException = this.getOrderException();
        final Object other$OrderException = other.getOrderException();
        if (this$OrderException == null ? other$OrderException != null : !this$OrderException.equals(other$OrderException))
            return false;
        final Object this$FreightOrderAccessorials = this.getFreightOrderAccessorials();
        final Object other$FreightOrderAccessorials = other.getFreightOrderAccessorials();
        if (this$FreightOrderAccessorials == null ? other$FreightOrderAccessorials != null : !this$FreightOrderAccessorials.equals(other$FreightOrderAccessorials))
            return false;
        return true;
    }

    @SuppressWarnings("all")
    public int hashCode() {
        // Same scheme as equals: start at 1, then for each field multiply by 59 and add its hash,
        // or 43 for a null object. Overflow wraps silently.
        final int PRIME = 59;
        int result = 1;
        final Object $OrderType = this.getOrderType();
        result = result * PRIME + ($OrderType == null ? 43 : $OrderType.hashCode());
        // The int id is added directly as its own hash.
        result = result * PRIME + this.getFreightOrderId();
        final Object $Commodities = this.getCommodities();
        result = result * PRIME + ($Commodities == null ? 43 : $Commodities.hashCode());
        final Object $OrderNumber = this.getOrderNumber();
        result = result * PRIME + ($OrderNumber == null ? 43 : $OrderNumber.hashCode());
        final Object $PickupStopReference = this.getPickupStopReference();
        result = result * PRIME + ($PickupStopReference == null ? 43 : $PickupStopReference.hashCode());
        final Object $DeliveryStopReference = this.getDeliveryStopReference();
        result = result * PRIME + ($DeliveryStopReference == null ? 43 : $DeliveryStopReference.hashCode());
        final Object $CustomerReference = this.getCustomerReference();
        result = result * PRIME + ($CustomerReference == null ? 43 : $CustomerReference.hashCode());
        final Object $CustomerName = this.getCustomerName();
        result = result * PRIME + ($CustomerName == null ? 43 : $CustomerName.hashCode());
        final Object $CustomerAuthToken = this.getCustomerAuthToken();
        result = result * PRIME + ($CustomerAuthToken == null ? 43 : $CustomerAuthToken.hashCode());
        final Object $OrderException = this.getOrderException();
        result = result * PRIME + ($OrderException == null ? 43 : $OrderException.hashCode());
        final Object $FreightOrderAccessorials = this.getFreightOrderAccessorials();
        result = result * PRIME + ($FreightOrderAccessorials == null ? 43 : $FreightOrderAccessorials.hashCode());
        return result;
    }

    public String getOrderType() {
        return this.OrderType;
    }

    public int getFreightOrderId() {
        return this.FreightOrderId;
    }

    public ArrayList<CommodityFull> getCommodities() {
        return this.Commodities;
    }

    public String getOrderNumber() {
        return this.OrderNumber;
    }

    public String getPickupStopReference() {
        return this.PickupStopReference;
    }

    public String getDeliveryStopReference() {
        return this.DeliveryStopReference;
    }

    public String getCustomerReference() {
        return this.CustomerReference;
    }

    public String getCustomerName() {
        return this.CustomerName;
    }

    public String getCustomerAuthToken() {
        return this.CustomerAuthToken;
    }

    public OrderException getOrderException() {
        return this.OrderException;
    }

    public ArrayList<FreightOrderAccessorial> getFreightOrderAccessorials() {
        return this.FreightOrderAccessorials;
    }

    public void setOrderType(String OrderType) {
        this.OrderType = OrderType;
    }

    public void setFreightOrderId(int FreightOrderId) {
        this.FreightOrderId = FreightOrderId;
    }

    public void setCommodities(ArrayList<CommodityFull> Commodities) {
        this.Commodities = Commodities;
    }

    public void setOrderNumber(String OrderNumber) {
        this.OrderNumber = OrderNumber;
    }

    public void setPickupStopReference(String PickupStopReference) {
        this.PickupStopReference = PickupStopReference;
    }

    public void setDeliveryStopReference(String DeliveryStopReference) {
        this.DeliveryStopReference = DeliveryStopReference;
    }

    public void setCustomerReference(String CustomerReference) {
        this.CustomerReference = CustomerReference;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public void setCustomerAuthToken(String CustomerAuthToken) {
        this.CustomerAuthToken = CustomerAuthToken;
    }

    public void setOrderException(OrderException OrderException) {
        this.OrderException = OrderException;
    }

    public void setFreightOrderAccessorials(ArrayList<FreightOrderAccessorial> FreightOrderAccessorials) {
        this.FreightOrderAccessorials = FreightOrderAccessorials;
    }

    public String toString() {
        return "Order(OrderType=" + this.getOrderType() + ", FreightOrderId=" + this.getFreightOrderId() + ", Commodities=" + this.getCommodities() + ", OrderNumber=" + this.getOrderNumber() + ", PickupStopReference=" + this.getPickupStopReference() + ", DeliveryStopReference=" + this.getDeliveryStopReference() + ", CustomerReference=" + this.getCustomerReference() + ", CustomerName=" + this.getCustomerName() + ", CustomerAuthToken=" + this.getCustomerAuthToken() + ", OrderException=" + this.getOrderException() + ", FreightOrderAccessorials=" + this.getFreightOrderAccessorials() + ")";
    }

    /**
     * The fields are declared after the methods that use them, which Java allows; their order here
     * has no bearing on the parcel layout.
     */
    private String OrderType;
    private int FreightOrderId;
    private ArrayList<CommodityFull> Commodities;
    private String OrderNumber;
    private String PickupStopReference;
    private String DeliveryStopReference;
    private String CustomerReference;
    private String CustomerName;
    private String CustomerAuthToken;
    private ArrayList<FreightOrderAccessorial> FreightOrderAccessorials;

    private OrderException OrderException;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.OrderType);
        dest.writeInt(this.FreightOrderId);
        // The array is sized exactly, so toArray fills it in place and returns it. Each element
        // must be Parcelable, or the store into a Parcelable[] fails.
        Parcelable params[] = new Parcelable[Commodities.size()];
        params = Commodities.toArray(params);
        // writeParcelableArray writes each element's class name before its data, so the reader
        // needs a class loader that can find CommodityFull.
        dest.writeParcelableArray(params, 0);
        dest.writeString(this.OrderNumber);
        dest.writeString(this.PickupStopReference);
        dest.writeString(this.DeliveryStopReference);
        dest.writeString(this.CustomerReference);
        dest.writeString(this.CustomerName);
        dest.writeString(this.CustomerAuthToken);
        // writeParcelable handles null, and readParcelable then returns null, so an order without
        // an exception keeps a null OrderException after the round trip.
        dest.writeParcelable(this.OrderException, 0);
        Parcelable params2[] = new Parcelable[FreightOrderAccessorials.size()];
        params2 = FreightOrderAccessorials.toArray(params2);
        dest.writeParcelableArray(params2, 0);
    }

    /**
     * Reads the fields in the exact order that writeToParcel wrote them.
     */
    protected Order(Parcel in) {
        this.OrderType = in.readString();
        this.FreightOrderId = in.readInt();
        Parcelable[] parcelables = in.readParcelableArray(CommodityFull.class.getClassLoader());
        // readParcelableArray returns a Parcelable[], so it is copied into a CommodityFull[]
        // before it becomes a list. Arrays.copyOf throws ArrayStoreException if any element is of
        // another class.
        CommodityFull[] dupeCommmodities = parcelables != null ? Arrays.copyOf(parcelables, parcelables.length, CommodityFull[].class) : null;
        if (dupeCommmodities != null) {
            // Arrays.asList gives a fixed-size view, so wrapping it in a new ArrayList makes the
            // list resizable. When the array is null, Commodities stays null.
            this.Commodities = new ArrayList<CommodityFull>(Arrays.asList(dupeCommmodities));
        }
        this.OrderNumber = in.readString();
        this.PickupStopReference = in.readString();
        this.DeliveryStopReference = in.readString();
        this.CustomerReference = in.readString();
        this.CustomerName = in.readString();
        this.CustomerAuthToken = in.readString();
        // The OrderException class loader is passed so the nested class name written by
        // writeParcelable can be resolved.
        this.OrderException = in.readParcelable(OrderException.class.getClassLoader());
        // The parcelables local is reused for the second array, which is converted and wrapped the
        // same way as the commodities; a null array leaves FreightOrderAccessorials null.
        parcelables = in.readParcelableArray(FreightOrderAccessorial.class.getClassLoader());
        FreightOrderAccessorial[] dupeFreightAccessorial = parcelables != null ? Arrays.copyOf(parcelables, parcelables.length, FreightOrderAccessorial[].class) : null;
        if (dupeFreightAccessorial != null) {
            this.FreightOrderAccessorials = new ArrayList<FreightOrderAccessorial>(Arrays.asList(dupeFreightAccessorial));
        }
    }

    /**
     * Android finds this exact public static field by name when it unparcels an Order, including
     * when it is nested inside another parcel.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }

    };


}

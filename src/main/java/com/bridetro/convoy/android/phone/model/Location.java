/*
 * Holds one street address, a latitude and longitude kept as strings, and an optional date, and
 * carries them between Android components as a Parcelable. writeToParcel writes the seven strings
 * and then the date as a long, and the Parcel constructor reads them back in exactly that order,
 * so any field added or moved must change in both places together. equals and hashCode cover all
 * eight fields alike, and fullAddress joins the address parts into one display line, skipping the
 * parts that are null.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Location implements Parcelable {

    private String StreetAddress1;
    private String StreetAddress2;
    private String City;
    private String State;
    private String PostalCode;
    /**
     * Coordinates are kept as text and are never parsed here, so equality and hashing compare the
     * strings: "47.6" and "47.60" count as different.
     */
    private String Latitude;
    private String Longitude;
    private Date LocalizedDateTimeOffset;


    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse to equal a
     * plain Location, and a.equals(b) stays the same as b.equals(a).
     */
    protected boolean canEqual(Object other) {
        return other instanceof Location;
    }


    /**
     * Fields are compared in their declared order and the method stops at the first mismatch; two
     * nulls count as equal, and a null against a value does not.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Location)) return false;
        final Location other = (Location) o;
        if (!other.canEqual(this)) return false;
        final Object this$StreetAddress1 = this.getStreetAddress1();
        final Object other$StreetAddress1 = other.getStreetAddress1();
        if (this$StreetAddress1 == null ? other$StreetAddress1 != null : !this$StreetAddress1.equals(other$StreetAddress1))
            return false;
        final Object this$StreetAddress2 = this.getStreetAddress2();
        final Object other$StreetAddress2 = other.getStreetAddress2();
        if (this$StreetAddress2 == null ? other$StreetAddress2 != null : !this$StreetAddress2.equals(other$StreetAddress2))
            return false;
        final Object this$City = this.getCity();
        final Object other$City = other.getCity();
        if (this$City == null ? other$City != null : !this$City.equals(other$City)) return false;
        final Object this$State = this.getState();
        final Object other$State = other.getState();
        if (this$State == null ? other$State != null : !this$State.equals(other$State)) return false;
        final Object this$PostalCode = this.getPostalCode();
        final Object other$PostalCode = other.getPostalCode();
        if (this$PostalCode == null ? other$PostalCode != null : !this$PostalCode.equals(other$PostalCode))
            return false;
        final Object this$Latitude = this.getLatitude();
        final Object other$Latitude = other.getLatitude();
        if (this$Latitude == null ? other$Latitude != null : !this$Latitude.equals(other$Latitude)) return false;
        final Object this$Longitude = this.getLongitude();
        final Object other$Longitude = other.getLongitude();
        if (this$Longitude == null ? other$Longitude != null : !this$Longitude.equals(other$Longitude))
            return false;
        final Object this$LocalizedDateTimeOffset = this.getLocalizedDateTimeOffset();
        final Object other$LocalizedDateTimeOffset = other.getLocalizedDateTimeOffset();
        if (this$LocalizedDateTimeOffset == null ? other$LocalizedDateTimeOffset != null : !this$LocalizedDateTimeOffset.equals(other$LocalizedDateTimeOffset))
            return false;
        return true;
    }

    @SuppressWarnings("all")
    public int hashCode() {
        // Starts at 1, then for each field in the order equals uses multiplies by 59 and adds that
        // field's hash, or 43 for null. int overflow simply wraps. Equal objects therefore always
        // hash alike, as HashMap and HashSet need.
        final int PRIME = 59;
        int result = 1;
        final Object $StreetAddress1 = this.getStreetAddress1();
        result = result * PRIME + ($StreetAddress1 == null ? 43 : $StreetAddress1.hashCode());
        final Object $StreetAddress2 = this.getStreetAddress2();
        result = result * PRIME + ($StreetAddress2 == null ? 43 : $StreetAddress2.hashCode());
        final Object $City = this.getCity();
        result = result * PRIME + ($City == null ? 43 : $City.hashCode());
        final Object $State = this.getState();
        result = result * PRIME + ($State == null ? 43 : $State.hashCode());
        final Object $PostalCode = this.getPostalCode();
        result = result * PRIME + ($PostalCode == null ? 43 : $PostalCode.hashCode());
        final Object $Latitude = this.getLatitude();
        result = result * PRIME + ($Latitude == null ? 43 : $Latitude.hashCode());
        final Object $Longitude = this.getLongitude();
        result = result * PRIME + ($Longitude == null ? 43 : $Longitude.hashCode());
        final Object $LocalizedDateTimeOffset = this.getLocalizedDateTimeOffset();
        result = result * PRIME + ($LocalizedDateTimeOffset == null ? 43 : $LocalizedDateTimeOffset.hashCode());
        return result;
    }

    public String getStreetAddress1() {
        return this.StreetAddress1;
    }

    public String getStreetAddress2() {
        return this.StreetAddress2;
    }

    public String getCity() {
        return this.City;
    }

    public String getState() {
        return this.State;
    }

    public String getPostalCode() {
        return this.PostalCode;
    }

    public String getLatitude() {
        return this.Latitude;
    }

    public String getLongitude() {
        return this.Longitude;
    }

    public Date getLocalizedDateTimeOffset() {
        return this.LocalizedDateTimeOffset;
    }

    public void setStreetAddress1(String StreetAddress1) {
        this.StreetAddress1 = StreetAddress1;
    }

    public void setStreetAddress2(String StreetAddress2) {
        this.StreetAddress2 = StreetAddress2;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setState(String State) {
        this.State = State;
    }

    public void setPostalCode(String PostalCode) {
        this.PostalCode = PostalCode;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public void setLocalizedDateTimeOffset(Date LocalizedDateTimeOffset) {
        this.LocalizedDateTimeOffset = LocalizedDateTimeOffset;
    }

    public String toString() {
        return "Location(StreetAddress1=" + this.getStreetAddress1() + ", StreetAddress2=" + this.getStreetAddress2() + ", City=" + this.getCity() + ", State=" + this.getState() + ", PostalCode=" + this.getPostalCode() + ", Latitude=" + this.getLatitude() + ", Longitude=" + this.getLongitude() + ", LocalizedDateTimeOffset=" + this.getLocalizedDateTimeOffset() + ")";
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.StreetAddress1);
        dest.writeString(this.StreetAddress2);
        dest.writeString(this.City);
        dest.writeString(this.State);
        dest.writeString(this.PostalCode);
        dest.writeString(this.Latitude);
        dest.writeString(this.Longitude);
        // -1 marks a missing date
        dest.writeLong(this.LocalizedDateTimeOffset != null ? this.LocalizedDateTimeOffset.getTime() : -1);
    }

    /**
     * Builds "street1[ street2], city, state, postal", leaving out each part that is null. For
     * example, street1 "12 Main", street2 null, city "Springfield", state "IL" and postal "62701"
     * give "12 Main, Springfield, IL, 62701". With street2 "Apt 4" they give "12 Main Apt 4,
     * Springfield, IL, 62701". The comma after the street part is always written, so all-null
     * fields give ", ".
     */
    public String fullAddress() {
        return (this.getStreetAddress1() != null ? this.getStreetAddress1() : "") +
                (this.getStreetAddress2() != null ? (" " + this.getStreetAddress2() + ", ") : ", ") +
                (this.getCity() != null ? (this.getCity() + ", ") : "") +
                (this.getState() != null ? (this.getState() + ", ") : "") +
                (this.getPostalCode() != null ? (this.getPostalCode()) : "");
    }

    /**
     * Reads the fields in the same order that writeToParcel wrote them. A mismatch would not fail
     * here but would put values into the wrong fields.
     */
    protected Location(Parcel in) {
        this.StreetAddress1 = in.readString();
        this.StreetAddress2 = in.readString();
        this.City = in.readString();
        this.State = in.readString();
        this.PostalCode = in.readString();
        this.Latitude = in.readString();
        this.Longitude = in.readString();
        long tmpLocalizedDateTimeOffset = in.readLong();
        // Turns the -1 marker back into a null date. Any other value is taken as milliseconds
        // since the epoch.
        this.LocalizedDateTimeOffset = tmpLocalizedDateTimeOffset == -1 ? null : new Date(tmpLocalizedDateTimeOffset);
    }

    /**
     * Android looks up this exact public static field by name when it unparcels a Location, so the
     * name and modifiers cannot change.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            // Returns an array of the given size with every slot null, which the framework fills
            // itself.
            return new Location[size];
        }
    };
}

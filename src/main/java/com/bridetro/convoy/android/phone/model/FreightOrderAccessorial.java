/*
 * An accessorial entry tied to a freight order, holding ids, a type code, text fields, and created
 * and deleted dates kept as plain strings. It has hand-written getters and setters rather than
 * Lombok, and is both Parcelable and Serializable. writeToParcel and the Parcel constructor,
 * reached through CREATOR, move the nine fields in one shared order with ints and strings
 * interleaved.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FreightOrderAccessorial implements Parcelable, Serializable {
    private int FreightOrderAccessorialID;
    private String FreightOrderAccessorialGUID;
    private int FreightOrderID;
    private int AccessorialType;
    private String AccessorialName;
    private String AccessorialDescription;
    private String AccessorialNote;
    /**
     * The dates are held as unparsed strings. Nothing here checks or converts their format, and
     * either one may be null.
     */
    private String CreatedDate;
    private String DeletedDate;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This sequence must match the constructor call for call, because a Parcel stores no field
     * names and values are read back purely by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.FreightOrderAccessorialID);
        dest.writeString(this.FreightOrderAccessorialGUID);
        dest.writeInt(this.FreightOrderID);
        dest.writeInt(this.AccessorialType);
        dest.writeString(this.AccessorialName);
        dest.writeString(this.AccessorialDescription);
        dest.writeString(this.AccessorialNote);
        dest.writeString(this.CreatedDate);
        dest.writeString(this.DeletedDate);
    }

    /**
     * Mirrors writeToParcel exactly. Strings written as null come back as null.
     */
    protected FreightOrderAccessorial(Parcel in) {
        this.FreightOrderAccessorialID = in.readInt();
        this.FreightOrderAccessorialGUID = in.readString();
        this.FreightOrderID = in.readInt();
        this.AccessorialType = in.readInt();
        this.AccessorialName = in.readString();
        this.AccessorialDescription = in.readString();
        this.AccessorialNote = in.readString();
        this.CreatedDate = in.readString();
        this.DeletedDate = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<FreightOrderAccessorial> CREATOR = new Parcelable.Creator<FreightOrderAccessorial>() {
        @Override
        public FreightOrderAccessorial createFromParcel(Parcel source) {
            return new FreightOrderAccessorial(source);
        }

        // Returns an array of the requested size whose slots all start as null.
        @Override
        public FreightOrderAccessorial[] newArray(int size) {
            return new FreightOrderAccessorial[size];
        }
    };

    /**
     * These accessors read and write the fields directly, with no validation and no defaults.
     */
    public int getFreightOrderAccessorialID() {
        return FreightOrderAccessorialID;
    }

    /**
     * The parameter name differs from the field only in case, which is why the assignment needs no
     * this qualifier.
     */
    public void setFreightOrderAccessorialID(int freightOrderAccessorialID) {
        FreightOrderAccessorialID = freightOrderAccessorialID;
    }

    public String getFreightOrderAccessorialGUID() {
        return FreightOrderAccessorialGUID;
    }

    public void setFreightOrderAccessorialGUID(String freightOrderAccessorialGUID) {
        FreightOrderAccessorialGUID = freightOrderAccessorialGUID;
    }

    public int getFreightOrderID() {
        return FreightOrderID;
    }

    public void setFreightOrderID(int freightOrderID) {
        FreightOrderID = freightOrderID;
    }

    public int getAccessorialType() {
        return AccessorialType;
    }

    public void setAccessorialType(int accessorialType) {
        AccessorialType = accessorialType;
    }

    public String getAccessorialName() {
        return AccessorialName;
    }

    public void setAccessorialName(String accessorialName) {
        AccessorialName = accessorialName;
    }

    public String getAccessorialDescription() {
        return AccessorialDescription;
    }

    public void setAccessorialDescription(String accessorialDescription) {
        AccessorialDescription = accessorialDescription;
    }

    public String getAccessorialNote() {
        return AccessorialNote;
    }

    public void setAccessorialNote(String accessorialNote) {
        AccessorialNote = accessorialNote;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * Stored exactly as given, with no date parsing.
     */
    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * A null passed here is kept as null and is written to the Parcel that way.
     */
    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }
}

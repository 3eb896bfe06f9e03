/*
 * A document type made of an integer id, a name and a description, with Lombok accessors. It is
 * sent between Android components as a Parcelable through writeToParcel and the Parcel constructor
 * that CREATOR calls.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class DocumentType implements Parcelable {
    private int DocumentTypeId;
    /**
     * Field initializers run before the constructor body, so the Parcel constructor replaces these
     * empty strings with the values it reads, null included.
     */
    private String DocumentTypeName = "";
    private String DocumentTypeDescription = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.DocumentTypeId);
        dest.writeString(this.DocumentTypeName);
        dest.writeString(this.DocumentTypeDescription);
    }

    protected DocumentType(Parcel in) {
        this.DocumentTypeId = in.readInt();
        this.DocumentTypeName = in.readString();
        this.DocumentTypeDescription = in.readString();
    }

    public static final Parcelable.Creator<DocumentType> CREATOR = new Parcelable.Creator<DocumentType>() {
        @Override
        public DocumentType createFromParcel(Parcel source) {
            return new DocumentType(source);
        }

        @Override
        public DocumentType[] newArray(int size) {
            return new DocumentType[size];
        }
    };
}

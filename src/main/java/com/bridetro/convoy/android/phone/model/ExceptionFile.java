/*
 * A document reference made of an id, a description and a URL string. It is Parcelable for
 * hand-off between Android components and also Serializable. Lombok supplies the accessors, and
 * the three strings are written and read in the same order.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExceptionFile implements Parcelable, Serializable {
    private String DocumentID;
    private String DocumentDescription;
    private String DocumentURL;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.DocumentID);
        dest.writeString(this.DocumentDescription);
        dest.writeString(this.DocumentURL);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them. All three are strings, so a reorder
     * on one side swaps their values without any type mismatch to expose it.
     */
    protected ExceptionFile(Parcel in) {
        this.DocumentID = in.readString();
        this.DocumentDescription = in.readString();
        this.DocumentURL = in.readString();
    }

    public static final Parcelable.Creator<ExceptionFile> CREATOR = new Parcelable.Creator<ExceptionFile>() {
        @Override
        public ExceptionFile createFromParcel(Parcel source) {
            return new ExceptionFile(source);
        }

        @Override
        public ExceptionFile[] newArray(int size) {
            return new ExceptionFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

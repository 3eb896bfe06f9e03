/*
 * Carries a pair of strings, a name and a reference id, as a Parcelable that can be passed between
 * Android components; Lombok's @Data supplies the accessors, equals, hashCode and toString.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class ReferenceId implements Parcelable {
    private String name;
    private String referenceId;

    public static final Parcelable.Creator<ReferenceId> CREATOR = new Parcelable.Creator<ReferenceId>() {
        public ReferenceId createFromParcel(Parcel in) {
            return new ReferenceId(in);
        }

        public ReferenceId[] newArray(int size) {
            return new ReferenceId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.referenceId);
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; swapping either side would exchange
     * name and referenceId.
     */
    protected ReferenceId(Parcel in) {
        this.name = in.readString();
        this.referenceId = in.readString();
    }

}

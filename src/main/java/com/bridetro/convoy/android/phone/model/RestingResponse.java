/*
 * Wraps a single resting flag as a Parcelable, with Lombok's @Data generating its accessors and
 * value methods.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class RestingResponse implements Parcelable {
    private boolean isResting;

    public static final Creator<RestingResponse> CREATOR = new Creator<RestingResponse>() {
        @Override
        public RestingResponse createFromParcel(Parcel in) {
            return new RestingResponse(in);
        }

        @Override
        public RestingResponse[] newArray(int size) {
            return new RestingResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, 1 for true and 0 for false; the reading constructor treats
        // any nonzero byte as true.
        dest.writeByte((byte) (this.isResting ? 1 : 0));
    }

    protected RestingResponse(Parcel in) {
        this.isResting = in.readByte() != 0;
    }

}

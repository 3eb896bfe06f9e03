/*
 * Model for a queue of shipments plus a boxed display flag, made Parcelable so it can move between
 * Android components. writeToParcel writes the list and then the flag, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.bridetro.convoy.android.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Data;

@Data
public class ShipmentQueue  implements Parcelable {
    private List<ShipmentQueueModel> ShipmentQueue;
    private Boolean AlwayShowQueueFlag;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through ShipmentQueueModel's own writeToParcel; a null list is
        // written as a marker that createTypedArrayList later reads back as null.
        dest.writeTypedList(this.ShipmentQueue);
        // writeValue carries the boxed flag, so a flag the server left out comes back as null.
        dest.writeValue(AlwayShowQueueFlag);
    }

    public static final Parcelable.Creator<ShipmentQueue> CREATOR = new Parcelable.Creator<ShipmentQueue>() {
        @Override
        public ShipmentQueue createFromParcel(Parcel source) {
            return new ShipmentQueue(source);
        }

        @Override
        public ShipmentQueue[] newArray(int size) {
            return new ShipmentQueue[size];
        }
    };

    protected ShipmentQueue(Parcel in) {
        // The list must be read before the flag, because that is the order writeToParcel uses.
        this.ShipmentQueue = in.createTypedArrayList(ShipmentQueueModel.CREATOR);
        this.AlwayShowQueueFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}

// Stand-in for Google Play services: the outcome of a connection to the Play services app.
// The stand-in's connections never fail, so only SUCCESS is used; Parcelable so it fits an Intent extra.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionResult implements Parcelable {
    public static final int SUCCESS = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

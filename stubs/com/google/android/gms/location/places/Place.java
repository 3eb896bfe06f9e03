// Stand-in for Google Play services Places: a place the user picked. It holds what the user typed
// in PlacePickerActivity; price level and rating are unknown (-1) and there is no website.
package com.google.android.gms.location.places;

import android.net.Uri;

public class Place {
    private final String name;
    private final String address;
    private final String phoneNumber;

    public Place(String name, String address, String phoneNumber) {
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPriceLevel() {
        return -1;
    }

    public float getRating() {
        return -1f;
    }

    public Uri getWebsiteUri() {
        return null;
    }
}

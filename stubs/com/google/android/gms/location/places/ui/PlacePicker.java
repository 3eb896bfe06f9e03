// Stand-in for Google Play services Places: the place picker. Its screen is PlacePickerActivity,
// where the user types the place, since there is no Places server here.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static Place getPlace(Intent data, Context context) {
        return new Place(data.getStringExtra(PlacePickerActivity.NAME), data.getStringExtra(PlacePickerActivity.ADDRESS),
                data.getStringExtra(PlacePickerActivity.PHONE));
    }

    /**
     * A typed place has no third-party attributions.
     */
    public static String getAttributions(Intent data) {
        return null;
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}

// Stand-in for Google Play services: thrown when the Play services app is missing.
// Declared by PlacePicker.IntentBuilder.build; the stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

// Stand-in for Google Maps (Play services): a lat/lng rectangle. The app only declares a field of
// this type and never uses it.
package com.google.android.gms.maps.model;

public class LatLngBounds {
}

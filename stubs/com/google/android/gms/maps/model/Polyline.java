// Stand-in for Google Maps (Play services): a line on the map. The app only declares a field of
// this type and never draws one.
package com.google.android.gms.maps.model;

public class Polyline {
}

// Stand-in for Google Maps (Play services): a marker icon. The stand-in map draws dots, so the
// image is not kept.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}

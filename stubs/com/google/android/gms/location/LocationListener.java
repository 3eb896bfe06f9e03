// Stand-in for Google Play services: receives the fixes requested from the fused location provider.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

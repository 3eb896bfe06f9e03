// Stand-in for Google Maps (Play services): a marker on the map, made by GoogleMap.addMarker from a
// copy of its options.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> map;
    private final String title;
    private LatLng position;

    /**
     * map is the map's marker list, which remove takes this marker out of.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * For tests; the app never reads it.
     */
    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}

// Stand-in for Google Maps' Polyline: a line held by the map, with its points and colour.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }
}

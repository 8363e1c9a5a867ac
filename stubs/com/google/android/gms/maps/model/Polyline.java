// Stand-in for Google Maps' Polyline: a line held by the map, with its points and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}

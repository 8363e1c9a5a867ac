// Stand-in for Google Maps' Circle: a circle held by the map, with its centre and radius.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}

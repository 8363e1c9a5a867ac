// Stand-in for Google Maps' Circle: a circle held by the map, with its centre and radius.
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}

// Stand-in for Google Maps' CircleOptions: centre and radius in metres of a circle to add.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** The stroke is not drawn here. */
    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}

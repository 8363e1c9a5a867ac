// Stand-in for Google Maps' CircleOptions: centre, radius in metres and stroke of a circle to add.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng center;
    private double radius;
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}

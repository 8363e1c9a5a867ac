// Stand-in for Google Maps' Circle: a circle held by the map, with its centre, radius and stroke.
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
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

// Stand-in for Google Maps' BitmapDescriptor: names a marker icon (a default pin's hue or a drawable resource); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** Read-back for a host: the hue of a default pin. */
    public float getHue() {
        return hue;
    }

    /** Read-back for a host: the drawable of fromResource, 0 for a default pin. */
    public int getResourceId() {
        return resourceId;
    }
}

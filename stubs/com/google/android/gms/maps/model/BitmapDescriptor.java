// Stand-in for Google Maps' BitmapDescriptor: names a marker icon (a default pin's hue or a drawable resource); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Read-back for a host: the hue of a default pin. */
    public float getHue() {
        return hue;
    }
}

// Stand-in for Google Maps' BitmapDescriptorFactory: makes the marker icons the app asks for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(HUE_RED);
    }
}

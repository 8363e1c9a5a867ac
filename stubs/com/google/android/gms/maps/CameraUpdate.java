// Stand-in for Google Maps' CameraUpdate: records where the camera is asked to go (bounds with padding, or a position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;
    private final CameraPosition cameraPosition;

    CameraUpdate(LatLngBounds bounds, int padding, CameraPosition cameraPosition) {
        this.bounds = bounds;
        this.padding = padding;
        this.cameraPosition = cameraPosition;
    }

    /** Read-back for a host: the bounds to fit, or null for a position update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }

    /** Read-back for a host: the position to move to, or null for a bounds update. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}

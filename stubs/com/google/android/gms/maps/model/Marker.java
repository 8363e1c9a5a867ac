// Stand-in for Google Maps' Marker: a marker held in its map's list; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        owner.remove(this);
    }

    /** Nothing is drawn, so there is no info window to show. */
    public void showInfoWindow() {
    }

    /** Read-back for a host: the icon given, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}

// Stand-in for Google Maps' Marker: a marker held in its map's list; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        owner.remove(this);
    }

    /** Nothing is drawn, so there is no info window to show. */
    public void showInfoWindow() {
    }

    /** Read-back for a host: the icon given, or null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}

// Stand-in for Google Maps' GoogleMap: keeps what the app adds (markers, polylines, circles, camera, listeners); nothing is drawn.
// The plain getters at the end let a host (the tests) read the map and fire the listeners the app set.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate cameraUpdate;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /** The my-location layer and 3D buildings: nothing is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The map "finishes loading" later on the main looper, as a real map does after it is shown. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    // Read-back for a host (the tests).

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    /** The last update handed to animateCamera, or null. */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }
}

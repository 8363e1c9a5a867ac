// Stand-in for Google Places' Place: a picked place's name, address and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();

    CharSequence getAddress();
}

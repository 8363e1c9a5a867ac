// Stand-in for Google Places' PlaceAutocomplete: builds the search intent (no app here answers it) and reads the picked place from a result intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;

    /** The action of the search intent, and the extras a result intent carries the place in. */
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LAT = "place_lat";
    public static final String EXTRA_LNG = "place_lng";

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_NAME);
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }
        };
    }

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent(ACTION);
        }
    }
}

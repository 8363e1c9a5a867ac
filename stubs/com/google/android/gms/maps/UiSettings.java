// Stand-in for Google Maps' UiSettings: the map's controls, which a map that draws nothing has no use for.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}

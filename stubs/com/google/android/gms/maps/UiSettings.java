// Stand-in for Google Maps' UiSettings: keeps the control flags the app sets; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled;
    private boolean mapToolbarEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}

// Stand-in for the fused location provider's LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager takes one interval, and the GPS provider is always the precise one. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}

// Stand-in for Google Play services' LocationRequest (not served here): the setters are accepted and ignored.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_NO_POWER = 105;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}

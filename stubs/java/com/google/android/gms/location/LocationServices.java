// Stand-in for Google Play services' LocationServices (not served here): no fused provider, so there are no updates to remove.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final class FusedLocationProviderApi {
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        }
    }
}

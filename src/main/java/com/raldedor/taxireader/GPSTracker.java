/*
 * Reads the last known location once, in the constructor, and keeps it. The getters then return
 * those stored values and never refresh them.
 */
package com.raldedor.taxireader;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The last known fix of the location manager (GPS first, then network); 0.0 without one.
 */
public class GPSTracker {
    String Tag = getClass().getName();
    Context mContext;
    double latitude = 0.0;
    double longitude = 0.0;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The network fix is used only when GPS has no cached fix.
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e(Tag, e.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

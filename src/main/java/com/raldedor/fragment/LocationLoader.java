/*
 * Asks every enabled provider for updates and reports the first fix to arrive. If none arrives
 * within LAST_KNOWN_DELAY, it reports instead the newest cached fix found at start. Start() resets
 * the state and registers; report() then unregisters through Stop() and notifies the listener,
 * adding a geocoded address line when addresses were requested. The listener must be set before
 * Start(), because Start() can call it directly.
 */
package com.raldedor.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Reports the current location once per Start(): the first fix from the location manager, else
 * the last known one, and its address when asked for. onError when no provider can be used.
 */
public class LocationLoader {

    public static final int NO_PROVIDER = 1;
    /**
     * Milliseconds a live fix has to arrive before the cached one is reported instead.
     */
    static final long LAST_KNOWN_DELAY = 5000;
    String Tag = this.getClass().getName();
    Context mContext;
    boolean isAddress;
    LocationManager mLocationManager;
    OnLoadEventListener mListener;
    Handler mHandler = new Handler(Looper.getMainLooper());
    Location mLastKnown;
    /**
     * Set by the first report after Start(); later fixes are ignored until the next Start().
     */
    boolean isReported;

    public interface OnLoadEventListener {
        void onLocationChanged(Location location);

        void onAddressChanged(String addr);

        void onError(int error);
    }

    public LocationLoader(Context mContext, boolean isAddress) {
        this.mContext = mContext;
        this.isAddress = isAddress;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void SetOnLoadEventListener(OnLoadEventListener listener) {
        mListener = listener;
    }

    public void Start() {
        // Stopping first drops the previous registration and any pending cached report, so
        // repeated Start() calls do not stack listeners or timers.
        Stop();
        isReported = false;
        List<String> providers = mLocationManager.getProviders(true);
        try {
            mLastKnown = null;
            for (String provider : providers) {
                // Zero time and zero distance ask for every update, and the callbacks run on the
                // main looper.
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
                Location location = mLocationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix across all providers, judged by fix time.
                if (location != null && (mLastKnown == null || location.getTime() > mLastKnown.getTime())) {
                    mLastKnown = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(Tag, e.toString());
            // Without location permission the provider list is emptied, so the listener receives
            // NO_PROVIDER.
            providers.clear();
        }
        if (providers.isEmpty()) {
            mListener.onError(NO_PROVIDER);
        } else if (mLastKnown != null) {
            // With no cached fix there is no fallback, and nothing is reported until a live fix
            // arrives.
            mHandler.postDelayed(lastKnownRunnable, LAST_KNOWN_DELAY);
        }
    }

    public void Stop() {
        mHandler.removeCallbacks(lastKnownRunnable);
        mLocationManager.removeUpdates(mLocationListener);
    }

    private void report(Location location) {
        // a fix already queued for another provider comes after Stop(): once per Start()
        if (isReported)
            return;
        isReported = true;
        // Unregistering before calling out means no more updates are requested once a fix has been
        // reported.
        Stop();
        mListener.onLocationChanged(location);
        if (isAddress) {
            try {
                // Only the first line of the first address is passed on. Any failure in the lookup
                // is logged, and the location already delivered still stands.
                List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    mListener.onAddressChanged(addresses.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                Log.e(Tag, e.toString());
            }
        }
    }

    Runnable lastKnownRunnable = new Runnable() {
        @Override
        public void run() {
            report(mLastKnown);
        }
    };

    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}

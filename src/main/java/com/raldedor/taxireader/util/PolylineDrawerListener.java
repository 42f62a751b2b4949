/*
 * Receives drawPathOnMap's result on the UI thread: a route polyline, or null.
 */
package com.raldedor.taxireader.util;

import com.google.android.gms.maps.model.PolylineOptions;

public interface PolylineDrawerListener {
    void onPolylineFinish(PolylineOptions polylineOptions);
}

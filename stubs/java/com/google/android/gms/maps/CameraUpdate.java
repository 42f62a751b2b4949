// Stand-in for Google Play services' CameraUpdate (not served here): a whole position, or a target and/or zoom (NaN keeps it).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition c) {
        if (position != null)
            return position;
        // A NaN zoom keeps the zoom; tilt and bearing are unchanged.
        return new CameraPosition(target != null ? target : c.target, Float.isNaN(zoom) ? c.zoom : zoom, c.tilt, c.bearing);
    }
}

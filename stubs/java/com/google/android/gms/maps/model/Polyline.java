// Stand-in for Google Play services' Polyline (not served here): a copy of its options, kept by GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Polyline> shown;

    /**
     * zIndex and geodesic are dropped; Google's Polyline keeps both.
     */
    public Polyline(PolylineOptions options, List<Polyline> shown) {
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        this.shown = shown;
    }

    public List<LatLng> getPoints() { return points; }
    public int getColor() { return color; }
    public float getWidth() { return width; }

    public void remove() {
        shown.remove(this);
    }
}

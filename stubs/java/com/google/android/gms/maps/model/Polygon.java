// Stand-in for Google Play services' Polygon (not served here): a copy of its options, kept by GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final int strokeColor, fillColor;
    private final List<Polygon> shown;

    /**
     * Stroke width is dropped; Google's Polygon keeps it.
     */
    public Polygon(PolygonOptions options, List<Polygon> shown) {
        points = new ArrayList<LatLng>(options.getPoints());
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        this.shown = shown;
    }

    public List<LatLng> getPoints() { return points; }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }

    public void remove() {
        shown.remove(this);
    }
}

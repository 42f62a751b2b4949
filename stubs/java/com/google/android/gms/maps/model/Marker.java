// Stand-in for Google Play services' Marker (not served here): a pin kept by GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final List<Marker> shown;

    /**
     * The snippet is dropped; Google's Marker keeps it.
     */
    public Marker(String id, MarkerOptions options, List<Marker> shown) {
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        this.shown = shown;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }

    public void remove() {
        shown.remove(this);
    }
}

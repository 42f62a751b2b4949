/*
 * Holds one taxiLocation row; trackInfo_id ties the point to its trackInfo ride. location_id, the
 * table's autoincrement key, can be set here but not read.
 */
package com.raldedor.data;

/**
 * One row of the taxiLocation table.
 */
public class LocationBean {
    int location_id, trackInfo_id;
    /**
     * Doubles, matching the table's REAL columns.
     */
    double latitude, longitude;

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTrackInfo_id() {
        return trackInfo_id;
    }

    public void setTrackInfo_id(int trackInfo_id) {
        this.trackInfo_id = trackInfo_id;
    }
}

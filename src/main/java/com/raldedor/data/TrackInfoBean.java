/*
 * Field types follow the table's columns: integer key and status, text track id and pickup type,
 * and REAL coordinates.
 */
package com.raldedor.data;

/**
 * One row of the trackInfo table.
 */
public class TrackInfoBean {
    /**
     * trackInfo_id is the local autoincrement key that taxiLocation rows point to; track_id is a
     * separate text value.
     */
    int trackInfo_id, track_status;
    String track_id, pickup_type;
    /**
     * Start and end points of the ride; unset values stay 0.0.
     */
    double start_lat, start_lng, end_lat, end_lng;

    public int getTrackInfo_id() {
        return trackInfo_id;
    }

    public void setTrackInfo_id(int trackInfo_id) {
        this.trackInfo_id = trackInfo_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public String getPickup_type() {
        return pickup_type;
    }

    public void setPickup_type(String pickup_type) {
        this.pickup_type = pickup_type;
    }

    public void setTrack_status(int track_status) {
        this.track_status = track_status;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(double start_lng) {
        this.start_lng = start_lng;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public double getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(double end_lng) {
        this.end_lng = end_lng;
    }
}

/*
 * Holds one ride for display: numeric start and end coordinates, the track id, and the dates,
 * duration and pickup type as text. Only the coordinates and the duration have getters here.
 */
package com.raldedor.data;

public class TodayRideBean {
    int track_id;
    /**
     * Doubles, so they can be placed on a map without parsing; unset values stay 0.0.
     */
    double startLat, startLng, endLat, endLng;
    /**
     * Kept as text exactly as set; duration carries no unit in this class.
     */
    String start_date, end_date, duration, pickup_type;

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPickup_type(String pickup_type) {
        this.pickup_type = pickup_type;
    }
}

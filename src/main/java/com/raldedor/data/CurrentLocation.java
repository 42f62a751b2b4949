/*
 * Text-only holder for a taxi's current position: a location string, its latitude and longitude,
 * the taxi's colour and its id. Fields stay null until set, and no value is parsed or checked.
 */
package com.raldedor.data;

public class CurrentLocation {
    /**
     * All five values are strings, so the coordinates must be parsed before they can be used on a
     * map.
     */
    String curr_loc, curr_loc_Lat, curr_loc_Lng, taxi_color, taxi_id;

    public String getCurr_loc() {
        return curr_loc;
    }

    public void setCurr_loc(String curr_loc) {
        this.curr_loc = curr_loc;
    }

    public String getCurr_loc_Lat() {
        return curr_loc_Lat;
    }

    public void setCurr_loc_Lat(String curr_loc_Lat) {
        this.curr_loc_Lat = curr_loc_Lat;
    }

    public String getCurr_loc_Lng() {
        return curr_loc_Lng;
    }

    public void setCurr_loc_Lng(String curr_loc_Lng) {
        this.curr_loc_Lng = curr_loc_Lng;
    }

    public String getTaxi_color() {
        return taxi_color;
    }

    public void setTaxi_color(String taxi_color) {
        this.taxi_color = taxi_color;
    }

    public String getTaxi_id() {
        return taxi_id;
    }

    public void setTaxi_id(String taxi_id) {
        this.taxi_id = taxi_id;
    }
}

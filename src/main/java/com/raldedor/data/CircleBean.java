/*
 * Plain holder for coordinate text: two points for an A pair, two for a B pair, a colour string
 * for each pair, and one circle centre. Nothing is parsed or checked, so each field stays null
 * until set, and callers must turn the text into numbers themselves.
 */
package com.raldedor.data;

/**
 * A track point (A1/A2, B1/B2 with their colours) or a circle centre; values as text.
 */
public class CircleBean {
    /**
     * Pair A: point 1 and point 2 as latitude and longitude text, with the pair's colour. Point
     * 1's longitude is named Lon where the others use Lng.
     */
    String point_A1_Lat, point_A1_Lon, point_A2_Lat, point_A2_Lng, point_A_color;
    /**
     * Pair B, laid out like pair A and with its own colour.
     */
    String point_B1_Lat, point_B1_Lng, point_B2_Lat, point_B2_Lng, point_B_color;
    /**
     * Circle centre, separate from both pairs.
     */
    String circleLat, circleLng;

    public String getPoint_A1_Lat() {
        return point_A1_Lat;
    }

    public void setPoint_A1_Lat(String point_A1_Lat) {
        this.point_A1_Lat = point_A1_Lat;
    }

    public String getPoint_A1_Lon() {
        return point_A1_Lon;
    }

    public void setPoint_A1_Lon(String point_A1_Lon) {
        this.point_A1_Lon = point_A1_Lon;
    }

    public String getPoint_A2_Lat() {
        return point_A2_Lat;
    }

    public void setPoint_A2_Lat(String point_A2_Lat) {
        this.point_A2_Lat = point_A2_Lat;
    }

    public String getPoint_A2_Lng() {
        return point_A2_Lng;
    }

    public void setPoint_A2_Lng(String point_A2_Lng) {
        this.point_A2_Lng = point_A2_Lng;
    }

    public void setPoint_A_color(String point_A_color) {
        this.point_A_color = point_A_color;
    }

    public String getPoint_B1_Lat() {
        return point_B1_Lat;
    }

    public void setPoint_B1_Lat(String point_B1_Lat) {
        this.point_B1_Lat = point_B1_Lat;
    }

    public String getPoint_B1_Lng() {
        return point_B1_Lng;
    }

    public void setPoint_B1_Lng(String point_B1_Lng) {
        this.point_B1_Lng = point_B1_Lng;
    }

    public String getPoint_B2_Lat() {
        return point_B2_Lat;
    }

    public void setPoint_B2_Lat(String point_B2_Lat) {
        this.point_B2_Lat = point_B2_Lat;
    }

    public String getPoint_B2_Lng() {
        return point_B2_Lng;
    }

    public void setPoint_B2_Lng(String point_B2_Lng) {
        this.point_B2_Lng = point_B2_Lng;
    }

    public void setPoint_B_color(String point_B_color) {
        this.point_B_color = point_B_color;
    }

    public String getCircleLat() {
        return circleLat;
    }

    public void setCircleLat(String circleLat) {
        this.circleLat = circleLat;
    }

    public String getCircleLng() {
        return circleLng;
    }

    public void setCircleLng(String circleLng) {
        this.circleLng = circleLng;
    }
}

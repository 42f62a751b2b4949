/*
 * Holds one position's latitude and longitude as text; both are null until set and neither is
 * parsed or checked.
 */
package com.raldedor.data;

public class RationalBean {
    String ri_loc_Lat, ri_loc_Lng;

    public String getRi_loc_Lat() {
        return ri_loc_Lat;
    }

    public void setRi_loc_Lat(String ri_loc_Lat) {
        this.ri_loc_Lat = ri_loc_Lat;
    }

    public String getRi_loc_Lng() {
        return ri_loc_Lng;
    }

    public void setRi_loc_Lng(String ri_loc_Lng) {
        this.ri_loc_Lng = ri_loc_Lng;
    }
}

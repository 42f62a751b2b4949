/*
 * Stores taxi trips in the local SQLite database opened through TaxiDatabase: one trackInfo row
 * per trip holding its status and start and end points, and taxiLocation rows for points along the
 * way, linked by trackInfo_id. insertTrackInfo adds a trip row, the two-argument updateTrackInfo
 * gives it a track_id and status 2, and the three-argument one sets its end point. getTrackInfo_id
 * finds a trip only while its status is 1, and getAllTrackInfo_Id lists trips at status 2.
 * insertTaxiLocations drops points under 10 meters from the newest stored point, as measured by
 * gps2m. Every database method except getAllTrackInfo_Id catches errors and shows the exception
 * text as a toast instead of throwing.
 */
package com.raldedor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.raldedor.data.LocationBean;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.data.TrackInfoBean;
import com.raldedor.database.TaxiDatabase;

import java.util.ArrayList;

public class TaxiLocationManager {

    TaxiDatabase tb;
    /**
     * Each method fetches db again from tb before using it rather than opening it once in the
     * constructor.
     */
    SQLiteDatabase db;
    String Tag = this.getClass().getName();
    Context mContext;

    public TaxiLocationManager(Context context) {
        tb = TaxiDatabase.getInstance(context);

        this.mContext = context;
    }

    /**
     * Returns the integer in column 3 of the newest trackInfo row, which getTrackInfo reads as
     * track_status, not a row count. It is 0 when the table is empty or the query fails; LIMIT 1
     * makes the loop run at most once.
     */
    public Integer getTrackInfoCount() {
        int count = 0;

        try {
            db = tb.getReadableDatabase();

            String countQuery = "SELECT * FROM trackInfo ORDER BY  trackInfo_id DESC LIMIT 1";

            Cursor cursor = db.rawQuery(countQuery, null);

            while (cursor.moveToNext()) {
                count = cursor.getInt(3);
            }
            cursor.close();
        } catch (SQLiteException se) {
            Log.e("Tag", se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e("Tag", e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return count;
    }

    /**
     * Returns the trip with the highest trackInfo_id, or null when the table is empty or the read
     * fails. Columns are read by position, which relies on this table column order: id, track_id,
     * pickup_type, track_status, then start and end latitude and longitude.
     */
    public TrackInfoBean getTrackInfo() {
        TrackInfoBean trackInfoBean = null;
        try {
            db = tb.getReadableDatabase();

            String selectQuery = "SELECT * FROM trackInfo ORDER BY trackInfo_id DESC LIMIT 1";

            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {

                trackInfoBean = new TrackInfoBean();

                trackInfoBean.setTrackInfo_id(cursor.getInt(0));
                trackInfoBean.setTrack_id(cursor.getString(1));
                trackInfoBean.setPickup_type(cursor.getString(2));
                trackInfoBean.setTrack_status(cursor.getInt(3));
                trackInfoBean.setStart_lat(cursor.getDouble(4));
                trackInfoBean.setStart_lng(cursor.getDouble(5));
                trackInfoBean.setEnd_lat(cursor.getDouble(6));
                trackInfoBean.setEnd_lng(cursor.getDouble(7));
            }
            cursor.close();
        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return trackInfoBean;
    }

    /**
     * Only the start fields are written; track_id and the end point come later from the two
     * updateTrackInfo methods. Returns the new row id, -1 if SQLiteDatabase.insert fails without
     * throwing, or 0 when an exception is caught.
     */
    public long insertTrackInfo(String pickup_type, int track_status, double start_lat, double start_lng) {
        long trackInfo_id = 0;
        try {
            ContentValues cValues = new ContentValues();

            cValues.put("pickup_type", pickup_type);
            cValues.put("track_status", track_status);
            cValues.put("start_lat", start_lat);
            cValues.put("start_lng", start_lng);

            db = tb.getWritableDatabase();

            trackInfo_id = db.insert("trackInfo", null, cValues);

        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return trackInfo_id;
    }

    /**
     * Sets status 2 and track_id on the given row, which drops it out of getTrackInfo_id's
     * status-1 lookup and adds it to getAllTrackInfo_Id's list. Returns the number of rows
     * changed, 0 when no row matches or an error is caught.
     */
    public int updateTrackInfo(String track_id, int trackInfo_id) {

        int updateStatus = 0;
        try {
            ContentValues cValues = new ContentValues();

            cValues.put("track_status", 2);
            cValues.put("track_id", track_id);

            db = tb.getWritableDatabase();

            updateStatus = db.update("trackInfo", cValues, "trackInfo_id = ?", new String[]{String.valueOf(trackInfo_id)});

        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return updateStatus;
    }

    /**
     * Stores the end point of the track.
     */
    public int updateTrackInfo(int trackInfo_id, double end_lat, double end_lng) {

        // track_status is left as it is; the result is the number of rows changed, 0 for an
        // unknown id or an error.
        int updateStatus = 0;
        try {
            ContentValues cValues = new ContentValues();

            cValues.put("end_lat", end_lat);
            cValues.put("end_lng", end_lng);

            db = tb.getWritableDatabase();

            updateStatus = db.update("trackInfo", cValues, "trackInfo_id = ?", new String[]{String.valueOf(trackInfo_id)});

        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return updateStatus;
    }

    /**
     * Returns the given id unchanged if a row with that id has track_status 1, otherwise 0.
     */
    public int getTrackInfo_id(int trackInfo_id) {
        int activeTrackInfo_id = 0;
        try {
            String selectQuery = "SELECT trackInfo_id FROM trackInfo WHERE track_status=1 and trackInfo_id=" + trackInfo_id;
            db = tb.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                activeTrackInfo_id = cursor.getInt(0);
            }
            cursor.close();
        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return activeTrackInfo_id;
    }

    /**
     * Radius in meters, so gps2m returns meters.
     */
    private final double EARTH_RADIUS = 6378137.0;

    /**
     * Haversine great-circle distance: degrees become radians, 2·asin(sqrt(sin²(Δlat/2) + cos
     * lat1·cos lat2·sin²(Δlng/2))) gives the central angle, and the radius scales it. Math.round
     * yields a long, so the division by 10000 is whole-number division and the result is whole
     * meters. Example: points 0.0001° of latitude apart give about 1.745e-6 rad, times 6378137 ≈
     * 11.13 m, returned as 11.
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = (Math.round(s * EARTH_RADIUS * 10000) / 10000);
        return s;
    }

    /**
     * Stores the point only when a stored point already exists and gps2m puts the new one at least
     * 10 m from the newest stored point, taken across all trips rather than per trackInfo_id; a
     * 9.9 m step counts as 9 and is skipped. With an empty table nothing is stored, and
     * insertTaxiGeoPoins can add the first point. Returns 0 whenever nothing is inserted.
     */
    public long insertTaxiLocations(LocationBean locationBean) {

        ArrayList<LocationBean> mArray = getLastLocation();
        long location_id = 0;
        if (mArray.size() > 0) {

            double dis = gps2m(locationBean.getLatitude(), locationBean.getLongitude(), mArray.get(mArray.size() - 1).getLatitude(), mArray.get(mArray.size() - 1).getLongitude());
            if (dis >= 10) {
                try {
                    ContentValues cValues = new ContentValues();
                    cValues.put("latitude", locationBean.getLatitude());
                    cValues.put("longitude", locationBean.getLongitude());
                    cValues.put("trackInfo_id", locationBean.getTrackInfo_id());

                    db = tb.getWritableDatabase();

                    location_id = db.insert("taxiLocation", null, cValues);

                } catch (SQLiteException se) {
                    Log.e(Tag, se.toString());
                    ShowUserMessage.showToastMessage(mContext, se.toString());
                } catch (Exception e) {
                    Log.e(Tag, e.toString());
                    ShowUserMessage.showToastMessage(mContext, e.toString());
                }
            }
        }
        return location_id;
    }

    /**
     * The same insert as insertTaxiLocations, with no previous-point or distance check.
     */
    public long insertTaxiGeoPoins(LocationBean locationBean) {

        long location_id = 0;
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("latitude", locationBean.getLatitude());
            cValues.put("longitude", locationBean.getLongitude());
            cValues.put("trackInfo_id", locationBean.getTrackInfo_id());

            db = tb.getWritableDatabase();

            location_id = db.insert("taxiLocation", null, cValues);
        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }

        return location_id;
    }

    /**
     * Both tables lose every row, taxiLocation first, before SessionManager's getClearMapPin and
     * getClearTimeDuration run; if either delete throws, those two calls are skipped.
     */
    public void deleteRecord() {
        try {
            db = tb.getWritableDatabase();
            db.execSQL("DELETE FROM taxiLocation");
            db.execSQL("DELETE FROM trackInfo");
            SessionManager.getClearMapPin(mContext);
            SessionManager.getClearTimeDuration(mContext);
        } catch (SQLiteException se) {
            Log.e(Tag, se.toString());
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
    }

    /**
     * Returns a list holding at most the single newest taxiLocation row, or an empty list; errors
     * here show a toast but are not logged.
     */
    public ArrayList<LocationBean> getLastLocation() {
        ArrayList<LocationBean> mArray = new ArrayList<LocationBean>();
        try {

            db = tb.getReadableDatabase();
            String selectAll = "SELECT * FROM taxiLocation ORDER BY location_id DESC LIMIT 1";

            Cursor cursor = db.rawQuery(selectAll, null);

            while (cursor.moveToNext()) {
                LocationBean bean = new LocationBean();
                bean.setLocation_id(cursor.getInt(0));
                bean.setLatitude(cursor.getDouble(1));
                bean.setLongitude(cursor.getDouble(2));
                bean.setTrackInfo_id(cursor.getInt(3));
                mArray.add(bean);
            }
            cursor.close();
        } catch (SQLiteException se) {
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return mArray;
    }

    /**
     * Returns every taxiLocation row from all trips, in whatever order SQLite yields since the
     * query has no ORDER BY; the columns are read by position as in getLastLocation.
     */
    public ArrayList<LocationBean> getAllLocation() {
        ArrayList<LocationBean> mArray = new ArrayList<LocationBean>();
        try {

            db = tb.getReadableDatabase();
            String selectAll = "SELECT * FROM taxiLocation";

            Cursor cursor = db.rawQuery(selectAll, null);

            while (cursor.moveToNext()) {
                LocationBean bean = new LocationBean();
                bean.setLocation_id(cursor.getInt(0));
                bean.setLatitude(cursor.getDouble(1));
                bean.setLongitude(cursor.getDouble(2));
                bean.setTrackInfo_id(cursor.getInt(3));
                mArray.add(bean);
            }
            cursor.close();
        } catch (SQLiteException se) {
            ShowUserMessage.showToastMessage(mContext, se.toString());
        } catch (Exception e) {
            ShowUserMessage.showToastMessage(mContext, e.toString());
        }
        return mArray;
    }

    /**
     * Lists the ids of trips at track_status 2. There is no try/catch here, so a database error
     * reaches the caller instead of a toast.
     */
    public ArrayList<Integer> getAllTrackInfo_Id() {
        ArrayList<Integer> trackInfo_Id = new ArrayList<Integer>();
        db = tb.getReadableDatabase();
        String selectQuery = "SELECT  trackInfo_id FROM trackInfo WHERE track_status=2";

        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            trackInfo_Id.add(cursor.getInt(0));
        }
        cursor.close();
        return trackInfo_Id;
    }
}

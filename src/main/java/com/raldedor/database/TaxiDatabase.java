/*
 * Creates and opens the app's SQLite file through one shared helper instance.
 */
package com.raldedor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The rides being tracked (trackInfo) and their points (taxiLocation). TaxiLocationManager reads
 * the columns by index, so their order matters.
 */
public class TaxiDatabase extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "TaxiReader.db";
    /**
     * Raising this makes onUpgrade run, which drops both tables along with every row in them and
     * creates them again empty.
     */
    static final int DATABASE_VERSION = 1;
    static TaxiDatabase mInstance;

    /**
     * Synchronized so two threads cannot each build their own helper.
     */
    public static synchronized TaxiDatabase getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the shared instance does not hold on to the
            // activity that first asked for it.
            mInstance = new TaxiDatabase(context.getApplicationContext());
        }
        return mInstance;
    }

    private TaxiDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trackInfo (trackInfo_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT, "
                + "pickup_type TEXT, track_status INTEGER, start_lat REAL, start_lng REAL, end_lat REAL, end_lng REAL)");
        db.execSQL("CREATE TABLE taxiLocation (location_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, "
                + "longitude REAL, trackInfo_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS taxiLocation");
        db.execSQL("DROP TABLE IF EXISTS trackInfo");
        onCreate(db);
    }
}

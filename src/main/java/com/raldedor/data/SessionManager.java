/*
 * Stores the driver's login details, server values and screen state in one private preferences
 * file, through static methods that take a context. Every save uses commit, so the value is on
 * disk when the call returns. When nothing is stored, the getters fall back to defaults: null for
 * the login values, and the defaults noted below for the rest. isSplPoints and isMapScreen are not
 * part of the file; they live in memory only and start from their initial values in each new
 * process.
 */
package com.raldedor.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values kept in SharedPreferences, plus the flags and constants the screens share.
 */
public class SessionManager {
    /**
     * Renaming the file leaves values saved under the old name unread.
     */
    static final String PREF_NAME = "TaxiReader";

    // browser flags of the drawer (see CustomNavigationAdapter.goToBrowser)
    public static final int privacyPolicy = 1;
    public static final int service = 2;
    public static final int support = 3;
    public static final int event = 4;
    public static final int trafficInfo = 5;
    public static final String privacyPolicyUrl = "http://www.example.com/privacy";
    public static final String serviceUrl = "http://www.example.com/service";
    public static final String supportUrl = "http://www.example.com/support";
    public static final String eventUrl = "http://www.example.com/event";
    /**
     * Not public; callers get the traffic address through getTrafficInfoUrl, which returns this
     * value only while nothing is stored under traffic_info_url.
     */
    static final String trafficInfoUrl = "http://www.example.com/traffic";

    public static final int isto_dayTrue = 1;
    public static final int isto_dayFalse = 0;
    public static final int showProgressId = 1;
    public static final int hideProgressId = 0;
    public static final String device_type = "1"; // Android
    public static final String person_accident = "1";
    public static final String vehicle_accident = "2";

    /**
     * Mutable and shared by every caller in the process; never written to preferences.
     */
    public static String isSplPoints = "1";
    public static int isMapScreen = 0;

    /**
     * Every method reopens the same file by name, so there is no instance state to set up first.
     */
    static SharedPreferences pref(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveTaxiDriver(Context ctx, String customer_id, String interval, String user_id,
                                      String password, String log_id, String company_phone, String ws_url) {
        // All seven values go into one edit, so they are written together. A null argument is
        // stored as a removal of that key.
        pref(ctx).edit().putString("customer_id", customer_id).putString("interval", interval)
                .putString("user_id", user_id).putString("password", password).putString("log_id", log_id)
                .putString("company_phone", company_phone).putString("ws_url", ws_url).commit();
    }

    /**
     * Null until saveTaxiDriver has run; the other login getters below behave the same way.
     */
    public static String getCustomer_Id(Context ctx) {
        return pref(ctx).getString("customer_id", null);
    }

    public static String getInterval(Context ctx) {
        return pref(ctx).getString("interval", null);
    }

    public static String getUser_Id(Context ctx) {
        return pref(ctx).getString("user_id", null);
    }

    public static String getPassword(Context ctx) {
        return pref(ctx).getString("password", null);
    }

    public static String getLog_Id(Context ctx) {
        return pref(ctx).getString("log_id", null);
    }

    public static String getCompany_phone(Context ctx) {
        return pref(ctx).getString("company_phone", null);
    }

    public static String getWsUrl(Context ctx) {
        return pref(ctx).getString("ws_url", null);
    }

    public static void saveLoginScreen(Context ctx) {
        pref(ctx).edit().putBoolean("login_screen", true).commit();
    }

    public static boolean isLoginScreen(Context ctx) {
        return pref(ctx).getBoolean("login_screen", false);
    }

    // logout: forget the whole session but keep the messaging token
    public static void clearSaveScreen(Context ctx) {
        // The token must be read before clearing. The editor applies clear before its puts,
        // whatever the call order, so the token is written back into the emptied file.
        String gcm = getGCMId(ctx);
        pref(ctx).edit().clear().putString("gcm_id", gcm).commit();
    }

    public static void saveGCMId(Context ctx, String gcm_id) {
        pref(ctx).edit().putString("gcm_id", gcm_id).commit();
    }

    public static String getGCMId(Context ctx) {
        // Defaults to an empty string, not null, so it can go straight into a request.
        return pref(ctx).getString("gcm_id", "");
    }

    public static String getTrafficInfoUrl(Context ctx) {
        return pref(ctx).getString("traffic_info_url", trafficInfoUrl);
    }

    // seconds, as text
    public static String getLocationInterval(Context ctx) {
        // "20" when nothing has been saved.
        return pref(ctx).getString("location_interval", "20");
    }

    public static void saveLocationInterval(Context ctx, String seconds) {
        pref(ctx).edit().putString("location_interval", seconds).commit();
    }

    public static void savePinStatus(Context ctx, int status) {
        pref(ctx).edit().putInt("map_pin_status", status).commit();
    }

    public static int getMapPinStatus(Context ctx) {
        // 0 when no status has been saved, or after getClearMapPin.
        return pref(ctx).getInt("map_pin_status", 0);
    }

    // duration in seconds
    public static void saveDuration(Context ctx, int duration) {
        pref(ctx).edit().putInt("duration", duration).commit();
    }

    // the saved duration in minutes
    public static String getMin(Context ctx) {
        // Whole minutes only, because integer division drops the remainder: 119 seconds gives "1",
        // and anything under 60 seconds, or nothing saved, gives "0".
        return String.valueOf(pref(ctx).getInt("duration", 0) / 60);
    }

    /**
     * Removes the saved pin status, after which getMapPinStatus returns 0.
     */
    public static void getClearMapPin(Context ctx) {
        pref(ctx).edit().remove("map_pin_status").commit();
    }

    /**
     * Removes the saved duration, after which getMin returns "0".
     */
    public static void getClearTimeDuration(Context ctx) {
        pref(ctx).edit().remove("duration").commit();
    }

    // is_self of track_data_fetch: 1 asks for the driver's own rides
    public static String getSelf(Context ctx) {
        // "1" when nothing is stored under is_self.
        return pref(ctx).getString("is_self", "1");
    }
}

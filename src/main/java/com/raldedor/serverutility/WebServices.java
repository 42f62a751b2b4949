package com.raldedor.serverutility;

/**
 * Static server endpoints and sender id, plus a flag recording whether the last HTTP exchange
 * succeeded.
 */
public class WebServices {
    public static String url = "http://server.example/index.php";
    public static String mapAPI = "https://maps.googleapis.com/maps/api/directions/json?";
    public static String SENDER_ID = "YOUR_SENDER_ID";
    public static boolean isCheck = false;
}

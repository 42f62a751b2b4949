/*
 * Each call starts a new thread that requests the route over HTTP and parses the reply with
 * DirectionsJSONParser. It then builds a PolylineOptions from the first route's points and posts
 * the result to the given activity's UI thread. The listener is called once per call, either with
 * the options or with null, and must handle both.
 */
package com.raldedor.taxireader.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.raldedor.data.DirectionsJSONParser;
import com.raldedor.serverutility.WebServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the Directions API (WebServices.mapAPI) for the route between two points and hands the
 * path, in this drawer's colour and width, to the listener on the UI thread (null on failure).
 */
public class PolylineDrawer {

    String Tag = this.getClass().getName();
    /**
     * Colour and width are fixed per drawer and applied to every polyline it builds.
     */
    Context mContext;
    int color;
    float width;

    public PolylineDrawer(Context mContext, int color, float width) {
        this.mContext = mContext;
        this.color = color;
        this.width = width;
    }

    public void drawPathOnMap(final LatLng from, final LatLng to, final PolylineDrawerListener listener, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PolylineOptions options = null;
                try {
                    // The query is appended directly to mapAPI, so mapAPI must already end where
                    // parameters can follow. Coordinates use Double's default text form, for
                    // example 35.6812, which does not depend on the locale.
                    URL url = new URL(WebServices.mapAPI + "origin=" + from.latitude + "," + from.longitude
                            + "&destination=" + to.latitude + "," + to.longitude + "&sensor=false");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is enough for a JSON body.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    connection.disconnect();
                    List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(sb.toString()));
                    // An empty route list leaves options null, so the listener sees the same null
                    // as on failure.
                    if (routes.size() > 0) {
                        options = new PolylineOptions().color(color).width(width);
                        // Only the first route is used. Each point is a map whose "lat" and "lng"
                        // strings are parsed into a LatLng.
                        for (HashMap<String, String> point : routes.get(0)) {
                            options.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                        }
                    }
                } catch (Exception e) {
                    // Network, JSON and number errors all end here. options then stays null or
                    // holds the points added so far.
                    Log.e(Tag, e.toString());
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final PolylineOptions polylineOptions = options;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPolylineFinish(polylineOptions);
                    }
                });
            }
        }).start();
    }
}

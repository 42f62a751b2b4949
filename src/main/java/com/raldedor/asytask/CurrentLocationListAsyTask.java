/*
 * Fetches current taxi positions from the session's web-service URL without a progress dialog,
 * then turns the XML reply into a list of CurrentLocation objects on the main thread. Parsing
 * keeps one pending record in fields: the location, taxi_color and taxi_id end tags fill it, and
 * each curr_loc end tag copies it into a new CurrentLocation and clears it, so those child
 * elements must close before their curr_loc parent. The finished list, possibly empty, goes to the
 * listener's onSuccess together with the is_from value given to the constructor. The code element
 * is read and logged but does not change what is delivered.
 */
package com.raldedor.asytask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.raldedor.data.CurrentLocation;
import com.raldedor.data.SessionManager;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CurrentLocationListAsyTask extends AsyncTask<Void, String, String> {

    String text;
    Context mContext;

    /**
     * Set when a code element reads "1" but only logged; onSuccess is called whatever its value.
     */
    boolean isCode = false;
    String requestData;
    /**
     * The pending record: these values belong to the curr_loc element being read and are reset to
     * null after each record is stored.
     */
    String curr_loc_Lat;
    String curr_loc_Lng;
    String curr_loc;
    String taxi_color;
    String taxi_id, id;
    /**
     * Not read by the parser; it is handed back unchanged with the list.
     */
    String is_From;


    TaxiDriverLocationFragment.CurrentLocationListner currentLocationListner;

    public CurrentLocationListAsyTask(Context mContext, String requestData, TaxiDriverLocationFragment.CurrentLocationListner currentLocationListner, String is_from) {
        this.requestData = requestData;
        this.mContext = mContext;
        this.currentLocationListner = currentLocationListner;
        this.is_From = is_from;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        // With no stored URL no request is made and onPostExecute receives null, which shows a
        // "Null response" toast when isCheck is set.
        if (SessionManager.getWsUrl(mContext) != null) {
            response = HttpConnectionMethod.httpRequest(
                    SessionManager.getWsUrl(mContext),
                    requestData);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.e("TAG", "onPostExecute: Current Loc" + response);
        // Created before the checks but delivered only when parsing finishes; a null reply or any
        // exception means the listener is not called.
        ArrayList<CurrentLocation> currentLocationList = new ArrayList<CurrentLocation>();
        if (WebServices.isCheck) {
            if (response != null) {
                response = response.replace("ï»¿", "");

                XmlPullParserFactory pullParserFactory;
                String xml = "";
                try {
                    Log.e("TAG", "onPostExecute Test ID: " + response + "  " + response.length());
                    // No XML declaration gives indexOf -1, which Math.max turns into 0, so the
                    // whole reply is parsed.
                    xml = response.substring(Math.max(0, response.indexOf("<?xml")), response.length());
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    pullParserFactory.setNamespaceAware(true);
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());

                    int eventType;
                    parser.setInput(is, "UTF-8");
                    eventType = parser.getEventType();
                    String tagName;

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        tagName = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // an empty element has no TEXT event, so it must not keep the
                                // previous element's text
                                text = "";
                                break;

                            case XmlPullParser.TEXT:
                                // Trimmed so surrounding whitespace, such as a newline after "1",
                                // still passes the equality tests; whitespace-only text between
                                // tags becomes "".
                                text = parser.getText();
                                if (text != null) {
                                    text = text.trim();
                                }

                                break;

                            case XmlPullParser.END_TAG:
                                if (tagName.equals("code")) {
                                    if (text.equals("1")) {
                                        isCode = true;
                                        Log.e("code", text);
                                    }

                                } else if (tagName.equals("curr_loc")) {
                                    // Copies the pending values, any of which is null if its
                                    // element was missing, then clears them so the next record
                                    // does not inherit them.
                                    CurrentLocation currentLocation = new CurrentLocation();
                                    currentLocation.setCurr_loc_Lat(curr_loc_Lat);
                                    currentLocation.setCurr_loc_Lng(curr_loc_Lng);
                                    currentLocation.setCurr_loc(curr_loc);
                                    currentLocation.setTaxi_color(taxi_color);
                                    currentLocation.setTaxi_id(taxi_id);
                                    currentLocationList.add(currentLocation);
                                    curr_loc_Lat = curr_loc_Lng = curr_loc = taxi_color = taxi_id = null;
                                } else if (tagName.equals("taxi_color")) {
                                    taxi_color = text;

                                }else if (tagName.equals("taxi_id")) {
                                    taxi_id = text;

                                } else if (tagName.equals("location")) {
                                    // An empty location element is skipped, leaving curr_loc, lat
                                    // and lng as they were for this record.
                                    if (!text.equals("")) {
                                        if (text != null) {
                                            curr_loc = text;
                                            // The location text is "lat,lng". For example,
                                            // "12.5,77.6" gives lat "12.5" and lng "77.6". Without
                                            // a comma, lat and lng stay unset, but curr_loc is
                                            // still replaced.
                                            String region[] = text.split("\\,");
                                            if (region.length > 1) {
                                                curr_loc_Lat = region[0];
                                                curr_loc_Lng = region[1];
                                            }
                                        }
                                    }

                                }

                                break;

                            default:
                                break;
                        }
                        eventType = parser.next();
                    }

                    // Reached only when the loop ends without an exception.
                    if (currentLocationListner != null) {
                        currentLocationListner.onSuccess(currentLocationList, is_From);
                    }

                } catch (StringIndexOutOfBoundsException e) {
                    // Parsing stops at the first error; records built so far are dropped and the
                    // listener is not called.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // onPostExecute runs on the main thread, so the toast can be shown directly; it
                // appears only when isCheck is set and the reply is null.
                Toast.makeText(mContext, "Null response", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}

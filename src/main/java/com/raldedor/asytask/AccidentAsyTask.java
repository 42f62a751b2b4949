/*
 * Sends a prebuilt request body to the session's web-service URL on a worker thread while a
 * progress dialog is shown, then parses the XML reply on the main thread. The two constructors
 * differ only in which listener they store, person or vehicle, so one task serves either caller. A
 * code element whose text is exactly "1" makes onPostExecute call onSuccess on whichever listener
 * is set. Any other reply, a null reply or a parse failure calls no listener at all.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.data.SessionManager;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.PersonAccidentActivity;
import com.raldedor.taxireader.VehicleAccidentActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AccidentAsyTask extends
        AsyncTask<Void, String, String> {

    String Tag = getClass().getName();
    Context mContext;

    ProgressDialog pDialog;

    /**
     * Set once a code element closes with text "1" and never reset, so a single such element
     * decides the outcome.
     */
    boolean isCode = false;
    /**
     * Holds the text of the most recent TEXT event; with no reset on start tags, an end tag sees
     * whatever text came last before it.
     */
    String text;
    PersonAccidentActivity.PersonAccidentListener personAccidentListener;
    VehicleAccidentActivity.VehicleAccidentListener vehicleAccidentListener;
    String requestData;

    public AccidentAsyTask(Context mContext, PersonAccidentActivity.PersonAccidentListener personAccidentListener, String requestData) {
        this.mContext = mContext;
        this.personAccidentListener = personAccidentListener;
        this.requestData = requestData;
    }

    public AccidentAsyTask(Context mContext, VehicleAccidentActivity.VehicleAccidentListener vehicleAccidentListener, String requestData) {
        this.mContext = mContext;
        this.vehicleAccidentListener = vehicleAccidentListener;
        this.requestData = requestData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built in onPreExecute because that runs on the UI thread before doInBackground; the
        // dialog ignores back and outside touches, so it stays up until onPostExecute.
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Loading...");
        pDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the worker thread and hands the result straight to onPostExecute, which treats a
        // null result as no reply and does nothing further.
        String response = HttpConnectionMethod.httpRequest(
                SessionManager.getWsUrl(mContext),
                requestData);
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            // Any exception from dismissing the dialog is only logged, so parsing of the reply
            // still goes ahead.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            Log.e(Tag, "" + ex.toString());
        } catch (Exception ex) {
            Log.e(Tag, "" + ex.toString());
        }

        // When WebServices.isCheck is false the reply is ignored and neither listener is called.
        if (WebServices.isCheck) {
            if (response != null) {
                response = response.replace("ï»¿", "");
                XmlPullParserFactory pullParserFactory;
                String xml = "";
                // Drops anything before the XML declaration: "ab<?xml" starts at 2, and with no
                // declaration indexOf gives -1, which Math.max turns into 0 so the whole reply is
                // parsed.
                xml = response.substring(Math.max(0, response.indexOf("<?xml")), response.length());
                try {
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    pullParserFactory.setNamespaceAware(true);
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());

                    int eventType;
                    parser.setInput(is, "UTF-8");
                    eventType = parser.getEventType();
                    String tagName;

                    // Only TEXT and END_TAG events matter; TEXT stores the element text and the
                    // end of a code element compares it with "1".
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        tagName = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                if (tagName.equals("code")) {
                                    if (text.equals("1")) {
                                        isCode = true;
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                        eventType = parser.next();
                    }

                    // Both listeners are checked, but each constructor sets only one of them, so
                    // at most one onSuccess runs.
                    if (isCode) {
                        if (personAccidentListener != null) {
                            personAccidentListener.onSuccess();
                        }

                        if (vehicleAccidentListener != null) {
                            vehicleAccidentListener.onSuccess();
                        }
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

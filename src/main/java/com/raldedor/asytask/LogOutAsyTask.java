/*
 * Posts a logout request to the fixed WebServices.url while a progress dialog is shown, then reads
 * the XML reply for a result code. Dismissing a still-showing dialog also sets
 * TaxiDriverDashboard.STOP_POLLING. A code element with text "1" leads to the listener's
 * onSuccess, and any other outcome of parsing, including an exception, leads to onError. When
 * isCheck is false onError is called without reading the reply, while a null reply with isCheck
 * set calls neither callback.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.TaxiDriverDashboard;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LogOutAsyTask extends AsyncTask<Void, String, String> {

    String Tag = getClass().getName();
    Context mContext;
    String text;
    ProgressDialog pDialog;
    boolean isCode = false;
    String requestData;
    TaxiDriverLocationFragment.LogoutListener logoutListener;

    public LogOutAsyTask(Context mContext, String requestData, TaxiDriverLocationFragment.LogoutListener logoutListener) {
        this.mContext = mContext;
        this.requestData = requestData;
        this.logoutListener = logoutListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Please Wait...");
        pDialog.show();

    }

    @Override
    protected String doInBackground(Void... params) {
        // Sends to the fixed WebServices.url, not a URL stored in the session.
        return HttpConnectionMethod.httpRequest(
                WebServices.url,
                requestData);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
                // The flag is set only when the dialog was still showing; if it was already gone,
                // STOP_POLLING is left unchanged.
                TaxiDriverDashboard.STOP_POLLING = true;
            }
        } catch (IllegalArgumentException ex) {
            Log.e(Tag, ex.toString());
        } catch (Exception ex) {
            Log.e(Tag, ex.toString());
        }

        if (WebServices.isCheck) {
            if (response != null) {
                response = response.replace("ï»¿", "");
                XmlPullParserFactory pullParserFactory;
                String xml = "";
                // No XML declaration gives indexOf -1, which Math.max turns into 0, so the whole
                // reply is parsed.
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

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        tagName = parser.getName();
                        switch (eventType) {
                            // There is no START_TAG reset here, so an end tag uses the text of the
                            // last TEXT event seen before it.
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                if (tagName.equals("code")) {
                                    // Compared without trimming, so only text exactly "1" counts
                                    // as success.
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

                    if (isCode) {
                        if (logoutListener != null) {
                            logoutListener.onSuccess();
                        }
                    } else {
                        if (logoutListener != null) {
                            logoutListener.onError();
                        }
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    if (logoutListener != null) {
                        logoutListener.onError();
                    }
                } catch (Exception e) {
                    // Any other exception, such as a NullPointerException when a code element
                    // closes before any text was read, also ends in onError, without a stack
                    // trace.
                    if (logoutListener != null) {
                        logoutListener.onError();
                    }
                }
            }
        } else {
            // With isCheck false the reply is not examined and the logout is reported as failed.
            if (logoutListener != null) {
                logoutListener.onError();
            }
        }
    }
}

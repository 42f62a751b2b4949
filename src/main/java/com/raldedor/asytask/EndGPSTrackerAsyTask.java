/*
 * Sends a request to the session's web-service URL while an indeterminate progress dialog shows a
 * caller-supplied message, then reads the XML reply for a result code and a track_id. When a code
 * element reads "1", the listener's onSuccess receives the last track_id read, or null if none was
 * present. Any other code, or an exception from the parser, leads to onError. A null reply, or
 * WebServices.isCheck being false, ends the task with no listener call.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.data.SessionManager;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EndGPSTrackerAsyTask extends
        AsyncTask<Void, String, String> {

    String Tag = getClass().getName();
    Context mContext;
    ProgressDialog pDialog;
    /**
     * progress_msg is shown with "..." appended, e.g. "Stopping" appears as "Stopping...".
     */
    String text, progress_msg;
    String track_id;
    String requestData;
    TaxiDriverLocationFragment.EndGPSTrackerListener endGPSTrackerListener;
    /**
     * Turns true on a code element with text "1" and is never reset, so a later differing code
     * does not undo it.
     */
    boolean isCode = false;

    public EndGPSTrackerAsyTask(Context mContext, String requestData, TaxiDriverLocationFragment.EndGPSTrackerListener EndGPSTrackerListener, String progress_msg) {
        this.mContext = mContext;
        this.endGPSTrackerListener = EndGPSTrackerListener;
        this.requestData = requestData;
        this.progress_msg = progress_msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setIndeterminate(true);
        pDialog.setMessage(progress_msg + "...");
        pDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        // Without a stored URL no request is made and onPostExecute gets null, which skips both
        // callbacks.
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

        // Only a showing dialog is dismissed; exceptions from dismiss are logged and the reply is
        // still parsed.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                Log.e(Tag, ex.toString());
            } catch (Exception ex) {
                Log.e(Tag, ex.toString());
            }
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
                            case XmlPullParser.START_TAG:
                                // an empty element has no TEXT event, so it must not keep the
                                // previous element's text
                                text = "";
                                break;

                            case XmlPullParser.TEXT:
                                // Text is not trimmed, so a code of " 1" or "1\n" does not count
                                // as success.
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:

                                if (tagName.equals("code")) {

                                    if (text.equals("1")) {
                                        isCode = true;
                                    }
                                } else if (tagName.equals("track_id")) {
                                    // If several track_id elements appear, the last one closed is
                                    // the one passed to onSuccess.
                                    track_id = text;
                                    Log.e("track_id", track_id);

                                }
                                break;

                            default:
                                break;
                        }
                        eventType = parser.next();

                    }

                    // Decided once after the whole document is read, so the code element may come
                    // before or after track_id.
                    if (isCode) {
                        if (endGPSTrackerListener != null) {
                            endGPSTrackerListener.onSuccess(track_id);
                        }

                    } else {
                        if (endGPSTrackerListener != null) {
                            endGPSTrackerListener.onError();
                        }
                    }

                }  catch (XmlPullParserException e) {
                    // Parse and read errors are reported through onError; the dialog was already
                    // dismissed above.
                    e.printStackTrace();
                    if (endGPSTrackerListener != null) {
                        endGPSTrackerListener.onError();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (endGPSTrackerListener != null) {
                        endGPSTrackerListener.onError();
                    }
                }
            }
        }
    }
}

/*
 * Static helpers shared across screens: dp conversion, a single shared progress dialog, the
 * session web-service call and the reading of its reply, and toasts. callWebService and
 * checkResponse are used together. The first returns the raw reply or "404", and the second
 * reduces a reply to "1" or an error message.
 */
package com.raldedor.taxireader.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.raldedor.data.SessionManager;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;

public class utils {
    static String Tag = utils.class.getName();
    /**
     * Only one dialog exists at a time. showProgressDialog dismisses the previous one before
     * creating a new one.
     */
    static ProgressDialog pDialog;

    public static float convertDpToPixels(Context mContext, float dp) {
        // Multiplies by the screen density, for example 16dp at density 2.0 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public static void showProgressDialog(Context mContext) {
        disMissProgressDialog();
        pDialog = new ProgressDialog(mContext);
        // The user cannot dismiss it, so callers must call disMissProgressDialog themselves.
        pDialog.setCancelable(false);
        pDialog.setMessage("Loading...");
        pDialog.show();
    }

    public static void disMissProgressDialog() {
        // dismiss can throw if the dialog's window is already gone. The error is logged, and the
        // field is cleared in every case.
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(Tag, e.toString());
        }
        pDialog = null;
    }

    // the reply of the session web service, or "404" when the call failed
    public static String callWebService(Context mContext, String request) {
        String url = SessionManager.getWsUrl(mContext);
        // Without a stored URL no request is sent.
        String response = url == null ? null : HttpConnectionMethod.httpRequest(url, request);
        // When WebServices.isCheck is false, the result is "404" even if a reply arrived. A reply
        // whose body is literally "404" cannot be told apart from a failure.
        if (!WebServices.isCheck || response == null) {
            return "404";
        }
        return response;
    }

    // "1" when the reply's code is 1, else its message
    public static String checkResponse(String xml) {
        String text = "", code = "", message = "";
        try {
            // Drops anything before the XML declaration. Without one, indexOf returns -1 and
            // substring throws; the catch then returns the exception text as the message.
            xml = xml.substring(xml.indexOf("<?xml"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Cleared at each start tag so that an empty element does not take the text of
                    // the previous one.
                    text = "";
                } else if (eventType == XmlPullParser.TEXT) {
                    text = parser.getText().trim();
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Names are matched at any depth, and the last code or message seen wins.
                    // Example: code 0 with message "no" returns "no", while code 1 returns "1"
                    // whatever the message.
                    if (parser.getName().equals("code")) {
                        code = text;
                    } else if (parser.getName().equals("message")) {
                        message = text;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(Tag, e.toString());
            message = e.toString();
        }
        return code.equals("1") ? "1" : message;
    }

    public static void showToast(Context mContext, int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}

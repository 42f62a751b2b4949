/*
 * Authenticates a user against the fixed WebServices.url and, on success, stores session values
 * from the reply through SessionManager.saveTaxiDriver. One constructor takes credentials and a
 * LoginListener; the other reads saved credentials from SessionManager for a SplashListener and
 * takes a status that, when 2, keeps the progress dialog hidden. The reply is parsed into fields,
 * and when the result element closes after a code of "1", the values read so far are saved, so
 * they must come before the closing result tag to be stored. After parsing, whichever listener is
 * set gets onSuccess if the code was "1" and onError otherwise.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.fragment.LoginFragment;
import com.raldedor.fragment.SplashFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginAsyTask extends AsyncTask<Void, String, String> {

    String Tag = getClass().getName();
    Context mContext;
    String text;
    ProgressDialog pDialog;
    /**
     * Set by a code element with text "1" and cleared only by a parse exception; it gates both the
     * save and the callbacks.
     */
    boolean isCode = false;
    String requestData;
    String customer_id;
    String log_id;
    String user_id;
    String password;
    String interval;
    String company_phone;
    String user_type;
    String ws_url;
    LoginFragment.LoginListener loginListener;
    SplashFragment.SplashListener splashListener;
    /**
     * Left at 0 by the login constructor, so only the splash constructor can suppress the dialog.
     */
    int status;

    public LoginAsyTask(Context mContext, LoginFragment.LoginListener loginListener, String requestData, String user_id, String password) {
        this.mContext = mContext;
        this.loginListener = loginListener;
        this.requestData = requestData;
        this.user_id = user_id;
        this.password = password;
    }

    public LoginAsyTask(Context mContext, SplashFragment.SplashListener splashListener, String requestData, int status) {
        this.mContext = mContext;
        this.splashListener = splashListener;
        this.requestData = requestData;
        // Saved credentials are read here only to be written back with the new values by
        // saveTaxiDriver; the request body itself is built by the caller.
        this.user_id = SessionManager.getUser_Id(mContext);
        this.password = SessionManager.getPassword(mContext);
        this.status = status;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage("Authorization & Authentication...");
        // With status 2 the dialog is built but never shown, so onPostExecute finds it not showing
        // and skips dismiss.
        if (status != 2) {
            pDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Sends to the fixed WebServices.url; the ws_url read from the reply is among the values
        // saved on success.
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
            }
        } catch (IllegalArgumentException ex) {
            Log.e(Tag, ex.toString());
        } catch (Exception ex) {
            Log.e(Tag, ex.toString());
        }

        // A null reply, or isCheck false, skips parsing and goes straight to onError for whichever
        // listener is set.
        if (WebServices.isCheck && response != null) {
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
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                if (tagName.equals("code")) {
                                    if (text.equals("1")) {
                                        isCode = true;
                                    }
                                } else if (tagName.equals("customer_id")) {
                                    customer_id = text;
                                } else if (tagName.equals("log_id")) {
                                    log_id = text;
                                } else if (tagName.equals("interval")) {
                                    interval = text;
                                } else if (tagName.equals("company_phone")) {
                                    company_phone = text;
                                } else if (tagName.equals("user_type")) {
                                    user_type = text;
                                } else if (tagName.equals("ws_url")) {
                                    ws_url = text;
                                } else if (tagName.equals("result")) {
                                    if (isCode) {
                                        SessionManager.saveTaxiDriver(mContext, customer_id, interval, user_id, password, log_id, company_phone, ws_url);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                        eventType = parser.next();
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    // Values already saved at an earlier closing result tag stay saved even though
                    // the listener then gets onError.
                    isCode = false;
                    // Only the splash path shows the exception text as a toast; the login path is
                    // told through onError alone.
                    if (splashListener != null) {
                        ShowUserMessage.showToastMessage(mContext, e.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    isCode = false;
                    if (splashListener != null) {
                        ShowUserMessage.showToastMessage(mContext, e.toString());
                    }
                }
                // The outcome is decided after parsing; a parse error clears isCode, so it reports
                // an error even after code "1" was read.
                if (isCode) {
                    if (loginListener != null) {
                        loginListener.onSuccess();
                    }

                    if (splashListener != null) {
                        splashListener.onSuccess();
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.onError();
                    }

                    if (splashListener != null) {
                        splashListener.onError();
                    }
                }
            }
        } else {
            if (loginListener != null) {
                loginListener.onError();
            }

            if (splashListener != null) {
                splashListener.onError();
            }
        }
    }
}

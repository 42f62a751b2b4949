/*
 * Sends the driver's registration request to WebServices.url behind a non-cancelable progress
 * dialog, then reads the XML reply and reports the outcome to registrationListener. During parsing
 * each text event is held in text and copied into the field named by the closing element, and the
 * closing result element decides the outcome, so code and the profile elements must close before
 * it. On success the collected values plus the constructor's user_id and password go to
 * SessionManager and onSucess is called. Otherwise onError gets the registration-error string,
 * while a null reply, isCheck off, or a parse or read failure gives the connection-error string.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.data.SessionManager;
import com.raldedor.fragment.TaxiDriverRegistrationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaxiRegistrationAsyTask extends AsyncTask<Void, String, String> {
	Context mContext;
	ProgressDialog pDialog;
	String paramString;
	String Tag=this.getClass().getName();
	boolean isCode=false;
	String text;
	TaxiDriverRegistrationFragment.RegistrationListener registrationListener;
	String user_id;
	String password;
	String customer_id;
	String log_id;
	String interval;
	String company_phone;
	String ws_url;
	
	public TaxiRegistrationAsyTask(Context mContext,String paramString,TaxiDriverRegistrationFragment.RegistrationListener registrationListener,
								   String user_id, String password) {
		this.mContext=mContext;
		this.paramString=paramString;
		this.registrationListener=registrationListener;
		this.user_id=user_id;
		this.password=password;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setIndeterminate(true);
		pDialog.setMessage("Authorization & Authentication...");
		pDialog.show();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		String result = null;
		result = HttpConnectionMethod.httpRequest(WebServices.url, paramString);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if ((pDialog != null) && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (final IllegalArgumentException e) {
			Log.e(Tag, e.toString());
		} catch (final Exception e) {
			Log.e(Tag, e.toString());
		}
		
		// A null result or isCheck being false both go to the else branch and report the
		// connection error to the listener.
		if(WebServices.isCheck && result!=null){
			if(result!=null){
				result=result.replace("\u00ef\u00bb\u00bf", "");
				// Parsing starts at the XML declaration when one is found; without it, indexOf
				// returns -1 and Math.max keeps the reply from index 0.
				result=result.substring(Math.max(0, result.indexOf("<?xml")), result.length());
				try{
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String name = xpp.getName();
						switch (eventType) {
							case XmlPullParser.END_TAG:
								if (name.equals("code")) {
									// isCode becomes true only when the text before the closing
									// code tag is exactly "1"; any other value, such as "0",
									// leaves it false, so the later result element reports the
									// registration error.
									if(text.equals("1")){
										isCode=true;
									}
	    						}else if (name.equals("customer_id")) {
									customer_id=text;
								}else if (name.equals("user_type")) {
									// user_type is not stored
								}else if (name.equals("log_id")) {
									log_id=text;
								}else if (name.equals("interval")) {
									interval=text;
								}else if (name.equals("company_phone")) {
									company_phone=text;
								}else if (name.equals("ws_url")) {
									ws_url=text;
								}else if (name.equals("result")) {
									// Runs once per result element; any value whose element closes
									// after result, for example a later log_id, is still null here
									// and is passed to saveTaxiDriver as null.
									if(isCode){
										SessionManager.saveTaxiDriver(mContext, customer_id, interval, user_id, password, log_id, company_phone, ws_url);
										registrationListener.onSucess();
									}
									else{
										registrationListener.onError(mContext.getResources().getString(R.string.error_registration));
									}
								}
							break;
							default:
							break;
							case XmlPullParser.TEXT:
							text=xpp.getText();
							break;
						}
						eventType = xpp.next();
					}
				}catch(XmlPullParserException e){
					// Parse and read failures both tell the listener the connection failed,
					// guarded against a null listener; a failure after the result element was
					// handled calls the listener a second time.
					e.printStackTrace();
	    			Log.e(Tag, e.toString());
	    			if(registrationListener!=null)
						registrationListener.onError(mContext.getResources().getString(R.string.internet_connection));
				}catch(IOException   e){
					e.printStackTrace();
					Log.e(Tag, e.toString());
					if(registrationListener!=null)
						registrationListener.onError(mContext.getResources().getString(R.string.internet_connection));
	    		}
			}
		}else{
			if(registrationListener!=null)
				registrationListener.onError(mContext.getResources().getString(R.string.internet_connection));
		}
	}
}

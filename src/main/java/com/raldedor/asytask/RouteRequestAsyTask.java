/*
 * Sends one request string to the session's web-service address on a background thread and logs
 * the raw reply on the main thread. onPreExecute builds a non-cancelable progress dialog but shows
 * it only when progressId is 1, and onPostExecute dismisses it if it is showing before logging the
 * result. A separate write helper saves paramString followed by given content to a text file.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raldedor.data.SessionManager;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RouteRequestAsyTask extends AsyncTask<Void, String, String> {

	ProgressDialog pDialog;
	Context mContext;
	String paramString;
	String Tag=this.getClass().getName();
	boolean isCode=false;
	String text;
	TaxiDriverLocationFragment.TodayRequestListener todayListener;
	int progressId;

	String start_lat;
	String start_lng;
	String end_lat;
	String end_lng;
	String point_A1;
	String point_A2;
	String point_B1;
	String point_B2;

	String point_A1_Lat;
	String point_A1_Lon;
	String point_A2_Lat;
	String point_A2_Lng;
	String point_B1_Lat;
	String point_B1_Lng;
	String point_B2_Lat;
	String point_B2_Lng;

	String start_date;
	String duration;
	String end_date;
	String pickup_type;
	String current_location_Lat;
	String current_location_Lng;
	int showCurrLocation;
	String track_id;


	String ri_loc_Lat;
	String ri_loc_Lng;
	String curr_loc_Lat;
	String curr_loc_Lng;

	String point_circle;
	String point_A_color;
	String point_B_color;

	String id;
	String circle_color;
	String circle_radius;
	String rational_color;
	String rational_radius;

	String circleLat;
	String circleLng;
	String curr_loc_id;
	String showRational1 = "0";
	String rational_color1 = null;
	String rational_radius1 = null;

	public RouteRequestAsyTask(Context mContext, String paramString, TaxiDriverLocationFragment.TodayRequestListener todayListener, int progressId) {
		this.mContext = mContext;
		this.paramString = paramString;
		this.todayListener = todayListener;
		this.progressId = progressId;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setIndeterminate(true);
		pDialog.setMessage("Loading...");
		// Any value other than 1, for example 0, leaves the dialog built but hidden so the task
		// runs silently, and the dismiss in onPostExecute then skips it because isShowing is
		// false.
		if (progressId == 1) {
			pDialog.show();
		}

	}

	@Override
	protected String doInBackground(Void... voids) {
		// With no stored web-service address the request is skipped and null reaches
		// onPostExecute, which then logs the text "null".
		if (SessionManager.getWsUrl(mContext) != null) {
			Log.e("param", paramString);
			String result = HttpConnectionMethod.httpRequest(SessionManager.getWsUrl(mContext), paramString);
			return result;
		}else
			return null;

	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			// The isShowing check lets this run whether or not the dialog was shown; exceptions
			// from dismissing are only logged, so the result is still logged afterwards.
			if ((pDialog != null) && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (final IllegalArgumentException e) {
			Log.e(Tag, e.toString());
		} catch (final Exception e) {
			Log.e(Tag, e.toString());
		}

		Log.e(Tag, "" + result);

	}

	/**
	 * Returns true once the text is written and false on any IOException; an existing file is
	 * replaced rather than appended to, because FileWriter is opened without the append flag.
	 */
	public Boolean write(String fname, String fcontent){
		try {
			// For example, paramString "a=1" and fcontent "ok" give the file text "a=1\n\n\nok",
			// that is, three line breaks between the request and the content.
			String str = paramString+"\n\n\n"+fcontent;				
			String fpath = "/sdcard/"+fname+".txt";
			File file = new File(fpath);				
			// If file does not exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			try (BufferedWriter bw = new BufferedWriter(fw)) {
				bw.write(str);
			}
			Log.d("Suceess","Sucess");
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}

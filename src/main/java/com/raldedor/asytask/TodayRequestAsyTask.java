/*
 * Sends a request to the web-service URL stored in the session on a background thread, then parses
 * the XML reply on the UI thread into lists of rides, track points, circles, current taxi
 * locations, rational points and route points, and hands them to a listener. onPreExecute builds a
 * progress dialog, doInBackground posts paramString, and onPostExecute dismisses the dialog, walks
 * the XML and calls onSuccess, or onError when parsing fails or no reply came. Parsing keeps
 * scratch values in instance fields: a child tag's text is stored when it closes, and a parent's
 * closing tag turns the stored values into a bean, so children must close before their parent. A
 * separate write helper saves paramString plus given content to a text file.
 */
package com.raldedor.asytask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.raldedor.data.CircleBean;
import com.raldedor.data.CurrentLocation;
import com.raldedor.data.RationalBean;
import com.raldedor.data.SessionManager;
import com.raldedor.data.TodayRideBean;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.R;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TodayRequestAsyTask extends AsyncTask<Void, String, String> {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, whether or not it was shown.
	 */
	ProgressDialog pDialog;
	String Tag = getClass().getName();
	Context mContext;

	/**
	 * Set to true when a code element closes with the text 1; nothing in this class resets it to
	 * false.
	 */
	boolean isCode = false;
	/**
	 * Scratch values filled by child tags and read when an enclosing tag closes. Apart from the
	 * taxi fields, which curr_loc clears, they are not cleared between records, so a record that
	 * omits a child reuses the previous record's value.
	 */
	String text, taxi_color, curr_loc_id,taxi_id,
	curr_loc_Lat, curr_loc_Lng,
	point_A1, point_A1_Lat, point_A1_Lon,showRational1="0",rational_color1=null,rational_radius1=null,
	point_A2, point_A2_Lat, point_A2_Lng, point_A_color,
	point_B1, point_B1_Lat, point_B1_Lng,
	point_B2, point_B2_Lat, point_B2_Lng, point_B_color,
	point_circle, circleLat, circleLng, circle_color, circle_radius, paramString,
	pickup_type, duration, start_date, end_date, end_lat, end_lng, track_id, start_lat, start_lng,
			ri_loc_Lat, ri_loc_Lng,route_loc_Lat,route_loc_Lng,current_location_Lat,current_location_Lng,
			route_loc;
	/**
	 * Hold the last non-empty values seen and go to onSuccess once, not per rational record.
	 */
	String rational_radius,rational_color;

	/**
	 * Gates curr_loc records; starts at 0, an unparsable value sets it back to 0 and an empty
	 * value leaves the previous one.
	 */
	int showCurrLocation;
	LatLng point;
	TaxiDriverLocationFragment.TodayRequestListener  todayListener;
	/**
	 * Only the value 1 makes the dialog visible.
	 */
	int progressId;

	/**
	 * paramString is both the request body passed to HttpConnectionMethod.httpRequest and the
	 * header written by write.
	 */
	public TodayRequestAsyTask(Context context, String paramString, TaxiDriverLocationFragment.TodayRequestListener listener, int progressID){
		this.mContext = context;
		this.paramString=paramString;
		this.todayListener = listener;
		this.progressId=progressID;
	}

	/**
	 * The dialog cannot be dismissed by the user, so it stays until onPostExecute removes it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setIndeterminate(true);
		pDialog.setMessage("Loading...");
		if(progressId == 1) {
			pDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// With no stored URL the result is null, which onPostExecute reports as a connection
		// error.
		if(SessionManager.getWsUrl(mContext) != null) {
			return HttpConnectionMethod.httpRequest(SessionManager.getWsUrl(mContext), paramString);
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismissing can throw if the owning window is gone; errors are only logged so parsing
		// still runs.
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Log.e(Tag, e.toString());
		} catch (Exception e) {
			Log.e(Tag, e.toString());
		}


		// Fresh lists each run; all are passed to onSuccess even when empty.
		ArrayList<TodayRideBean> rideList = new ArrayList<TodayRideBean>();
		ArrayList<CircleBean> trackList = new ArrayList<CircleBean>();
		ArrayList<CircleBean> circleList = new ArrayList<CircleBean>();
		ArrayList<CurrentLocation> currentList = new ArrayList<CurrentLocation>();
		ArrayList<RationalBean> rational_list = new ArrayList<RationalBean>();
		ArrayList<RationalBean> rational_list1 = new ArrayList<RationalBean>();
		ArrayList<LatLng> route_list = new ArrayList<LatLng>();

		Log.e(Tag,""+result);
		// When the check flag is false or no reply came, the listener gets the localized connection
		// error instead of parsed data.
		if(WebServices.isCheck && result != null) {
				String xmlResponse = "";
				if (result != null) {
					result = result.replace("ï»¿", "");
					xmlResponse = result;
					// skip anything before the XML declaration
					int first = Math.max(0, xmlResponse.indexOf("<?xml"));
					String realOutput = xmlResponse.substring(first, xmlResponse.length());
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new ByteArrayInputStream(realOutput.getBytes()), "UTF-8");
						int eventType = xpp.getEventType();

						// START_TAG is ignored; text holds the trimmed content of the latest TEXT
						// event, and the whitespace between tags gives events that trim to "", so
						// a closing tag usually reads its own content or an empty string.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							String name = xpp.getName();

							switch (eventType) {
								case XmlPullParser.START_TAG:
									break;

								case XmlPullParser.TEXT:
									text = xpp.getText();
									if (text != null)
										text = text.trim();
									break;

								case XmlPullParser.END_TAG:
									if (name.equals("code")) {
										if (text.equals("1")) {
											isCode = true;
										Log.e("code",text);
										}
									} else if (name.equals("track_id")) {
										track_id = text;
									} else if (name.equals("start_point")) {
										try {
											// "12.5,77.1" gives start_lat "12.5" and start_lng
											// "77.1"; a value without a comma throws, is logged,
											// and the previous coordinates stay.
											String point[] = text.split("\\,");
											start_lat = point[0];
											start_lng = point[1];
										} catch (ArrayIndexOutOfBoundsException ae) {
											Log.e(Tag, ae.toString());
										} catch (Exception e) {
											Log.e(Tag, e.toString());
										}
									} else if (name.equals("end_point")) {
										try {
											String point[] = text.split("\\,");
											end_lat = point[0];
											end_lng = point[1];
										} catch (ArrayIndexOutOfBoundsException ae) {
											Log.e(Tag, ae.toString());
										} catch (Exception e) {
											Log.e(Tag, e.toString());
										}
									} else if (name.equals("start_date")) {
										start_date = text;
									} else if (name.equals("end_date")) {
										end_date = text;
									} else if (name.equals("duration")) {
										duration = text;
									} else if (name.equals("pickup_type")) {
										pickup_type = text;
									} else if (name.equals("track_info")) {
										// The stored strings are converted here, so a null or
										// non-numeric id or coordinate throws, the outer handler
										// calls onError, and onSuccess is never called for this
										// reply.
										TodayRideBean todayRideBean = new TodayRideBean();
										todayRideBean.setTrack_id(Integer.valueOf(track_id));
										todayRideBean.setStartLat(Double.valueOf(start_lat));
										todayRideBean.setStartLng(Double.valueOf(start_lng));
										todayRideBean.setEndLat(Double.valueOf(end_lat));
										todayRideBean.setEndLng(Double.valueOf(end_lng));
										todayRideBean.setStart_date(start_date);
										todayRideBean.setEnd_date(end_date);
										todayRideBean.setDuration(duration);
										todayRideBean.setPickup_type(pickup_type);

										rideList.add(todayRideBean);
									} else if (name.equals("point_A1")) {
										// Coordinates are cleared first so a value of -1, 0 or
										// empty leaves them null; a non-empty value without a
										// comma throws and ends parsing with onError.
										point_A1 = text;
										point_A1_Lat = null;
										point_A1_Lon = null;

										if (!point_A1.equals("-1") && !point_A1.equals("0") && !point_A1.equals("") && !point_A1.isEmpty()) {
											Log.d("VINH", "point:" + point_A1 + "|" + text);
											String point[] = point_A1.split("\\,");
											point_A1_Lat = point[0];
											point_A1_Lon = point[1];
										}
									} else if (name.equals("point_A2")) {
										point_A2 = text;
										point_A2_Lat = null;
										point_A2_Lng = null;
										if (!point_A2.equals("-1") && !point_A2.equals("0") && !point_A2.equals("")) {
											String point[] = point_A2.split("\\,");
											point_A2_Lat = point[0];
											point_A2_Lng = point[1];
										}
									} else if (name.equals("point_A_color")) {
										// A value of -1, 0 or empty keeps the previous color
										// rather than clearing it.
										if (!text.equals("-1") && !text.equals("0") && !text.equals("")) {
											point_A_color = text;
										}
									} else if (name.equals("point_B1")) {
										point_B1 = text;
										point_B1_Lat = null;
										point_B1_Lng = null;

										if (!point_B1.equals("-1") && !point_B1.equals("0") && !point_B1.equals("")) {
											String point[] = point_B1.split("\\,");
											point_B1_Lat = point[0];
											point_B1_Lng = point[1];
										}
									} else if (name.equals("point_B2")) {
										point_B2 = text;
										point_B2_Lat = null;
										point_B2_Lng = null;
										if (!point_B2.equals("-1") && !point_B2.equals("0") && !point_B2.equals("")) {
											String point[] = point_B2.split("\\,");
											point_B2_Lat = point[0];
											point_B2_Lng = point[1];
										}
									} else if (name.equals("point_B_color")) {
										if (!text.equals("-1") && !text.equals("0") && !text.equals("")) {
											point_B_color = text;
										}
									} else if (name.equals("track_point")) {
										// Takes a snapshot of the current A and B fields, so a
										// track_point whose own children were omitted repeats the
										// previous values.
										CircleBean circleBean = new CircleBean();
										circleBean.setPoint_A1_Lat(point_A1_Lat);
										circleBean.setPoint_A1_Lon(point_A1_Lon);
										circleBean.setPoint_A2_Lat(point_A2_Lat);
										circleBean.setPoint_A2_Lng(point_A2_Lng);
										circleBean.setPoint_A_color(point_A_color);
										circleBean.setPoint_B1_Lat(point_B1_Lat);
										circleBean.setPoint_B1_Lng(point_B1_Lng);
										circleBean.setPoint_B2_Lat(point_B2_Lat);
										circleBean.setPoint_B2_Lng(point_B2_Lng);
										circleBean.setPoint_B_color(point_B_color);
										trackList.add(circleBean);
									} else if (name.equals("circle_radius")) {
										circle_radius = text;
									} else if (name.equals("circle_color")) {
										circle_color = text;
									} else if (name.equals("circle_info")) {
										// The circle is added only when the last point_circle was
										// not -1, 0 or empty; radius and color are not stored per
										// circle but passed once to onSuccess as their last
										// values.
										if (!point_circle.equals("-1") && !point_circle.equals("0") && !point_circle.equals("")) {
											CircleBean circleBean = new CircleBean();
											circleBean.setCircleLat(circleLat);
											circleBean.setCircleLng(circleLng);
											circleList.add(circleBean);
										}
									} else if (name.equals("point_circle")) {
										point_circle = text;
										if (!point_circle.equals("-1") && !point_circle.equals("") && !point_circle.equals("0") && !point_circle.equals("")) {
											String point[] = point_circle.split("\\,");
											// Fewer than two parts leaves circleLat and circleLng
											// from the previous circle.
											if (point != null && point.length >= 2) {
												circleLat = point[0];
												circleLng = point[1];
											}
										}
									} else if (name.equals("showCurrLocation")) {
										// An empty value keeps the flag from the previous record.
										if (!text.equals("")) {
											try {
												showCurrLocation = Integer.valueOf(text);
											} catch (NumberFormatException nfe) {
												showCurrLocation=0;
											}
										}
									} else if (name.equals("curr_loc")) {
										// A record is added only when the flag is 1, and its
										// fields are cleared either way, so the next record's
										// missing children come through as null.
										if (showCurrLocation == 1) {
											CurrentLocation loc = new CurrentLocation();
											loc.setCurr_loc(curr_loc_id);
											Log.e("TAG", "onPostExecute: " + curr_loc_id);
											loc.setCurr_loc_Lat(curr_loc_Lat);
											loc.setCurr_loc_Lng(curr_loc_Lng);
											loc.setTaxi_color(taxi_color);
											loc.setTaxi_id(taxi_id);
											currentList.add(loc);
										}
										curr_loc_id = taxi_id = taxi_color = curr_loc_Lat = curr_loc_Lng = null;
									} else if (name.equals("id")) {
										curr_loc_id = text;
									}else if (name.equals("taxi_id")) {
										taxi_id = text;
									}else if (name.equals("taxi_color")) {
										taxi_color = text;
									} else if (name.equals("location")) {
										// A value without a comma is ignored, leaving the
										// coordinates null after the reset at curr_loc.
										if (text.equals("") || text == null) {
										} else {
											String point[] = text.split("\\,");
											if (point != null) {
												if (point.length > 1) {
													curr_loc_Lat = point[0];
													curr_loc_Lng = point[1];
												}
											}
										}
									} else if (name.equals("rational")) {
										// Uses the last ri_loc coordinates, which are never
										// cleared, so a rational without its own ri_loc repeats
										// the previous point.
										RationalBean rational_temp = new RationalBean();
										rational_temp.setRi_loc_Lat(ri_loc_Lat);
										rational_temp.setRi_loc_Lng(ri_loc_Lng);
										rational_list.add(rational_temp);
									}else if (name.equals("route_map")) {
										// route_loc values are never cleared either, so a
										// route_map without route_loc adds the previous point
										// again; non-numeric parts throw and end parsing with
										// onError.
										if (route_loc_Lat != null && route_loc_Lng != null) {
											if (!route_loc_Lat.trim().equals("") && !route_loc_Lng.trim().equals("")) {
												LatLng latLng = new LatLng(Double.parseDouble(route_loc_Lat), Double.parseDouble(route_loc_Lng));
												route_list.add(latLng);
											}
										}
									} else if (name.equals("ri_loc")) {
										if (text.equals("") || text == null) {
										} else {
											String point[] = text.split("\\,");
											if (point != null) {
												if (point.length > 1) {
													ri_loc_Lat = point[0];
													ri_loc_Lng = point[1];
												}
											}
										}
									}else if (name.equals("route_loc")) {
										if (text.equals("") || text == null) {
										} else {
											String point[] = text.split("\\,");
											if (point != null) {
												if (point.length > 1) {
													route_loc_Lat = point[0];
													route_loc_Lng = point[1];
												}
											}
										}
									}else if (name.equals("rational_radius")) {
										// text.equals runs first, so the null check that follows
										// adds nothing.
										if (!text.equals("")) {
											if (text != null) {
												rational_radius = text;
											}
										}
									} else if (name.equals("rational_color")) {
										if (!text.equals("")) {
											if (text != null) {
												rational_color = text;
											}
										}
									}else if (name.equals("showRational1")) {
										// showRational1 starts as "0", so rational1 records are
										// dropped until a value of 1 arrives.
										if (!text.equals("")) {
											if (text != null) {
												showRational1 = text;
											}
										}
									} else if (name.equals("rational_radius1")) {
										// Unlike the other rational values, an empty text is
										// stored here as is.
										rational_radius1 = text;
									} else if (name.equals("rational_color1")) {
										if (!text.equals("")) {
											if (text != null) {
												rational_color1 = text;
											}
										}
									} else if (name.equals("rational1")) {
										// rational1 records reuse the same ri_loc coordinates as
										// rational records, so both lists can hold the same point.
										if(showRational1.equals("1")){
										RationalBean rational_temp1 = new RationalBean();
										rational_temp1.setRi_loc_Lat(ri_loc_Lat);
										rational_temp1.setRi_loc_Lng(ri_loc_Lng);
										rational_list1.add(rational_temp1);
										}
									}
							}
							eventType = xpp.next();
						}
						// Called once, after the whole document is read, with every list and the
						// last circle and rational settings.
						if(todayListener != null){
							todayListener.onSuccess(rideList,trackList,circleList,circle_radius,circle_color,currentList,rational_list,rational_radius,rational_color,rational_list1,rational_radius1,rational_color1,route_list);
						}
					} catch (XmlPullParserException e) {
						Log.e(Tag, e.toString());
						if(todayListener != null){
							todayListener.onError(e.toString());
						}
					} catch (IOException e) {

					} catch (Exception e) {
						Log.e(Tag, e.toString());
						if(todayListener != null){
							todayListener.onError(e.toString());
						}
					}
				}
		} else {
			// The message comes from the internet_connection string resource of the context.
			if(todayListener != null){
				todayListener.onError(mContext.getResources().getString(R.string.internet_connection));
			}
		}
	}

	/**
	 * Prepends paramString and three newlines to the content, then writes to /sdcard/<fname>.txt,
	 * so fname "log" gives /sdcard/log.txt; FileWriter without append replaces any earlier
	 * content. Returns true after writing and false on an IOException.
	 */
	public Boolean write(String fname, String fcontent) {
		try {
			fcontent=paramString+"\n\n\n"+ fcontent;
			String fpath = "/sdcard/" + fname + ".txt";
			File file = new File(fpath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
			// Closing the BufferedWriter also closes the FileWriter it wraps, flushing the text to
			// the file.
			try (BufferedWriter bw = new BufferedWriter(fileWriter)) {
				bw.write(fcontent);
			}
			Log.d("Suceess", "Sucess");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}

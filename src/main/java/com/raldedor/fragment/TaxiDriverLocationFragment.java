/*
 * Shows a driver's map and keeps the device position in mLocationLat and mLocationLng, fed by a
 * LocationLoader and a GPS listener registered in onMapReady; those fields center the camera and
 * fill the location requests. One Handler runs two polls: currentLocationRunnable every 3 seconds
 * redraws other taxis, and todayRunnable every stored interval in minutes passes ride pins,
 * circles and route points to MapsData, whose stored values drawPoints redraws on GPS fixes.
 * Buttons toggle the special-points layer, today's rides and Directions navigation. Push text
 * arrives through Global.openmsg, and onResume reads launch extras to open booking sheets.
 */
package com.raldedor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.maps.android.ui.IconGenerator;
import com.raldedor.abstractmethod.NotificationMessage;
import com.raldedor.asytask.CurrentLocationListAsyTask;
import com.raldedor.asytask.EndGPSTrackerAsyTask;
import com.raldedor.asytask.LogOutAsyTask;
import com.raldedor.asytask.RouteRequestAsyTask;
import com.raldedor.asytask.TodayRequestAsyTask;
import com.raldedor.custommap.CustomMapFragment;
import com.raldedor.custommap.MapWrapperLayout;
import com.raldedor.data.CircleBean;
import com.raldedor.data.CurrentLocation;
import com.raldedor.data.DirectionsJSONParser;
import com.raldedor.data.InternetConnection;
import com.raldedor.data.LocationBean;
import com.raldedor.data.RationalBean;
import com.raldedor.data.SessionManager;
import com.raldedor.data.ShowUserMessage;
import com.raldedor.data.TodayRideBean;
import com.raldedor.data.TrackInfoBean;
import com.raldedor.manager.TaxiLocationManager;
import com.raldedor.serverutility.Global;
import com.raldedor.serverutility.Open;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;
import com.raldedor.taxireader.service.TRService;
import com.raldedor.taxireader.util.PolylineDrawer;
import com.raldedor.taxireader.util.PolylineDrawerListener;
import com.raldedor.taxireader.util.ScrollTextView;
import com.raldedor.taxireader.util.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Acts as the Play services connection and location callback, the NotificationMessage and Open
 * push receiver, and the OnMapReadyCallback of the embedded CustomMapFragment, so most of its
 * state lives in instance fields shared by those callbacks.
 */
public class TaxiDriverLocationFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener, NotificationMessage, OnMapReadyCallback, Open {

    /**
     * Found in onCreateView through the child fragment manager; onResume and showMap call into it,
     * so both assume onCreateView has already set it. Being static, it holds the last value across
     * fragment instances.
     */
    public static CustomMapFragment customMapFragment;
    /**
     * Request code used by both permission requests; onRequestPermissionsResult acts only on this
     * value.
     */
    public static final int LOCATION_REQUEST = 10;
    /**
     * Set to the hosting activity in onCreateView; many methods cast it to Activity to reach
     * runOnUiThread, so it must already be set before any of them runs.
     */
    static Context mContext;
    /**
     * These point at action-bar buttons owned by TaxiDriverDashboard; onCreateView copies them
     * here and attaches this fragment's listeners.
     */
    static ImageButton do_ExitBtn, do_appicon, do_cancel;
    /**
     * Hidden while a push banner is showing and made visible again when the banner is tapped.
     */
    static RelativeLayout linearlayout;
    /**
     * Rebuilt by setAPIClient on every onStart.
     */
    private static LocationRequest REQUEST;
    /**
     * Holds the inflated push banner; open and onNotificationMessage empty it before adding a new
     * one, so at most one banner is shown.
     */
    static LinearLayout linearlayout2;
    /**
     * Hidden together with linearlayout while a banner shows, and colored green by
     * EndGPSTrackerListener after a track is registered.
     */
    static TextView signal_lineIndicatore;
    /**
     * Singleton cache for getInstance; once set it is returned for every later call in the
     * process.
     */
    static Fragment mFrg;
    static FragmentManager mFrgMng;
    /**
     * Message sent 300 ms after the last camera change; on arrival the camera position is saved
     * and the camera is marked stable.
     */
    private static final int MESSAGE_ID_SAVE_CAMERA_POSITION = 1;
    /**
     * Message sent 900 ms after the last camera change; if the camera still matches the saved
     * position, the stable flag is cleared.
     */
    private static final int MESSAGE_ID_READ_CAMERA_POSITION = 2;

    /**
     * Used as the log tag and as the prefix of error toasts raised by todayRunnable.
     */
    String Tag = this.getClass().getName();
    /**
     * wasDrag turns true on any map drag and is cleared by the my-location button and cancelTrack;
     * while it is true drawPoints does not pull the camera back. isInit lets the first GPS fix
     * pass without marking the camera stable.
     */
    boolean wasDrag = false, isFirst = false, isInit = true;
    /**
     * ismap_navtigation makes MapsData refetch a Directions route when new route points arrive,
     * isTodayRide records whether today's rides are shown, and isMarkerClick gates whether tapping
     * a ride pin draws its path.
     */
    boolean isRunningGetIn = false, ismap_navtigation = false,
            isHotelReservation = false, isRadioReservation = false,
            isTodayRide = false, isMarkerClick = true, isGpsLocator = true;
    /**
     * Zoom applied by the zoom-setting camera moves, apart from the zoom 17 jump to the last known
     * position in onMapReady.
     */
    float zoomLevel = 18;
    /**
     * Counters for getTimer: second counts its calls, startTime mirrors it, endTime_10 follows it
     * until it reaches 600, and map_pin_status holds the stage 2, 3 or 4 saved to SessionManager.
     */
    int startTime = 0, endTime_10 = 0, second = 0, map_pin_status;

    /**
     * Map overlay buttons found in onCreateView; map_todayride, map_hotelReservation and
     * map_navtigation swap their background drawable to show their on or off state.
     */
    ImageButton map_gpslocator, map_running_getIn, map_hotelReservation,
            map_navtigation, map_todayride;
    ImageView signal_indicator;
    /**
     * mode is set to "3" by byRadioReservation and resetButton and to "2" by the
     * map_hotelReservation click; progressBar_msg holds the string resource set with mode "3".
     */
    String progressBar_msg, mode;
    /**
     * Created in onCreateView, shown while the location loader starts, and dismissed before that
     * method returns.
     */
    private ProgressDialog pDialog;

    /**
     * Built in onActivityCreated, connected in onStart and disconnected in onStop.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Route points from the last server reply; the last entry becomes the Directions destination
     * and all earlier ones become waypoints.
     */
    ArrayList<LatLng> markerPoints;

    /**
     * The last today request started by isTodayData, canceled in onDetach.
     */
    TodayRequestAsyTask todayRequestAsyTask;
    /**
     * Local store for track rows and recorded points, read when track paths are drawn and emptied
     * by deleteRecord.
     */
    TaxiLocationManager taxiLocation;
    /**
     * Start pin of a track being recorded; created in startTrackPosition and emptied by
     * drawEndMapPath.
     */
    List<Marker> alSMarker;
    /**
     * alStartPolyline holds the line of the track being recorded, and alendPolyLine the finished
     * line drawn after the server accepts a track.
     */
    List<Polyline> alStartPolyline, alendPolyLine;

    /**
     * endPathSPin and endPathEPin mark the start and end of a finished track; markerFrom and
     * markerTo are the two ends of the route drawn by initMapResoures.
     */
    Marker endPathSPin, endPathEPin, markerFrom, markerTo;
    /**
     * Row id returned by insertTrackInfo, stamped on every point saved by insertLocation.
     */
    int trackInfo_id1;
    /**
     * Point_A and Point_B pairs are corners of two triangles whose third corner is the current
     * position; 0.0 in any of a pair's four fields means that triangle is not drawn. mStartLat and
     * mStartLng are the position at which the current track began.
     */
    double mLocationLat, mStartLat, mLocationLng, mStartLng, mAltitude,
            Point_A1_Lat, Point_A1_Lon, Point_A2_Lat, Point_A2_Lng,
            Point_B1_Lat, Point_B1_Lng, Point_B2_Lat, Point_B2_Lng,
            Circle_radius;

    /**
     * Line and end pin of the single ride whose pin was tapped; both are removed before the next
     * ride is drawn.
     */
    List<Polyline> alListpolylines = new ArrayList<Polyline>();
    /**
     * alListMarker1 holds today-ride start pins, and alCurrentMarker and alCurrentMarker1 hold
     * other taxis' markers; these lists are how the code finds map objects to remove later.
     */
    List<Marker> alListmarkers = new ArrayList<Marker>(),
            alListMarker1 = new ArrayList<Marker>(),
            alCurrentMarker = new ArrayList<Marker>(),
            alCurrentMarker1 = new ArrayList<Marker>();

    /**
     * Created lazily by whichever polling chain starts first.
     */
    Handler handlerRunnable;
    /**
     * Created in onMapReady and used by the camera change listener to detect when the camera has
     * stopped moving.
     */
    private Handler stableCameraHandler;
    /**
     * Circles currently drawn for the alcircleBean centers; drawPoints removes them all before
     * drawing new ones.
     */
    ArrayList<Circle> alcircleId = new ArrayList<Circle>();
    CircleOptions circleOptions;
    Circle circle;
    /**
     * Centers of the two sets of fixed-radius circles, replaced by MapsData only when the server
     * sends a non-empty list.
     */
    ArrayList<RationalBean> alRationalPoints, alRationalPoints1;
    CircleOptions rationalOptions, rationalOptions1;
    Circle rational, rational1;

    /**
     * Radii in meters for the two rational-point circle sets; a missing or unparsable value
     * becomes 0.0, which draws zero-radius circles.
     */
    Double Rational_radius = 0.0, Rational_radius1 = 0.0;

    /**
     * Drawn circles of each rational-point set, kept so drawPoints can remove them.
     */
    ArrayList<Circle> alRationalPointsId = new ArrayList<Circle>(),
            alRationalPointsId1 = new ArrayList<Circle>();
    /**
     * Set only in onMapReady; null until the map is ready.
     */
    GoogleMap map;
    /**
     * The ride list last passed to MapsData, held by reference rather than copied.
     */
    ArrayList<TodayRideBean> alTodayBean1;
    /**
     * Centers for the Circle_radius circles, kept until a non-empty list replaces them.
     */
    ArrayList<CircleBean> alcircleBean;

    /**
     * Maps a ride pin's marker id to its ride; filled by displayColorsPins and read by the marker
     * click listener.
     */
    HashMap<String, TodayRideBean> mHashMap;
    /**
     * Options for the line of the track being recorded; created with width 7 in
     * startTrackPosition, then colored and extended in drawStartMapPath.
     */
    PolylineOptions polylineOptions;
    Polygon polygon, polygon1;
    MediaPlayer mp;
    /**
     * Started once location permission is present and stopped on logout and in onDetach; its
     * callbacks recenter the map through getLocation.
     */
    private LocationLoader mLocationLoader;
    /**
     * Last known location read in onMapReady, also overwritten by the fused onLocationChanged
     * callback.
     */
    Location newLocation;
    /**
     * Latest fix from any source; getLocation copies it into mLocationLat and mLocationLng.
     */
    private Location mNewLocation;

    /**
     * Bottom sheet reused for both launch-extra sheets in onResume.
     */
    private BottomSheetDialog dialog;


    /**
     * Returns the same fragment object on every call once one exists; only the stored
     * FragmentManager changes. Because mFrg is static, that instance is handed out for the rest of
     * the process.
     */
    public static Fragment getInstance(FragmentManager mFragmentManager) {

        if (mFrg == null) {
            mFrg = new TaxiDriverLocationFragment();
        }
        mFrgMng = mFragmentManager;
        return mFrg;
    }

    /**
     * Bound to the dashboard's exit button; asks for confirmation before logging out.
     */
    View.OnClickListener doExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doExit();
        }

    };

    /**
     * Bound to the dashboard's app icon.
     */
    View.OnClickListener addLinksWareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaxiDriverDashboard.openLinksWareLink();
        }
    };

    View.OnClickListener addToRunningGetIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener addRadioReservation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isRunningGetIn = false;
            isHotelReservation = false;
            isRadioReservation = true;
            map_running_getIn
                    .setBackgroundResource(R.drawable.waiting_inactive);
            map_hotelReservation
                    .setBackgroundResource(R.drawable.hotel_request_inactive);
            mode = "3";
            progressBar_msg = getResources().getString(
                    R.string.radio_reservation);

        }
    };

    View.OnClickListener addGpsLocator = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isGpsLocator) {

            } else {

            }
        }
    };

    GoogleMap.OnMyLocationChangeListener mMyLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null) {
                mNewLocation = location;
                mLocationLat = location.getLatitude();
                mLocationLng = location.getLongitude();
                if (mInitial) {
                    getCurrentLocation1();
                    mInitial = false;
                }
                mAltitude = location.getAltitude();
                GeomagneticField field = new GeomagneticField((float) mLocationLat,
                        (float) mLocationLng, (float) mAltitude, System.currentTimeMillis());
                mDeclination = field.getDeclination();
                Log.d("VINH", "Session " + SessionManager.isSplPoints);
                if (SessionManager.isSplPoints.equals("1")) {
                    if (isInit) {
                        isInit = false;
                    } else {
                        isCameraStable = true;
                    }
                    drawPoints();
                }
            }
        }
    };

    /**
     * Puts the screen flags back to their defaults and empties the bookkeeping lists. Emptying a
     * list does not call remove on its markers or lines, so objects already on the map stay drawn;
     * only the two polygons are taken off, through clearDrawingPoints.
     */
    private void resetVale() {
        // Reverses the 1 set in onCreateView.
        SessionManager.isMapScreen = 0;
        isRunningGetIn = false;
        isHotelReservation = false;
        isRadioReservation = false;
        isTodayRide = false;
        ismap_navtigation = false;
        isMarkerClick = true;
        if (alStartPolyline != null)
            alStartPolyline.clear();
        if (alendPolyLine != null)
            alendPolyLine.clear();
        if (alListpolylines != null)
            alListpolylines.clear();
        if (alListmarkers != null)
            alListmarkers.clear();
        if (alListMarker1 != null)
            alListMarker1.clear();
        if (alCurrentMarker != null)
            alCurrentMarker.clear();
        if (alCurrentMarker1 != null)
            alCurrentMarker1.clear();
        if (alSMarker != null)
            alSMarker.clear();
        if (mHashMap != null)
            mHashMap.clear();
        if (alTodayBean1 != null)
            alTodayBean1.clear();
        clearDrawingPoints();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(Tag, "onAttach");
    }

    /**
     * Only LOCATION_REQUEST is handled. Instead of reading grantResults it asks for the permission
     * state again, and starts the loader only when the permission is now granted and the loader
     * exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST:
                // Permission granted, proceed with location access
                if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && mLocationLoader != null) {
                    mLocationLoader.Start();

                }
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(Tag, "onCreated");
    }

    /**
     * Builds the screen in a fixed order: mContext first, since the dialogs, the location store
     * and the loader need it; the loader before the permission check that may start it; the map
     * fragment before getMapAsync; and the overlay buttons before byRadioReservation sets a
     * background on one of them.
     */
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(mInflater, container, savedInstanceState);
        // The instance is retained across configuration changes, so its fields survive while the
        // view is rebuilt.
        setRetainInstance(true);
        View v = mInflater.inflate(R.layout.taxidriverlocation, container, false);
        mContext = getActivity();
        dialog = new BottomSheetDialog(mContext);
        pDialog = new ProgressDialog(mContext);
        pDialog.setCancelable(false);
        // From here until onDetach clears it, open() on Global.openmsg delivers push text to this
        // fragment.
        Global.openmsg = this;
        pDialog.setMessage("Please Wait...");
        // Marks the map screen as active; resetVale sets it back to 0.
        SessionManager.isMapScreen = 1;
        ((Activity) mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        taxiLocation = new TaxiLocationManager(mContext);
        alTodayBean1 = new ArrayList<TodayRideBean>();
        mLocationLoader = new LocationLoader(mContext, false);

        // Every loader fix is stored and the camera recentered; an error also recenters, using
        // whatever position was stored before.
        mLocationLoader.SetOnLoadEventListener(new LocationLoader.OnLoadEventListener() {
            @Override
            public void onLocationChanged(Location location) {
                mNewLocation = location;
                getLocation();
            }

            @Override
            public void onAddressChanged(String addr) {

            }

            @Override
            public void onError(int error) {
                getLocation();
            }
        });

        // Without permission the request is sent and the loader stays idle until
        // onRequestPermissionsResult starts it; with permission it starts at once and the progress
        // dialog is shown.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this.getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_REQUEST);
        } else {
            mLocationLoader.Start();
            pDialog.show();
        }

        // Configures the shared dashboard action bar for this screen.
        TaxiDriverDashboard.mActionBar.show();
        TaxiDriverDashboard.visibleDrawer();
        TaxiDriverDashboard.visibleAppIcon();
        TaxiDriverDashboard.visibleCanceIcon();
        TaxiDriverDashboard.hideTitle();

        // Each action-bar button is wired only if the dashboard has created it.
        if (TaxiDriverDashboard.actionbar_exits != null) {
            do_ExitBtn = TaxiDriverDashboard.actionbar_exits;
            do_ExitBtn.setOnClickListener(doExitListener);
        }

        if (TaxiDriverDashboard.actionbar_appicon != null) {
            do_appicon = TaxiDriverDashboard.actionbar_appicon;
            do_appicon.setOnClickListener(addLinksWareListener);
        }

        if (TaxiDriverDashboard.actionbar_cancel != null) {
            do_cancel = TaxiDriverDashboard.actionbar_cancel;
            do_cancel.setOnClickListener(addCancel);
        }

        linearlayout2 = (LinearLayout) v.findViewById(R.id.linearlayout2);
        linearlayout = (RelativeLayout) v.findViewById(R.id.linearlayout);
        map_gpslocator = (ImageButton) v.findViewById(R.id.map_gpslocator);
        map_running_getIn = (ImageButton) v.findViewById(R.id.map_running_getIn);
        map_hotelReservation = (ImageButton) v.findViewById(R.id.map_hotelReservation);
        map_navtigation = (ImageButton) v.findViewById(R.id.map_navtigation);

        markerPoints = new ArrayList<LatLng>();
        signal_lineIndicatore = (TextView) v.findViewById(R.id.signal_lineIndicatore);
        map_todayride = (ImageButton) v.findViewById(R.id.map_todayride);
        signal_indicator = (ImageView) v.findViewById(R.id.signal_indicator);

        // A lookup failure is only logged, and the calls below then use whatever the static field
        // holds.
        try {

            customMapFragment = ((CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
        } catch (Exception e) {
            Log.e("TaxiDriverLocFragment", e.getMessage());
        }
        // The child map fragment is given this fragment's saved state and asked to report to
        // onMapReady.
        customMapFragment.onCreate(savedInstanceState);
        customMapFragment.getMapAsync(this);
        // Any drag stops drawPoints from recentering the camera until the my-location button or
        // cancelTrack clears the flag.
        customMapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
            @Override
            public void onDrag(MotionEvent motionEvent) {
                wasDrag = true;
            }
        });

        // Starts in mode "3" with the map_hotelReservation button drawn as active.
        byRadioReservation();
        map_running_getIn.setOnClickListener(addToRunningGetIn);
        map_hotelReservation.setOnClickListener(addHotelReservation);
        map_todayride.setOnClickListener(addTodayRide);
        map_gpslocator.setOnClickListener(addGpsLocator);
        map_navtigation.setOnClickListener(addTodayRoute);


        if (pDialog != null) pDialog.dismiss();
        return v;
    }

    /**
     * Thin wrapper; every call reaches showMap, which re-registers the map listeners and restarts
     * the today poll.
     */
    private void setUpGoolgeMap() {
        showMap();
    }

    /**
     * Called for loader fixes and errors and by initMapResoures. It runs on the UI thread because
     * it touches the map, calls setUpGoolgeMap each time, copies mNewLocation into the stored
     * coordinates when one exists, and moves the camera only when both coordinates are nonzero;
     * with latitude 0.0 and longitude 5.0 the camera is left where it is.
     */
    private void getLocation() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setUpGoolgeMap();
                    if (map != null) {
                        if (mNewLocation != null) {
                            mLocationLat = mNewLocation.getLatitude();
                            mLocationLng = mNewLocation.getLongitude();
                        }
                        if (mLocationLat != 0 && mLocationLng != 0) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLocationLat, mLocationLng)));
                            map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                        }
                    }

                }

            });
    }

    /**
     * The one GPS listener instance; onMapReady registers it, and onPause and onDetach pass this
     * same object to removeUpdates, which only matches the instance that was registered.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER)
    };

    /**
     * Builds the API client here so it exists before onStart connects it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(Tag, "onActivityCreated");
        buildGoogleApiClient();

    }

    /**
     * Connects the client if built, refreshes the stored LocationRequest, and recreates the loader
     * only if it is missing.
     */
    public void onStart() {
        super.onStart();
        Log.e(Tag, "onStart");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        setAPIClient();
        setUpLocationClientIfNeeded();
    }

    public void onPause() {
        super.onPause();
        Log.e(Tag, "onPause");
        // onResume asks for the map again, and onMapReady then requests GPS updates again
        ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListeners[0]);
    }

    /**
     * Each resume asks for the map again, which calls onMapReady and re-registers GPS updates,
     * then restarts the taxi-position poll and checks the launch intent for a sheet to show.
     */
    public void onResume() {
        super.onResume();
        Log.e(Tag, "onResume");
        customMapFragment.getMapAsync(this);
        setUpLocationClientIfNeeded();
        // the current-location poll starts again each time the screen resumes
        if (handlerRunnable != null)
            handlerRunnable.removeCallbacks(currentLocationRunnable);
        BackgroundCurrentLocationThread();

        // Objects.equals lets a missing is_from extra compare as false instead of throwing. This
        // sheet shows only when the notification extras name a booking.
        if (Objects.equals(getActivity().getIntent().getStringExtra("is_from"), "notification") && getActivity().getIntent().getStringExtra("Booking_Id") != null) {
            Log.e("TAG", "onCreate: ");
            View sheetView = getLayoutInflater().inflate(R.layout.booking_confirmation_dialog, null);
            TextView textView = sheetView.findViewById(R.id.tv_confirmation_message);
            sheetView.findViewById(R.id.ll_both_button).setVisibility(View.VISIBLE);
            sheetView.findViewById(R.id.ll_ok_button).setVisibility(View.GONE);

            // The existing sheet is dismissed and reused; a new one with the sheet style is made
            // only if none exists.
            if (dialog != null)
                dialog.dismiss();
            else
                dialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);

            dialog.setContentView(sheetView);
            textView.setText(getActivity().getIntent().getStringExtra("body"));

            // Confirm sends the booking confirmation; confirmRequest removes the Booking_Id extra,
            // so later resumes do not show the sheet again.
            sheetView.findViewById(R.id.btn_confirm_trip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new confirmRequest().execute();
                    dialog.dismiss();
                }
            });

            // Cancel only drops the Booking_Id extra, which likewise keeps the sheet from
            // returning on the next resume.
            sheetView.findViewById(R.id.btn_cancel_trip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getIntent().removeExtra("Booking_Id");
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);
            // Opens the sheet fully expanded instead of in its collapsed state.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    View bottomSheet = d.findViewById(R.id.bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            dialog.show();


        } else if (Objects.equals(getActivity().getIntent().getStringExtra("is_from"), "Location") && getActivity().getIntent().getStringExtra("User_Location") != null) {

            // The location variant shows only the single OK button.
            View sheetView = getLayoutInflater().inflate(R.layout.booking_confirmation_dialog, null);
            TextView textView = sheetView.findViewById(R.id.tv_confirmation_message);
            sheetView.findViewById(R.id.ll_both_button).setVisibility(View.GONE);
            sheetView.findViewById(R.id.ll_ok_button).setVisibility(View.VISIBLE);
            if (dialog != null)
                dialog.dismiss();
            else
                dialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);

            dialog.setContentView(sheetView);
            textView.setText(getActivity().getIntent().getStringExtra("body"));

            sheetView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // User_Location is "latitude,longitude"; "12.5,77.6" splits into 12.5 and
                    // 77.6, and a route is drawn from the current position to that point. A value
                    // without a comma throws on index 1 before the extra is removed.
                    initMapResoures(new LatLng(Double.parseDouble(getActivity().getIntent().getStringExtra("User_Location").split(",")[0]), Double.parseDouble(getActivity().getIntent().getStringExtra("User_Location").split(",")[1])));
                    getActivity().getIntent().removeExtra("User_Location");
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    View bottomSheet = d.findViewById(R.id.bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            dialog.show();
        }


    }


    /**
     * Draws a route from the current position to destination: old route markers are removed,
     * padding keeps 120 dp at the top and 30 dp at the bottom, both ends are marked,
     * PolylineDrawer computes the path, and after 2 seconds the camera is fitted to both ends.
     */
    private void initMapResoures(final LatLng destination) {
        removeMarker();
        map.setPadding(0, (int) utils.convertDpToPixels(getActivity(), 120), 0, (int) utils.convertDpToPixels(getActivity(), 30));
        PolylineDrawer drawer = new PolylineDrawer(getActivity(), Color.BLACK, utils.convertDpToPixels(getActivity(), 6));
        // The only caller is a click handler on the UI thread, so runOnUiThread inside getLocation
        // runs at once and the coordinates read next already include mNewLocation.
        getLocation();
        final LatLng latLngFromJourneyMatch = new LatLng(mLocationLat, mLocationLng);
        final LatLng latLngToJourneyMatch = new LatLng(destination.latitude, destination.longitude);


        // The destination is passed first and gets the "Driver Position" title; the current
        // position gets "Current Location".
        addMarkerMap(map, latLngToJourneyMatch, latLngFromJourneyMatch, 0);
        // The line is added only if the map still exists when the drawer calls back.
        drawPathOnMap(drawer, latLngFromJourneyMatch, latLngToJourneyMatch, new PolylineDrawerListener() {
            @Override
            public void onPolylineFinish(PolylineOptions polylineOptions) {
                if (polylineOptions != null && map != null)
                    map.addPolyline(polylineOptions);
            }
        });

        // The 2 second delay uses a new Handler on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<LatLng> list = new ArrayList<>();
                list.add(latLngFromJourneyMatch);
                list.add(latLngToJourneyMatch);
                onAutoFocusLocations(map, list);
            }
        }, 2000);
    }

    /**
     * Does nothing without a drawer; otherwise the drawer computes the path and hands the
     * PolylineOptions to the listener.
     */
    protected void drawPathOnMap(PolylineDrawer polylineDrawer, LatLng from, LatLng to, PolylineDrawerListener polylineDrawerListener) {
        if (polylineDrawer == null)
            return;
        polylineDrawer.drawPathOnMap(from, to, polylineDrawerListener, getActivity());
    }


    /**
     * Fits the camera to every given point with 50 dp padding. LatLngBounds.Builder.build throws
     * IllegalStateException for an empty list; the only caller passes two points.
     */
    public void onAutoFocusLocations(GoogleMap map, ArrayList<LatLng> arrayListLocations) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng loc : arrayListLocations) {
            builder.include(loc);
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) utils.convertDpToPixels(getActivity(), 50));
        if (map != null)
            map.animateCamera(cu);
    }

    /**
     * Both markers use the default blue pin and are kept in markerTo and markerFrom so
     * removeMarker can take them off later; nothing is added when the map is null.
     */
    protected void addMarkerMap(GoogleMap googleMap, LatLng latlng2, LatLng latlng1, int imageId) {
        if (googleMap != null) {
            markerTo = googleMap.addMarker(new MarkerOptions().position(latlng2).title("Driver Position").snippet("").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            markerFrom = googleMap.addMarker(new MarkerOptions().position(latlng1).title("Current Location").snippet("").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }
    }

    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                String addressLine = addresses.get(0).getAddressLine(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = addressLine;
                Log.w("My Current loction ", strReturnedAddress.toString());

            } else {
                Log.w("My Current loction ", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loction", "Canont get Address!");
        }
        return strAdd;
    }


    /**
     * Removes the route markers only when both exist; the fields keep their references afterwards.
     */
    private void removeMarker() {
        if (markerFrom != null && markerTo != null) {
            markerTo.remove();
            markerFrom.remove();
        }
    }

    /**
     * Disconnects the client connected in onStart.
     */
    public void onStop() {
        super.onStop();
        Log.e(Tag, "onStop");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Log.e(Tag, "onDestroy");
    }

    public void onDestroyView() {
        super.onDestroyView();
        Log.e(Tag, "onDestroyView");
    }

    /**
     * Clearing Global.openmsg stops push messages from being routed here. Both polling runnables,
     * the loader and the GPS updates are stopped, and any failure is ignored.
     */
    public void onDetach() {
        super.onDetach();
        Global.openmsg = null;
        Log.e(Tag, "onDetach");
        try {
            // resetVale runs before the polls are stopped, and since every step shares one try, an
            // exception skips all the stop calls after it.
            resetVale();
            if (todayRequestAsyTask != null)
                todayRequestAsyTask.cancel(true);
            if (handlerRunnable != null)
                handlerRunnable.removeCallbacks(todayRunnable);
            if (handlerRunnable != null)
                handlerRunnable.removeCallbacks(currentLocationRunnable);
            if (mLocationLoader != null) {
                mLocationLoader.Stop();
            }
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListeners[0]);
        } catch (Exception e) {
        }
    }

    /**
     * Confirmation dialog that back presses and outside touches cannot close; only Yes, which logs
     * out, or No dismisses it.
     */
    public void doExit() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exits_xml);
        Button btnYes = (Button) dialog.findViewById(R.id.exit_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.exit_no);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // The dialog is dismissed before the logout starts, and any exception from
                    // starting it becomes a toast.
                    exitAsyTask();

                } catch (Exception e) {
                    ShowUserMessage.showToastMessage(mContext, e.toString());
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the user_logout XML. User id and password go through htmlEncode so characters such as
     * < or & cannot break the markup; log_id is inserted as stored. Offline, only a toast is shown
     * and no request is sent.
     */
    private void exitAsyTask() {
        String mLogoutRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<taxi version=\"1.0.0.0\">" + "<request>user_logout</request>"
                + "<fileids>" + "<fileids id=\"user\">"
                + "<property name=\"user_id\">"
                + TextUtils.htmlEncode(SessionManager.getUser_Id(mContext)) + "</property>"
                + "<property name=\"password\">"
                + TextUtils.htmlEncode(SessionManager.getPassword(mContext)) + "</property>"
                + "<property name=\"log_id\">"
                + SessionManager.getLog_Id(mContext) + "</property>"
                + "</fileids>"
                + "</fileids>" + "</taxi>";
        if (InternetConnection.isInternetOn(mContext)) {
            new LogOutAsyTask(mContext, mLogoutRequest, new LogoutListener())
                    .execute();
        } else {
            ShowUserMessage.showToastMessage(mContext, getResources()
                    .getString(R.string.internet_connection));
        }

    }

    /**
     * Callback for LogOutAsyTask. onSuccess runs its cleanup on the UI thread: it stops the
     * loader, resets state, deletes local track records, clears the saved screen and pops the
     * dashboard back stack, logging any failure.
     */
    public class LogoutListener {
        public void onSuccess() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLocationLoader != null) {
                            mLocationLoader.Stop();
                        }
                        resetVale();
                        taxiLocation.deleteRecord();
                        SessionManager.clearSaveScreen(mContext);
                        TaxiDriverDashboard.getCleanPopBackStack();
                    } catch (Exception e) {

                        Log.e(Tag, "" + e.toString());
                    }

                }
            });

        }

        public void onError() {

        }
    }

    /**
     * Entry point for push text routed through Global.openmsg; switches to the UI thread and
     * replaces any banner with the new one.
     */
    @Override
    public void open(String mFcmMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("firebase", "push json: " + mFcmMessage);
                linearlayout2.refreshDrawableState();
                linearlayout2.removeAllViews();
                showDialog(mFcmMessage);
            }
        });
    }

    /**
     * Offers a jump to the system location settings; provider is placed in both the title and the
     * message, e.g. "GPS" gives the title "GPS SETTINGS".
     */
    public void showSettingsAlert(String provider) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        // Setting Dialog Title
        alertDialog.setTitle(provider + " SETTINGS");
        // Setting Dialog Message
        alertDialog
                .setMessage(provider
                        + " is not enabled! Want to go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Applies the map's layers and gestures: traffic off, buildings and indoor maps on, all
     * gestures on, on-screen zoom buttons off, then zooms to zoomLevel.
     */
    private void initializeMap() {
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(true);

        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setIndoorLevelPickerEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setZoomGesturesEnabled(true);


        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    /**
     * Reports whether the package named here is installed; NameNotFoundException means it is not.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getActivity().getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reached from every getLocation. It resumes the child map, toasts if the map is not ready
     * yet, and otherwise, on the UI thread, applies settings, re-runs onMapReady, which
     * re-registers GPS updates and rebuilds the camera handler, and restarts the today poll. It
     * also sets mInitial so the next GPS fix recenters the camera once, and re-attaches the map
     * listeners.
     */
    private void showMap() {
        customMapFragment.onResume();

        if (map == null) {
            Toast.makeText(mContext, "map not ready", Toast.LENGTH_SHORT).show();
        }
        if (map != null) {
            try {
                // Initialization failures are ignored.
                MapsInitializer.initialize(mContext);
            } catch (Exception e) {
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeMap();
                    onMapReady(map);
                    backgroundThread();
                }

            });


            mInitial = true;

            // Returning false keeps the default behavior of centering on the device; clearing
            // wasDrag lets drawPoints recenter again.
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    wasDrag = false;
                    return false;
                }

            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {

                }
            });

            // While enabled, a tap on a ride pin draws that ride's path, looked up in mHashMap by
            // marker id. Returning false keeps the default marker behavior of showing its info
            // window and centering on it.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker mark) {
                    try {
                        if (isMarkerClick) {
                            if ((mHashMap != null) && (mHashMap.size() > 0)) {
                                TodayRideBean mBean = mHashMap.get(mark.getId());
                                onDrawTodayPath(mBean);
                            }
                        }

                    } catch (Exception e) {
                    }

                    return false;
                }

            });

        }
    }

    /**
     * Replaces the highlighted ride on the UI thread: removes the previous line and pin, draws a
     * straight 5 px line from the ride's start to its end colored by duration, e.g. 15 gives
     * yellow, and puts a white pin at the end. A non-numeric duration throws
     * NumberFormatException.
     */
    private void onDrawTodayPath(final TodayRideBean mBean) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (Polyline polyline : alListpolylines) {
                    polyline.remove();
                }
                alListpolylines.clear();

                for (Marker marker : alListmarkers) {
                    marker.remove();
                }
                alListmarkers.clear();

                PolylineOptions options = new PolylineOptions().width(5);
                int duration = Integer.valueOf(mBean.getDuration());

                if (duration < 10) {
                    options.color(Color.parseColor("#0000ff"));
                } else if (duration >= 10 && duration < 20) {
                    options.color(Color.parseColor("#ffff00"));
                } else if (duration > 20) {
                    options.color(Color.parseColor("#ff0000"));
                }

                options.add(new LatLng(mBean.getStartLat(), mBean.getStartLng()));
                options.add(new LatLng(mBean.getEndLat(), mBean.getEndLng()));

                Polyline polyline = map.addPolyline(options);
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(mBean.getEndLat(), mBean
                                        .getEndLng()))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.white_pin)));
                alListpolylines.add(polyline);
                alListmarkers.add(marker);

            }
        });

    }

    /**
     * Begins recording a track on the UI thread: plays the start sound, takes the current position
     * as the start, inserts a track row and its first point, and prepares the lists and line
     * options that drawStartMapPath fills. Any exception is ignored, leaving the track partly set
     * up.
     */
    private void startTrackPosition(final String pickup_type, String custid) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    alSMarker = new ArrayList<Marker>();
                    alStartPolyline = new ArrayList<Polyline>();
                    polylineOptions = new PolylineOptions();
                    polylineOptions.width(7);

                    playAudio(R.raw.start);

                    mStartLat = mLocationLat;
                    mStartLng = mLocationLng;
                    long id = taxiLocation.insertTrackInfo(pickup_type,
                            1, mStartLat, mStartLng);
                    // The row id is narrowed to int; insertLocation stamps it on later points.
                    trackInfo_id1 = (int) id;
                    // The id stamped on the first point comes from getTrackInfo_id rather than the
                    // raw row id.
                    int trackId = taxiLocation.getTrackInfo_id(trackInfo_id1);
                    LocationBean mLocationBean = new LocationBean();
                    mLocationBean.setLatitude(mStartLat);
                    mLocationBean.setLongitude(mStartLng);
                    mLocationBean.setTrackInfo_id(trackId);
                    taxiLocation.insertTaxiGeoPoins(mLocationBean);
                    disableClick();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Finishes a track: stores the current position as the end on the local row, rereads the row
     * so the XML carries both ends, and when online plays the stop sound and sends register_track.
     * Offline nothing is sent, and exceptions are ignored.
     */
    private void endTrackPosition(final String min) {
        try {
            alendPolyLine = new ArrayList<Polyline>();
            TrackInfoBean mTrackInfo = taxiLocation.getTrackInfo();
            taxiLocation.updateTrackInfo(mTrackInfo.getTrackInfo_id(),
                    mLocationLat, mLocationLng);
            // Read again after the update so end_point holds the values just written.
            TrackInfoBean mUpdatedTrackInfo = taxiLocation.getTrackInfo();
            String mGPSDeatils = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<taxi version=\"1.0.0.0\">"
                    + "<request>register_track</request>" + "<fileids>"
                    + "<fileids id=\"user\">" + "<property name=\"user_id\">"
                    + TextUtils.htmlEncode(SessionManager.getUser_Id(mContext)) + "</property>"
                    + "<property name=\"password\">"
                    + TextUtils.htmlEncode(SessionManager.getPassword(mContext)) + "</property>"
                    + "<property name=\"customer_id\">"
                    + SessionManager.getCustomer_Id(mContext) + "</property>"
                    + "<property name=\"start_point\">"
                    + mUpdatedTrackInfo.getStart_lat() + ","
                    + mUpdatedTrackInfo.getStart_lng() + "</property>"
                    + "<property name=\"end_point\">" + mUpdatedTrackInfo.getEnd_lat()
                    + "," + mUpdatedTrackInfo.getEnd_lng() + "</property>"
                    + "<property name=\"pickup_type\">"
                    + mTrackInfo.getPickup_type() + "</property>"
                    + "<property name=\"duration\">"
                    + SessionManager.getMin(mContext) + "</property>"
                    + "</fileids>" + "</fileids>" + "</taxi>";

            if (InternetConnection.isInternetOn(mContext)) {
                playAudio(R.raw.stop);
                new EndGPSTrackerAsyTask(mContext, mGPSDeatils,
                        new EndGPSTrackerListener(), min).execute();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback for EndGPSTrackerAsyTask. onSuccess stores the server's track id on the local row,
     * resets the mode flags, draws the finished path, which also deletes the local points, and
     * turns the signal indicator green.
     */
    public class EndGPSTrackerListener {
        public void onSuccess(final String track_id) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrackInfoBean t = taxiLocation.getTrackInfo();
                        taxiLocation.updateTrackInfo(track_id,
                                t.getTrackInfo_id());
                        resetButton();
                        drawEndMapPath();
                        signal_indicator
                                .setBackgroundResource(R.drawable.indicator_green_bg);
                        signal_lineIndicatore
                                .setBackgroundColor(getResources().getColor(
                                        R.color.green));
                        signal_indicator.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }

                }
            });

        }

        public void onError() {

        }
    }

    /**
     * Applies one today-request reply on the UI thread. Everything happens only when the ride list
     * is non-empty, so an empty list leaves all stored shapes, radii and route points as they
     * were. Ride and taxi markers are removed, the first circle bean's triangle corners, the radii
     * and non-empty point lists are stored for drawPoints, route points replace markerPoints, and
     * a pin is drawn for each ride.
     */
    private void MapsData(
            final ArrayList<TodayRideBean> alTodayBean,
            final ArrayList<CircleBean> alCircle,
            final ArrayList<CircleBean> alclr,
            final String circle_radius,
            final String map_style,
            final ArrayList<CurrentLocation> mapsData,
            final ArrayList<RationalBean> alRational,
            final String rational_radius,
            final String rational_status,
            final ArrayList<RationalBean> alRational1,
            final String rational_radius1,
            final String rational_status1,
            final ArrayList<LatLng> RouteData) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (alTodayBean.size() > 0) {
                    mHashMap = new HashMap<String, TodayRideBean>();
                    // The incoming list is kept by reference, not copied.
                    alTodayBean1 = alTodayBean;

                    if (alListMarker1.size() > 0) {
                        for (Marker marker : alListMarker1) {
                            marker.remove();
                        }
                        alListMarker1.clear();
                    }

                    if (alCurrentMarker.size() > 0) {
                        for (Marker marker : alCurrentMarker) {
                            marker.remove();
                        }
                        alCurrentMarker.clear();
                    }

                    try {
                        if (alCircle.size() > 0) {

                            // Only the first circle bean supplies triangle corners, and a triangle
                            // needs all four of its values; otherwise all four are set to 0.0,
                            // which drawPoints reads as no triangle.
                            if (alCircle.get(0).getPoint_A1_Lat() != null &&
                                    alCircle.get(0).getPoint_A1_Lon() != null &&
                                    alCircle.get(0).getPoint_A2_Lat() != null &&
                                    alCircle.get(0).getPoint_A2_Lng() != null) {
                                Point_A1_Lat = Double.valueOf(alCircle.get(0).getPoint_A1_Lat());
                                Point_A1_Lon = Double.valueOf(alCircle.get(0).getPoint_A1_Lon());
                                Point_A2_Lat = Double.valueOf(alCircle.get(0).getPoint_A2_Lat());
                                Point_A2_Lng = Double.valueOf(alCircle.get(0).getPoint_A2_Lng());

                            } else {
                                Point_A2_Lat = 0.0;
                                Point_A2_Lng = 0.0;
                                Point_A1_Lat = 0.0;
                                Point_A1_Lon = 0.0;

                            }

                            if (alCircle.get(0).getPoint_B1_Lat() != null &&
                                    alCircle.get(0).getPoint_B1_Lng() != null &&
                                    alCircle.get(0).getPoint_B2_Lat() != null &&
                                    alCircle.get(0).getPoint_B2_Lng() != null) {
                                Point_B1_Lat = Double.valueOf(alCircle.get(0).getPoint_B1_Lat());
                                Point_B1_Lng = Double.valueOf(alCircle.get(0).getPoint_B1_Lng());
                                Point_B2_Lat = Double.valueOf(alCircle.get(0).getPoint_B2_Lat());
                                Point_B2_Lng = Double.valueOf(alCircle.get(0).getPoint_B2_Lng());
                            } else {
                                Point_B2_Lat = 0.0;
                                Point_B2_Lng = 0.0;
                                Point_B1_Lng = 0.0;
                                Point_B1_Lat = 0.0;

                            }
                        }
                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());
                    }

                    try {
                        // An empty string keeps the previous radius; unparsable text sets 0.0.
                        if (!circle_radius.equals("")) {
                            Circle_radius = Double.valueOf(circle_radius);
                        }
                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());
                        Circle_radius = 0.0;

                    }


                    try {
                        // A null or unparsable value becomes 0.0.
                        Rational_radius = Double.valueOf(rational_radius);
                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());
                        Rational_radius = 0.0;

                    }

                    try {
                        // Stored only when non-empty, so an empty list keeps the previous centers
                        // for the next drawPoints.
                        if (alclr.size() > 0) {
                            alcircleBean = alclr;
                        }

                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());

                    }

                    try {

                        if (alRational.size() > 0) {

                            alRationalPoints = alRational;
                        }

                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());

                    }

                    try {
                        Log.e("routedata", RouteData.size() + "route");
                        // New route points replace the old ones and reveal the navigation button;
                        // in navigation mode a Directions request then runs from the current
                        // position to the last point.
                        if (RouteData.size() > 0) {

                            markerPoints.clear();
                            map_navtigation.setVisibility(View.VISIBLE);
                            for (int z = 0; z < RouteData.size(); z++) {

                                LatLng point = RouteData.get(z);

                                markerPoints.add(point);
                            }

                            if (ismap_navtigation) {
                                if (markerPoints.size() >= 1) {

                                    Log.e("last point", markerPoints.get(markerPoints.size() - 1).latitude + "," + markerPoints.get(markerPoints.size() - 1).longitude);


                                    LatLng origin = new com.google.android.gms.maps.model.LatLng(mLocationLat, mLocationLng);

                                    LatLng dest = markerPoints.get(markerPoints.size() - 1);

                                    // A destination with latitude or longitude exactly -1 is
                                    // treated as no route.
                                    if (dest.latitude != -1 && dest.longitude != -1) {

                                        // Getting URL to the Google Directions API
                                        String url = getDirectionsUrl(origin, dest);

                                        DownloadTask downloadTask = new DownloadTask();

                                        // Start downloading json data from Google Directions API
                                        downloadTask.execute(url);
                                    } else {
                                        Toast.makeText(mContext, "No Route Available", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "not working", Toast.LENGTH_LONG).show();
                                }
                            }


                        }


                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());

                    }


                    try {
                        Rational_radius1 = Double.valueOf(rational_radius1);
                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());
                        Rational_radius1 = 0.0;

                    }


                    try {

                        if (alRational1.size() > 0) {
                            alRationalPoints1 = alRational1;
                        }

                    } catch (Exception e) {
                        Log.e(Tag, "" + e.toString());
                    }

                    // Pins are colored by ride duration: under 10 is blue, 10 to 19 is yellow,
                    // 20 and over is red. A non-numeric duration skips that pin.
                    for (int i = 0; i < alTodayBean1.size(); i++) {
                        try {
                            int duration = Integer.valueOf(alTodayBean1.get(i).getDuration());
                            if (duration < 10) {
                                displayColorsPins(R.drawable.pin_blue, alTodayBean1, i);
                            } else if (duration >= 10 && duration < 20) {
                                displayColorsPins(R.drawable.pin_yellow, alTodayBean1, i);
                            } else if (duration >= 20) {
                                displayColorsPins(R.drawable.pin_red, alTodayBean1, i);
                            }
                        } catch (Exception e) {
                        }

                    }
                }

            }
        });

    }

    /**
     * Replaces every taxi marker: both marker lists are emptied from the map first, then each
     * entry is drawn by displayCurrentLocation with the same screen tag.
     */
    private void mapData(
            ArrayList<CurrentLocation> mapsData, String Screen) {


        if (alCurrentMarker.size() > 0) {
            for (Marker marker : alCurrentMarker) {
                marker.remove();
            }
            alCurrentMarker.clear();
            Log.e("TAG", "mapData Clear alCurrentMarker: ");
        }

        if (alCurrentMarker1.size() > 0) {
            for (Marker marker : alCurrentMarker1) {
                marker.remove();
            }
            alCurrentMarker1.clear();
            Log.e("TAG", "mapData Clear alCurrentMarker1: ");
        }

        if (mapsData.size() > 0) {
            Log.e("TAG", "mapData Size: " + mapsData.size());
            for (int i = 0; i < mapsData.size(); i++) {
                displayCurrentLocation(mapsData.get(i), Screen);
                Log.e("TAG", "mapData: " + mapsData.get(i).getTaxi_id() + "     " + mapsData.get(i).getTaxi_color());
            }
        } else {

            if (alCurrentMarker.size() > 0) {
                for (Marker marker : alCurrentMarker) {
                    marker.remove();
                }
                alCurrentMarker.clear();
            }
            if (alCurrentMarker1.size() > 0) {
                for (Marker marker : alCurrentMarker1) {
                    marker.remove();
                }
                alCurrentMarker1.clear();
            }
        }

    }

    /**
     * Bearing in degrees from the last fused fix, sent as direction with each taxi-position
     * request; it stays 0 until such a fix arrives.
     */
    float direction = 0;

    /**
     * Builds the curr_loc_list XML from the customer id, the stored position and direction; at
     * 12.5, 77.6 heading 90 the properties read "12.5,77.6" and "90.0".
     */
    public String getLoacationListRequest() {
        String getLocationIntervalRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<taxi version=\"1.0.0.0\">"
                + "<request>curr_loc_list</request>"
                + "<data>"
                + "<property name=\"customer_id\">"
                + SessionManager.getCustomer_Id(mContext) + "</property>"
                + "<property name=\"curr_loc\">"
                + mLocationLat + "," + mLocationLng + "</property>"
                + "<property name=\"direction\">"
                + direction + "</property>"
                + "</data>" + "</taxi>";

        Log.e("TAG", "getLoacationIntervalRequest: " + getLocationIntervalRequest);
        return getLocationIntervalRequest;
    }

    /**
     * Forwards each reply from CurrentLocationListAsyTask to mapData.
     */
    public class CurrentLocationListner {

        public void onSuccess(final ArrayList<CurrentLocation> mapsData, String Screen) {

            mapData(mapsData, Screen);
        }
    }

    /**
     * Runs currentLocationRunnable on the shared Handler as soon as possible; the runnable then
     * schedules itself.
     */
    private void BackgroundCurrentLocationThread() {
        {

            if (handlerRunnable == null)
                handlerRunnable = new Handler();
            handlerRunnable.post(currentLocationRunnable);

        }
    }

    /**
     * Each run asks TRService.ForegroundCheckTask whether the app is in front and waits for the
     * answer with get(). Only when it is does the run send a taxi-position request and schedule
     * itself again in 3 seconds, so once the check returns false the chain stops until onResume
     * starts it again.
     */
    private Runnable currentLocationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (new TRService.ForegroundCheckTask().execute(mContext).get()) {
                    Log.e("TAG", "run: " + "Fragment");
                    new CurrentLocationListAsyTask(
                            mContext,
                            getLoacationListRequest(),
                            new CurrentLocationListner(), "Fragment").execute();

                    if (handlerRunnable != null)
                        handlerRunnable.postDelayed(
                                currentLocationRunnable, 3 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Draws one taxi marker, on the "Fragment" screen only. The color, lowercased and trimmed,
     * picks a red, yellow or blue icon; other colors draw nothing. With a non-empty taxi id and
     * curr_loc the icon carries the id as a label, otherwise a plain icon is used. Any failure,
     * such as an unparsable coordinate or a null color reaching the log call, is logged and no
     * marker is added.
     */
    private void displayCurrentLocation(CurrentLocation currentLocation, String Screen) {

        if (Screen.equals("Fragment")) {
            try {
                MarkerOptions markerOptions = null;
                Bitmap bmp = null;
                IconGenerator mIconFactory = new IconGenerator(mContext);
                Log.e("TAG", "displayCurrentLocation: befor : " + currentLocation.getTaxi_color().toLowerCase().trim());
                if (currentLocation.getTaxi_color() != null
                        && !currentLocation.getTaxi_color().equals("")) {
                    Log.e("TAG", "displayCurrentLocation: after  " + currentLocation.getCurr_loc());

                    // Matching ignores case and outer spaces, so " Red " matches "red".
                    switch (currentLocation.getTaxi_color().toLowerCase().trim()) {
                        case "red":
                            if (currentLocation.getTaxi_id() != null
                                    && currentLocation.getCurr_loc() != null
                                    && (!currentLocation.getTaxi_id().equals(""))
                                    && (!currentLocation.getCurr_loc().equals(""))) {
                                Log.e("TAG", "displayCurrentLocation: Red");


                                // The id is padded with a space on each side before it becomes the
                                // label.
                                CharSequence mTaxiIdTitle = CreateTitleRed(" "
                                        + currentLocation.getTaxi_id() + " ");

                                mIconFactory.setBackground(getResources()
                                        .getDrawable(R.drawable.ic_label_red));

                                bmp = mIconFactory.makeIcon(mTaxiIdTitle);
                                markerOptions = new MarkerOptions()
                                        .position(
                                                new LatLng(
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lat()),
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory
                                                .fromBitmap(bmp));
                                Log.e("TAG", "Marker red : ");
                            } else {
                                IconGenerator makeIcon = new IconGenerator(mContext);
                                makeIcon.setBackground(getResources().getDrawable(R.drawable.ic_without_lable_red));
                                Bitmap iconBitmap = makeIcon.makeIcon();
                                markerOptions = new MarkerOptions()
                                        .position(new LatLng(Double.valueOf(currentLocation.getCurr_loc_Lat()), Double.valueOf(currentLocation.getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                            }
                            break;
                        case "yellow":

                            if (currentLocation.getTaxi_id() != null
                                    && currentLocation.getCurr_loc() != null
                                    && (!currentLocation.getTaxi_id().equals(""))
                                    && (!currentLocation.getCurr_loc().equals(""))) {
                                CharSequence mTaxiIdTitle = CreateTitle(" "
                                        + currentLocation.getTaxi_id() + " ");

                                mIconFactory.setBackground(getResources()
                                        .getDrawable(R.drawable.ic_label_yellow));

                                bmp = mIconFactory.makeIcon(mTaxiIdTitle);
                                markerOptions = new MarkerOptions()
                                        .position(
                                                new LatLng(
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lat()),
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory
                                                .fromBitmap(bmp));


                            } else {
                                IconGenerator makeIcon = new IconGenerator(mContext);
                                makeIcon.setBackground(getResources().getDrawable(R.drawable.ic_without_lable_yellow));
                                Bitmap iconBitmap = makeIcon.makeIcon();
                                markerOptions = new MarkerOptions()
                                        .position(new LatLng(Double.valueOf(currentLocation.getCurr_loc_Lat()), Double.valueOf(currentLocation.getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                            }
                            break;
                        case "blue":

                            if (currentLocation.getTaxi_id() != null
                                    && currentLocation.getCurr_loc() != null
                                    && (!currentLocation.getTaxi_id().equals(""))
                                    && (!currentLocation.getCurr_loc().equals(""))) {
                                CharSequence mTaxiIdTitle = CreateTitleBlue(" "
                                        + currentLocation.getTaxi_id() + " ");

                                mIconFactory.setBackground(getResources()
                                        .getDrawable(R.drawable.ic_label_blue));

                                bmp = mIconFactory.makeIcon(mTaxiIdTitle);
                                markerOptions = new MarkerOptions()
                                        .position(
                                                new LatLng(
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lat()),
                                                        Double.valueOf(currentLocation
                                                                .getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory
                                                .fromBitmap(bmp));
                                Log.e("TAG", "Marker blue : ");

                            } else {
                                IconGenerator makeIcon = new IconGenerator(mContext);
                                makeIcon.setBackground(getResources().getDrawable(R.drawable.ic_without_lable_blue));
                                Bitmap iconBitmap = makeIcon.makeIcon();
                                markerOptions = new MarkerOptions()
                                        .position(new LatLng(Double.valueOf(currentLocation.getCurr_loc_Lat()), Double.valueOf(currentLocation.getCurr_loc_Lng())))
                                        .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                            }
                            break;
                    }
                }
                // Only added markers are tracked, so mapData can remove them on the next reply.
                if (markerOptions != null) {
                    Marker marker = map.addMarker(markerOptions);

                    alCurrentMarker.add(marker);
                }
            } catch (Exception e) {
                Log.e("Fragment", "" + e.toString());
            }
        }
    }

    /**
     * Bold label text with foreground color spans over the whole string; used for the yellow icon.
     */
    private CharSequence CreateTitle(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        ForegroundColorSpan foreground = new ForegroundColorSpan(Color.rgb(0,
                0, 0));
        ForegroundColorSpan foregroundbg = new ForegroundColorSpan(
                Color.rgb(255, 255, 0));
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(foreground, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(foregroundbg, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Bold white text on a red background over the whole string, for the red icon.
     */
    private CharSequence CreateTitleRed(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        ForegroundColorSpan foreground = new ForegroundColorSpan(Color.rgb(
                255, 255, 255));
        BackgroundColorSpan background = new BackgroundColorSpan(Color.rgb(255,
                0, 0));
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(foreground, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(background, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }


    /**
     * Bold white text on a blue background over the whole string, for the blue icon.
     */
    private CharSequence CreateTitleBlue(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        ForegroundColorSpan foreground = new ForegroundColorSpan(Color.rgb(
                255, 255, 255));
        BackgroundColorSpan background = new BackgroundColorSpan(Color.rgb(0,
                0, 255));
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(foreground, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(background, 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Redraws the track being recorded on the UI thread: removes any finished-track pins and line,
     * adds a start pin and extends polylineOptions with each stored point, coloring both by the
     * saved pin status. A status other than 2, 3 or 4 leaves the default icon and line color.
     * While the camera is stable it follows each point.
     */
    private void drawStartMapPath() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (endPathSPin != null) {
                        endPathSPin.remove();
                        endPathSPin = null;
                    }
                    if (endPathEPin != null) {
                        endPathEPin.remove();
                        endPathEPin = null;
                    }
                    for (Polyline polyline : alendPolyLine) {
                        polyline.remove();
                    }
                    if (alendPolyLine.size() > 0)
                        alendPolyLine.clear();

                } catch (Exception e) {
                    Log.e(Tag, "" + e.toString());
                }

                try {
                    MarkerOptions mOptions = new MarkerOptions();
                    mOptions.position(new LatLng(mStartLat, mStartLng));

                    if (SessionManager.getMapPinStatus(mContext) == 2) {
                        polylineOptions.color(Color.parseColor("#0000ff"));
                        mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
                    }
                    if (SessionManager.getMapPinStatus(mContext) == 3) {
                        polylineOptions.color(Color.parseColor("#ffff00"));
                        mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_pin));
                    }
                    if (SessionManager.getMapPinStatus(mContext) == 4) {
                        polylineOptions.color(Color.parseColor("#ff0000"));
                        mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_pin));
                    }
                    Marker marker = map.addMarker(mOptions);
                    alSMarker.add(marker);
                    // polylineOptions persists between calls, so the points added here accumulate
                    // on the same options each time this runs.
                    ArrayList<LocationBean> alLocation = taxiLocation.getLastLocation();
                    if (alLocation.size() > 0) {
                        for (int i = 0; i < alLocation.size(); i++) {
                            polylineOptions.add(new LatLng(alLocation.get(i).getLatitude(), alLocation.get(i).getLongitude()));
                            if (isCameraStable)
                                moveMapLastLocation(alLocation.get(i).getLatitude(), alLocation.get(i).getLongitude());
                        }
                        Polyline p = map.addPolyline(polylineOptions);
                        alStartPolyline.add(p);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Pans to the point without changing zoom; the callback does nothing on finish or cancel.
     */
    private void moveMapLastLocation(double mLocationLat, double mLocationLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(mLocationLat, mLocationLng));
        map.animateCamera(cameraUpdate, onCancelableCallback);
    }

    GoogleMap.CancelableCallback onCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Replaces the recording line and start pin with the finished path: every stored point forms a
     * line colored by pin status, a colored pin marks the first point and a white pin the last.
     * The local records are deleted afterwards even if drawing failed, so the next track starts
     * empty.
     */
    private void drawEndMapPath() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    for (Marker marker : alSMarker) {
                        marker.remove();

                    }
                    alSMarker.clear();

                    for (Polyline polyline : alStartPolyline) {
                        polyline.remove();
                    }
                    if (alStartPolyline.size() > 0)
                        alStartPolyline.clear();
                } catch (Exception e) {
                    Log.e(Tag, "" + e.toString());
                }

                try {
                    ArrayList<LocationBean> alLocation = taxiLocation.getAllLocation();
                    if (alLocation.size() > 0) {

                        MarkerOptions m1Options = new MarkerOptions();
                        m1Options.position(new LatLng(alLocation.get(0).getLatitude(), alLocation.get(0).getLongitude()));

                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.width(7);
                        if (SessionManager.getMapPinStatus(mContext) == 2) {
                            polylineOptions.color(Color.parseColor("#0000ff"));
                            m1Options.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
                        } else if (SessionManager.getMapPinStatus(mContext) == 3) {
                            polylineOptions.color(Color.parseColor("#ffff00"));
                            m1Options.icon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_pin));
                        } else if (SessionManager.getMapPinStatus(mContext) == 4) {
                            polylineOptions.color(Color.parseColor("#ff0000"));
                            m1Options.icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.red_pin));
                        }

                        for (int i = 0; i < alLocation.size(); i++) {
                            polylineOptions.add(new LatLng(alLocation.get(i).getLatitude(), alLocation.get(i).getLongitude()));
                        }

                        endPathSPin = map.addMarker(m1Options);

                        endPathEPin = map.addMarker(new MarkerOptions()
                                .position(
                                        new LatLng(alLocation.get(
                                                alLocation.size() - 1).getLatitude(), alLocation.get(
                                                alLocation.size() - 1).getLongitude()))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.white_pin)));
                        Polyline p = map.addPolyline(polylineOptions);
                        alendPolyLine.add(p);
                    }
                } catch (Exception e) {

                }
                taxiLocation.deleteRecord();
            }
        });
    }


    /**
     * Default mode set at startup: mode "3" with the special-points button drawn active.
     */
    private void byRadioReservation() {
        isRunningGetIn = false;
        isHotelReservation = false;
        isRadioReservation = true;
        map_hotelReservation.setBackgroundResource(R.drawable.hotel_request_active);
        mode = "3";
        progressBar_msg = getResources().getString(R.string.radio_reservation);
    }

    /**
     * Same flags as byRadioReservation plus navigation off, but no button backgrounds change;
     * callers update those.
     */
    private void resetButton() {
        isRunningGetIn = false;
        isHotelReservation = false;
        isRadioReservation = true;
        ismap_navtigation = false;
        mode = "3";
        progressBar_msg = getResources().getString(R.string.radio_reservation);
    }


    /**
     * Action-bar cancel: switches the special-points layer on, resets both button icons, stops and
     * restarts the today poll, deletes local track records and recenters the camera.
     */
    public void cancelTrack() {
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    resetButton();
                    SessionManager.isSplPoints = "1";
                    map_hotelReservation.setBackgroundResource(R.drawable.hotel_request_active);
                    map_navtigation.setBackgroundResource(R.mipmap.ic_navigation);
                    if (handlerRunnable != null) {
                        handlerRunnable.removeCallbacks(todayRunnable);
                    }
                    isTodayRide = false;
                    wasDrag = false;
                    isMarkerClick = true;
                    ismap_navtigation = false;
                    taxiLocation.deleteRecord();
                    getCurrentLocation();
                    backgroundThread();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Animates to the stored position at zoomLevel, facing north and tilted 30 degrees.
     */
    private void getCurrentLocation() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(mLocationLat, mLocationLng))
                        .zoom(zoomLevel).bearing(0).tilt(30).build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), onCancelableCallback);
            }
        });

    }

    /**
     * Same camera move as getCurrentLocation; called on the first GPS fix after showMap sets
     * mInitial.
     */
    private void getCurrentLocation1() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(mLocationLat, mLocationLng))
                        .zoom(zoomLevel).bearing(0).tilt(30).build();

                Log.d("VINH", "getCurrentLocation1   ");
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), onCancelableCallback);
            }
        });
    }

    /**
     * A new player is created on every call, and the previous one is released.
     */
    synchronized void playAudio(int sound) {
        if (mp != null)
            mp.release();
        mp = MediaPlayer.create(mContext, sound);
        mp.start();
    }


    /**
     * Builds the track_data_fetch XML. User id and password are html-encoded, the position is sent
     * as "lat,lng", is_today comes from the caller and isSplPoints from the given session value.
     */
    private String getParamsString(String isSplPoints, int isTodayBackground) {
        String folderRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<taxi version=\"1.0.0.0\">"
                + "<request>track_data_fetch</request>"
                + "<fileids>"
                + "<fileids id=\"user\">"
                + "<property name=\"user_id\">"
                + TextUtils.htmlEncode(SessionManager.getUser_Id(mContext))
                + "</property>"
                + "<property name=\"password\">"
                + TextUtils.htmlEncode(SessionManager.getPassword(mContext))
                + "</property>"
                + "<property name=\"gps_loc\">"
                + mLocationLat + "," + mLocationLng
                + "</property>"
                + "<property name=\"is_today\">"
                + isTodayBackground
                + "</property>"
                + "<property name=\"is_self\">"
                + SessionManager.getSelf(mContext)
                + "</property>"
                + "<property name=\"isSplPoints\">"
                + isSplPoints
                + "</property>"
                + "</fileids>" + "</fileids>" + "</taxi>";
        return folderRequest;
    }

    /**
     * Sends a today request only when online and both coordinates are nonzero. With no position
     * yet it re-posts todayRunnable to run right away, so the poll keeps retrying until a fix
     * arrives. taskId travels on to TodayRequestListener.
     */
    private void isTodayData(int isTodayBackground, int pid, int taskId) {
        if (InternetConnection.isInternetOn(mContext)) {

            String request = getParamsString(SessionManager.isSplPoints, isTodayBackground);

            if (!(mLocationLat == 0) && !(mLocationLng == 0)) {
                todayRequestAsyTask = new TodayRequestAsyTask(mContext, request, new TodayRequestListener(taskId), pid);
                todayRequestAsyTask.execute();

            } else {
                if (handlerRunnable != null) {
                    handlerRunnable.removeCallbacks(todayRunnable);
                    handlerRunnable.post(todayRunnable);
                }
            }

        } else {
            ShowUserMessage.showToastMessage(mContext,
                    getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Same request as getParamsString, but with is_today fixed at "0" and isSplPoints at "1".
     */
    private String getParamsrouteString(String isSplPoints, int isTodayBackground) {
        String folderRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<taxi version=\"1.0.0.0\">"
                + "<request>track_data_fetch</request>"
                + "<fileids>"
                + "<fileids id=\"user\">"
                + "<property name=\"user_id\">"
                + TextUtils.htmlEncode(SessionManager.getUser_Id(mContext))
                + "</property>"
                + "<property name=\"password\">"
                + TextUtils.htmlEncode(SessionManager.getPassword(mContext))
                + "</property>"
                + "<property name=\"gps_loc\">"
                + mLocationLat + "," + mLocationLng
                + "</property>"
                + "<property name=\"is_today\">"
                + "0"
                + "</property>"
                + "<property name=\"is_self\">"
                + SessionManager.getSelf(mContext)
                + "</property>"
                + "<property name=\"isSplPoints\">"
                + "1"
                + "</property>"
                + "</fileids>" + "</fileids>" + "</taxi>";
        return folderRequest;
    }

    /**
     * Sends a route request through RouteRequestAsyTask when online and the position is known;
     * unlike isTodayData it does not retry when the position is missing.
     */
    private void isRouteData(int isTodayBackground, int pid, int regRadio) {

        if (InternetConnection.isInternetOn(mContext)) {

            String request = getParamsrouteString(SessionManager.isSplPoints, isTodayBackground);

            if (!(mLocationLat == 0) && !(mLocationLng == 0)) {
                new RouteRequestAsyTask(mContext, request, new TodayRequestListener(regRadio), pid).execute();
            }

        } else {
            ShowUserMessage.showToastMessage(mContext,
                    getResources().getString(R.string.internet_connection));
        }
    }

    /**
     * Receives a parsed today or route reply and hands every part to MapsData; exceptions are
     * dropped.
     */
    public class TodayRequestListener {

        int task_id;

        public TodayRequestListener(int task_id) {
            this.task_id = task_id;
        }


        public void onSuccess(ArrayList<TodayRideBean> alTodayBean,
                              ArrayList<CircleBean> alCircle,
                              ArrayList<CircleBean> alCircleBean,
                              String circle_radius,
                              String map_style,
                              ArrayList<CurrentLocation> mapsData,
                              ArrayList<RationalBean> alRational,
                              String rational_radius,
                              String rational_status,
                              ArrayList<RationalBean> alRational1,
                              String rational_radius1,
                              String rational_status1,
                              ArrayList<LatLng> latLng1) {
            try {
                if (task_id == 1) {
                    MapsData(alTodayBean, alCircle, alCircleBean, circle_radius,
                            map_style, mapsData, alRational, rational_radius,
                            rational_status, alRational1,
                            rational_radius1, rational_status1, latLng1);
                } else {
                    MapsData(alTodayBean, alCircle, alCircleBean, circle_radius,
                            map_style, mapsData, alRational, rational_radius,
                            rational_status, alRational1,
                            rational_radius1, rational_status1, latLng1);
                }
            } catch (Exception e) {

            }
        }

        public void onError(String mValidation) {


        }
    }

    /**
     * Set by showMap and cleared by the first GPS fix after it, which recenters the camera once.
     */
    private boolean mInitial = false;

    /**
     * Turns off today's rides, and when a poll Handler exists clears the whole map and restarts
     * the today poll.
     */
    public void stopThread() {
        try {


            isTodayRide = false;
            map_todayride
                    .setBackgroundResource(R.drawable.taxi_ride_inactive);
            if (handlerRunnable != null) {
                if (map != null) {
                    map.clear();
                }

                backgroundThread();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the today poll only when an interval is stored; the first run is immediate.
     */
    private void backgroundThread() {
        if (SessionManager.getInterval(mContext) != null) {
            // One Handler is kept for both polls, and the pending today run is removed first, so
            // only one chain runs and removeCallbacks can stop it.
            if (handlerRunnable == null)
                handlerRunnable = new Handler();
            handlerRunnable.removeCallbacks(todayRunnable);
            handlerRunnable.post(todayRunnable);
        }
    }


    /**
     * Each run sends a today request, then schedules the next after the stored interval in
     * minutes: "5" gives 5 × 60 × 1000 = 300000 ms. A non-numeric interval throws before the next
     * run is scheduled, so the chain ends with an error toast.
     */
    private Runnable todayRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                isTodayData(SessionManager.isto_dayFalse,
                        SessionManager.hideProgressId, 1);
                if (SessionManager.getInterval(mContext) != null) {
                    int interval = (Integer.valueOf(SessionManager
                            .getInterval(mContext)) * (60 * 1000));
                    if (handlerRunnable != null) {
                        handlerRunnable.postDelayed(todayRunnable, interval);
                    }
                }
            } catch (NumberFormatException e) {
                ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
            } catch (Exception e) {
                ShowUserMessage.showToastMessage(mContext, Tag + e.toString());
            }

        }
    };

    /**
     * Bound to the dashboard's cancel button.
     */
    View.OnClickListener addCancel = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelTrack();
        }
    };

    /**
     * Switches mode to "2" and toggles the special-points layer. Turning it off removes the
     * circles, rational circles and taxi markers from the map, and the polygons through
     * clearDrawingPoints; turning it on restarts the today poll, whose replies feed drawPoints
     * again. In navigation mode it also refetches the Directions route and restarts the poll.
     */
    View.OnClickListener addHotelReservation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mode = "2";

            if (SessionManager.isSplPoints.equals("1")) {
                map_hotelReservation.setBackgroundResource(R.drawable.hotel_request_inactive);
                // GPS fixes call drawPoints only while this value is "1".
                SessionManager.isSplPoints = "0";

                for (Circle circle : alcircleId) {
                    circle.remove();
                }
                for (Circle rational : alRationalPointsId) {
                    rational.remove();
                }
                for (Circle rational1 : alRationalPointsId1) {
                    rational1.remove();
                }
                for (Marker marker : alCurrentMarker) {
                    marker.remove();
                }
                for (Marker marker : alCurrentMarker1) {
                    marker.remove();
                }
                if (alCurrentMarker.size() > 0) {
                    alCurrentMarker.clear();
                }
                clearDrawingPoints();

            } else {

                map_hotelReservation.setBackgroundResource(R.drawable.hotel_request_active);
                SessionManager.isSplPoints = "1";
                if (handlerRunnable != null) {
                    handlerRunnable.removeCallbacks(todayRunnable);
                }
                backgroundThread();
            }

            if (ismap_navtigation) {
                if (markerPoints.size() >= 1) {

                    Log.e("last point", markerPoints.get(markerPoints.size() - 1).latitude + "," + markerPoints.get(markerPoints.size() - 1).longitude);


                    LatLng origin = new com.google.android.gms.maps.model.LatLng(mLocationLat, mLocationLng);

                    LatLng dest = markerPoints.get(markerPoints.size() - 1);

                    if (dest.latitude != -1 && dest.longitude != -1) {

                        // Getting URL to the Google Directions API
                        String url = getDirectionsUrl(origin, dest);

                        DownloadTask downloadTask = new DownloadTask();

                        // Start downloading json data from Google Directions API
                        downloadTask.execute(url);
                    } else {
                        Toast.makeText(mContext, "No Route Available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "not working", Toast.LENGTH_LONG).show();
                }

                if (handlerRunnable != null) {
                    handlerRunnable.removeCallbacks(todayRunnable);
                }
                backgroundThread();
            }


        }
    };

    /**
     * Toggles today's rides. On: the periodic poll is stopped and one today request with the
     * progress id is sent as task 2. Off: the map is cleared, the camera recentered and the
     * periodic poll restarted.
     */
    View.OnClickListener addTodayRide = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isTodayRide) {
                map_todayride
                        .setBackgroundResource(R.drawable.taxi_ride_active);
                isTodayRide = true;
                if (handlerRunnable != null) {
                    handlerRunnable.removeCallbacks(todayRunnable);
                }
                isTodayData(SessionManager.isto_dayTrue,
                        SessionManager.showProgressId, 2);
            } else {
                map_todayride
                        .setBackgroundResource(R.drawable.taxi_ride_inactive);
                isTodayRide = false;
                if (map != null) {
                    // clear takes every shape off the map, but the bookkeeping lists still hold
                    // their references.
                    map.clear();
                    getCurrentLocation();
                }
                backgroundThread();
            }

        }
    };


    /**
     * Toggles navigation, which needs a position, a ready map and at least one route point. On: a
     * Directions request is sent here, and a today request with task 2 goes out; since the flag is
     * already set, MapsData fetches Directions again when that reply arrives. Off: the poll is
     * restarted.
     */
    View.OnClickListener addTodayRoute = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLocationLat != 0 && mLocationLng != 0 && map != null) {
                if (markerPoints != null && markerPoints.size() >= 1) {

                    if (!ismap_navtigation) {
                        ismap_navtigation = true;
                        map_navtigation.setBackgroundResource(R.mipmap.ic_navigation_selected);
                        isTodayData(SessionManager.isto_dayTrue, SessionManager.showProgressId, 2);

                        if (markerPoints.size() >= 1) {

                            Log.e("last point", markerPoints.get(markerPoints.size() - 1).latitude + "," + markerPoints.get(markerPoints.size() - 1).longitude);


                            LatLng origin = new com.google.android.gms.maps.model.LatLng(mLocationLat, mLocationLng);

                            LatLng dest = markerPoints.get(markerPoints.size() - 1);

                            // Same -1 destination check as in MapsData.
                            if (dest.latitude != -1 && dest.longitude != -1) {

                                // Getting URL to the Google Directions API
                                String url = getDirectionsUrl(origin, dest);

                                DownloadTask downloadTask = new DownloadTask();

                                // Start downloading json data from Google Directions API
                                downloadTask.execute(url);
                            } else {
                                Toast.makeText(mContext, "No Route Available", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "not working", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        map_navtigation.setBackgroundResource(R.mipmap.ic_navigation);
                        ismap_navtigation = false;
                        if (handlerRunnable != null) {
                            handlerRunnable.removeCallbacks(todayRunnable);
                        }
                        backgroundThread();
                    }

                } else {
                    Toast.makeText(mContext, "No Route Available", Toast.LENGTH_LONG).show();
                }


            } else {
                Toast.makeText(mContext, "Location not found try again", Toast.LENGTH_LONG).show();
            }

        }
    };


    /**
     * Adds a ride's start pin with the given drawable and records its marker id in mHashMap, which
     * MapsData creates before calling this.
     */
    private void displayColorsPins(int drawableId, ArrayList<TodayRideBean> alTodayBean1, int i) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(
                        new LatLng(alTodayBean1.get(i)
                                .getStartLat(), alTodayBean1
                                .get(i).getStartLng()))
                .icon(BitmapDescriptorFactory
                        .fromResource(drawableId)));
        mHashMap.put(marker.getId(), alTodayBean1.get(i));
        alListMarker1.add(marker);
    }

    /**
     * Redraws the special-points layer: removes old circles and polygons, draws one circle per
     * stored center with Circle_radius and the two rational sets with their radii, then up to two
     * triangles whose first corner is the current position, so they move with the driver. A parse
     * error ends only the loop of its own set. Finally the camera recenters once if it is stable
     * and was not dragged.
     */
    private void drawPoints() {
        // draw circle and polygon

        for (Circle cir : alcircleId) {
            cir.remove();
        }
        for (Circle cir : alRationalPointsId) {
            cir.remove();
        }

        for (Circle cir : alRationalPointsId1) {
            cir.remove();
        }
        clearDrawingPoints();

        try {
            if (alcircleBean != null && alcircleBean.size() > 0) {
                for (int j = 0; j < alcircleBean.size(); j++) {
                    if (alcircleBean.get(j).getCircleLat() != null && alcircleBean.get(j).getCircleLng() != null) {
                        circleOptions = new CircleOptions()
                                .center(new LatLng(Double.valueOf(alcircleBean.get(j).getCircleLat()), Double.valueOf(alcircleBean.get(j).getCircleLng())))
                                .radius(Circle_radius)
                                .fillColor(Color.parseColor("#26FF0000"))
                                .strokeColor(Color.parseColor("#5b6efe"))
                                .strokeWidth(2);
                        circle = map.addCircle(circleOptions);
                        alcircleId.add(circle);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(Tag, "" + e.toString());
        }

        try {
            // draw rational point circles

            if (alRationalPoints != null && alRationalPoints.size() > 0) {

                for (int k = 0; k < alRationalPoints.size(); k++) {
                    if (alRationalPoints.get(k).getRi_loc_Lat() != null && alRationalPoints.get(k).getRi_loc_Lng() != null) {
                        rationalOptions = new CircleOptions()
                                .center(new LatLng(Double.valueOf(alRationalPoints.get(k).getRi_loc_Lat()), Double.valueOf(alRationalPoints.get(k).getRi_loc_Lng())))
                                .radius(Rational_radius)
                                .fillColor(Color.parseColor("#26FFFF00"))
                                .strokeColor(Color.parseColor("#5b6efe"))
                                .strokeWidth(2);
                        rational = map.addCircle(rationalOptions);
                        alRationalPointsId.add(rational);
                    }

                }
            }

        } catch (Exception e) {
            Log.e(Tag, "" + e.toString());
        }


        try {
            // draw second set of rational point circles

            if (alRationalPoints1 != null && alRationalPoints1.size() > 0) {

                for (int k = 0; k < alRationalPoints1.size(); k++) {
                    if (alRationalPoints1.get(k).getRi_loc_Lat() != null && alRationalPoints1.get(k).getRi_loc_Lng() != null) {
                        rationalOptions1 = new CircleOptions()
                                .center(new LatLng(Double.valueOf(alRationalPoints1.get(k).getRi_loc_Lat()), Double.valueOf(alRationalPoints1.get(k).getRi_loc_Lng())))
                                .radius(Rational_radius1)
                                .fillColor(Color.parseColor("#264964A1"))
                                .strokeColor(Color.parseColor("#5b6efe"))
                                .strokeWidth(2);
                        rational1 = map.addCircle(rationalOptions1);
                        alRationalPointsId1.add(rational1);
                    }

                }
            }

        } catch (Exception e) {
            Log.e(Tag, "" + e.toString());
        }

        // All four corner values must be nonzero, so a corner exactly at latitude 0.0 disables its
        // triangle.
        if (Point_A1_Lat != 0.0 && Point_A1_Lon != 0.0 && Point_A2_Lat != 0.0 && Point_A2_Lng != 0.0) {
            polygon = map.addPolygon(new PolygonOptions()
                    .add(new LatLng(mLocationLat, mLocationLng),
                            new LatLng(Point_A1_Lat, Point_A1_Lon),
                            new LatLng(Point_A2_Lat, Point_A2_Lng))
                    .strokeWidth(2)
                    .strokeColor(Color.parseColor("#5b6efe"))
                    .fillColor(Color.parseColor("#263548d8"))
            );
        }

        if (Point_B1_Lat != 0.0 && Point_B1_Lng != 0.0 && Point_B2_Lat != 0.0 && Point_B2_Lng != 0.0) {
            polygon1 = map.addPolygon(new PolygonOptions()
                    .add(new LatLng(mLocationLat, mLocationLng),
                            new LatLng(Point_B1_Lat, Point_B1_Lng),
                            new LatLng(Point_B2_Lat, Point_B2_Lng))
                    .strokeWidth(2)
                    .strokeColor(Color.parseColor("#5b6efe"))
                    .fillColor(Color.parseColor("#26EFFD57"))
            );
        }

        Log.d("VINH", "drawPoints   " + isCameraStable);

        // The flag is consumed here, so one stable period yields at most one recenter; a drag
        // still blocks it.
        if (isCameraStable) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(mLocationLat, mLocationLng));
            isCameraStable = false;
            if (!wasDrag)
                map.animateCamera(cameraUpdate, onCancelableCallback);
        }
    }

    /**
     * Empties the circle lists without removing the circles, so callers remove them first. The
     * polygons are taken off the map, but the fields keep their references.
     */
    private void clearDrawingPoints() {
        if (alcircleId != null)
            alcircleId.clear();
        if (alRationalPointsId != null)
            alRationalPointsId.clear();
        if (alRationalPointsId1 != null)
            alRationalPointsId1.clear();
        if (polygon != null)
            polygon.remove();
        if (polygon1 != null)
            polygon1.remove();
    }



    /*
     * set PopUp Dialog Message
     */

    public void showDialog(final String push_msg) {
        Log.e("firebase", "push show: " + push_msg);
        // Hides the action bar, the map controls and the indicator line while the banner shows;
        // tapping the banner restores them and removes it.
        TaxiDriverDashboard.hideActionBar();
        linearlayout.setVisibility(View.GONE);
        signal_lineIndicatore.setVisibility(View.GONE);
        LayoutInflater mInflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mLayout = mInflate.inflate(R.layout.pop_item_xml, null);
        ScrollTextView mScrollTextView = (ScrollTextView) mLayout.findViewById(R.id.dialog_mynotification);
        LinearLayout notification_linearlayout = (LinearLayout) mLayout.findViewById(R.id.notification_linearlayout);
        // The text is selected and scrolled so a long message runs as a marquee.
        mScrollTextView.setText(push_msg);
        mScrollTextView.setSelected(true);
        mScrollTextView.startScroll();
        linearlayout2.setVisibility(View.VISIBLE);
        notification_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaxiDriverDashboard.showActionBar();
                linearlayout.setVisibility(View.VISIBLE);
                signal_lineIndicatore.setVisibility(View.VISIBLE);
                linearlayout2.setVisibility(View.GONE);
                linearlayout2.removeAllViews();
            }
        });
        linearlayout2.addView(mLayout);
    }


    /**
     * Same as open, but runs on the caller's thread and drops any exception.
     */
    @Override
    public void onNotificationMessage(String push_msg) {
        try {
            Log.e("firebase", "push json: " + push_msg);
            linearlayout2.removeAllViews();
            showDialog(push_msg);
        } catch (Exception e) {
        }
    }

    /**
     * Changes a TextView's marquee speed through reflection on the platform TextView's private
     * mMarquee object; for an AppCompatTextView the field is looked up on its superclass. The
     * speed field is mPixelsPerSecond from API 21 and mScrollUnit before; any reflection failure
     * is printed and ignored.
     */
    public static void setMarqueeSpeed(final TextView marqueeTextView, float pixelsPerSecond) {
        if (marqueeTextView == null) {
            return;
        }
        try {
            Field f = null;
            if (marqueeTextView instanceof AppCompatTextView) {
                f = marqueeTextView.getClass().getSuperclass()
                        .getDeclaredField("mMarquee");
            } else {
                f = marqueeTextView.getClass().getDeclaredField("mMarquee");
            }
            if (f == null) {
                return;
            }
            f.setAccessible(true);

            Object marquee = f.get(marqueeTextView);
            if (marquee == null) {
                return;
            }

            String fieldName = "mScrollUnit";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fieldName = "mPixelsPerSecond";
            }
            Field f1 = marquee.getClass().getDeclaredField(fieldName);
            f1.setAccessible(true);

            f1.setFloat(marquee, pixelsPerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current location for the active track
     */

    private void insertLocation() {
        // Nothing is stored while either coordinate is zero; the point is written through a new
        // TaxiLocationManager rather than the field.
        if (mLocationLat != 0 && mLocationLng != 0) {
            LocationBean mLocationBean = new LocationBean();
            mLocationBean.setLatitude(mLocationLat);
            mLocationBean.setLongitude(mLocationLng);
            mLocationBean.setTrackInfo_id(trackInfo_id1);
            TaxiLocationManager taxiLocation = new TaxiLocationManager(mContext);
            taxiLocation.insertTaxiLocations(mLocationBean);
        }
    }

    /**
     * Each call counts one second. Calls 1 to 599 save pin status 2; at 600 endTime_10 reaches 600
     * and the next check sets 3, kept through 1199; at 1200 both later checks run and status 4
     * wins. The saved status later colors the track pin and line.
     */
    private void getTimer() {
        second++;
        startTime = second;

        if (endTime_10 < 600) {
            endTime_10 = second;
            map_pin_status = 2;
            SessionManager.savePinStatus(mContext, map_pin_status);
            SessionManager.saveDuration(mContext, endTime_10);
        }

        if (startTime >= 600 && startTime <= 1200) {
            map_pin_status = 3;
            SessionManager.savePinStatus(mContext, map_pin_status);
            SessionManager.saveDuration(mContext, startTime);
        }
        if (startTime >= 1200) {
            map_pin_status = 4;
            SessionManager.savePinStatus(mContext, map_pin_status);
            SessionManager.saveDuration(mContext, startTime);
        }

    }

    /**
     * Fused-location callback: stores the fix and its bearing, centers the camera at zoomLevel and
     * drops a blue pin there, then removes its own updates, so each registration yields a single
     * fix. It assumes the map is ready.
     */
    @Override
    public void onLocationChanged(Location location) {
        newLocation = location;
        mNewLocation = location;
        mLocationLat = location.getLatitude();
        mLocationLng = location.getLongitude();
        direction = location.getBearing();
        Log.e("ON Location change", mLocationLat + " " + mLocationLng);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mLocationLat, mLocationLng))
                .zoom(zoomLevel).bearing(0).build();

        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

        MarkerOptions options = new MarkerOptions().position(new LatLng(mLocationLat, mLocationLng)).title("Hello Maps ");
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
        map.addMarker(options);


        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }


    /**
     * Stores the map, then without location permission only requests it. With permission it
     * listens for camera changes, turns on the my-location layer, asks GPS for updates every 100
     * ms with no minimum distance, jumps to the last known position at zoom 17 if there is one,
     * and builds the Handler that decides when the camera is stable. showMap calls it again on
     * every loader update.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
         /*
              check if permission is not granted
         */
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this.getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_REQUEST);
        } else {
            map.setOnCameraChangeListener(mOnCameraChangeListener);
            map.setMyLocationEnabled(true);

            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            try {
                // SecurityException and IllegalArgumentException, e.g. for a missing provider, are
                // logged and setup continues.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        100,
                        0, mLocationListeners[0]);
            } catch (SecurityException ex) {
                Log.i("TAG", "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d("TAG", "network provider does not exist, " + ex.getMessage());
            }

            // Getting Current Location
            Criteria criteria = new Criteria();
            // enabledOnly is false, so the best provider may be a disabled one whose last fix is
            // old or null.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            newLocation = locationManager.getLastKnownLocation(bestProvider);

            if (newLocation != null) {
                // Showing the current location in Google Map
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(newLocation.getLatitude(), newLocation.getLongitude()), 17.0f));
            }


            stableCameraHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each camera change cancels and re-arms both messages, so the camera is
                    // marked stable only after 300 ms without change; if it is still unchanged at
                    // 900 ms the flag is cleared again, leaving a 600 ms window.
                    if (msg.what == MESSAGE_ID_SAVE_CAMERA_POSITION) {
                        /*
                         * The system has no camera movement for 300ms. It might
                         * become stable.
                         */
                        lastCameraPosition = map.getCameraPosition();
                        isCameraStable = true;
                        Log.d("VINH", "MESSAGE_ID_SAVE_CAMERA_POSITION");
                    } else if (msg.what == MESSAGE_ID_READ_CAMERA_POSITION) {
                        if (lastCameraPosition.equals(map.getCameraPosition())) {
                            // Camera unchanged after 900ms
                            Log.d("VINH", "MESSAGE_ID_READ_CAMERA_POSITION");
                            isCameraStable = false;

                        }
                    }
                }
            };
        }
    }

    private CameraPosition lastCameraPosition;
    /**
     * Turned true by a 300 ms pause in camera movement and by each GPS fix after the first while
     * special points are on; drawPoints clears it when it recenters.
     */
    boolean isCameraStable = false;
    GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

            stableCameraHandler.removeMessages(MESSAGE_ID_SAVE_CAMERA_POSITION);
            stableCameraHandler.removeMessages(MESSAGE_ID_READ_CAMERA_POSITION);

            stableCameraHandler.sendEmptyMessageDelayed(MESSAGE_ID_SAVE_CAMERA_POSITION, 300);
            stableCameraHandler.sendEmptyMessageDelayed(MESSAGE_ID_READ_CAMERA_POSITION, 900);
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * Builds a LocationRequest with 3 ms interval values and no-power priority; the later
     * setSmallestDisplacement(0.0f) replaces the earlier 200.
     */
    private void setAPIClient() {
        try {
            REQUEST = LocationRequest.create()
                    .setInterval(3).setFastestInterval(3)
                    .setSmallestDisplacement(200)
                    .setPriority(LocationRequest.PRIORITY_NO_POWER)
                    .setSmallestDisplacement(0.0f);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the loader only if none exists; it is not started here.
     */
    private void setUpLocationClientIfNeeded() {
        if (mLocationLoader == null) {
            mLocationLoader = new LocationLoader(mContext, false);
        }
    }


    /**
     * Built on the application context, with this fragment as connection and failure listener and
     * the LocationServices API added.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Magnetic declination in degrees at the latest GPS fix, from GeomagneticField.
     */
    private float mDeclination;
    private float[] mRotationMatrix = new float[16];

    private void disableClick() {
    }

    /**
     * Builds the Directions URL: current position as origin, last route point as destination,
     * every earlier point as a waypoint followed by "|". For origin 1.0,2.0 and points
     * (5.0,6.0),(3.0,4.0) the parameters are
     * "origin=1.0,2.0&destination=3.0,4.0&sensor=false&waypoints=5.0,6.0|", appended to
     * WebServices.mapAPI.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;

        String str_waypoints = "";
        for (int i = 0; i < markerPoints.size() - 1; i++) {
            LatLng point = markerPoints.get(i);
            if (i == 0)
                str_waypoints = "waypoints=";
            str_waypoints += point.latitude + "," + point.longitude + "|";
        }

        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + str_waypoints;

        // Building the url to the web service
        String url = WebServices.mapAPI + parameters;


        return url;
    }

    /**
     * Reads the whole response body, joining lines without separators. Errors inside the try are
     * logged and give an empty string; a failure anywhere ends with an empty string, either here
     * or in DownloadTask's catch.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * GPS listener registered in onMapReady. Each fix stores the position, recenters once after
     * showMap through mInitial, updates mDeclination, and while special points are on redraws
     * them; from the second such fix on it also marks the camera stable, so drawPoints recenters.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.e("TAG", "LocationListener " + provider);
            // mLastLocation starts as an empty Location for the provider.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e("TAG", "onLocationChanged: " + location);
            if (location != null) {
                mNewLocation = location;
                mLocationLat = location.getLatitude();
                mLocationLng = location.getLongitude();
                if (mInitial) {
                    getCurrentLocation1();
                    mInitial = false;
                }
                mAltitude = location.getAltitude();
                GeomagneticField field = new GeomagneticField((float) mLocationLat,
                        (float) mLocationLng, (float) mAltitude, System.currentTimeMillis());
                mDeclination = field.getDeclination();
                Log.d("VINH", "Session " + SessionManager.isSplPoints);
                // isSplPoints is compared as a string; any value but "1" skips the drawing.
                if (SessionManager.isSplPoints.equals("1")) {
                    if (isInit) {
                        isInit = false;
                    } else {
                        isCameraStable = true;
                    }
                    drawPoints();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("TAG", "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("TAG", "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("TAG", "onStatusChanged: " + provider);
        }
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty or failed download still goes to ParserTask, whose JSONObject parse then
            // fails and returns null, so no line is drawn.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Google Directions response in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when parsing throws; onPostExecute then returns without drawing.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result == null)
                return;
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // lineOptions is reassigned for each route, built from the "lat" and "lng" strings
                // of its points as a blue 10 px geodesic line.
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.zIndex(0);

                lineOptions.color(Color.BLUE);
                lineOptions.geodesic(true);

            }

            // Drawing the polyline of the last route in the Google Map
            if (lineOptions != null)
                map.addPolyline(lineOptions);

        }
    }


    /**
     * Confirms a booking from the notification sheet: shows a progress dialog, sends
     * driver_booking_confirm with the customer id, current position and html-encoded booking id,
     * and removes the extra so the sheet is not shown again. A "404" reply shows the internet
     * error; otherwise any checkResponse result other than "1" is shown as a toast.
     */
    private class confirmRequest extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog(mContext);
        }

        @Override
        protected String doInBackground(Void... aVoid) {

            // A missing extra leaves bookingId null, and string concatenation then writes "null"
            // into the request.
            String bookingId = getActivity().getIntent().getStringExtra("Booking_Id");
            if (bookingId != null) {
                bookingId = TextUtils.htmlEncode(bookingId);
            }

            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<taxi version=\"1.0.0.0\">\n" +
                    "\t<request>driver_booking_confirm</request>\n" +
                    "\t\t<fileids>\n" +
                    "\t\t\t<property name=\"customer_id\">" + SessionManager.getCustomer_Id(mContext) + "</property>\n" +
                    "\t\t\t<property name=\"curr_loc\">" + mLocationLat + "," + mLocationLng + "</property>\n" +
                    "\t\t\t<property name=\"booking_id\">" + bookingId + "</property>\n" +
                    "\t\t</fileids>\n" +
                    "</taxi>";

            Log.e("TAG", "driver_booking_confirm: request " + request);
            // Removed on the background thread before the request is sent, so even a failed
            // request does not bring the sheet back on resume.
            getActivity().getIntent().removeExtra("Booking_Id");

            return utils.callWebService(mContext, request);
        }


        @Override
        protected void onPostExecute(String s) {
            utils.disMissProgressDialog();

            if (s.equals("404"))
                utils.showToast(mContext, R.string.error_check_internet);
            else {
                String result = utils.checkResponse(s);
                if (!result.equals("1")) {
                    utils.showToast(mContext, result);
                }
            }
            super.onPostExecute(s);
        }
    }


}

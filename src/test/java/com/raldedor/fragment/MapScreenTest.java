/*
 * Exercises the driver map screen under Robolectric against the test server that AppTestCase
 * provides. GPS fixes move the camera and redraw circles and polygons, a timed loop fetches track
 * data, and toggle buttons hide or restore those layers. Tapping a pin draws that ride's path, and
 * notification extras open a booking or customer-location sheet. The helpers build state in a
 * fixed order: register the driver, post rides to the server, then open the map and wait for its
 * pins, because the screen learns of rides only when it fetches. count and idleFor let a test
 * assert exactly how many requests a span of simulated main-looper time produced.
 */
package com.raldedor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.raldedor.AppTestCase;
import com.raldedor.data.DirectionsJSONParser;
import com.raldedor.data.SessionManager;
import com.raldedor.manager.TaxiLocationManager;
import com.raldedor.serverutility.Global;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest extends AppTestCase {

    /**
     * The position the map starts from. openWith sends exactly this fix, and the first test
     * expects the camera target to equal it right after launchOnMap. Camera, route-start and
     * reported-position assertions all compare against it.
     */
    static final LatLng FIX = new LatLng(35.6812, 139.7671);

    /**
     * Counts how often the server has received the named request. The read is synchronized on the
     * request list itself, so streaming it here does not interleave with the server adding entries
     * from its own thread.
     */
    private long count(String request) {
        synchronized (server.requests) {
            return server.requests.stream().filter(request::equals).count();
        }
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due.
     * This is how the tests trigger the map's timed loops without real waiting.
     */
    private void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A later GPS fix: AppTestCase.fix leaves the elapsed time 0, so the location manager drops a second one. */
    private void fixAt(double lat, double lng) throws Exception {
        // settle then lets the callbacks caused by the fix run before the caller asserts on the
        // map.
        fix(lat, lng);
        settle();
    }

    /**
     * True while any registered location-update listener's class name ends in
     * Fragment$LocationListener. Tests use it to check that GPS updates stop on pause and destroy
     * and come back on resume.
     */
    private boolean gpsListened() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners()
                .stream().anyMatch(l -> l.getClass().getName().endsWith("Fragment$LocationListener"));
    }

    /**
     * Returns the drawable resource id the view's background was created from. Toggle buttons can
     * then be checked against their active and inactive art.
     */
    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * The start latitude is built by string concatenation, so i = 1 gives "35.61" and i = 0 gives
     * "35.60"; every ride ends at 35.65,139.75. For example, ride(1, 15) is a 15-minute ride from
     * 35.61,139.7, which is the yellow path the pin test expects.
     */
    private void ride(int i, int minutes) throws Exception {
        post("register_track", "user_id", USER, "password", PASSWORD, "start_point", "35.6" + i + ",139.7",
                "end_point", "35.65,139.75", "duration", "" + minutes);
    }

    /** Registers the driver and one ride per duration (start 35.6i,139.7), opens the map and waits for the pins. */
    private TaxiDriverDashboard withRides(int... minutes) throws Exception {
        // The driver must exist on the server before rides are posted for that user.
        post("user_register", "user_id", USER, "password", PASSWORD);
        for (int i = 0; i < minutes.length; i++) {
            ride(i, minutes[i]);
        }
        TaxiDriverDashboard a = launchOnMap();
        GoogleMap map = map();
        // Waiting for exactly one pin per ride means the first fetch has landed before the caller
        // starts toggling or tapping.
        waitFor(() -> map.getMarkers().size() == minutes.length);
        return a;
    }

    /** The app started from a notification with these extras, the login saved before. */
    private ActivityController<TaxiDriverDashboard> openWith(String... extras) throws Exception {
        // Registering on the server first lets the saved login below be accepted when the
        // dashboard starts.
        post("user_register", "user_id", USER, "password", PASSWORD);
        // Saves the credentials directly, so the dashboard can reach the map without typing them
        // into the login screen.
        SessionManager.saveTaxiDriver(app, null, null, USER, PASSWORD, null, null, null);
        SessionManager.saveLoginScreen(app);
        Intent intent = new Intent(app, TaxiDriverDashboard.class);
        // Extras come as key, value pairs. An odd count would throw at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Location permission is granted before setup so the map can request GPS updates as it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TaxiDriverDashboard> c = Robolectric.buildActivity(TaxiDriverDashboard.class, intent).setup();
        // The map's views appear only after the dashboard has moved past its first screen, so the
        // test waits for one of them.
        waitFor(() -> c.get().findViewById(R.id.map_todayride) != null);
        // The fix arrives after the sheet is built, so the later assertions on markers and routes
        // can rely on a known driver position.
        fixAt(FIX.latitude, FIX.longitude);
        return c;
    }

    @Test
    public void fixMovesCameraLoopFetchesEachIntervalAndEachFixRedrawsSpecialPoints() throws Exception {
        launchOnMap();
        GoogleMap map = map();
        // The fix delivered during launch has already centred the camera.
        assertEquals(FIX, map.getCameraPosition().target);
        // The map fetches track data once on start.
        waitFor(() -> count("track_data_fetch") == 1);
        // The ride is posted after the first fetch, so it can only appear through the timed loop.
        ride(0, 5);
        // Sixty seconds of looper time yields exactly one more fetch, for two in total.
        idleFor(60);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(2, count("track_data_fetch"));
        // Two different fixes each leave 7 circles and 2 polygons anchored at the new fix. If a
        // redraw added to the old shapes instead of replacing them, the counts would grow on the
        // second pass.
        for (LatLng p : Arrays.asList(new LatLng(35.69, 139.7), new LatLng(35.7, 139.71))) {
            fixAt(p.latitude, p.longitude);
            assertEquals(7, map.getCircles().size());
            assertEquals(2, map.getPolygons().size());
            for (Polygon polygon : map.getPolygons()) {
                assertEquals(p, polygon.getPoints().get(0));
            }
        }
    }

    @Test
    public void specialPointsOffRemovesThemAndOnBringsThemBack() throws Exception {
        TaxiDriverDashboard a = withRides(5);
        GoogleMap map = map();
        // A second taxi reports its position. After the 3-second poll it shows as a second marker
        // next to the ride pin.
        post("curr_loc_list", "customer_id", "2002", "curr_loc", "35.66,139.75");
        idleFor(3);
        waitFor(() -> map.getMarkers().size() == 2);
        fixAt(35.69, 139.7);
        assertEquals(7, map.getCircles().size());
        View hotel = a.findViewById(R.id.map_hotelReservation);
        // Turning the hotel toggle off clears every circle and polygon, and leaves only one of the
        // two markers.
        click(hotel);
        assertEquals(R.drawable.hotel_request_inactive, bg(hotel));
        assertTrue(map.getCircles().isEmpty());
        assertTrue(map.getPolygons().isEmpty());
        assertEquals(1, map.getMarkers().size());
        // While the toggle is off, a new fix must not bring the shapes back.
        fixAt(35.7, 139.71);
        assertTrue(map.getCircles().isEmpty());
        // Snapshotting the fetch count shows that switching the toggle back on triggers a fresh
        // track fetch.
        long fetches = count("track_data_fetch");
        click(hotel);
        assertEquals(R.drawable.hotel_request_active, bg(hotel));
        waitFor(() -> count("track_data_fetch") > fetches);
        fixAt(35.69, 139.7);
        assertEquals(7, map.getCircles().size());
        assertEquals(2, map.getPolygons().size());
    }

    @Test
    public void todaysRidesArePinnedByDurationAndAPinDrawsItsPath() throws Exception {
        // Four rides lasting 5, 15, 25 and 5 minutes start at 35.60, 35.61, 35.62 and 35.63.
        TaxiDriverDashboard a = withRides(5, 15, 25, 5);
        // today's rides started today even in the first minutes after midnight
        for (int i = 0; i < 3; i++) {
            server.rides.get(i).put("start_date", new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new Date()));
        }
        // The fourth ride dates from long ago, so the today filter should drop it and leave three
        // pins.
        server.rides.get(3).put("start_date", "2000-01-01 10:00:00");
        GoogleMap map = map();
        View today = a.findViewById(R.id.map_todayride);
        // The toggle switches the map to today's rides only.
        click(today);
        assertEquals(R.drawable.taxi_ride_active, bg(today));
        waitFor(() -> map.getMarkers().size() == 3);
        List<Integer> icons = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            icons.add(m.getIcon().getResourceId());
        }
        // Pin colour follows duration and the order follows the rides: 5 minutes is blue, 15 is
        // yellow and 25 is red.
        assertEquals(Arrays.asList(R.drawable.pin_blue, R.drawable.pin_yellow, R.drawable.pin_red), icons);
        // Tapping the second pin (ride 1, 15 minutes) draws its path from 35.61,139.7 to the
        // shared end point, in the same yellow as its pin.
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));
        Polyline path = map.getPolylines().get(0);
        assertEquals(Color.YELLOW, path.getColor());
        assertEquals(Arrays.asList(new LatLng(35.61, 139.7), new LatLng(35.65, 139.75)), path.getPoints());
        // Toggling off clears the pins and the path at once. The next fetch then brings back all
        // four rides, including the old one.
        click(today);
        assertEquals(R.drawable.taxi_ride_inactive, bg(today));
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        waitFor(() -> map.getMarkers().size() == 4);
    }

    @Test
    public void navigationDrawsTheDirectionsRouteUntilPressedAgain() throws Exception {
        TaxiDriverDashboard a = withRides(5);
        GoogleMap map = map();
        View nav = a.findViewById(R.id.map_navtigation);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // With a ride pinned, pressing navigation requests directions and draws them as a blue
        // route.
        click(nav);
        assertEquals(R.mipmap.ic_navigation_selected, bg(nav));
        waitFor(() -> map.getPolylines().size() == 2);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        // The route starts at the driver's fix. Its other checked points come from the directions
        // reply.
        assertEquals(FIX, route.get(0));
        assertTrue(route.contains(new LatLng(35.6764, 139.765)));
        assertEquals(new LatLng(35.6717, 139.764), route.get(route.size() - 1));
        click(nav);
        assertEquals(R.mipmap.ic_navigation, bg(nav));
        // A changed id on the first marker shows the pins were redrawn after navigation was
        // switched off. Settling afterwards checks that the polyline count is still 2.
        String pin = map.getMarkers().get(0).getId();
        waitFor(() -> !map.getMarkers().get(0).getId().equals(pin));
        settle();
        assertEquals(2, map.getPolylines().size());
    }

    @Test
    public void cancelRestoresSpecialPointsDeletesTheTrackAndRecentres() throws Exception {
        TaxiDriverDashboard a = withRides(5);
        GoogleMap map = map();
        View hotel = a.findViewById(R.id.map_hotelReservation);
        // The hotel toggle is turned off first so cancel can be seen turning it back on.
        click(hotel);
        TaxiLocationManager track = new TaxiLocationManager(app);
        // A stored track row and an off-centre camera give cancel something to delete and
        // something to recentre.
        track.insertTrackInfo("1", 1, 35.0, 139.0);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.0, 139.0)));
        long fetches = count("track_data_fetch");
        click(TaxiDriverDashboard.actionbar_cancel);
        assertEquals(R.drawable.hotel_request_active, bg(hotel));
        assertNull(track.getTrackInfo());
        // Cancel recentres on the fix at zoom 18, tilt 30 and bearing 0; CameraPosition takes
        // target, zoom, tilt, bearing in that order.
        assertEquals(new CameraPosition(FIX, 18, 30, 0), map.getCameraPosition());
        // Restoring the special points also triggers a new track fetch, and the next fix draws the
        // 7 circles again.
        waitFor(() -> count("track_data_fetch") > fetches);
        fixAt(35.69, 139.7);
        assertEquals(7, map.getCircles().size());
    }

    @Test
    public void pushMessageShowsTheBannerUntilTapped() throws Exception {
        TaxiDriverDashboard a = launchOnMap();
        // While the message banner is open, the action bar is hidden and the main layout is gone.
        Global.openmsg.open("Road closed");
        ViewGroup banner = a.findViewById(R.id.linearlayout2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Road closed", ((TextView) banner.findViewById(R.id.dialog_mynotification)).getText().toString());
        assertFalse(TaxiDriverDashboard.mActionBar.isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.linearlayout).getVisibility());
        click(banner.findViewById(R.id.notification_linearlayout));
        // One second of looper time lets the work posted by the tap run.
        idleFor(1);
        assertTrue(TaxiDriverDashboard.mActionBar.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        // The banner is emptied of its child views as well as hidden.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void bookingSheetConfirmsOnceAndCancelDropsTheBooking() throws Exception {
        // Extras as a notification would set them: a booking id and the text shown on the sheet.
        ActivityController<TaxiDriverDashboard> c = openWith("is_from", "notification", "Booking_Id", "B7", "body", "Tokyo Station");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Tokyo Station", ((TextView) sheet.findViewById(R.id.tv_confirmation_message)).getText().toString());
        // The first confirmation reaches the server without any toast.
        sheet.findViewById(R.id.btn_confirm_trip).performClick();
        waitFor(() -> server.confirmedBookings.contains("B7"));
        settle();
        assertNull(ShadowToast.getLatestToast());
        Intent intent = c.get().getIntent();
        // Putting the same booking id back and cycling pause and resume makes the screen process
        // it again. A second confirm then reports that it is already confirmed.
        intent.putExtra("Booking_Id", "B7");
        c.pause().resume();
        sheet.findViewById(R.id.btn_confirm_trip).performClick();
        waitFor(() -> "Booking already confirmed".equals(ShadowToast.getTextOfLatestToast()));
        // A new booking id leaves the sheet showing. Cancelling dismisses it and removes the
        // Booking_Id extra from the intent.
        intent.putExtra("Booking_Id", "B8");
        c.pause().resume();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_cancel_trip).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(intent.hasExtra("Booking_Id"));
    }

    @Test
    public void customerLocationOkDrawsTheRouteAndFitsBothPoints() throws Exception {
        // A customer-location notification carries the customer's coordinates as "lat,lng".
        ActivityController<TaxiDriverDashboard> c = openWith("is_from", "Location", "User_Location", "35.70,139.70", "body", "Customer waiting");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // This sheet hides the confirm and cancel row and offers only OK.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_both_button).getVisibility());
        assertEquals("Customer waiting", ((TextView) sheet.findViewById(R.id.tv_confirmation_message)).getText().toString());
        GoogleMap map = map();
        sheet.findViewById(R.id.btn_ok).performClick();
        LatLng customer = new LatLng(35.7, 139.7);
        // The customer marker is added first and the driver's marker second.
        assertEquals(customer, map.getMarkers().get(0).getPosition());
        assertEquals(FIX, map.getMarkers().get(1).getPosition());
        waitFor(() -> !map.getPolylines().isEmpty());
        Polyline route = map.getPolylines().get(0);
        assertEquals(Color.BLACK, route.getColor());
        // The route is a straight black line from the driver's fix to the customer.
        assertEquals(Arrays.asList(FIX, customer), route.getPoints());
        // After two seconds the camera fits both points, centred on their midpoint. For example,
        // the latitude is (35.6812 + 35.7) / 2 = 35.6906 and the longitude is (139.7671 + 139.7) /
        // 2 = 139.73355.
        idleFor(2);
        LatLng centre = map.getCameraPosition().target;
        assertEquals((35.6812 + 35.7) / 2, centre.latitude, 1e-9);
        assertEquals((139.7671 + 139.7) / 2, centre.longitude, 1e-9);
        // Pausing removes the GPS listener and resuming registers it again. The resumed screen no
        // longer shows the sheet.
        c.pause();
        assertFalse(gpsListened());
        c.resume();
        settle();
        assertTrue(gpsListened());
        assertFalse(sheet.isShowing());
        long fetches = count("track_data_fetch");
        // After destroy the listener is gone, and sixty seconds of looper time produce no further
        // track fetch.
        c.pause().stop().destroy();
        assertFalse(gpsListened());
        idleFor(60);
        settle();
        assertEquals(fetches, count("track_data_fetch"));
    }

    @Test
    public void otherTaxisArePolledEveryThreeSecondsWhileInTheForeground() throws Exception {
        launchOnMap();
        GoogleMap map = map();
        post("curr_loc_list", "customer_id", "2002", "curr_loc", "35.66,139.75");
        long polls = count("curr_loc_list");
        // Three seconds of looper time yield exactly one curr_loc_list poll, which brings in the
        // other taxi's marker.
        idleFor(3);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(polls + 1, count("curr_loc_list"));
        // The same poll reports this driver's position as the fix. The server stores it under the
        // id kept at index 1 of the user's record.
        assertEquals("35.6812,139.7671", server.positions.get(server.users.get(USER)[1]));
        Marker taxi = map.getMarkers().get(0);
        assertEquals(new LatLng(35.66, 139.75), taxi.getPosition());
        // Taxi markers use a bitmap icon rather than a resource id.
        assertNotNull(taxi.getIcon().getBitmap());
        // Marking the app's process as cached puts it in the background. Nine seconds, three poll
        // intervals, then pass without a single new poll.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        idleFor(9);
        settle();
        assertEquals(polls + 1, count("curr_loc_list"));
    }

    @Test
    public void directionsParserDecodesTheStandInRoute() throws Exception {
        String json;
        // Requests directions JSON from the test server's map endpoint with an origin, a
        // destination and one waypoint.
        try (InputStream in = new URL(server.mapApi()
                + "origin=-33.86,151.2&destination=-33.88,151.1&sensor=false&waypoints=-33.9,151.25|").openStream()) {
            json = new String(in.readAllBytes(), "UTF-8");
        }
        List<String> points = new ArrayList<>();
        // The parser returns routes as lists of points, each a map holding "lat" and "lng"
        // strings; only the first route is checked.
        for (HashMap<String, String> p : new DirectionsJSONParser().parse(new JSONObject(json)).get(0)) {
            points.add(p.get("lat") + "," + p.get("lng"));
        }
        // The decoded route starts at the origin, passes the waypoint and ends at the destination.
        assertEquals("-33.86,151.2", points.get(0));
        assertTrue(points.contains("-33.9,151.25"));
        assertEquals("-33.88,151.1", points.get(points.size() - 1));
    }
}

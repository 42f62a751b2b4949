/*
 * Each reply parser is tested without any network. A task is built with an empty request and its
 * onPostExecute is called directly with a crafted reply string. The listeners are inner classes of
 * fragment or activity instances created with new and never attached, and they copy what they
 * receive into the fields below. The assertions then read those fields. Most helpers reset their
 * fields first, so a listener that is never called leaves null behind. That is how the tests check
 * that a failed or malformed reply reaches no callback, or only the error one.
 */
package com.raldedor.asytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.raldedor.data.CircleBean;
import com.raldedor.data.CurrentLocation;
import com.raldedor.data.RationalBean;
import com.raldedor.data.SessionManager;
import com.raldedor.data.TodayRideBean;
import com.raldedor.fragment.LoginFragment;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.fragment.TaxiDriverRegistrationFragment;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.PersonAccidentActivity;
import com.raldedor.taxireader.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Replies in the web-service stand-in's shapes, handed to the tasks as if they came back. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsersTest {

    /**
     * OK is left open so that helpers can append elements and close it with </result>. FAIL is a
     * complete reply with code 0 and a message. TAXI is a single curr_loc element that tests copy
     * and edit.
     */
    static final String OK = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><code>1</code>",
            FAIL = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><code>0</code><message>no</message></result>",
            TAXI = "<curr_loc><id>3</id><taxi_id>kai</taxi_id><taxi_color>red</taxi_color><location>35.5,139.5</location></curr_loc>";
    Context app;
    TaxiDriverLocationFragment map;
    ArrayList<TodayRideBean> rides;
    ArrayList<CircleBean> tracks, circles;
    ArrayList<CurrentLocation> taxis;
    ArrayList<RationalBean> rational, rational1;
    ArrayList<LatLng> route;
    String error, result;

    @Before
    public void setUp() {
        // A static shared with other tests, so it is set again before each test.
        WebServices.isCheck = true;
        app = RuntimeEnvironment.getApplication();
        // Never attached or started; it only serves as the outer instance for the listener inner
        // classes.
        map = new TaxiDriverLocationFragment();
    }

    void today(String body) {
        todayReply(OK + body + "</result>");
    }

    void todayReply(String reply) {
        // Cleared so that, after a reply, exactly one of rides and error is set.
        rides = null;
        error = null;
        new TodayRequestAsyTask(app, "", map.new TodayRequestListener(1) {
            @Override
            public void onSuccess(ArrayList<TodayRideBean> r, ArrayList<CircleBean> t, ArrayList<CircleBean> c, String cr, String cc,
                                  ArrayList<CurrentLocation> cl, ArrayList<RationalBean> ra, String rr, String rc,
                                  ArrayList<RationalBean> ra1, String rr1, String rc1, ArrayList<LatLng> ro) {
                rides = r;
                tracks = t;
                circles = c;
                taxis = cl;
                rational = ra;
                rational1 = ra1;
                route = ro;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        }, 0).onPostExecute(reply);
    }

    @Test
    public void rideWithoutANumberReportsError() {
        // dates, duration and pickup type are text: a ride needs none of them
        today("<track_info><track_id>5</track_id><start_point>35.1,139.1</start_point><end_point>35.2,139.2</end_point></track_info>");
        // A complete ride parses each "lat,lng" point into numbers, for example end latitude 35.2
        // and start longitude 139.1.
        assertNull(error);
        assertEquals(35.2, rides.get(0).getEndLat(), 0);
        assertEquals(139.1, rides.get(0).getStartLng(), 0);
        // Without track_id the whole reply is rejected: error names NumberFormatException and
        // onSuccess never runs.
        today("<track_info><start_point>35.1,139.1</start_point><end_point>35.2,139.2</end_point></track_info>");
        assertTrue(error, error.contains("NumberFormatException"));
        assertNull(rides);
        // An end point without a comma makes the parse fail with NullPointerException, again
        // rejecting the whole reply.
        today("<track_info><track_id>5</track_id><start_point>35.1,139.1</start_point><end_point>35.2</end_point></track_info>");
        assertTrue(error, error.contains("NullPointerException"));
        assertNull(rides);
    }

    @Test
    public void minusOneAndZeroPointsAreDropped() {
        // In tracks, "-1" and "0" leave that point's lat and lng null while the other points are
        // kept. A track whose only point is -1 is still listed. Circles with -1 or 0 are left out,
        // so three circle_info elements give one circle.
        today("<track_point><point_A1>35.0,139.0</point_A1><point_A2>0</point_A2><point_A_color>blue</point_A_color>"
                + "<point_B1>-1</point_B1><point_B2>35.2,139.2</point_B2><point_B_color>red</point_B_color></track_point>"
                + "<track_point><point_A1>-1</point_A1></track_point>"
                + "<circle_info><point_circle>-1</point_circle></circle_info><circle_info><point_circle>35.3,139.3</point_circle></circle_info>"
                + "<circle_info><point_circle>0</point_circle></circle_info>");
        assertEquals("35.0", tracks.get(0).getPoint_A1_Lat());
        assertNull(tracks.get(0).getPoint_A2_Lat());
        assertNull(tracks.get(0).getPoint_B1_Lng());
        assertEquals("139.2", tracks.get(0).getPoint_B2_Lng());
        assertNull(tracks.get(1).getPoint_A1_Lat());
        assertEquals(1, circles.size());
        assertEquals("139.3", circles.get(0).getCircleLng());
    }

    @Test
    public void otherTaxisOnlyWithShowCurrLocation1() {
        // Without showCurrLocation, or with 0, the taxi list is empty. Only 1 lists the taxi with
        // its id and coordinates.
        today(TAXI);
        assertEquals(0, taxis.size());
        today("<showCurrLocation>0</showCurrLocation>" + TAXI);
        assertEquals(0, taxis.size());
        today("<showCurrLocation>1</showCurrLocation>" + TAXI);
        assertEquals("kai", taxis.get(0).getTaxi_id());
        assertEquals("139.5", taxis.get(0).getCurr_loc_Lng());
        // the 3-second poll lists every taxi it is given
        final ArrayList<CurrentLocation> polled = new ArrayList<>();
        new CurrentLocationListAsyTask(app, "", map.new CurrentLocationListner() {
            @Override
            public void onSuccess(ArrayList<CurrentLocation> list, String screen) {
                polled.addAll(list);
                result = screen;
            }
        }, "Fragment").onPostExecute(OK + TAXI + TAXI.replace("kai", "ren").replace("35.5", "35.6") + "</result>");
        assertEquals("Fragment", result);
        assertEquals("ren", polled.get(1).getTaxi_id());
        assertEquals("35.6", polled.get(1).getCurr_loc_Lat());
    }

    @Test
    public void rational1OnlyWithShowRational1() {
        // rational is parsed in every case, while rational1 has an entry only when the flag is 1.
        for (String show : new String[]{"", "<showRational1>0</showRational1>", "<showRational1>1</showRational1>"}) {
            today("<rational><ri_loc>35.1,139.1</ri_loc></rational>" + show + "<rational1><ri_loc>35.2,139.2</ri_loc></rational1>");
            assertEquals("35.1", rational.get(0).getRi_loc_Lat());
            assertEquals(show.contains(">1<") ? 1 : 0, rational1.size());
        }
        // Reads the last loop round, the one with the flag set to 1.
        assertEquals("139.2", rational1.get(0).getRi_loc_Lng());
    }

    @Test
    public void routePointOnlyWithBothParts() {
        // "35.1" and ",139.1" each lack a part and are dropped. The two complete points stay in
        // reply order.
        today("<route_map><route_loc>35.1</route_loc></route_map><route_map><route_loc>,139.1</route_loc></route_map>"
                + "<route_map><route_loc>35.2,139.2</route_loc></route_map><route_map><route_loc>35.3,139.3</route_loc></route_map>");
        assertEquals(Arrays.asList(new LatLng(35.2, 139.2), new LatLng(35.3, 139.3)), route);
    }

    /**
     * result is the track id on success and "error" on failure.
     */
    void end(String reply) {
        result = null;
        new EndGPSTrackerAsyTask(app, "", map.new EndGPSTrackerListener() {
            @Override
            public void onSuccess(String track_id) {
                result = track_id;
            }

            @Override
            public void onError() {
                result = "error";
            }
        }, "Ending").onPostExecute(reply);
    }

    /**
     * The task gets "u1" and "pw" as the credentials it stores on success.
     */
    void login(String reply) {
        result = null;
        new LoginAsyTask(app, new LoginFragment().new LoginListener() {
            @Override
            public void onSuccess() {
                result = "ok";
            }

            @Override
            public void onError() {
                result = "error";
            }
        }, "", "u1", "pw").onPostExecute(reply);
    }

    /**
     * The accident listener has only onSuccess, so a failure leaves result null.
     */
    void accident(String reply) {
        result = null;
        new AccidentAsyTask(app, new PersonAccidentActivity().new PersonAccidentListener() {
            @Override
            public void onSuccess() {
                result = "ok";
            }
        }, "").onPostExecute(reply);
    }

    @Test
    public void replyWithoutXmlDeclarationIsAnError() {
        // A reply without an XML declaration: end, login and logout reach onError, accident gets
        // no callback, today's request reports an error, and registration reports the
        // internet_connection string.
        String page = "Service Unavailable";
        end(page);
        assertEquals("error", result);
        login(page);
        assertEquals("error", result);
        accident(page);
        assertNull(result);
        todayReply(page);
        assertNotNull(error);
        // No assertion here: the call passes as long as onPostExecute does not throw.
        new StartOnErrorAsyTask(app, "").onPostExecute(page);
        new LogOutAsyTask(app, "", map.new LogoutListener() {
            @Override
            public void onError() {
                result = "logout error";
            }
        }).onPostExecute(page);
        assertEquals("logout error", result);
        new TaxiRegistrationAsyTask(app, "", new TaxiDriverRegistrationFragment().new RegistrationListener() {
            @Override
            public void onError(String msg) {
                result = msg;
            }
        }, "", "").onPostExecute(page);
        assertEquals(app.getString(R.string.internet_connection), result);
    }

    @Test
    public void onlyCode1Succeeds() {
        end(OK + "<track_id>12</track_id></result>");
        assertEquals("12", result);
        end(FAIL);
        assertEquals("error", result);
        accident(OK + "</result>");
        assertEquals("ok", result);
        accident(FAIL);
        assertNull(result);
        // A failed login stores nothing, so no user id can be read afterwards.
        login(FAIL);
        assertEquals("error", result);
        assertNull(SessionManager.getUser_Id(app));
        // On success the user id comes from the task's own arguments. ws_url and interval are
        // taken from the reply.
        login(OK + "<customer_id>4</customer_id><log_id>8</log_id><interval>5</interval><company_phone>03</company_phone>"
                + "<user_type>1</user_type><ws_url>http://ws/</ws_url></result>");
        assertEquals("ok", result);
        assertEquals("u1", SessionManager.getUser_Id(app));
        assertEquals("http://ws/", SessionManager.getWsUrl(app));
        assertEquals("5", SessionManager.getInterval(app));
    }
}

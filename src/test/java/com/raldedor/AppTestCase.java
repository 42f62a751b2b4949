/*
 * Each test gets a fresh TaxiServer on a free port, with WebServices pointed at it, and the app's
 * static state is reset before the test begins. The helpers turn the Robolectric main looper by
 * hand because the app's tasks deliver their results there. launchOnMap chains them together. It
 * registers the driver with a direct request, starts the activity, types the credentials, clicks
 * login, waits for the map layout and sends the first fix. Tests that need the map use map() only
 * after that.
 */
package com.raldedor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.raldedor.data.SessionManager;
import com.raldedor.database.TaxiDatabase;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.fragment.TaxiDriverRegistrationFragment;
import com.raldedor.serverutility.Global;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.R;
import com.raldedor.taxireader.TaxiDriverDashboard;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TaxiServer;

/** Starts the web-service stand-in for each test, points the app at it and drives the looper. */
public abstract class AppTestCase {

    /**
     * The & in the password checks that requests html-encode their values.
     */
    protected static final String USER = "driver@example.com", PASSWORD = "secret&1";
    protected TaxiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which server.url() then reports.
        server = TaxiServer.start(0);
        // Set before any activity exists, so every request in the test reaches this server.
        WebServices.url = server.url();
        WebServices.mapAPI = server.mapApi();
        app = RuntimeEnvironment.getApplication();
        // the app keeps its screens and flags in statics, which outlive one test
        setStatic(TaxiDriverLocationFragment.class, "mFrg", null);
        setStatic(TaxiDriverRegistrationFragment.class, "mFrg", null);
        setStatic(TaxiDatabase.class, "mInstance", null);
        // Shared flags start at fixed values, so one test's screen state cannot reach the next.
        SessionManager.isSplPoints = "1";
        SessionManager.isMapScreen = 0;
        Global.openmsg = null;
    }

    @After
    public void stopServer() {
        // Stopping the server frees its port for the next test.
        server.stop();
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object get(Object o, String name) throws Exception {
        // Looks at the runtime class only, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // Fails the test with an AssertionError after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs every task already posted to the main looper. The sleep gives worker
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected void settle() throws Exception {
        // A fixed 15 rounds, at least 450 ms of sleep, for cases with no condition to wait on.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Sends one request to the stand-in as the app would, properties given as name, value pairs. */
    protected String post(String request, String... properties) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><taxi version=\"1.0.0.0\"><request>"
                + request + "</request><fileids><fileids id=\"user\">");
        // Arguments come in name, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only the values are html-encoded.
        for (int i = 0; i < properties.length; i += 2) {
            xml.append("<property name=\"").append(properties[i]).append("\">").append(TextUtils.htmlEncode(properties[i + 1])).append("</property>");
        }
        xml.append("</fileids></fileids></taxi>");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        // With output enabled, HttpURLConnection sends a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes("UTF-8"));
        }
        // getInputStream throws IOException on an HTTP error status, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    protected TaxiDriverDashboard launch() throws Exception {
        // Granted before the activity is built, so the map screen can request location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives the activity through create, start, resume and visible.
        TaxiDriverDashboard activity = Robolectric.buildActivity(TaxiDriverDashboard.class).setup().get();
        settle();
        return activity;
    }

    /** A GPS fix a second after the last one (the location manager drops fixes that come too fast). */
    protected void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall-clock time and elapsed realtime are set, which are the timestamps a
        // complete Location carries.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Registers the driver, logs in through the login screen and gives the first GPS fix. */
    protected TaxiDriverDashboard launchOnMap() throws Exception {
        // The account must exist on the server before the login screen submits.
        post("user_register", "user_id", USER, "password", PASSWORD);
        final TaxiDriverDashboard activity = launch();
        ((EditText) activity.findViewById(R.id.login_user_id)).setText(USER);
        ((EditText) activity.findViewById(R.id.login_password)).setText(PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        // map_todayride exists only once the map screen's layout has been inflated.
        waitFor(() -> activity.findViewById(R.id.map_todayride) != null);
        fix(35.6812, 139.7671);
        settle();
        return activity;
    }

    protected GoogleMap map() throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        // The callback is posted to the main looper, and waitFor's idling delivers it.
        TaxiDriverLocationFragment.customMapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    protected static void click(View view) {
        view.performClick();
    }
}

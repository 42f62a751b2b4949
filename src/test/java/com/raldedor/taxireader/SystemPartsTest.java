/*
 * Robolectric tests that drive the app's system-facing parts directly, using the app, server and
 * helpers that AppTestCase provides. The parts covered are the boot receiver, the foreground power
 * service, messaging token and notification handling, the HTTP helpers, and the web-view fragment.
 * Most checks read Robolectric's records of started activities and services, or what the test
 * server received. Test order inside a method matters, because those records are queues that each
 * check consumes.
 */
package com.raldedor.taxireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.raldedor.AppTestCase;
import com.raldedor.data.SessionManager;
import com.raldedor.fragment.WebViewFragment;
import com.raldedor.receiver.RestartReceiver;
import com.raldedor.serverutility.HttpConnectionMethod;
import com.raldedor.serverutility.WebServices;
import com.raldedor.taxireader.service.TRMessagingService;
import com.raldedor.taxireader.service.TRPowerService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemPartsTest extends AppTestCase {

    /**
     * Sets the sticky battery broadcast first, so that the receiver handling BOOT_COMPLETED sees
     * this plug state; 0 stands for unplugged.
     */
    void boot(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        new RestartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void restartLaunchesWhenPluggedAndStartsPowerService() {
        // Each getNextStarted call removes the oldest recorded start. The checks after a boot
        // therefore see only what that boot started.
        boot(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(TaxiDriverDashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TRPowerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // When unplugged, the dashboard is not opened, but the power service is still started.
        boot(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(shadowOf(app).getNextStartedService());
        // Once a package with this name is installed, a plugged boot still opens the dashboard but
        // no longer starts the power service.
        PackageInfo sharing = new PackageInfo();
        sharing.packageName = "com.linksware.bluetoothsharing";
        shadowOf(app.getPackageManager()).installPackage(sharing);
        boot(BatteryManager.BATTERY_PLUGGED_USB);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Creates the service and delivers one start command (flags 0, start id 1). The service must
     * then have gone to the foreground with a notification.
     */
    TRPowerService startPower() {
        TRPowerService s = Robolectric.buildService(TRPowerService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        return s;
    }

    @Test
    public void powerServiceReportsRestartWithSavedLogin() throws Exception {
        // With no saved login, the service must report no restart; settle gives it time to have
        // tried.
        startPower();
        settle();
        assertTrue(server.restarts.isEmpty());
        // After a driver session and the login-screen marker are saved, the next start sends
        // exactly one restart report, with the saved user and the "7" given here as log_id.
        SessionManager.saveTaxiDriver(app, "1001", "1", USER, PASSWORD, "7", "03-1234-5678", server.url());
        SessionManager.saveLoginScreen(app);
        startPower();
        waitFor(() -> server.restarts.size() == 1);
        assertEquals(USER, server.restarts.get(0).get("user_id"));
        assertEquals("7", server.restarts.get(0).get("log_id"));
    }

    @Test
    public void tokenSentOnRegistrationAndMessageShownOnMap() throws Exception {
        TRMessagingService messaging = Robolectric.buildService(TRMessagingService.class).create().get();
        // The token arrives before any login. It is later found at index 6 of the registered
        // user's record, so it has to be kept until registration sends it.
        messaging.onNewToken("tok");
        TaxiDriverDashboard a = launch();
        click(a.findViewById(R.id.login_registration));
        settle();
        ((EditText) a.findViewById(R.id.reg_user_id)).setText(USER);
        ((EditText) a.findViewById(R.id.reg_password)).setText(PASSWORD);
        click(a.findViewById(R.id.reg_registered));
        // The map's today-ride view appears only once registration has finished and the map screen
        // is shown.
        waitFor(() -> a.findViewById(R.id.map_todayride) != null);
        assertEquals("tok", server.users.get(USER)[6]);
        // A data message whose body is "Road closed" must end up as the text of the dashboard's
        // notification view.
        messaging.onMessageReceived(new RemoteMessage(Collections.singletonMap("body", "Road closed")));
        settle();
        assertEquals("Road closed", ((TextView) a.findViewById(R.id.dialog_mynotification)).getText().toString());
    }

    @Test
    public void failedRequestGivesNoReply() throws Exception {
        // A live server gives some reply. After it stops, httpRequest and httpPost both give null
        // instead of throwing, and WebServices.isCheck is false.
        assertNotNull(HttpConnectionMethod.httpRequest(server.url(), "<taxi/>"));
        server.stop();
        assertNull(HttpConnectionMethod.httpRequest(server.url(), "<taxi/>"));
        assertNull(HttpConnectionMethod.httpPost(server.url()));
        assertFalse(WebServices.isCheck);
    }

    @Test
    public void webViewFragmentInflatesItsWebView() {
        // onCreateView gets no container and no saved state, and the root of the inflated view
        // must carry the fragment_web_view id.
        assertEquals(R.id.fragment_web_view, new WebViewFragment().onCreateView(LayoutInflater.from(app), null, null).getId());
    }
}

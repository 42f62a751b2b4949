/*
 * Covers the dashboard activity's screen flow and drawer under Robolectric: splash to login or
 * map, login and registration checks, logout, drawer links, the location-interval dialog and the
 * accident submenu. open registers fragment lifecycle callbacks before setup, so shown records
 * every screen whose view is created, in order, including the splash. Assertions mostly read
 * toasts, the fragment in frame_container and the test server's request list from AppTestCase.
 */
package com.raldedor.taxireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.raldedor.AppTestCase;
import com.raldedor.data.SessionManager;
import com.raldedor.fragment.LoginFragment;
import com.raldedor.fragment.TaxiDriverLocationFragment;
import com.raldedor.manager.TaxiLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestCase {

    /**
     * Simple class names of the fragments whose views were created, in order. A test clears it
     * before opening the activity again.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Idling the main looper after the click runs the work the click posted before the caller
     * asserts.
     */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app like launch(), recording each screen whose view is created. */
    private TaxiDriverDashboard open() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TaxiDriverDashboard> c = Robolectric.buildActivity(TaxiDriverDashboard.class);
        // Registered before setup so the splash created during setup is recorded. The false
        // argument limits recording to fragments of this manager, not their children.
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                shown.add(f.getClass().getSimpleName());
            }
        }, false);
        c.setup();
        settle();
        return c.get();
    }

    private static Fragment screen(TaxiDriverDashboard a) {
        // Whichever fragment currently fills the main container.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void waitScreen(TaxiDriverDashboard a, Class<?> c) throws Exception {
        waitFor(() -> c.isInstance(screen(a)));
    }

    private static void type(TaxiDriverDashboard a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void saveLogin(String password) {
        // Stores a login and the server URL so that the next start tries to log in again with this
        // password.
        SessionManager.saveTaxiDriver(app, "1", "1", USER, password, "1", "", server.url());
        SessionManager.saveLoginScreen(app);
    }

    private void register(TaxiDriverDashboard a, String user, String password) {
        type(a, R.id.reg_user_id, user);
        type(a, R.id.reg_password, password);
        tap(a.findViewById(R.id.reg_registered));
    }

    private TaxiDriverDashboard onRegistration() throws Exception {
        TaxiDriverDashboard a = open();
        tap(a.findViewById(R.id.login_registration));
        settle();
        return a;
    }

    private String tostr(int id) {
        return app.getString(id);
    }

    @Test
    public void startShowsLoginWithoutOrAfterFailedReLogin() throws Exception {
        // With no saved login, the start shows the splash and then login without sending any
        // request.
        assertTrue(screen(open()) instanceof LoginFragment);
        assertEquals(Arrays.asList("SplashFragment", "LoginFragment"), shown);
        assertTrue(server.requests.isEmpty());
        shown.clear();
        // With a wrong saved password, the start sends one user_login, is refused and falls back
        // to login.
        saveLogin("wrong1");
        TaxiDriverDashboard a = open();
        waitScreen(a, LoginFragment.class);
        assertEquals(Arrays.asList("SplashFragment", "LoginFragment"), shown);
        assertEquals(Arrays.asList("user_login"), server.requests);
    }

    @Test
    public void startWithSavedLoginReLogsInToMap() throws Exception {
        post("user_register", "user_id", USER, "password", PASSWORD);
        saveLogin(PASSWORD);
        TaxiDriverDashboard a = open();
        waitScreen(a, TaxiDriverLocationFragment.class);
        assertEquals(Arrays.asList("SplashFragment", "TaxiDriverLocationFragment"), shown);
        // Index 0 is the registration posted above, so the login follows it.
        assertEquals("user_login", server.requests.get(1));
    }

    @Test
    public void loginSavesSessionAndOpensMap() throws Exception {
        TaxiDriverDashboard a = launchOnMap();
        assertTrue(screen(a) instanceof TaxiDriverLocationFragment);
        assertEquals(USER, SessionManager.getUser_Id(app));
        assertEquals(PASSWORD, SessionManager.getPassword(app));
        assertNotNull(SessionManager.getLog_Id(app));
        assertEquals(server.url(), SessionManager.getWsUrl(app));
        assertTrue(SessionManager.isLoginScreen(app));
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() throws Exception {
        post("user_register", "user_id", USER, "password", PASSWORD);
        TaxiDriverDashboard a = launch();
        // Each case produces its own toast: empty user id, empty password, then a wrong password.
        String[][] cases = {{"", PASSWORD, tostr(R.string.error_registration_user_id)},
                {USER, "", tostr(R.string.error_registration_password)}, {USER, "wrong1", tostr(R.string.error_login)}};
        for (String[] c : cases) {
            type(a, R.id.login_user_id, c[0]);
            type(a, R.id.login_password, c[1]);
            tap(a.findViewById(R.id.login_btn));
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        settle();
        assertTrue(screen(a) instanceof LoginFragment);
        assertNull(SessionManager.getUser_Id(app));
        assertFalse(SessionManager.isLoginScreen(app));
    }

    @Test
    public void registrationChecksRunInOrder() throws Exception {
        TaxiDriverDashboard a = onRegistration();
        // The checks run in order. An empty id wins even when the password is also empty, "abc"
        // then fails the email check, and "abc12" is too short once the id is valid.
        String[][] cases = {{"", "", tostr(R.string.error_registration_user_id)},
                {"abc", "", tostr(R.string.error_registration_password)},
                {"abc", "abc12", tostr(R.string.valid_email)}, {USER, "abc12", tostr(R.string.pwd_character_length)}};
        for (String[] c : cases) {
            register(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        settle();
        // None of the rejected attempts reached the server.
        assertTrue(server.requests.isEmpty());
        // With the server stopped, a valid registration ends in the connection-error toast.
        server.stop();
        register(a, USER, PASSWORD);
        waitFor(() -> tostr(R.string.internet_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerWithGenderAndDateGoesThroughSplashToMap() throws Exception {
        TaxiDriverDashboard a = onRegistration();
        Locale locale = Locale.getDefault();
        // The gender list is built while the default locale is Japanese, and the locale is
        // restored even if an assertion fails.
        Locale.setDefault(Locale.JAPANESE);
        try {
            tap(a.findViewById(R.id.reg_gender));
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.gender_listview);
            assertEquals("男性", list.getAdapter().getItem(0));
            list.performItemClick(null, 1, 1);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("女性", ((EditText) a.findViewById(R.id.reg_gender)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(a.findViewById(R.id.reg_dateOfBirth));
        settle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker");
        assertTrue(picker.getDialog().isShowing());
        ((android.app.DatePickerDialog) picker.getDialog()).updateDate(1990, 2, 7);
        tap(((android.app.DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990/03/07", ((EditText) a.findViewById(R.id.reg_dateOfBirth)).getText().toString());

        register(a, USER, PASSWORD);
        waitScreen(a, TaxiDriverLocationFragment.class);
        // After registering, the splash appears a second time on the way to the map.
        assertEquals(Arrays.asList("SplashFragment", "LoginFragment", "TaxiDriverRegistrationFragment",
                "SplashFragment", "TaxiDriverLocationFragment"), shown);
        assertEquals(USER, SessionManager.getUser_Id(app));
        // Picking the second gender item sends "2", and the date keeps its slash format; the
        // server stores them at record indexes 7 and 8.
        assertEquals("2 1990/03/07", server.users.get(USER)[7] + " " + server.users.get(USER)[8]);
        assertEquals("user_login", server.requests.get(1));
    }

    @Test
    public void exitAsksThenLogsOutToEmptyLoginScreen() throws Exception {
        TaxiDriverDashboard a = onRegistration();
        register(a, USER, PASSWORD);
        waitScreen(a, TaxiDriverLocationFragment.class);
        settle();
        // The map is reached with one back-stack entry.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // A stored track row shows whether logout clears local tracks.
        new TaxiLocationManager(app).insertTrackInfo("1", 1, 35.0, 139.0);
        assertEquals(View.VISIBLE, TaxiDriverDashboard.actionbar_exits.getVisibility());
        tap(TaxiDriverDashboard.actionbar_exits);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no closes the dialog and sends no logout.
        tap(dialog.findViewById(R.id.exit_no));
        assertFalse(dialog.isShowing());
        assertFalse(server.requests.contains("user_logout"));

        tap(TaxiDriverDashboard.actionbar_exits);
        // Answering yes logs out on the server, clears the user id, track rows and back stack, and
        // returns to login.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes));
        waitScreen(a, LoginFragment.class);
        settle();
        assertTrue(server.requests.contains("user_logout"));
        assertNull(SessionManager.getUser_Id(app));
        assertEquals(0, (int) new TaxiLocationManager(app).getTrackInfoCount());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen(a) instanceof LoginFragment);
    }

    @Test
    public void appIconOpensCompanySite() throws Exception {
        launchOnMap();
        // The action-bar icon opens linksWareUrl in a browser.
        tap(TaxiDriverDashboard.actionbar_appicon);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(TaxiDriverDashboard.linksWareUrl, intent.getDataString());
    }

    @Test
    public void drawerLinksOpenBrowserOrSayNoBrowser() throws Exception {
        TaxiDriverDashboard a = launchOnMap();
        // Each of the five drawer entries starts a VIEW intent with its URL. The traffic-info
        // entry also toasts its URL.
        int[] ids = {R.id.nav_privacyPlice, R.id.nav_service, R.id.nav_support, R.id.nav_event, R.id.nav_trafic_info};
        String[] urls = {SessionManager.privacyPolicyUrl, SessionManager.serviceUrl, SessionManager.supportUrl,
                SessionManager.eventUrl, SessionManager.getTrafficInfoUrl(app)};
        for (int i = 0; i < ids.length; i++) {
            tap(a.findViewById(ids[i]));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
        assertEquals(urls[4], ShadowToast.getTextOfLatestToast());

        // Once Robolectric checks that started activities resolve, the link has no handler, so the
        // app shows the no-browser alert instead.
        shadowOf(app).checkActivities(true);
        tap(a.findViewById(R.id.nav_service));
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Browser not found.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void timeIntervalKeepsTwentyToHundredSeconds() throws Exception {
        TaxiDriverDashboard a = launchOnMap();
        SessionManager.saveLocationInterval(app, "45");
        tap(a.findViewById(R.id.nav_time_interval));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_time_interval);
        TextInputLayout layout = dialog.findViewById(R.id.til_time_interval);
        assertEquals("45", field.getText().toString());
        // 19 and 101 fall outside the range and show the error. An empty field shows no error, but
        // the dialog still stays open and the saved value stays 45.
        for (String value : new String[]{"19", "101", ""}) {
            layout.setError(null);
            field.setText(value);
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(value.isEmpty() ? null : "Minimum = 20sec  Maximum = 100sec",
                    layout.getError() == null ? null : layout.getError().toString());
            assertTrue(dialog.isShowing());
            assertEquals("45", SessionManager.getLocationInterval(app));
        }
        // Both bounds are accepted: 20 and 100 close the dialog and are saved.
        for (String value : new String[]{"20", "100"}) {
            tap(a.findViewById(R.id.nav_time_interval));
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_time_interval)).setText(value);
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            assertFalse(dialog.isShowing());
            assertEquals(value, SessionManager.getLocationInterval(app));
        }
    }

    @Test
    public void accidentMenuSwapsEntriesAndCancelRestores() throws Exception {
        TaxiDriverDashboard a = launchOnMap();
        int[] main = {R.id.nav_privacyPlice, R.id.nav_service, R.id.nav_support, R.id.nav_event, R.id.nav_accidentinfo};
        int[] sub = {R.id.nva_vechicleInfo, R.id.nva_personInfo, R.id.nva_cancel};
        // The accident entry shows the submenu and hides the main entries; the submenu's cancel
        // reverses this.
        tap(a.findViewById(R.id.nav_accidentinfo));
        settle();
        assertShown(a, sub, main);
        tap(a.findViewById(R.id.nva_cancel));
        settle();
        assertShown(a, main, sub);
    }

    /**
     * Every id in shown must be VISIBLE and every id in hidden must be GONE; INVISIBLE fails both
     * checks.
     */
    private static void assertShown(TaxiDriverDashboard a, int[] shown, int[] hidden) {
        for (int id : shown) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }
}

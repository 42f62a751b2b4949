/*
 * Drives the two accident-report wizards opened from the dashboard drawer: camera buttons, phone
 * buttons, stepping with Next, Back and Finish, and the final send to the test server. open
 * launches the map, opens the accident submenu and an entry, then builds whichever activity the
 * dashboard started. Every later helper acts on that activity, so open (or a direct build) must
 * come first.
 */
package com.raldedor.taxireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.raldedor.AppTestCase;
import com.raldedor.data.SDDir;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentTest extends AppTestCase {

    /**
     * The accident screen under test, set by open or built directly.
     */
    Activity act;

    /** Logs in, opens the drawer's accident menu and the given entry; builds the started screen. */
    void open(int entry) throws Exception {
        TaxiDriverDashboard dash = launchOnMap();
        ListView list = dash.findViewById(R.id.list_slidermenu);
        // The accident entries appear in the drawer's first row only after this menu item has been
        // tapped.
        click(list.getChildAt(0).findViewById(R.id.nav_accidentinfo));
        settle();
        click(list.getChildAt(0).findViewById(entry));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity is rebuilt from the recorded intent because Robolectric only records
        // starts; it does not run the started screen.
        act = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    void press(int id) {
        click(act.findViewById(id));
    }

    /**
     * A phone button must start ACTION_CALL with a "tel:" URI for the given number.
     */
    void call(int id, String number) {
        press(id);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /** The camera button starts a capture; the returned photo is saved as a PNG. */
    void photo(int id) {
        press(id);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Counting the image folder before and after shows that exactly one file was written for
        // this capture.
        File dir = SDDir.createImageSubDir(app, SDDir.createSDCardDir());
        int before = dir.list().length;
        // Returns a 4-by-4 bitmap in the "data" extra, as a camera app would. Afterwards every
        // file in the folder must be a non-empty PNG.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        for (File f : files) {
            assertTrue(f.getName().endsWith(".png") && f.length() > 0);
        }
    }

    /**
     * Presses Next and returns the button's new label: "Next", or "Finish" on a step whose next
     * press ends the flow.
     */
    String next() {
        press(R.id.next);
        return ((Button) act.findViewById(R.id.next)).getText().toString();
    }

    /**
     * A send posts one accident with the user, the type code and the driver's position. The screen
     * stays open until Next is pressed once more.
     */
    void send(int id, String type) throws Exception {
        press(id);
        waitFor(() -> server.accidents.size() == 1);
        Map<String, String> a = server.accidents.get(0);
        assertEquals(USER, a.get("user_id"));
        assertEquals(type, a.get("accident_type"));
        assertEquals("35.6812,139.7671", a.get("location"));
        assertFalse(act.isFinishing());
        next();
        assertTrue(act.isFinishing());
    }

    @Test
    public void vehicleAccident() throws Exception {
        open(R.id.nva_vechicleInfo);
        photo(R.id.vehicleinfo_camera_two);
        call(R.id.vehicleinfo_phone_five, "5550100");
        call(R.id.vehicleinfo_phone_six, "03-1234-5678");
        // From this step the button reads "Finish" and the earlier step's camera is gone. Back
        // restores "Next", and step seven's views are not on screen.
        assertEquals("Finish", next());
        assertNull(act.findViewById(R.id.vehicleinfo_camera_two));
        press(R.id.back);
        assertEquals("Next", ((Button) act.findViewById(R.id.next)).getText().toString());
        assertNull(act.findViewById(R.id.vehicleinfo_camera_seven));
        next();
        photo(R.id.vehicleinfo_camera_eight);
        // The vehicle report is sent with type "2".
        send(R.id.send_vechileData, "2");
    }

    @Test
    public void personAccident() throws Exception {
        open(R.id.nva_personInfo);
        // Without CALL_PHONE, the phone button asks for permission and starts no call. The result
        // is then fed back with request code 101, after which calls go through.
        press(R.id.person_steptwo_phone);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        act.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        call(R.id.person_steptwo_phone, "5550100");
        call(R.id.person_stepfour_phone, "5550101");
        call(R.id.person_stepfive_phone, "03-1234-5678");
        // The flow moves through several steps, each of which replaces the previous step's views.
        assertEquals("Next", next());
        assertNull(act.findViewById(R.id.person_steptwo_phone));
        photo(R.id.person_stepseventhree_camera);
        call(R.id.person_stepnine_phone, "5550100");
        assertEquals("Finish", next());
        // Back from the last step keeps "Finish" and hides the send button until Next is pressed
        // again.
        press(R.id.back);
        assertNull(act.findViewById(R.id.send_personaccidentData));
        assertEquals("Finish", next());
        photo(R.id.person_stepelevenfour_camera);
        // The person report is sent with type "1".
        send(R.id.send_personaccidentData, "1");
    }

    @Test
    public void backOnFirstStepLeaves() {
        for (Class<? extends Activity> c : new Class[]{VehicleAccidentActivity.class, PersonAccidentActivity.class}) {
            // Built directly with no intent, either screen starts on its first step, where Back
            // closes it.
            act = Robolectric.buildActivity(c).setup().get();
            press(R.id.back);
            assertTrue(act.isFinishing());
        }
    }
}

/*
 * Tests the local track store behind TaxiLocationManager under Robolectric. It covers track-info
 * rows and their status, the 10-metre spacing rule for stored points, and the reset that also
 * clears session values. Each test starts with a new manager over a database reopened through the
 * reset singleton.
 */
package com.raldedor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.raldedor.data.LocationBean;
import com.raldedor.data.SessionManager;
import com.raldedor.database.TaxiDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxiLocationManagerTest {

    Context ctx;
    TaxiLocationManager m;

    /**
     * Setting the private static mInstance to null makes the next manager open a new database
     * instance. If TaxiDatabase renames the field, getDeclaredField throws NoSuchFieldException
     * and every test fails in setup.
     */
    @Before
    public void freshDatabase() throws Exception {
        // the singleton outlives a test; its file does not
        Field f = TaxiDatabase.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        m = new TaxiLocationManager(ctx);
    }

    /**
     * A point on track 1 at the given coordinates.
     */
    static LocationBean at(double lat, double lng) {
        LocationBean b = new LocationBean();
        b.setLatitude(lat);
        b.setLongitude(lng);
        b.setTrackInfo_id(1);
        return b;
    }

    @Test
    public void statusIsTheNewestTracks() {
        // Inserting two rows counts two, even after one row's status has been changed to "9" with
        // updateTrackInfo.
        assertEquals(0, (int) m.getTrackInfoCount());
        m.insertTrackInfo("1", 1, 35.68, 139.76);
        assertEquals(1, (int) m.getTrackInfoCount());
        int id = (int) m.insertTrackInfo("2", 1, 35.69, 139.77);
        m.updateTrackInfo("9", id);
        assertEquals(2, (int) m.getTrackInfoCount());
    }

    @Test
    public void pointCloserThan10mToTheLastIsNotStored() {
        // With no reference point yet, insertTaxiLocations stores nothing and returns 0.
        // insertTaxiGeoPoins then seeds the point that later distances are measured from.
        assertEquals(0, m.insertTaxiLocations(at(35.68, 139.76)));
        assertEquals(0, m.getAllLocation().size());
        m.insertTaxiGeoPoins(at(35.68, 139.76));
        // One degree of latitude is about 111 km, so 0.00008 degrees is about 8.9 m and 0.0001
        // degrees is about 11.1 m.
        assertEquals(0, m.insertTaxiLocations(at(35.68008, 139.76))); // ~9 m
        assertTrue(m.insertTaxiLocations(at(35.6801, 139.76)) > 0); // ~11 m
        assertEquals(35.6801, m.getLastLocation().get(0).getLatitude(), 1e-9);
        // measured from the newest point: ~9 m from it, ~20 m from the first
        assertEquals(0, m.insertTaxiLocations(at(35.68018, 139.76)));
        assertEquals(2, m.getAllLocation().size());
    }

    @Test
    public void trackInfoIdOnlyWhileStatusIs1() {
        // The id is returned only for a row inserted with 1 as its second argument and not since
        // updated. Other rows and unknown ids give 0.
        int open = (int) m.insertTrackInfo("1", 1, 35.68, 139.76);
        int other = (int) m.insertTrackInfo("1", 0, 35.68, 139.76);
        assertEquals(open, m.getTrackInfo_id(open));
        assertEquals(0, m.getTrackInfo_id(other));
        assertEquals(0, m.getTrackInfo_id(99));
        m.updateTrackInfo("7", open);
        assertEquals(0, m.getTrackInfo_id(open));
    }

    @Test
    public void deleteRecordClearsTablesPinAndDuration() {
        // deleteRecord also resets the saved pin status to 0 and the saved duration to the string
        // "0".
        m.insertTrackInfo("1", 1, 35.68, 139.76);
        m.insertTaxiGeoPoins(at(35.68, 139.76));
        SessionManager.savePinStatus(ctx, 2);
        SessionManager.saveDuration(ctx, 600);
        m.deleteRecord();
        assertNull(m.getTrackInfo());
        assertEquals(0, m.getAllLocation().size());
        assertEquals(0, SessionManager.getMapPinStatus(ctx));
        assertEquals("0", SessionManager.getMin(ctx));
    }
}

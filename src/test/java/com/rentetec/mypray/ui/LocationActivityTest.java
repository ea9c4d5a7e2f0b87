/*
 * Drives the place screen in Robolectric through a search by name and a detection from a location
 * reading. Each path stores latitude and longitude as raw double bits and an address in the
 * default preferences, sets RESULT_OK and finishes. The screen is built fresh before each test.
 * AsyncTasks run inline, so lookups complete within a click.
 */
package com.rentetec.mypray.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.location.*;
import android.preference.PreferenceManager;
import android.widget.*;
import com.rentetec.mypray.R;
import com.rentetec.mypray.db.PrayTimeInDay;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    private ActivityController<LocationActivity> c;
    private LocationActivity a;

    @Before
    public void start() {
        // Runs each AsyncTask at once on the calling thread, so a search's results are in the list
        // when click() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        c = Robolectric.buildActivity(LocationActivity.class).setup();
        a = c.get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertSaved(double lat, double lng, String address) {
        assertEquals(Double.doubleToLongBits(lat), prefs.getLong("pref_location.lat", 0));
        assertEquals(Double.doubleToLongBits(lng), prefs.getLong("pref_location.lng", 0));
        assertEquals(address, prefs.getString("pref_location.address", null));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchByNameSavesTappedMatchAndRecalculates() {
        // Dhuhr for the old place, kept to show that choosing a new place changes the times.
        long dhuhr = PrayTimeInDay.getInstance(ctx, true).getTime(2).getTime();
        EditText input = (EditText) a.findViewById(R.id.input_location);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        input.setText("S");
        click(R.id.button_location_search);
        // A single letter yields an empty list and opens no progress dialog.
        assertEquals(0, list.getCount());
        assertNull(ShadowDialog.getLatestDialog());

        input.setText("Surabaya");
        click(R.id.button_location_search);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertSaved(-7.2653, 112.7425, "Surabaya, Jawa Timur, Indonesia ");
        long now = PrayTimeInDay.getInstance(ctx).getTime(2).getTime();
        assertNotEquals(dhuhr, now);
        // The shared instance now matches a forced recalculation, so it was rebuilt for the new
        // place rather than kept.
        assertEquals(PrayTimeInDay.getInstance(ctx, true).getTime(2).getTime(), now);
    }

    private void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-7.3);
        fix.setLongitude(112.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the simulated location to any listener on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void closedBeforeFirstFixStopsListening() {
        click(R.id.button_location_detect);
        c.pause().stop().destroy();
        fix();
        // The location still arrives after destroy, but nothing is stored, so the screen no longer
        // listens.
        assertFalse(prefs.contains("pref_location.lat"));
    }

    @Test
    public void detectFallsBackToGpsAndReverseGeocodes() {
        click(R.id.button_location_detect);
        // A dialog stays up while waiting for a location and is dismissed once the place is saved.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fix();
        // The address comes from reverse geocoding the detected coordinates, not from a search.
        assertSaved(-7.3, 112.7, "Kota Surabaya, Jawa Timur, Indonesia");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

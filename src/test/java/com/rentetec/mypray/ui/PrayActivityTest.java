/*
 * Exercises the main prayer screen in Robolectric with a saved place at Surabaya and the
 * Asia/Jakarta zone. It covers today's times and database row, the daily alarm, recording prayers
 * through the row dialogs, surviving recreation, a place change reaching the home-screen widget,
 * and the menu. Each test starts from a fresh PrayTimeInDay singleton and a newly built activity,
 * and the default zone is restored afterwards. Rows of R.id.list are found by position, with row 7
 * being Dhuha.
 */
package com.rentetec.mypray.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import com.rentetec.mypray.R;
import com.rentetec.mypray.alarm.MainAlarmReceiver;
import com.rentetec.mypray.controller.*;
import com.rentetec.mypray.db.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrayActivityTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<PrayActivity> c;
    private PrayActivity a;

    @Before
    public void start() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // Clearing the static instance keeps times calculated for another zone or place in an
        // earlier test from being reused.
        ReflectionHelpers.setStaticField(PrayTimeInDay.class, "instance", null);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("pref_location.lat", Double.doubleToLongBits(-7.2653))
                .putLong("pref_location.lng", Double.doubleToLongBits(112.7425))
                .putString("pref_location.address", "Surabaya").commit();
        c = Robolectric.buildActivity(PrayActivity.class).setup();
        a = c.get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private View row(int i) {
        return ((ViewGroup) a.findViewById(R.id.list)).getChildAt(i);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Opens a row's dialog and taps its list item. It returns that dialog so callers can count its
     * items even after it has opened another.
     */
    private AlertDialog choose(int row, int item) {
        row(row).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
        shadowOf(getMainLooper()).idle();
        return d;
    }

    @Test
    public void freshStartShowsTodaysTimesAndSetsAlarm() {
        assertEquals("Surabaya", text(a.getWindow().getDecorView(), R.id.address));
        assertEquals(PrayTimeInDay.getInstance(ctx).getDate(), text(a.getWindow().getDecorView(), R.id.date));
        long day = DateHelper.date().getTimeInMillis();
        // Expected times come straight from the calculator at UTC+7, Jakarta's offset. Each is
        // milliseconds after midnight, added to today's midnight before formatting.
        List<Object> t = new PrayTimeCalculator().getPrayerTimes(Calendar.getInstance(), -7.2653, 112.7425, 7);
        for (int i = 0; i < 7; i++) {
            assertEquals(DateHelper.formatTime(day + (Long) t.get(i)), text(row(i), android.R.id.text2));
            assertTrue(i == 0 || (Long) t.get(i) > (Long) t.get(i - 1));
        }
        DbHelper h = new DbHelper(ctx);
        // Opening the screen leaves exactly one row for today, keyed by today's midnight.
        assertEquals(1, DatabaseUtils.queryNumEntries(h.getReadableDatabase(), "pray", "id=?", new String[] {"" + day}));
        h.close();
        boolean set = false;
        for (ShadowAlarmManager.ScheduledAlarm al :
                shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            set |= shadowOf(al.operation).getSavedIntent().getComponent().getClassName()
                    .equals(MainAlarmReceiver.class.getName())
                    && al.triggerAtTime == day + 86400000L + 60000 && al.type == AlarmManager.RTC_WAKEUP;
        assertTrue(set);
    }

    @Test
    public void newPlaceMovesWidgetAtOnce() {
        ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(ctx));
        int widget = w.createWidget(PrayWidgetProvider.class, R.layout.widget_pray);
        a.findViewById(R.id.address).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // The main screen is paused while the place screen, built from the intent it started for a
        // result, does the search.
        c.pause();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, search).setup().get();
        ((EditText) l.findViewById(R.id.input_location)).setText("new york");
        l.findViewById(R.id.button_location_search).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) l.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Hands the place screen's result code and intent back as the reply to that request, then
        // resumes the main screen.
        shadowOf(a).receiveResult(search, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        c.resume();

        View shown = w.getViewFor(widget);
        assertTrue(text(a.getWindow().getDecorView(), R.id.address).startsWith("New York"));
        // The widget's next prayer at New York's time, as the main screen shows it.
        int i = 0;
        while (!text(row(i), android.R.id.text1).equals(text(shown, android.R.id.text1))) i++;
        assertEquals(text(row(i), android.R.id.text2), text(shown, android.R.id.text2));
    }

    @Test
    public void recordsPrayers() {
        // Sunnah: munfarid or absent only; absent stores mode 3 without a time picker.
        AlertDialog d = choose(7, 1);
        // A sunnah prayer offers two items. Choosing item 1 opens nothing further, so the latest
        // dialog is still this one.
        assertEquals(2, d.getListView().getAdapter().getCount());
        assertSame(d, ShadowDialog.getLatestDialog());
        DbAdapter db = new DbAdapter(ctx);
        assertEquals(3, db.getPrayInDay().getPray(Pray.ID_DHUHA).getMode());
        assertEquals(View.VISIBLE, row(7).findViewById(R.id.icon_pray).getVisibility());

        // Dhuhr (row 2) in jamaah, at 55% of the way to Asr: timer 5.
        PrayTimeInDay times = PrayTimeInDay.getInstance(ctx);
        long start = times.getTime(PrayTime.ZUHR).getTime();
        Calendar c = Calendar.getInstance();
        // Sets a point 55% of the way from Dhuhr to Asr, where timer 5 is expected. Staying clear
        // of the 50% and 60% marks leaves room for the seconds the time picker drops.
        c.setTimeInMillis(start + (long) (0.55 * (times.getTime(PrayTime.ASR).getTime() - start)));
        // Dhuhr offers three items, and item 0 (jamaah) is followed by a time picker.
        assertEquals(3, choose(2, 0).getListView().getAdapter().getCount());
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Pray p = db.getPrayInDay().getPray(Pray.ID_DHUHR);
        db.close();
        assertEquals(1, p.getMode());
        assertEquals(5, p.getTimer());
        // The row shows the picked time as DateHelper formats it.
        assertEquals(DateHelper.formatTime(c.getTimeInMillis()), text(row(2), R.id.icon_pray_time));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.icon_pray).getVisibility());
    }

    @Test
    public void prayDialogSurvivesRotation() {
        row(7).performClick();
        shadowOf(getMainLooper()).idle();
        // Recreates the activity as a rotation would. The dialog opened before must come back with
        // its two items and still record a choice.
        a = c.recreate().get();
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        shadowOf(getMainLooper()).idle();
        DbAdapter db = new DbAdapter(ctx);
        assertEquals(3, db.getPrayInDay().getPray(Pray.ID_DHUHA).getMode());
        db.close();
    }

    @Test
    public void menuOpensScreens() {
        int[] ids = {R.id.action_history, R.id.action_statistic, R.id.action_settings};
        Class<?>[] screens = {HistoryActivity.class, StatisticActivity.class, SettingsActivity.class};
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(a).clickMenuItem(ids[i]));
            // Each menu item must be handled and must start its matching screen.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

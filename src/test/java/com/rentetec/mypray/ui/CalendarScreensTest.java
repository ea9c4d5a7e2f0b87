/*
 * Fills the pray table with days at known distances from today, then drives the history and
 * statistics screens through weekly and monthly ranges and reads their cells by position. record()
 * writes the rows before each test, and open() builds a screen and idles the main looper. The menu
 * helpers step the range. Row 0 of the table is the header, and the first cell of each row is the
 * date.
 */
package com.rentetec.mypray.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.view.*;
import android.widget.*;
import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.*;
import com.rentetec.mypray.db.*;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * d1 and d2 are two days of last week and m2 a day two months back. Each is a midnight in
     * milliseconds and serves as the row id.
     */
    private long d1, d2, m2;
    private ActionBarCalendarActivity a;

    // Stores a day's row; p holds {prayer id, timer, mode} triples.
    private static void day(SQLiteDatabase db, long id, int... p) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        for (int i = 0; i < p.length; i += 3) {
            Pray pray = new Pray(p[i]);
            // The stored time is the row's day plus 5+id hours, so Asr (id 2) is at 07:00. Mode 3
            // stores time 0.
            pray.setData(p[i + 1], p[i + 2], p[i + 2] == 3 ? 0 : id + 3600000L * (5 + p[i]));
            v.put(pray.getDbName(), pray.getRaw());
        }
        db.insert("pray", null, v);
    }

    @Before
    public void record() {
        // What the main screen has set before its menu opens these screens.
        DateHelper.setDateFormat(ctx);
        PrayHelper.init(ctx);
        Calendar c = DateHelper.date();
        long today = c.getTimeInMillis();
        c.add(Calendar.MONTH, -2);
        m2 = c.getTimeInMillis();
        c.add(Calendar.DATE, -30);
        // first.date in the pray_time preferences lies a month before m2, ahead of every row
        // written here.
        ctx.getSharedPreferences("pray_time", 0).edit().putLong("first.date", c.getTimeInMillis()).commit();
        // The second and fourth days of last week (the locale's first day of week counts).
        c = DateHelper.date();
        // Steps back to the second day of last week. For example, today Wednesday with weeks
        // starting Sunday gives (4-1+7)%7 = 3, so 9 days back: the Monday of the previous week.
        c.add(Calendar.DATE, -6 - (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7);
        d1 = c.getTimeInMillis();
        c.add(Calendar.DATE, 2);
        d2 = c.getTimeInMillis();
        SQLiteDatabase db = new DbHelper(ctx).getWritableDatabase();
        day(db, d1, 0, 9, 2, 1, 0, 1, 5, 0, 2); // Fajr late, Dhuhr jamaah, Dhuha
        day(db, d2, 0, 2, 1, 1, 0, 3); // Fajr jamaah, Dhuhr absent
        day(db, m2, 2, 0, 1); // Asr jamaah
        day(db, today, 0, 0, 1, 3, 0, 1); // today: never shown
        db.close();
    }

    private void open(Class<? extends ActionBarCalendarActivity> screen) {
        a = Robolectric.buildActivity(screen).setup().get();
        // Idling runs what the screen posted during setup, so its table is filled before any
        // assertion.
        shadowOf(getMainLooper()).idle();
    }

    private void menu(int id) {
        assertTrue(shadowOf(a).clickMenuItem(id));
    }

    private void monthlyTwoBack() {
        a.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(getMainLooper()).idle();
        menu(R.id.action_prev);
        menu(R.id.action_prev);
    }

    private ViewGroup rows() {
        ViewGroup t = (ViewGroup) a.findViewById(R.id.table);
        return (ViewGroup) ((ViewGroup) t.getChildAt(0)).getChildAt(0);
    }

    private View cell(int row, int col) {
        // The +1 skips the header row and the date cell, so col -1 reads the date.
        return ((ViewGroup) rows().getChildAt(row + 1)).getChildAt(col + 1);
    }

    private String text(int row, int col) {
        return ((TextView) cell(row, col).findViewById(android.R.id.text1)).getText().toString();
    }

    private void assertState(int row, int col, int icon) {
        View v = cell(row, col).findViewById(R.id.icon_pray);
        // Icon 0 means the prayer has no entry that day and its icon view is hidden. Otherwise the
        // mode icon's drawable resource is compared.
        assertEquals(icon == 0 ? View.INVISIBLE : View.VISIBLE, v.getVisibility());
        if (icon != 0) assertEquals(icon, shadowOf(((ImageView) v.findViewById(R.id.icon_pray_mode))
                .getDrawable()).getCreatedFromResId());
    }

    private void assertDays(long... days) {
        assertEquals(days.length + 1, rows().getChildCount());
        // Days are listed newest first, each labelled with its two-digit day of month.
        for (int i = 0; i < days.length; i++) assertEquals(DateFormat.format("dd", days[i]), text(i, -1));
    }

    @Test
    public void historyShowsRecordedDaysByWeekAndMonth() {
        open(HistoryActivity.class);
        // The current week lists no day, although today has a row.
        assertDays();
        menu(R.id.action_prev);
        assertDays(d2, d1);
        assertState(0, 0, R.drawable.ic_pray_jamaah);
        assertState(0, 1, R.drawable.ic_absent);
        assertState(0, 2, 0);
        assertState(1, 0, R.drawable.ic_pray_munfarid);
        assertState(1, 1, R.drawable.ic_pray_jamaah);
        assertState(1, 5, R.drawable.ic_pray_munfarid);
        menu(R.id.action_next);
        assertDays();
        monthlyTwoBack();
        assertDays(m2);
        assertState(0, 2, R.drawable.ic_pray_jamaah);
    }

    @Test
    public void statisticsShowPercentagesOfTheRange() {
        open(StatisticActivity.class);
        // A week with no recorded day leaves the Fajr cell empty rather than showing 0%.
        assertEquals("", text(0, 0));
        menu(R.id.action_prev);
        // Fajr: done, jamaah, on time, late, score; Dhuhr done (absent not counted); averages.
        String[][] want = {{"0", "0", "100%"}, {"0", "1", "50%"}, {"0", "2", "50%"}, {"0", "3", "50%"},
                {"0", "4", "45%"}, {"1", "0", "100%"}, {"5", "0", "40%"}, {"6", "0", "50%"}, {"7", "0", "0%"}};
        for (String[] w : want) assertEquals(w[2], text(Integer.parseInt(w[0]), Integer.parseInt(w[1])));
        menu(R.id.action_next);
        monthlyTwoBack();
        // Two months back only Asr was recorded, at timer 0, so Fajr shows 0% while Asr done and
        // on time show 100%.
        assertEquals("0%", text(0, 0));
        assertEquals("100%", text(2, 0));
        assertEquals("100%", text(2, 2));
    }
}

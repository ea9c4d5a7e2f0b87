package com.rentetec.mypray.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.rentetec.mypray.controller.DateHelper;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
    private DbAdapter db;

    @Before
    public void open() {
        db = new DbAdapter(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    private static long day(int y, int m, int d) {
        return DateHelper.datetimeToDate(new GregorianCalendar(y, m, d)).getTimeInMillis();
    }

    private static void insert(long... days) {
        SQLiteDatabase w = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (long d : days) {
            ContentValues v = new ContentValues();
            v.put(DbHelper.COL_ID, d);
            w.insert(DbHelper.TABLE_PRAY, null, v);
        }
    }

    private static List<Long> dates(List<PrayInDay> rows) {
        List<Long> r = new ArrayList<>();
        for (PrayInDay p : rows) r.add(p.getDate());
        return r;
    }

    @Test
    public void todaysRowIsCreatedAndKeepsARecordedPray() {
        db.getPrayInDay();
        assertNotNull("today's row", db.getPray(Pray.ID_ASR, Calendar.getInstance()));
        long at = System.currentTimeMillis() / 60000 * 60000;
        Pray p = new Pray(Pray.ID_ASR);
        p.setData(3, Pray.MODE_JAMAAH, at);
        db.setPray(p);
        Pray q = db.getPrayInDay().getPray(Pray.ID_ASR);
        assertEquals(Pray.MODE_JAMAAH, q.getMode());
        assertEquals(3, q.getTimer());
        assertEquals(at, q.getDoTime());
        assertEquals(p.getRaw(), db.getPray(Pray.ID_ASR, Calendar.getInstance()).getRaw());
        assertEquals(DateHelper.date().getTimeInMillis(), db.getPrayInDay().getDate());
    }

    @Test
    public void weekAndMonthReturnOnlyTheirRowsNewestFirst() {
        // Wednesday 15 May 2024; its week (first day by locale) lies inside May.
        Calendar c = DateHelper.datetimeToDate(new GregorianCalendar(2024, 4, 15));
        Calendar w = (Calendar) c.clone();
        w.set(Calendar.DAY_OF_WEEK, w.getFirstDayOfWeek());
        int s = w.get(Calendar.DATE);
        insert(day(2024, 3, 30), day(2024, 4, 1), day(2024, 4, s - 1), day(2024, 4, s),
                day(2024, 4, s + 6), day(2024, 4, s + 7), day(2024, 4, 31), day(2024, 5, 1));
        assertEquals(Arrays.asList(day(2024, 4, s + 6), day(2024, 4, s)), dates(db.getPrayInWeek(c)));
        assertEquals(Arrays.asList(day(2024, 4, 31), day(2024, 4, s + 7), day(2024, 4, s + 6),
                day(2024, 4, s), day(2024, 4, s - 1), day(2024, 4, 1)), dates(db.getPrayInMonth(c)));
        // Asked later in the day, the first day of the week and of the month still count.
        Calendar later = new GregorianCalendar(2024, 4, 15, 10, 30);
        assertEquals(dates(db.getPrayInWeek(c)), dates(db.getPrayInWeek(later)));
        assertEquals(dates(db.getPrayInMonth(c)), dates(db.getPrayInMonth(later)));
    }

    @Test
    public void deleteBeforeLastYearKeepsRecentRows() {
        db.getPrayInDay();
        Calendar old = DateHelper.date(), recent = DateHelper.date();
        old.add(Calendar.MONTH, -14);
        recent.add(Calendar.MONTH, -11);
        insert(old.getTimeInMillis(), recent.getTimeInMillis());
        assertEquals(1, db.deleteBeforeLastYear());
        assertNull(db.getPray(Pray.ID_FAJR, old));
        assertNotNull(db.getPray(Pray.ID_FAJR, recent));
        assertNotNull(db.getPray(Pray.ID_FAJR, Calendar.getInstance()));
    }
}

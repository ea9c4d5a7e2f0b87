/*
 * Statistics screen: one table of percentages per prayer for the week or month chosen in the base
 * calendar bar, refilled on each calendar change.
 */
package com.rentetec.mypray.ui;

import android.os.Bundle;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.rentetec.mypray.R;
import com.rentetec.mypray.db.DbAdapter;

import java.util.Calendar;

public class StatisticActivity extends ActionBarCalendarActivity {
    private StatisticTableAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray_in_month);
        mAdapter = new StatisticTableAdapter(this);
        ((TableFixHeaders) findViewById(R.id.table)).setAdapter(mAdapter);
    }

    @Override
    protected void onCalendarChanged(Calendar c, boolean isWeekly) {
        super.onCalendarChanged(c, isWeekly);
        DbAdapter db = new DbAdapter(this);
        mAdapter.setData(isWeekly ? db.getPrayInWeek(c) : db.getPrayInMonth(c));
        mAdapter.notifyDataSetChanged();
        db.close();
    }
}

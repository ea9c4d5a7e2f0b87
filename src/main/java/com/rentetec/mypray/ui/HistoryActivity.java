/*
 * History screen that shows one table of recorded prayers for the week or month chosen in the base
 * calendar bar. Each calendar change queries the database for that range and swaps the rows into
 * the table adapter.
 */
package com.rentetec.mypray.ui;

import android.os.Bundle;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.rentetec.mypray.R;
import com.rentetec.mypray.db.DbAdapter;

import java.util.Calendar;

public class HistoryActivity extends ActionBarCalendarActivity {
    private HistoryTableAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.table; it may also contain the R.id.date view that the base
        // class fills.
        setContentView(R.layout.activity_pray_in_month);
        mAdapter = new HistoryTableAdapter(this);
        TableFixHeaders tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
        tableFixHeaders.setAdapter(mAdapter);
    }
    
    @Override
    protected void onCalendarChanged(Calendar c, boolean isWeekly) {
        // super runs first so the title and range text update before the query.
        super.onCalendarChanged(c, isWeekly);
        // A new DbAdapter is opened for each change and closed once the rows have been handed to
        // the adapter.
        DbAdapter db = new DbAdapter(this);
        mAdapter.setTable(isWeekly ? db.getPrayInWeek(c) : db.getPrayInMonth(c));
        mAdapter.notifyDataSetChanged();
        db.close();
    }
}

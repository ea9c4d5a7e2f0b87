/*
 * Base screen that keeps one current date and a weekly or monthly mode, picked from the action
 * bar's drop-down list, with previous and next menu items that move the date by one week or one
 * month. Every change goes through onCalendarChanged, which sets the drop-down's title and the
 * optional week-range text; subclasses override the two-argument version to reload their data
 * after calling super. onCreate never calls onCalendarChanged itself, so content only refreshes
 * after a navigation selection or a step. The date survives recreation through the "current"
 * bundle key.
 */
package com.rentetec.mypray.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionBarCalendarActivity extends ActionBarActivity  implements ActionBar.OnNavigationListener {
    /**
     * Shared current date, changed in place by the previous and next items and passed straight to
     * subclasses.
     */
    private Calendar mCalendar;
    /**
     * True while list position 0 (weekly) is selected; it picks both the step size and the title
     * format.
     */
    private boolean isWeekly = true;
    private CalendarAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = DateHelper.date();
        if (savedInstanceState != null) {
            // Overrides the DateHelper start date with the value written under the same key in
            // onSaveInstanceState.
            mCalendar.setTimeInMillis(savedInstanceState.getLong("current"));
        }
        mAdapter = new CalendarAdapter(this, getResources().getStringArray(
                R.array.action_calendar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mAdapter, this);
        // The title is blanked so only the drop-down list shows in the bar.
        actionBar.setTitle("");
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position 0 means weekly and any other position means monthly.
        isWeekly = itemPosition == 0;
        onCalendarChanged();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putLong("current", mCalendar.getTimeInMillis());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Calendar.add clamps the day of month, so in monthly mode 31 March minus one month gives
        // the last day of February, and later steps start from that day.
        int step = isWeekly ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
        switch (item.getItemId()) {
        case R.id.action_prev: {
            mCalendar.add(step, -1);
            onCalendarChanged();
            break;
        }
        case R.id.action_next: {
            mCalendar.add(step, 1);
            onCalendarChanged();
            break;
        }
        default: {
            // Other items, including home/up, go to the default handling, and its return value is
            // passed on.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        }
        return handled;
    }

    private void onCalendarChanged() {
        onCalendarChanged(mCalendar, isWeekly);
    }

    /**
     * Hook called after every change; overrides must call super so the title and range stay
     * current.
     */
    protected void onCalendarChanged(Calendar c, boolean isWeekly) {
        String title;
        if (isWeekly) {
            // For example, week 5 of 2014 becomes the text_week string followed by " 5, 2014".
            title = getResources().getString(R.string.text_week)
                    + new SimpleDateFormat(" w, YYYY").format(c.getTime());
        } else {
            // Month mode shows a short month and year, such as "Mar 2014".
            title = DateFormat.format("MMM yyyy", c).toString();
        }
        mAdapter.setSelectedText(title);
        // The date view is optional in a subclass layout; when it is missing, only the title
        // updates.
        TextView date = (TextView) findViewById(R.id.date);
        if (date != null) {
            if (isWeekly) {
                // Show the range from the first to the last day of the week
                Calendar week = (Calendar) c.clone();
                // Moves back to the locale's first day of the same week, for example from
                // Wednesday to Sunday when weeks start on Sunday.
                week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
                long start = week.getTimeInMillis();
                // Adding 6 days to that first day gives the last day of the week, for example
                // Sunday to Saturday.
                week.add(Calendar.DAY_OF_WEEK, 6);
                long end = week.getTimeInMillis();
                date.setVisibility(View.VISIBLE);
                date.setText(DateHelper.formatDate(start) + " - " + DateHelper.formatDate(end));
            } else {
                // Month mode has no range line, so the view is removed from the layout.
                date.setVisibility(View.GONE);
            }
        }
    }
}

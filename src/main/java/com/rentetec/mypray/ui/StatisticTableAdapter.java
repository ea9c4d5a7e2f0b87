/*
 * Feeds a fixed-header statistics table: row -1 is the column header, column -1 holds the row
 * labels, and the body is a 9 by 5 grid of percentage strings. setData filters the given days,
 * tallies each prayer's flags per prayer id, and turns the tallies into percentages. It writes
 * per-id rows and averaged total rows into mData, which getRowCount and getView then read.
 * getItemViewType picks one of three cell layouts so a recycled view is reused only for its own
 * kind, and getHeight and getWidth size cells from dip constants converted to pixels once in the
 * constructor.
 */
package com.rentetec.mypray.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.db.Pray;
import com.rentetec.mypray.db.PrayInDay;
import com.rentetec.mypray.db.PrayTimeInDay;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StatisticTableAdapter extends BaseTableAdapter {
    /**
     * Cell size in dip; the constructor converts both to pixels for the screen density, and the
     * header row and label column get scaled versions of them.
     */
    private static final int WIDTH_DIP = 70;
    private static final int HEIGHT_DIP = 24;

    /**
     * View type ids returned by getItemViewType; they must stay in 0..2 because getViewTypeCount
     * reports 3.
     */
    static final int ROW_HEADER = 0;
    static final int ROW_TOTAL = 1;
    static final int ROW_BODY = 2;

    private final Context mContext;
    /**
     * mHeader holds the corner label at index 0 and one label per body column after it, while body
     * row n takes its label from mFirst[n+1].
     */
    private String[] mHeader, mFirst;
    private String[][] mData;
    private final int width, height;
    
    public StatisticTableAdapter(Context context) {
        mContext = context;
        // An empty grid gives zero rows, so the table shows only its headers until setData runs.
        mData = new String[0][];
        
        Resources r = context.getResources();
        mHeader = r.getStringArray(R.array.text_statistic_header);
        mFirst = r.getStringArray(R.array.text_statistic_row_header);
        width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                WIDTH_DIP, r.getDisplayMetrics()));
        height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                HEIGHT_DIP, r.getDisplayMetrics()));
    }

    @Override
    public int getRowCount() {
        return mData.length;
    }

    @Override
    public int getColumnCount() {
        // Index 0 of mHeader labels column -1, so the body has one column fewer than the array.
        return mHeader.length-1;
    }

    @Override
    public View getView(int row, int col, View convertView, ViewGroup parent) {
        TextView tv;
        
        switch (getItemViewType(row, col)) {
        case ROW_HEADER:
            if (convertView == null) {
                convertView = View.inflate(mContext, 
                        R.layout.item_table_statistic_header, null);
            }
            tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(mHeader[col+1]);
            break;
        // Totals rows inflate their own layout and then fall into default, whose null check now
        // fails, so they share the text setup there.
        case ROW_TOTAL:
            if (convertView == null) {
                convertView = View.inflate(mContext, 
                        R.layout.item_table_statistic_total, null);
            }
            // falls through to the shared cell setup
        default:
            if (convertView == null) {
                convertView = View.inflate(mContext, 
                        R.layout.item_table_statistic, null);
            }
            
            tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(col == -1? mFirst[row+1] : mData[row][col]);
            tv.setGravity(col == -1? Gravity.LEFT : Gravity.RIGHT);
            // Column 3 holds the late percentage, drawn in red.
            tv.setTextColor(mContext.getResources().getColor(col == 3? 
                    R.color.Red : R.color.Black));
            break;
        }
        return convertView;
    }

    @Override
    public int getHeight(int row) {
        // The header row is twice as tall, e.g. 48 dip against 24 dip for body rows.
        return row == -1? 2*height : height;
    }

    @Override
    public int getWidth(int column) {
        // The label column is 1.25 times the pixel width, truncated, so 140 px becomes 175 px.
        return column == -1? (int) (1.25*width) : width;
    }
    
    @Override
    public int getItemViewType(int row, int column) {
        // Rows 5 and 8 are the rows setData fills with averages, so they use the totals layout.
        return row == -1? ROW_HEADER : (row == 5 || row == 8)? 
                ROW_TOTAL : ROW_BODY; 
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
    
    public void setData(List<PrayInDay> pids) {
        int i;
        // The grid is always 9 rows of 5 blank strings, even when no day survives the filter, so
        // the row labels still show.
        mData = new String[9][];
        for (i=0; i<mData.length; i++) {
            mData[i] = new String[5];
            Arrays.fill(mData[i], ""); // blank text (filled in below)
        }

        final SharedPreferences prefs = mContext.getSharedPreferences(
                "pray_time", Context.MODE_PRIVATE);
        // firstDate is 0 when never stored, so the lower bound then drops only days at or before
        // the epoch.
        final long firstDate = prefs.getLong("first.date", 0l);
        final long curdate = DateHelper.date().getTimeInMillis();

        // keep only days strictly between the first date and today
        Iterator<PrayInDay> it = pids.iterator();
        // Removal goes through the iterator, so it edits the caller's list in place and the list
        // must support remove.
        while (it.hasNext()) {
            PrayInDay pid = it.next();
            if (pid.getDate() <= firstDate || pid.getDate() >= curdate) {
                it.remove();
            }
        }

        final int day = pids.size();
        // With no days left the grid keeps its blank strings.
        if (day == 0) {
            return;
        }

        double[][] arr = new double[9][];
        for (i=0; i<arr.length; i++) {
            arr[i] = new double[5];
            Arrays.fill(arr[i], 0.0);
        }

        // count is indexed by prayer id, so ids must lie in 0..6; arr rows 7 and 8 are kept free
        // for the sums built below.
        final int[] count = new int[7];
        Arrays.fill(count, 0);

        PrayTimeInDay.getInstance(mContext);

        for (PrayInDay pid : pids) {
            final Pray[] prays = pid.getPrays();
            
            for (Pray pray : prays) {
                int id = pray.getId();
                
                // Absent prayers add nothing and are left out of count, so they do not lower any
                // percentage.
                if (pray.getMode() == Pray.MODE_ABSENT) {
                    continue;
                }
                if (pray.isDoPrayer()) {
                    arr[id][0] += 1;
                }
                if (pray.isJamaah()) {
                    arr[id][1] += 1;
                }
                if (pray.isOnTime()) {
                    arr[id][2] += 1;
                }
                if (pray.isLate()) {
                    arr[id][3] += 1;
                }
                // Only a done prayer scores; timer 3 gives 1 - 0.3 = 0.7, and a timer above 10
                // makes the score negative.
                if (pray.isDoPrayer()) {
                    // score reduced by 0.1 per timer step
                    arr[id][4] += 1 - 0.1 * pray.getTimer();
                }
                count[id]++;
            }
        }

        // convert to percentages and sum rows 0-4 into row 7, rows 5-6 into row 8
        for (i=0; i<7; i++) {
            for (int j=0; j<5; j++) {
                // Each cell becomes a share of that id's non-absent prayers, e.g. 3 done out of 4
                // gives 75, and an id with no count stays 0 instead of dividing by zero.
                arr[i][j] = count[i] == 0? 0 : 100 * arr[i][j]/count[i];
                // The sums are of percentages, so each id weighs the same however often it
                // occurred.
                arr[i < 5? 7: 8][j] += arr[i][j];
            }
        }
        for (i=0; i<5; i++) {
            for (int j=0; j<5; j++) {
                // %.0f rounds to a whole percent, so 66.67 shows as 67%.
                mData[i][j] = String.format("%.0f%%", arr[i][j]);
            }
            // Row 5 is the mean of ids 0 to 4: 100, 100, 80, 60 and 100 sum to 440, and times 0.2
            // that gives 88%.
            mData[5][i] = String.format("%.0f%%", 0.2*arr[7][i]);
        }
        // Ids 5 and 6 show only the done column; their other columns stay blank.
        mData[6][0] = String.format("%.0f%%", arr[5][0]);
        mData[7][0] = String.format("%.0f%%", arr[6][0]);
        // Row 8 is the mean done percentage of ids 5 and 6, half of their sum.
        mData[8][0] = String.format("%.0f%%", 0.5*arr[8][0]);
    }
}

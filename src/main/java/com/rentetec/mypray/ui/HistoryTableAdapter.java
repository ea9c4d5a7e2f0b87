/*
 * Feeds a TableFixHeaders grid with one row per day and seven prayer columns, plus a fixed header
 * row and a fixed first column. The header row comes from a string array, the first column shows
 * the day of the month, and body cells are filled by UIHelper.prayInfo. setTable trims the rows to
 * days after the first recorded date and before today. Every cell has the same size, converted
 * from dp once in the constructor.
 */
package com.rentetec.mypray.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.UIHelper;
import com.rentetec.mypray.db.PrayInDay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HistoryTableAdapter extends BaseTableAdapter {
    /**
     * Cell sizes in dp; they become pixels once, so every row and column has the same size.
     */
    private static final int HEIGHT_DP = 64;
    private static final int WIDTH_DP = 70;

    public HistoryTableAdapter(Context context) {
        mContext = context;
        mTable = new ArrayList<PrayInDay>();
        Resources res = context.getResources();
        // Read with column + 1, so the corner cell at column -1 uses index 0 and the array needs
        // at least eight entries.
        mHeader = res.getStringArray(R.array.text_history_header);
        mWidth = UIHelper.dpToPixel(res, WIDTH_DP);
        mHeight = UIHelper.dpToPixel(res, HEIGHT_DP);
    }

    public void setTable(List<PrayInDay> table) {
        // Lower bound saved in the "pray_time" preferences; when it is missing, 0 is used, so only
        // days at or before the epoch are dropped.
        long firstDate = mContext.getSharedPreferences("pray_time", Context.MODE_PRIVATE)
                .getLong("first.date", 0);
        // Upper bound: any day whose timestamp is at or after DateHelper.date() is dropped.
        long curdate = DateHelper.date().getTimeInMillis();
        // Keep only the days strictly between the first recorded date and today
        Iterator<PrayInDay> it = table.iterator();
        while (it.hasNext()) {
            PrayInDay pid = it.next();
            // Both bounds are exclusive, so a day equal to firstDate or to curdate is removed.
            if (pid.getDate() <= firstDate || pid.getDate() >= curdate) {
                // Removes items from the list the caller passed in; that same list is then kept as
                // mTable.
                it.remove();
            }
        }
        mTable = table;
    }

    @Override
    public int getRowCount() {
        return mTable.size();
    }

    @Override
    public int getColumnCount() {
        // Always seven columns, so getPray must accept column indexes 0 to 6 for every row.
        return 7;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        switch (getItemViewType(row, column)) {
        case CELL_ROW_HEADER:
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_table_pim_header, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(mHeader[column + 1]);
            break;
        case CELL_COL_HEADER:
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_table_pim_first, null);
            }
            // Shows only the two-digit day of the month, such as "05".
            String date = DateFormat.format("dd", mTable.get(row).getDate()).toString();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(date);
            break;
        default:
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_table_pim, null);
            }
            // Body cells delegate all their content to UIHelper.prayInfo.
            UIHelper.prayInfo(convertView, mTable.get(row).getPray(column));
            break;
        }
        return convertView;
    }

    @Override
    public int getHeight(int row) {
        return mHeight;
    }

    @Override
    public int getWidth(int column) {
        return mWidth;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // -1 marks a header index. Row is tested first, so the corner cell (-1, -1) counts as a
        // row header.
        return row == -1 ? CELL_ROW_HEADER : column == -1 ? CELL_COL_HEADER : CELL_BODY;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three CELL_ constants, which act as view type ids.
        return 3;
    }

    private static final int CELL_ROW_HEADER = 0;
    private static final int CELL_COL_HEADER = 1;
    private static final int CELL_BODY = 2;

    private final Context mContext;
    private List<PrayInDay> mTable;
    private String[] mHeader;
    private final int mWidth;
    private final int mHeight;

}

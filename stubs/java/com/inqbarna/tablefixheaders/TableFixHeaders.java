/*
 * Stand-in for the TableFixHeaders library's table view (not served here): a small working table
 * without fixed headers. It is a ScrollView holding a HorizontalScrollView holding a vertical
 * LinearLayout of rows; each row is a horizontal LinearLayout whose children are the adapter's
 * views for columns -1 .. getColumnCount() - 1, sized getWidth(column) x getHeight(row). Row -1
 * (the header row, starting with the corner cell) comes first. The cells are rebuilt on
 * setAdapter and on every notifyDataSetChanged.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ScrollView {
    private final LinearLayout mRows;
    private BaseTableAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        horizontal.addView(mRows);
        addView(horizontal);
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    private void rebuild() {
        mRows.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int rows = mAdapter.getRowCount();
        int columns = mAdapter.getColumnCount();
        for (int row = -1; row < rows; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = -1; column < columns; column++) {
                line.addView(mAdapter.getView(row, column, null, line),
                        new LinearLayout.LayoutParams(mAdapter.getWidth(column),
                                mAdapter.getHeight(row)));
            }
            mRows.addView(line);
        }
    }
}

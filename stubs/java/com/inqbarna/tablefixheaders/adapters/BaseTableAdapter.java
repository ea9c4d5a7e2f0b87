/*
 * Stand-in for the TableFixHeaders library's BaseTableAdapter (not served here): the cells of a
 * table with a header row (row -1) and a first column (column -1); notifyDataSetChanged tells the
 * registered TableFixHeaders to rebuild its cells.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * row and column start at -1: row -1 is the header row, column -1 the first column.
     */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getHeight(int row);

    public abstract int getWidth(int column);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}

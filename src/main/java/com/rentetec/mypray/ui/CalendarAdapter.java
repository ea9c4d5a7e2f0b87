/*
 * Adapter of the action bar's list navigation: the drop-down rows show the modes (weekly,
 * monthly), while the closed spinner shows the title of the current week or month.
 */
package com.rentetec.mypray.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CalendarAdapter extends ArrayAdapter<String> {
    private String mSelectedText = "";

    public CalendarAdapter(Context context, String[] items) {
        super(context, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item,
                items);
    }

    public void setSelectedText(String text) {
        mSelectedText = text;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(mSelectedText);
        return view;
    }
}

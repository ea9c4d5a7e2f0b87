/*
 * Single-choice list adapter whose rows show a text with its icon beside it; items and images are
 * matched by position.
 */
package com.rentetec.mypray.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentetec.mypray.controller.UIHelper;

public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
    private final int[] mImages;

    public ArrayAdapterWithIcon(Context context, String[] items, int[] images) {
        super(context, android.R.layout.select_dialog_singlechoice, items);
        mImages = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setCompoundDrawablesWithIntrinsicBounds(mImages[position], 0, 0, 0);
        view.setCompoundDrawablePadding(UIHelper.dpToPixel(getContext().getResources(), 12));
        return view;
    }
}

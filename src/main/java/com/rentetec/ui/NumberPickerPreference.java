/*
 * Stores an integer preference picked with a number picker in a dialog, its range taken from the
 * picker's minValue and maxValue attributes. The value lives in mValue: onSetInitialValue loads
 * it, onBindDialogView shows it in the picker built by onCreateDialogView, onDialogClosed saves an
 * accepted pick, and getSummary formats it into the summary text.
 */
package com.rentetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.R;

public class NumberPickerPreference extends DialogPreference {

    private int mMinValue, mMaxValue, mValue;
    private NumberPicker mPicker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray taNumberPicker = context.obtainStyledAttributes(attrs,
                R.styleable.NumberPicker);

        // The defaults are 0 to 10.
        mMinValue = taNumberPicker.getInt(R.styleable.NumberPicker_minValue, 0);
        mMaxValue = taNumberPicker.getInt(R.styleable.NumberPicker_maxValue, 10);

        taNumberPicker.recycle();
    }

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), com.rentetec.mypray.R.layout.number_picker, null);
        mPicker = (NumberPicker) view.findViewById(com.rentetec.mypray.R.id.number_picker);

        mPicker.setMinValue(mMinValue);
        mPicker.setMaxValue(mMaxValue);

        return view;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // mPicker is set in onCreateDialogView, which the dialog runs before binding, so the
        // picker opens at the stored value.
        mPicker.setValue(mValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = mPicker.getValue();

            // A change listener can veto the pick; only if it accepts is the value kept, persisted
            // and the summary refreshed through notifyChanged.
            if (callChangeListener(value)) {
                mValue = value;
                persistInt(mValue);
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default attribute without an int value reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object def) {
        if (restoreValue) {
            // When restoring, a stored int wins; without one the declared default, or 0 if there
            // is none, is used.
            mValue = getPersistedInt(def == null ? 0 : (Integer) def);
        } else {
            mValue = (Integer) def;
        }
        // Writing the value back stores a declared default on first use.
        if (shouldPersist()) {
            persistInt(mValue);
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        // The summary is a format string, so "%d times" with mValue 5 shows "5 times".
        return summary == null? null : String.format(summary.toString(), mValue);
    }
}

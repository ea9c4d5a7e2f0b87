/*
 * Stand-in for the NumberPicker backport library's NumberPicker (not served here): hands on to
 * the platform's android.widget.NumberPicker. Its R.styleable.NumberPicker comes from
 * stubs/res/values/attrs.xml.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

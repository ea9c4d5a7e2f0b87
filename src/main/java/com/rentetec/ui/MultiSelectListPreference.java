package com.rentetec.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select list preference that persists its choice as one string: the selected entry values
 * in list order, joined with commas ("" for none), instead of the framework's string set.
 */
public class MultiSelectListPreference extends android.preference.MultiSelectListPreference {

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean persistStringSet(Set<String> values) {
        List<String> selected = new ArrayList<String>();
        CharSequence[] entryValues = getEntryValues();
        if (entryValues != null) {
            for (CharSequence value : entryValues) {
                if (values.contains(value.toString())) {
                    selected.add(value.toString());
                }
            }
        }
        return persistString(TextUtils.join(",", selected));
    }

    @Override
    public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }
        String persisted = getPersistedString(null);
        if (persisted == null) {
            return defaultReturnValue;
        }
        Set<String> values = new HashSet<String>();
        if (persisted.length() > 0) {
            values.addAll(Arrays.asList(persisted.split(",")));
        }
        return values;
    }
}

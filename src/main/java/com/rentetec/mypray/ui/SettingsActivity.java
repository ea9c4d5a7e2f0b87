package com.rentetec.mypray.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.rentetec.mypray.R;
import com.rentetec.mypray.alarm.MainAlarmReceiver;

/**
 * The settings screen. Every changed setting is handed on to MainAlarmReceiver, which recalculates
 * today's times, updates the widget and reschedules the alarms.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** Action of the intent passed to MainAlarmReceiver; with an action it skips the daily database work. */
    public static final String ACTION_SETTINGS_CHANGED = "com.rentetec.mypray.action.SETTINGS_CHANGED";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the settings keys; MainAlarmReceiver itself writes other keys (view.changed) to
        // the same preferences.
        if (key != null && key.startsWith("pref_")) {
            new MainAlarmReceiver().onReceive(this, new Intent(ACTION_SETTINGS_CHANGED));
        }
    }
}

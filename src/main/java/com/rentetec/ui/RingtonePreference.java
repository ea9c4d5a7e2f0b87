/*
 * Extends the platform ringtone preference so its summary names the chosen ringtone, and refreshes
 * that summary each time a new one is saved.
 */
package com.rentetec.ui;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

public class RingtonePreference extends android.preference.RingtonePreference {

    public RingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSaveRingtone(Uri uri) {
        super.onSaveRingtone(uri);
        // notifyChanged makes the list redraw, so getSummary reads the newly saved uri.
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence summary = super.getSummary();
        // With nothing stored, the string "default" is parsed as the uri.
        final Uri uri = Uri.parse(getPersistedString("default"));
        final Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
        
        // The summary is a format string that takes the ringtone title, empty when the sound is
        // not found.
        return summary == null? null : String.format(summary.toString(),
                ringtone == null? "" : ringtone.getTitle(getContext()));
    }
}

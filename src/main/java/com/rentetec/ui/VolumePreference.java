/*
 * Keeps a stream volume as a percentage of the seek bar's range instead of a raw level, with the
 * stream type read from the platform's internal VolumePreference attributes. Opening the dialog
 * converts the stored percent into seek bar steps and applies it to that stream at once; closing
 * with a positive result converts the bar back to a percent and persists it.
 */
package com.rentetec.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.R;

public class VolumePreference extends android.preference.VolumePreference {
    private int mStreamType, mVolume;
    private SeekBar mSeekBar;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VolumePreference, 0, 0);
        mStreamType = a.getInt(R.styleable.VolumePreference_streamType, 0);
        a.recycle();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mSeekBar = getSeekBar(view);
        
        // Percent to steps: 50 percent on a bar with max 15 gives round(7.5) = 8.
        int vol = Math.round(0.01f * mVolume * mSeekBar.getMax());
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The stream is set to the stored level before the bar shows it, with flags 0 so no system
        // volume UI appears.
        audioManager.setStreamVolume(mStreamType, vol, 0);
        mSeekBar.setProgress(vol);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The base class always gets false, so only the code below decides what is saved.
        super.onDialogClosed(false);

        if (positiveResult) {
            // Steps back to percent: 8 of 15 gives round(53.3) = 53, so a round trip can shift the
            // value by a point.
            mVolume = Math.round(100.0f * mSeekBar.getProgress() / mSeekBar.getMax());

            if (callChangeListener(mVolume)) {
                persistInt(mVolume);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Without a default attribute value the volume starts at 100 percent.
        return a.getInt(index, 100);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Restores the stored percent, else the default, or 0 if there is none.
            mVolume = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
        } else {
            mVolume = (Integer) defaultValue;
        }
        
        if (shouldPersist()) {
            persistInt(mVolume);
        }
    }
}

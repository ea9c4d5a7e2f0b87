/*
 * Stand-in for the platform's audio policy service (not served under Robolectric): Robolectric's
 * ShadowAudioManager, plus the empty list of audio product strategies that the framework's
 * VolumePreference asks for when its dialog opens. Registered in robolectric.properties.
 */
package com.rentetec.stubs;

import android.media.AudioManager;
import android.media.audiopolicy.AudioProductStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

@Implements(AudioManager.class)
public class ShadowAudioService extends ShadowAudioManager {

    @Implementation
    protected static List<AudioProductStrategy> getAudioProductStrategies() {
        return new ArrayList<AudioProductStrategy>();
    }
}

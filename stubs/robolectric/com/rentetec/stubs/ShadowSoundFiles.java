/*
 * Stand-in for the phone's sound files (Robolectric has none): Robolectric's ShadowMediaPlayer, in
 * which any content: URI, such as the settings' default sounds content://settings/system/... or a
 * picked content://media/..., opens as a sound of three seconds. Other strings still fail, as on a
 * phone. Registered in robolectric.properties.
 */
package com.rentetec.stubs;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

@Implements(MediaPlayer.class)
public class ShadowSoundFiles extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers,
            List<HttpCookie> cookies) throws IOException {
        DataSource sound = DataSource.toDataSource(context, uri, headers, cookies);
        if ("content".equals(uri.getScheme()) && getMediaInfo(sound) == null) {
            addMediaInfo(sound, new MediaInfo(3000, 0));
        }
        super.setDataSource(context, uri, headers, cookies);
    }
}

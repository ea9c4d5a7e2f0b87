/*
 * Stand-in for Google Play Services' LocationClient (Play Services, not served here): connect()
 * reports onConnected(null) on the main looper, and the last location comes from the platform's
 * LocationManager (the newest last known fix over the enabled providers, null when there is none).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnecting;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs (e.g. a cancelled search) drops the callback.
                if (mConnecting) {
                    mConnecting = false;
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(
                Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location loc = manager.getLastKnownLocation(provider);
            if (loc != null && (last == null || loc.getTime() > last.getTime())) {
                last = loc;
            }
        }
        return last;
    }
}

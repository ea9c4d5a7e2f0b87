/*
 * Stand-in for Google Play Services' ConnectionResult (Play Services, not served here): the
 * SUCCESS code and the type passed to onConnectionFailed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}

/*
 * Stand-in for the platform's geocoding service (not served under Robolectric): a shadow of
 * android.location.Geocoder, registered for every test run with
 * "shadows=com.rentetec.stubs.ShadowGeocoderService" in src/test/resources/robolectric.properties,
 * where it replaces Robolectric's own ShadowGeocoder. The synchronous lookups answer at once from
 * the few places below: by name, the places whose address line "Name, Admin, Country" contains the
 * text (case-insensitive); by coordinates, the places nearest to the point. At most maxResults.
 */
package com.rentetec.stubs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoderService {

    /** Name, admin area, sub-admin area, country, latitude, longitude. */
    private static final Object[][] PLACES = {
        { "Surabaya", "Jawa Timur", "Kota Surabaya", "Indonesia", -7.2653, 112.7425 },
        { "Adelaide", "South Australia", "City of Adelaide", "Australia", -34.9285, 138.6007 },
        { "Tromsø", "Troms", "Tromsø", "Norway", 69.6492, 18.9553 },
        { "Mecca", "Makkah Province", "Mecca", "Saudi Arabia", 21.4225, 39.8262 },
        { "London", "England", "Greater London", "United Kingdom", 51.5074, -0.1278 },
        { "New York", "New York", "New York County", "United States", 40.7128, -74.0060 },
    };

    @RealObject
    private Geocoder mRealGeocoder;
    private Locale mLocale = Locale.getDefault();

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
        mLocale = locale;
        Shadow.invokeConstructor(Geocoder.class, mRealGeocoder,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(Locale.class, locale));
    }

    /**
     * Always answers true here, with no backend, whereas Geocoder gives true only when a geocoding
     * service is installed on the device.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // A null name throws NullPointerException here, where Geocoder throws
        // IllegalArgumentException.
        String wanted = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<Address>();
        for (Object[] place : PLACES) {
            Address address = toAddress(place);
            if (found.size() < maxResults
                    && address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(address);
            }
        }
        return found;
    }

    /**
     * Coordinates are not range-checked here: Geocoder throws IllegalArgumentException for a
     * latitude outside -90..90 or a longitude outside -180..180, while this stub sorts the places
     * by distance from any point.
     */
    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude,
            int maxResults) {
        List<Object[]> places = new ArrayList<Object[]>();
        Collections.addAll(places, PLACES);
        Collections.sort(places, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Float.compare(distance(a, latitude, longitude),
                        distance(b, latitude, longitude));
            }
        });
        List<Address> found = new ArrayList<Address>();
        for (int i = 0; i < places.size() && i < maxResults; i++) {
            found.add(toAddress(places.get(i)));
        }
        return found;
    }

    private static float distance(Object[] place, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, (Double) place[4], (Double) place[5],
                result);
        return result[0];
    }

    private Address toAddress(Object[] place) {
        Address address = new Address(mLocale);
        address.setAdminArea((String) place[1]);
        address.setSubAdminArea((String) place[2]);
        address.setCountryName((String) place[3]);
        address.setLatitude((Double) place[4]);
        address.setLongitude((Double) place[5]);
        address.setAddressLine(0, place[0] + ", " + place[1] + ", " + place[3]);
        return address;
    }
}

/*
 * Picks the location used for prayer times. The user can geocode a typed name into a list of
 * matches, or detect the current position through Play Services' last known location, falling back
 * to GPS updates and then reverse geocoding. Every path ends in saveLocation, which stores the
 * coordinates and an address text in the default preferences, calls PrayTimeInDay.getInstance with
 * true, sets RESULT_OK and finishes. One progress dialog covers all searches, and cancelling it
 * stops both location sources.
 */
package com.rentetec.mypray.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.rentetec.mypray.R;
import com.rentetec.mypray.db.PrayTimeInDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity 
        implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,
        LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    private AddressAdapter mAdapter;
    /**
     * Shared by every search path; each geocoding task dismisses it in onPostExecute.
     */
    private ProgressDialog mLoading;
    private LocationManager mLocationManager;
    private LocationClient mLocationGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.button_location_search).setOnClickListener(this);
        findViewById(R.id.button_location_detect).setOnClickListener(this);
        mLoading = new ProgressDialog(this);
        mLoading.setMessage(getResources().getString(R.string.text_searching_location));
        mLoading.setOnCancelListener(this);
        mAdapter = new AddressAdapter(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_location_search: {
            // The list is cleared before each search, and a name of 0 or 1 characters starts no
            // search.
            mAdapter.clear();
            String addressName = ((TextView) findViewById(R.id.input_location)).getText().toString();
            if (addressName.length() > 1) {
                GetAddressByNameTask geoTask = new GetAddressByNameTask(this);
                geoTask.execute(new String[] { addressName });
            }
            break;
        }
        case R.id.button_location_detect: {
            // Play Services is used when available; otherwise GPS updates are requested directly.
            if (isGooglePlayAvailable()) {
                getLocationByGooglePlay();
            } else {
                getLocation();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        Address address = (Address) adapter.getItemAtPosition(position);
        // A tapped match is saved at once, with its address lines joined as the stored text.
        saveLocation(address.getLatitude(), address.getLongitude(), getAddressLine(address));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mLocationGoogle != null) {
            mLocationGoogle.disconnect();
        }
        // Cancelling stops both the Play Services client and the GPS listener.
        mLocationManager.removeUpdates(this);
    }

    private void saveLocation(double lat, double lng, String address) {
        // SharedPreferences has no double type, so each coordinate is stored as its raw long bits
        // and must be read back with Double.longBitsToDouble.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putLong("pref_location.lat", Double.doubleToLongBits(lat))
                .putLong("pref_location.lng", Double.doubleToLongBits(lng))
                .putString("pref_location.address", address).commit();
        setResult(RESULT_OK);
        // Runs only after the synchronous commit, so anything it reads from preferences already
        // sees the new location.
        PrayTimeInDay.getInstance(getBaseContext(), true);
        finish();
    }

    private void showAddressDialog(List<Address> addresses) {
        mAdapter.clear();
        mAdapter.addAll(addresses);
    }

    public static String getAddressLine(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
            sb.append(" ");
        }
        return sb.toString();
    }

    private void getLocation() {
        mLoading.show();
        // Zero minimum time and distance ask for the first fix as soon as possible; the listener
        // is removed on that fix.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onDestroy() {
        // A screen closed before the first fix stops listening for GPS.
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Removed before geocoding, so only the first fix is turned into an address.
        mLocationManager.removeUpdates(this);
        new GetAddressByLocationTask(this).execute(loc);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private boolean isGooglePlayAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS counts as unavailable and leads to plain GPS.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    private void getLocationByGooglePlay() {
        mLoading.show();
        // The activity acts as both the connection and the failure callback.
        mLocationGoogle = new LocationClient(this, this, this);
        mLocationGoogle.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Location loc = mLocationGoogle.getLastLocation();
        // When there is no last known location, the code falls back to live GPS updates while the
        // progress dialog stays up.
        if (loc != null) {
            new GetAddressByLocationTask(this).execute(loc);
        } else {
            getLocation();
        }
        mLocationGoogle.disconnect();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connection) {
        // A failed connection also falls back to GPS.
        getLocation();
    }

    private class GetAddressByNameTask extends AsyncTask<String, Void, List<Address>> {

        Context context;

        public GetAddressByNameTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading.show();
        }

        @Override
        protected List<Address> doInBackground(String... args) {
            // null is returned only on IOException and signals a connection error; an empty list
            // just leaves the list empty.
            List<Address> addresses = null;
            try {
                Geocoder geo = new Geocoder(context);
                // Asks for at most 10 matches.
                addresses = geo.getFromLocationName(args[0], 10);
            } catch (IOException e) {
                Log.e("loc", e.getMessage());
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            super.onPostExecute(result);
            mLoading.dismiss();
            if (result != null) {
                showAddressDialog(result);
            } else {
                Toast.makeText(context, getResources().getString(R.string.text_connection_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetAddressByLocationTask extends AsyncTask<Location, Void, List<Address>> {

        Context context;
        /**
         * Kept from doInBackground so onPostExecute can save the exact coordinates that were
         * geocoded.
         */
        Location loc;

        public GetAddressByLocationTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading.show();
        }

        @Override
        protected List<Address> doInBackground(Location... args) {
            List<Address> addresses = null;
            try {
                Geocoder geo = new Geocoder(context);
                loc = args[0];
                // Asks for at most 5 addresses around the fix.
                addresses = geo.getFromLocation(loc.getLatitude(), loc.getLongitude(), 5);
            } catch (IOException e) {
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            super.onPostExecute(result);
            mLoading.dismiss();
            String city = "";
            String country = "";
            String state = "";
            // Take the first address that has a sub-admin area; earlier ones may fill state and country
            if (result != null) {
                for (Address address : result) {
                    String admin = address.getAdminArea();
                    String town = address.getSubAdminArea();
                    String cn = address.getCountryName();
                    if (cn != null) {
                        country = cn;
                    }
                    if (admin != null) {
                        // With town "Y", admin area "X" and country "Z", the saved text is "Y, X,
                        // Z".
                        state = admin + ", ";
                    }
                    if (town != null) {
                        city = town + ", ";
                    } else {
                        continue;
                    }
                    break;
                }
            }
            // The coordinates are saved even when geocoding failed; the address text is then
            // empty.
            saveLocation(loc.getLatitude(), loc.getLongitude(), city + state + country);
        }
    }

    private class AddressAdapter extends ArrayAdapter<Address> {

        public AddressAdapter(Context context) {
            // Starts with an empty backing list; showAddressDialog fills it with addAll.
            super(context, android.R.layout.simple_list_item_1, new ArrayList<Address>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
            }
            // Shows the joined address lines rather than Address.toString().
            String text = getAddressLine(getItem(position));
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
            return convertView;
        }
    }
}

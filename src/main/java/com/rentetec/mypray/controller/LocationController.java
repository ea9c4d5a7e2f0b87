/*
 * Looks up places through the Android Geocoder and gets one location fix from the network
 * provider. getLocation shows a cancellable progress dialog and registers this object for updates.
 * The first onLocationChanged saves the position to default shared preferences and then calls
 * onCancel, which unregisters and dismisses the dialog. Cancelling the dialog by hand takes the
 * same onCancel path. onCancel uses the dialog field, so it must not run before getLocation has
 * created it.
 */
package com.rentetec.mypray.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class LocationController implements LocationListener, DialogInterface.OnCancelListener {

	private Context context;
	private LocationManager locationManager;
	private String locationProvider;
	private ProgressDialog loading;
	
	public LocationController(Context ctx) {
		
		context = ctx;
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is asked; GPS is never requested here.
		locationProvider = LocationManager.NETWORK_PROVIDER;
	}
	
	/**
	 * Returns at most 10 matches for a free-text address, or null when the Geocoder finds none. A
	 * Geocoder IOException is passed on to the caller.
	 */
	public List<Address> getLocationByAddress(String address) throws IOException {
		
		Geocoder geo = new Geocoder(context);
		List<Address> addresses = geo.getFromLocationName(address, 10);

		if (addresses != null)
		for (Address a : addresses) {
			String addressText= "";
			for(int i = 0;i <= a.getMaxAddressLineIndex(); i++){
				addressText += a.getAddressLine(i) + " ";
			}
		}
		return addresses;
	}
	
	
	/**
	 * A Geocoder IOException is logged under the tag err instead of being thrown. The method
	 * returns nothing to its caller.
	 */
	public void getLocationByLat(double lat, double lng) {
		
		Geocoder geo = new Geocoder(context);
		try {
			List<Address> addresses = geo.getFromLocation(lat, lng, 5);
			if (addresses != null)
			for (Address a : addresses) {
				String addressText= "";
				for(int i = 0;i <= a.getMaxAddressLineIndex(); i++){
					addressText += a.getAddressLine(i) + " ";
				}
			}
		} catch (IOException e) {
			Log.e("err", e.getMessage());
		}
	}
	
	
	public void getLocation() {
		
		loading = new ProgressDialog(context);
		loading.setMessage("Searching Location");
		loading.setOnCancelListener(this);
		loading.show();
		
		// A minimum time of 0 and a minimum distance of 0 ask for every update. onLocationChanged
		// removes the listener after the first one, which makes this a single fix.
		locationManager.requestLocationUpdates(this.locationProvider, 0, 0, this);

	}
	
	@Override
	public void onLocationChanged(Location location) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);		
		// SharedPreferences has no double type, so latitude and longitude are stored as raw long
		// bits. Readers must decode them with Double.longBitsToDouble. The fix time is stored in
		// epoch milliseconds, and commit writes synchronously.
		pref.edit()
			.putLong("pref_location.lat", Double.doubleToLongBits(location.getLatitude()))
			.putLong("pref_location.lng", Double.doubleToLongBits(location.getLongitude()))
			.putLong("pref_location.time", System.currentTimeMillis())
			.commit();
		// Passing null works because onCancel never reads its argument.
		onCancel(null);
		
		Toast.makeText(context, String.format("%f %f", location.getLatitude(), location.getLongitude()), Toast.LENGTH_LONG).show();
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

	@Override
	public void onCancel(DialogInterface dialog) {
		// Updates are removed first so that no further fix can arrive and write preferences again.
		locationManager.removeUpdates(this);
		loading.dismiss();
	}
}

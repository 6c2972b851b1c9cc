/*
 * Phone home screen. On creation it starts a background update request and chains the parser steps
 * that follow it. On each resume it refreshes the device position stored in RCGlobal, then asks
 * the HomePhoneFragment to redraw its around-me part. The position comes from a recent GPS fix or,
 * failing that, from one network update delivered to listener, which stores it, unregisters itself
 * and refreshes the fragment again. onStop unregisters listener as well. The button handlers open
 * the first news item, the around-me or search list, or the region list.
 */
package com.dorsatix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.fragments.HomePhoneFragment;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AsyncTaskGeocoder;
import com.dorsatix.android.utils.AsyncTaskJsonParser;
import com.dorsatix.android.utils.AsyncTaskUpdateRequest;

import java.util.Date;

public class HomePhoneActivity extends RCFragmentActivity implements JsonParserInterface {
	
	/**
	 * The field is static so that tryAndCancelREquest can reach the running request without an
	 * instance. jsonParsingEnded clears it.
	 */
	private static AsyncTaskUpdateRequest asyncUpdateRequest;
	private LocationManager locationManager;
	
	public static void tryAndCancelREquest(){
		if(asyncUpdateRequest != null){
			asyncUpdateRequest.cancel();
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_phone);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
		
		//call for update
		asyncUpdateRequest = new AsyncTaskUpdateRequest(this);
		asyncUpdateRequest.execute("http://api.service.example/YOUR_API_KEY/members?lang="+RCGlobal.getInstance().getCurrentLanguageId()+"&date=16/02/2015");
	}
	
	@Override
	public void onStart() {
		super.onStart();
        mGaTracker.sendView("/Accueil");
	}
	
	// Define a listener that responds to location updates
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			
			RCGlobal.getInstance().setLatitude(location.getLatitude());
			RCGlobal.getInstance().setLongitude(location.getLongitude());
			
			// When we have the location, we can remove the GPS listener
			locationManager.removeUpdates(listener);
			
			HomePhoneFragment homePhoneFragment = (HomePhoneFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
			homePhoneFragment.refactorAroundMe();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
			
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
		// Define a listener that responds to location updates
		Location lastKnownLocation = getLocation();
		// With a fix, the coordinates are stored and a geocoder task runs. Without one, both
		// coordinates are set to 0 rather than keeping the previous values.
		if (lastKnownLocation != null) {
			RCGlobal.getInstance().setLatitude(lastKnownLocation.getLatitude());
			RCGlobal.getInstance().setLongitude(lastKnownLocation.getLongitude());

			// Store the location name
			AsyncTaskGeocoder asyncGeocoder = new AsyncTaskGeocoder(this);
			asyncGeocoder.execute();
		} else {
			RCGlobal.getInstance().setLongitude(0);
			RCGlobal.getInstance().setLatitude(0);
		}
		
		// This runs on every resume, with or without a fix. listener calls it again once a network
		// update arrives.
		HomePhoneFragment homePhoneFragment = (HomePhoneFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
		homePhoneFragment.refactorAroundMe();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}

	/**
	 * Display actualites
	 * 
	 * @param v
	 */
	public void displayActualites(View v) {
		// Only the first news item is opened. Nothing happens when the list is null or empty.
		if (RCGlobal.getInstance().getActualites() != null 
				&& RCGlobal.getInstance().getActualites().size() > 0) {
			Intent intent = new Intent(this, ActualiteActivity.class);
			intent.putExtra(RCConstants.EXTRA_ACTUALITE, RCGlobal.getInstance().getActualites().get(0));
			startActivity(intent);
		}
	}

	/**
	 * Display etablissements around me
	 * 
	 * @param v
	 */
	public void searchAroundMe(View v) {
		Intent intent = new Intent(this, PhoneListEtablissementsActivity.class);
		intent.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME);
		startActivity(intent);
	}
	
	/**
	 * Display etablissements by zones (contientes and continents)
	 * 
	 * @param v
	 */
	public void searchByDestination(View v) {
		Intent intent = new Intent(this, ListRegionsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Display etablissements by name
	 * 
	 * @param v
	 */
	public void searchByName(View v) {
		Intent intent = new Intent(this, PhoneListEtablissementsActivity.class);
		intent.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_SEARCH);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity that sets result data closes the home screen too. A result
		// without data leaves it open.
		if (data != null) {
			finish();
		}
	}

	/**
	 * Type 0 starts a TYPE_JSON_UPDATE parse, and when that ends it starts
	 * TYPE_JSON_SAVE_ETABLISSEMENTS. Other types end the chain. The static reference is dropped on
	 * every call, so afterwards tryAndCancelREquest does nothing.
	 */
	@Override
	public void jsonParsingEnded(int type) {
		asyncUpdateRequest = null;
		if(type == 0){
			AsyncTaskJsonParser asyncZones = new AsyncTaskJsonParser(this);
			asyncZones.execute(-1,AsyncTaskJsonParser.TYPE_JSON_UPDATE);
		}
		// The merged list is kept for the next start
		else if(type == AsyncTaskJsonParser.TYPE_JSON_UPDATE){
			new AsyncTaskJsonParser(this).execute(-1,AsyncTaskJsonParser.TYPE_JSON_SAVE_ETABLISSEMENTS);
		}
	}
	
	public Location getLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		Location lastKnownLocation = null;
		// get last known position from gps
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		// if last known is under an hour, use it; otherwise request network updates
		if (lastKnownLocation != null
				&& (new Date().getTime() - lastKnownLocation.getTime()) / (60 * 1000) <= 60) {
			RCGlobal.getInstance().setLatitude(lastKnownLocation.getLatitude());
			RCGlobal.getInstance().setLongitude(lastKnownLocation.getLongitude());
		} else {
			try {
				// requestLocationUpdates throws IllegalArgumentException when the network provider
				// does not exist. The exception is only printed, and no listener is registered.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 1000f, listener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		return lastKnownLocation;
	}
}

package com.dorsatix.android.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.fragments.RCMapFragment;
import com.dorsatix.android.fragments.TabletListEtablissementsFragment;

import java.util.Date;

/**
 * This activity displays the search list and the map on tablets
 * 
 * @see HomeTabletActivity
 */
public class SearchTabletActivity extends RCFragmentActivity {
    
    /** The location manager */
    private LocationManager locationManager;
    private RCMapFragment mapFragment;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without calling super leaves the action bar with no menu items.
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.fragment_home_worldwide);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        
        launchLocation();
        loadMap();
        loadSearch();
       
        
    }
    
    public void loadMap() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        
        // A map fragment already in the container, such as one restored after recreation, is
        // reused. The transaction is still committed even when nothing was added.
        mapFragment = (RCMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        if (mapFragment == null) {
            mapFragment = new RCMapFragment();
            mapFragment.setAllGesturesEnabled(true)
            .setZoomControlsEnabled(true)
            .setMyLocationButtonEnabled(RCGlobal.getInstance().isLocalizationAllowed(getApplicationContext()))
            .withCurrentPosition(RCGlobal.getInstance().isLocalizationAllowed(getApplicationContext()))
            .setIsEtablissementClickable(true);

            fragmentTransaction.replace(R.id.fragment_map, mapFragment);
        }
        fragmentTransaction.commit();
       
    }
    
    public void loadSearch() {
    	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        
      Fragment fragment = new TabletListEtablissementsFragment();
      Bundle bundleParam = new Bundle();
      // Type 3 is also the type for which PhoneListEtablissementsActivity shows no menu.
      bundleParam.putInt(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_SEARCH);
		fragment.setArguments(bundleParam);
        
		// replace swaps in a fresh list fragment on each call rather than stacking a second one.
		fragmentTransaction.replace(R.id.home_left_fragment, fragment, "TAG");
        fragmentTransaction.commit();
       
    }

    @Override
    public void onStart() {
        super.onStart();

        mGaTracker.sendView("/Recherche");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    	
    	// Without any enabled provider, the position is reset
    	// Else, we look for a location
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	RCGlobal.getInstance().setLongitude(0);
        	RCGlobal.getInstance().setLatitude(0);
        } else {
        	launchLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Be sure to unregister the location listener
        if (locationManager != null) {
            // Pairs with requestLocationUpdates in launchLocation, so no updates arrive once the
            // activity is hidden.
            locationManager.removeUpdates(listener);
        }
    }
    
    public void launchLocation() {
    	locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        
    	// Get the last known location
        Location lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A GPS fix past the hour accepted below counts as none, so the network one is tried
        if (lastLoc != null && new Date().getTime() - lastLoc.getTime() < 61 * 60 * 1000) {
            // Location found
        	RCGlobal.getInstance().setLatitude(lastLoc.getLatitude());
        	RCGlobal.getInstance().setLongitude(lastLoc.getLongitude());

        } else {
        	// Try the Network provider to be sure
            lastLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        
        
        // If we have a location
        boolean updateLatLng = false;
        
        if (lastLoc != null) {
            // Calculate the age of the location in minutes
        	Date before = new Date(lastLoc.getTime());
        	Date now = new Date();
        	      	
        	long diff = now.getTime() - before.getTime();
        	
        	// A fix taken 90 minutes ago gives 5,400,000 ms and 90 minutes, so it is rejected.
        	// Because of integer division, a fix up to 60 minutes 59 seconds old still passes.
        	long diffMinutes = diff / (60 * 1000);
            // Filter out locations that are more than 1 hour old
            boolean lessThanAnHour = (diffMinutes <= 60);
            if (lessThanAnHour) {
                // Location is acceptable
            	updateLatLng = true;
            	
            	RCGlobal.getInstance().setLatitude(lastLoc.getLatitude());
            	RCGlobal.getInstance().setLongitude(lastLoc.getLongitude());
            }
        }

        if (!updateLatLng) {
            // Either we have no location, or the location is too old, so start a
            // listener to retrieve a fresh location
            locationManager.requestLocationUpdates(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 10000, 1000, listener);
        }
    }
    
    public RCMapFragment getMapFragment() {
        // Null until loadMap has run in onCreate.
        return mapFragment;
    }

    /**
     * Listener for the LocationManager
     * When a new location is received, it is stored in the global state and the updates are stopped
     */
    private final LocationListener listener = new LocationListener() {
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
        public void onLocationChanged(Location location) {
           // Location has changed
        	RCGlobal.getInstance().setLatitude(location.getLatitude());
        	RCGlobal.getInstance().setLongitude(location.getLongitude());
           
            // One fix is enough, so the listener unregisters itself. Updates stop until
            // launchLocation runs again.
            locationManager.removeUpdates(listener);
        }
    };


}

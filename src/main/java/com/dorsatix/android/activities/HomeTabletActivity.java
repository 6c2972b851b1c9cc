/*
 * Tablet home screen built from action bar tabs. Worldwide is always present, Around me only while
 * a position is known and localisation is allowed, and News once newsAdded is called. Like the
 * phone screen, it starts a background update whose parser steps chain through jsonParsingEnded,
 * and each resume refreshes the position in RCGlobal through getLocation. aroundMeTabDisplayed
 * tracks whether Around me is in the bar: onResume removes the tab and listener puts it back after
 * a network fix. Back presses unwind overlays, then tab back stacks, then the tab selection,
 * before leaving the screen.
 */
package com.dorsatix.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.fragments.AroundMeFragment;
import com.dorsatix.android.fragments.HomeActualitesFragment;
import com.dorsatix.android.fragments.HomeGlobalFragment;
import com.dorsatix.android.fragments.HomeWorldwideFragment;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AsyncTaskGeocoder;
import com.dorsatix.android.utils.AsyncTaskJsonParser;
import com.dorsatix.android.utils.AsyncTaskUpdateRequest;

import java.util.Date;

public class HomeTabletActivity extends RCFragmentActivity implements JsonParserInterface {

	/**
	 * These tags also serve as fragment tags, so getCurrentFragment and listener find each tab's
	 * fragment by them.
	 */
	private static final String TAG_WORLDWIDE = "WORLDWIDE",
			TAG_AROUND_ME = "AROUND_ME", TAG_NEWS = "NEWS";
	/**
	 * Around me always sits at index 1, right after Worldwide, both when it is first created and
	 * when it is re-added.
	 */
	private static final int TAB_POSITION_WORLDWIDE = 0, TAB_POSITION_AROUND_ME = 1;
	
	private static AsyncTaskUpdateRequest asyncUpdateRequest;
	
	private LocationManager locationManager;
	
	/**
	 * The flag starts true because onCreate adds the Around me tab. It must match the bar, or
	 * removeTabAt and the tab count check in newsAdded would hit the wrong tab.
	 */
	private boolean aroundMeTabDisplayed = true;
	
	public static void tryAndCancelREquest(){
		if(asyncUpdateRequest != null){
			asyncUpdateRequest.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create tabs
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Worldwide tab
		ActionBar.Tab tabWorldwide = actionBar
				.newTab()
				.setText(getString(R.string.home_tab_worldwide))
				.setTabListener(
						new TabListener<HomeWorldwideFragment>(this,
								TAG_WORLDWIDE, HomeWorldwideFragment.class))
				.setIcon(R.drawable.actionbar_worldwide).setTag(TAG_WORLDWIDE);
		
		// Around me tab
		ActionBar.Tab tabAroundMe = actionBar
				.newTab()
				.setText(getString(R.string.home_tab_around_me))
				.setTabListener(
						new TabListener<AroundMeFragment>(this, TAG_AROUND_ME,
								AroundMeFragment.class))
				.setIcon(R.drawable.actionbar_around_me)
				.setTag(TAG_AROUND_ME);
		
		// Add tabs
		actionBar.addTab(tabWorldwide, TAB_POSITION_WORLDWIDE);
		actionBar.addTab(tabAroundMe, TAB_POSITION_AROUND_ME);
		
		//call for update
		asyncUpdateRequest = new AsyncTaskUpdateRequest(this);
		asyncUpdateRequest.execute("http://api.service.example/YOUR_API_KEY/members?lang="+RCGlobal.getInstance().getCurrentLanguageId()+"&date=16/02/2015");
	}

	@Override
	public void onStart() {
		super.onStart();
        mGaTracker.sendView("/Accueil");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Define a listener that responds to location updates
		Location lastKnownLocation = getLocation();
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

		// Remove around me tab without a fix or where localisation is refused
		if (aroundMeTabDisplayed && (lastKnownLocation == null || !RCGlobal.getInstance().isLocalizationAllowed(this))) {
			getSupportActionBar().removeTabAt(TAB_POSITION_AROUND_ME);
			aroundMeTabDisplayed = false;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}
	
	// Define a listener that responds to location updates
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			RCGlobal.getInstance().setLatitude(location.getLatitude());
			RCGlobal.getInstance().setLongitude(location.getLongitude());
			
			// When we have the location, we can remove the GPS listener
			locationManager.removeUpdates(listener);
			
			// Add around me tab
			aroundMeAdded();
			// and the around-me entry of the Worldwide footer
			Fragment worldwide = getSupportFragmentManager().findFragmentByTag(TAG_WORLDWIDE);
			// The nested HomeGlobalFragment is refreshed only when the Worldwide fragment exists
			// and the nested fragment has a view. A detached tab's fragment has no view.
			HomeGlobalFragment global = worldwide == null ? null : (HomeGlobalFragment) worldwide.getChildFragmentManager().findFragmentByTag(HomeWorldwideFragment.TAG_GLOBAL);
			if (global != null && global.getView() != null) {
				global.refactorAroundMe();
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
	};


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

		// get last known position from network
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			if (lastKnownLocation == null) {
				lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// check time
			if (lastKnownLocation == null) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 1000f, listener);
			} else {
				long diff = new Date().getTime() - lastKnownLocation.getTime();
				long diffMin = diff / (60 * 1000);

				// if last known is older than an hour, request updates
				if (diffMin > 60) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000L, 1000f, listener);
				}
			}
		}
		
		return lastKnownLocation;
	}
	
	/**
	 * Each tab keeps one fragment instance. The first selection creates it and adds it to the
	 * content view under the tab's tag, and later selections reattach it. Unselecting detaches it,
	 * which tears down its view but keeps the instance for the next visit.
	 */
	public class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back unwinds in order. First it removes the getOverallFragment result if that is
		// visible, then it pops the selected tab's child back stack. Next, it leaves the screen
		// only from Worldwide, and from any other tab it returns to Worldwide instead.
		Fragment overallFragment = getOverallFragment();
		if (overallFragment != null && overallFragment.isVisible()){
			getSupportFragmentManager().beginTransaction().remove(overallFragment).commit();
		} else if (getCurrentFragment() != null && getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
        	getCurrentFragment().getChildFragmentManager().popBackStackImmediate();
        } else {
        	if (TAG_WORLDWIDE.equals(getSupportActionBar().getSelectedTab().getTag())) {
        		super.onBackPressed();
        	} else {
        		getSupportActionBar().setSelectedNavigationItem(TAB_POSITION_WORLDWIDE);
        	}
        }
	}
	
	private Fragment getCurrentFragment() {
		// This matches the tag that TabListener used when adding the fragment, so the lookup
		// returns null before a tab's first selection.
		String tagName = (String) getSupportActionBar().getSelectedTab().getTag();
		return getSupportFragmentManager().findFragmentByTag(tagName);
	}
	
	public void newsAdded() {
		ActionBar actionBar = getSupportActionBar();
		// The full count is 3 tabs with Around me and 2 without, and the check stops a second News
		// tab from being added. For example, Worldwide plus Around me gives 2 < 3, so News is
		// added, and a later call sees 3 and does nothing.
		if ((actionBar.getTabCount() < 3 && aroundMeTabDisplayed) || (actionBar.getTabCount() < 2 && !aroundMeTabDisplayed)) {
			// News tab
			ActionBar.Tab tabNews = actionBar
					.newTab()
					.setText(getString(R.string.home_tab_news))
					.setTabListener(new TabListener<HomeActualitesFragment>(this, TAG_NEWS, HomeActualitesFragment.class))
					.setIcon(R.drawable.actionbar_news).setTag(TAG_NEWS);
			actionBar.addTab(tabNews);
			// The options menu is rebuilt after the tab set changes.
			supportInvalidateOptionsMenu();
		}
	}
	
	private void aroundMeAdded() {
		ActionBar actionBar = getSupportActionBar();
		// The tab is inserted back at index 1, so it lands between Worldwide and any News tab
		// added meanwhile.
		if (!aroundMeTabDisplayed && RCGlobal.getInstance().isLocalizationAllowed(this)) {
			// Around me tab
			ActionBar.Tab tabAroundMe = actionBar
					.newTab()
					.setText(getString(R.string.home_tab_around_me))
					.setTabListener(
							new TabListener<AroundMeFragment>(this, TAG_AROUND_ME, AroundMeFragment.class))
					.setIcon(R.drawable.actionbar_around_me).setTag(TAG_AROUND_ME);
			actionBar.addTab(tabAroundMe, TAB_POSITION_AROUND_ME);
			aroundMeTabDisplayed = true;
			supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent returns the screen to the Worldwide tab. setIntent makes later getIntent
		// calls see the new intent instead of the launching one.
		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(TAB_POSITION_WORLDWIDE));
		
		// Replace old intent
		setIntent(intent);
	}
}

/*
 * Shows the list of news items. The ParcelableArrayList under EXTRA_ACTUALITES in the launching
 * intent is forwarded as the argument of a ListActualitesFragment placed in actualites_fragment.
 * The action bar gets the short logo and the news title, and each start reports the
 * "/Plus_ActuList" view through the inherited mGaTracker.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.fragments.ListActualitesFragment;

public class ActualitesActivity extends RCFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualites);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ListActualitesFragment actualitesFragment = new ListActualitesFragment();
	    Bundle bundle = new Bundle();
	    // The list is passed through as received, so a missing extra reaches the fragment as null.
	    bundle.putParcelableArrayList(RCConstants.EXTRA_ACTUALITES, getIntent().getParcelableArrayListExtra(RCConstants.EXTRA_ACTUALITES));
	    actualitesFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.actualites_fragment, actualitesFragment);
		fragmentTransaction.commit();
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_shortsize));
		getSupportActionBar().setTitle(R.string.menu_actualites);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, including a return from another screen, so one visit can
		// report several views.
		mGaTracker.sendView("/Plus_ActuList");
	}
	

}

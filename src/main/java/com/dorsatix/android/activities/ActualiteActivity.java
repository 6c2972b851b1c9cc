/*
 * Shows a single news item. The Parcelable passed under EXTRA_ACTUALITE in the launching intent
 * becomes the argument of an ActualiteFragment, which is placed in the actualite_fragment
 * container. The action bar gets the short logo and the news title.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.fragments.ActualiteFragment;

public class ActualiteActivity extends RCFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualite);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ActualiteFragment actualiteFragment = new ActualiteFragment();
	    Bundle bundle = new Bundle();
	    // If the extra is missing, getParcelableExtra returns null, so the fragment gets an
	    // argument bundle that holds null under that key.
	    bundle.putParcelable(RCConstants.EXTRA_ACTUALITE, getIntent().getParcelableExtra(RCConstants.EXTRA_ACTUALITE));
	    actualiteFragment.setArguments(bundle);
		// When the activity is recreated, replace swaps the restored fragment for the fresh one.
		// Using add instead would stack a second copy in the container.
		fragmentTransaction.replace(R.id.actualite_fragment, actualiteFragment);
		fragmentTransaction.commit();
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_shortsize));
		getSupportActionBar().setTitle(R.string.menu_actualites);
	}
	

}

/*
 * Language screen whose content comes entirely from the activity_lang layout. This class only sets
 * the short logo and the language title on the action bar, and reports "/Plus_Langues" on every
 * start.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;

public class LangActivity extends RCFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lang);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_shortsize));
		getSupportActionBar().setTitle(R.string.menu_lang);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mGaTracker.sendView("/Plus_Langues");
	}

}

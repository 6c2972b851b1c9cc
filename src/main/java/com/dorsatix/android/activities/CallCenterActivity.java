/*
 * Sets the call center layout as the content of an RCFragmentActivity; the fragment inflated from
 * that layout does the rest of the work.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;

/**
 * Hosts the CallCenterFragment of its layout, which reads "ID_ETABLISSEMENT" from this
 * activity's intent.
 */
public class CallCenterActivity extends RCFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_center);
	}
}

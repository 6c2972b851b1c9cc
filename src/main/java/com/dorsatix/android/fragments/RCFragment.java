/*
 * Gives the app's fragments two helpers that go through the hosting activity: forwarding analytics
 * events and showing a long toast when data fails to load.
 */
package com.dorsatix.android.fragments;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;

/**
 * Base of the app's fragments; they are hosted by an RCFragmentActivity.
 */
public class RCFragment extends Fragment {

	/**
	 * Sends an analytics event through the hosting activity's tracker.
	 */
	protected void sendEvent(String category, String action) {
		((RCFragmentActivity) getActivity()).sendEvent(category, action);
	}

	/**
	 * Tells the user that the data could not be loaded.
	 */
	protected void showErrorLoadDatas() {
		// Uses the activity as the context, so it must be called only while the fragment is
		// attached.
		Toast.makeText(getActivity(), R.string.error_with_data, Toast.LENGTH_LONG).show();
	}
}

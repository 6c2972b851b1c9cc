/*
 * Runs once per process, before any activity. It creates the RCGlobal singleton with the
 * Application as context and stores the display's scaled density for DeviceManager.
 */
package com.dorsatix.android.application;

import android.app.Application;

import com.dorsatix.android.utils.DeviceManager;

/**
 * The application: gives RCGlobal its context before any activity starts.
 */
public class RCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RCGlobal.getInstance(this);
		DeviceManager.setScaledDensity(getResources().getDisplayMetrics().scaledDensity);
	}
}

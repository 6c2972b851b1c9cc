/*
 * Two text fields filled by Gson from keys with the same names; both stay null when their key is
 * absent.
 */
package com.dorsatix.android.bean;

/**
 * The latest version of the app in the store, read with Gson.
 */
public class Version {

	private String version;
	private String release_notes;

	public String getVersion() {
		return version;
	}

	public String getRelease_notes() {
		return release_notes;
	}
}

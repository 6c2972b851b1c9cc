/*
 * Static helper that sends a view intent for a market details URI built from a package name; the
 * caller's context starts the activity.
 */
package com.dorsatix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

	/**
	 * Opens the store page of the given package.
	 */
	public static void installApp(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		context.startActivity(intent);
	}
}

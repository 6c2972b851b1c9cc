/*
 * Full-screen interstitial showing the image of RCGlobal's current interstitial, recording the
 * time it opens in preferences. The image loads behind a progress bar, and once it arrives a
 * one-shot timer closes the screen after the configured number of seconds. Tapping the image opens
 * its URL in a viewing app, and the close button finishes at once.
 */
package com.dorsatix.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialActivity extends Activity{
	
	private View.OnClickListener onInterstitialClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    // The URL is read from RCGlobal at tap time, not when the screen was created.
		    intent.setData(Uri.parse(RCGlobal.getInstance().getInterstitial().getUrl()));
		    startActivity(intent);
		}
	};
	
	private View.OnClickListener onCloseClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dismissModal();
		}
	};
	
	private BitmapAjaxCallback onBitmapLoaded = new BitmapAjaxCallback(){
		@Override
		public void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {
			iv.setImageBitmap(bm);
			// Close automatically after the configured display time
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
			  @Override
			  public void run() {
				  dismissModal();
				  // Ends the timer's thread once its one task has run
				  timer.cancel();
			  }
			}, (Integer.parseInt(RCGlobal.getInstance().getInterstitial().getDisplay_seconds())*1000));
		}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstitial);
		
		// The time is stored as epoch milliseconds under DATE_LAST_INTERSTITIAL each time the
		// activity is created, including recreation.
		RCGlobal.getInstance().getPrefs().edit().putLong(RCConstants.DATE_LAST_INTERSTITIAL, new Date().getTime()).commit();
		
		AQuery aq = new AQuery(findViewById(android.R.id.content));
		
		
		aq.id(R.id.activity_interstitial_image).progress(R.id.activity_interstitial_progress_bar).image(RCGlobal.getInstance().getInterstitial().getImage_url(), true, true, 0, 0, onBitmapLoaded);
		aq.id(R.id.activity_interstitial_image).clicked(onInterstitialClick);
		aq.id(R.id.activity_interstitial_close).clicked(onCloseClick);
	}
	
	private void dismissModal(){
		finish();
	}

	
}

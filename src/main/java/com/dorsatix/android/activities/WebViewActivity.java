/*
 * Shows a web page whose URL comes from the WEB_URL intent extra. The action bar title is chosen
 * from words in that URL. An indeterminate spinner is shown on resume and hidden when the page
 * finishes loading. When the activity is recreated from saved state, the stored locale is put back
 * before anything is inflated.
 */
package com.dorsatix.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;

/**
 * This activity displays the legal mentions and the credits
 *
 */
public class WebViewActivity extends RCFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Retrieve the state of the application by recreating the current language, before the
    	// layout and the title are read
    	// If we don't do this, the language of the activity isn't the good one
    	if(savedInstanceState != null) {
    		DisplayMetrics dm = getResources().getDisplayMetrics();
    		Configuration conf = getResources().getConfiguration();
    		conf.locale = RCGlobal.getInstance().getLocale();
    		getResources().updateConfiguration(conf, dm);
    	}

    	setContentView(R.layout.activity_webview);
    	getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_shortsize));
    	// The URL is matched by substring, and "credit" is tested first, so a URL holding both
    	// words gets the credits title.
    	if((getIntent().getStringExtra(RCConstants.WEB_URL) != null) && (getIntent().getStringExtra(RCConstants.WEB_URL).contains("credit"))){
    		getSupportActionBar().setTitle(R.string.menu_credits);
    	}else if((getIntent().getStringExtra(RCConstants.WEB_URL) != null) && (getIntent().getStringExtra(RCConstants.WEB_URL).contains("legal"))){
    		getSupportActionBar().setTitle(R.string.menu_legal);
    	}else {
    		// If the URL matches neither word or is absent, the title is blank and the long logo
    		// replaces the short icon set above.
    		getSupportActionBar().setTitle("");
            getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.logo_longsize));	
    	}
    	
    	WebView webView = (WebView) findViewById(R.id.webview);
    	// Loading must start after the client is set, or onPageFinished would not reach this
    	// callback.
    	webView.setWebViewClient(new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
    		}
    	});
    	webView.loadUrl(getIntent().getStringExtra(RCConstants.WEB_URL));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is shown on each resume and hidden only by onPageFinished above.
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        
    }
    
}

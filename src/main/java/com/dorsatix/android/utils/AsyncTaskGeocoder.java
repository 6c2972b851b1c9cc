package com.dorsatix.android.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.interfaces.JsonParserInterface;

import java.io.IOException;
import java.util.List;

/**
 * AsyncTask that resolves the global position into an address and stores it
 * into the global object
 *
 */
public class AsyncTaskGeocoder extends AsyncTask<String, String, Object> {

	private JsonParserInterface parserInterface;
	
	public AsyncTaskGeocoder(JsonParserInterface parserInterface) {
		super();
		this.parserInterface = parserInterface;
	}

	@Override
	protected Object doInBackground(String... params) {
		Geocoder geocoder;
	    List<Address> addresses;
	    
	    try {
	    	// The lookup is skipped when both coordinates are 0.0, which stands for no location known.
	    	if (RCGlobal.getInstance().getLatitude() != 0.0 || RCGlobal.getInstance().getLongitude() != 0.0) {
	    		// The listener must be an Activity, since it is cast to one for the Geocoder
	    		// context.
	    		geocoder = new Geocoder((Activity)parserInterface, RCGlobal.getInstance().getLocale());
	    		addresses = geocoder.getFromLocation(RCGlobal.getInstance().getLatitude(), RCGlobal.getInstance().getLongitude(), 1);
	    		
	    		// Only the first of at most one returned address is stored; an empty result leaves
	    		// the global address unchanged.
	    		if (addresses != null && addresses.size() > 0) {
		    		RCGlobal.getInstance().setAddress(addresses.get(0));
	    		}

	    	}
	    } catch (IOException e) {              
	        e.printStackTrace();
	    }
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// -1 identifies this task to the listener, whether or not an address was found.
		parserInterface.jsonParsingEnded(-1);
	}
	

}

package com.dorsatix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AsyncTaskCurrencyRequest;
import com.dorsatix.android.utils.AsyncTaskJsonParser;
import com.dorsatix.android.webservices.RCLoader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is the starting point.
 *
 */
public class SplashScreenActivity extends ActionBarActivity implements JsonParserInterface, LoaderManager.LoaderCallbacks<RCLoader.RESTResponse> {

	/**
	 * Uses RCLoader's class name, so log lines from here appear under the loader's tag.
	 */
	protected final static  String      TAG             = RCLoader.class.getName();
    private static final String ARGS_URI = "ARGS_URI";
    private static final String ARGS_PARAMS = "ARGS_PARAMS";
    private static final String ARGS_METHOD = "ARGS_METHOD";
    /**
     * Formats as dd/MM/yyyy, e.g. 30/01/2013. SimpleDateFormat is not thread-safe, so this shared
     * instance must stay on one thread.
     */
    private final static SimpleDateFormat FORMATTER				= new SimpleDateFormat("dd/MM/yyyy");
	ProgressBar pgBar = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	
    	
    	// Landscape orientation on tablets, portrait otherwise
    	if(RCGlobal.getInstance().isTablet()) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	else {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	
    	//  Change the language
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	Configuration conf = getResources().getConfiguration();
    	// The locale is applied before setContentView so the layout inflates with strings in the
    	// chosen language.
    	conf.locale = RCGlobal.getInstance().getLocale();
    	getResources().updateConfiguration(conf, dm);
    	
    	 // Set the content of the app
        setContentView(R.layout.activity_splash_screen);

        pgBar =  (ProgressBar)findViewById(R.id.activity_progress_bar_splash_screen);
        
        TextView text = (TextView) findViewById(R.id.activity_splashscreen_text);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        
        int screenLayout = getResources().getConfiguration().screenLayout;

        // Large and xlarge screens get a bigger top margin
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	// Heights are in pixels: a 1280-pixel display gives a 410 top margin here (1280 × 0.32
        	// = 409.6) and 371 on smaller screens (1280 × 0.29).
        	params.setMargins(0, (int) Math.round(display.getHeight() * 0.32), 0, 0);               
        } else {
        	params.setMargins(0, (int) Math.round(display.getHeight() * 0.29), 0, 0);
        }
        
        text.setLayoutParams(params);
        
        AsyncTaskJsonParser asyncEtablissement = new AsyncTaskJsonParser(this);
        
        // The raw file name carries the language id. getIdentifier returns 0 when no such resource
        // exists. The second element tells the parser which type to report back to
        // jsonParsingEnded: the list saved at the last update when there is one, else the raw file.
        boolean saved = new File(jsonCacheDir(), "etabs.json").exists();
        asyncEtablissement.execute(new Integer[]{getResources().getIdentifier("etablissements_lang" + RCGlobal.getInstance().getCurrentLanguageId(), "raw", "com.dorsatix.android"), saved ? AsyncTaskJsonParser.TYPE_JSON_READ_ETABLISSEMENTS : AsyncTaskJsonParser.TYPE_JSON_ETABLISSEMENT});
        
        // The currency request runs when no list is held or when the held list is empty; a loaded
        // list skips it.
        if((RCGlobal.getInstance().getCurrencies() == null) || RCGlobal.getInstance().getCurrencies().size() == 0){
        	Log.e("currency1","currencies.json");
        	 AsyncTaskCurrencyRequest async = new AsyncTaskCurrencyRequest(this);
        	String apiUrl = "http://api.hotel-guide.example/API_KEY/currencies.json";
            
        	async.execute(new String[]{apiUrl});
        }

	}
    
    /**
     * This method launches the other activities for the rest of the app
     */
	public void dismissSplashScreen(){
		// Check whether the user allowed the use of its localization
		RCGlobal.getInstance().isLocalizationAllowed(this);
		
		// Search for an intent
		Intent startIntent = getIntent();
		if ((startIntent.getAction()).equals(Intent.ACTION_VIEW)) {

			// A VIEW intent is a deep link: its data URI, as text, becomes the establishment id,
			// and the home screen is skipped.
			Intent etablissementIntent = new Intent(this, EtablissementActivity.class);
			
			
			// Send information on the next intent, in the case of the deep linking
			etablissementIntent.putExtra(RCConstants.ID_ETABLISSEMENT, startIntent.getData().toString());
		        
			startActivity(etablissementIntent);
		}
		else {
			// If the user is on a tablet, we launch the tablet activity
			Intent intent;
			if(RCGlobal.getInstance().isTablet()) {
				
				intent = new Intent(this, HomeTabletActivity.class);
			}
			// Else, we launch the smartphone activity
			else {

				intent = new Intent(this, HomePhoneActivity.class);
			}

			startActivity(intent);
		}

		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}


	/**
	 * CallBacks of the threads
	 * Check if the parsed file is the establishments file and parse the zones file
	 * Check if the parsed file is the zones file and parse the countries file
	 * Check if the parsed file is the countries file and parse the call centers file
	 * Check if the parsed file is the call centers file and display the home activity
	 */
	@Override
	public void jsonParsingEnded(int type) {		
		// Each parse starts the next one from this callback, so the files are always read one
		// after another in this order.
		if(type == AsyncTaskJsonParser.TYPE_JSON_ETABLISSEMENT) {
			
			// When we have finished parsing the establishments
			// call the async task for the zone file
			AsyncTaskJsonParser asyncZones = new AsyncTaskJsonParser(this);
			asyncZones.execute(new Integer[]{getResources().getIdentifier("zones_lang" + RCGlobal.getInstance().getCurrentLanguageId(), "raw", "com.dorsatix.android"), AsyncTaskJsonParser.TYPE_JSON_ZONE});
	
		} 
		else if(type == AsyncTaskJsonParser.TYPE_JSON_READ_ETABLISSEMENTS)
		{
			// Starts the members download as loader 7. Its result is parsed as TYPE_JSON_UPDATE,
			// which then rejoins the chain at zones.
			getUpdateEtabs();
		}
		else if(type == AsyncTaskJsonParser.TYPE_JSON_UPDATE) {
			// save date
			 Date  date = new Date();
			// utilisation du formateur
			String stringDate = FORMATTER.format(date);
			// Stored as dd/MM/yyyy text. commit() writes synchronously before the zone parse
			// starts.
			RCGlobal.getInstance().getPrefs().edit().putString(RCConstants.PREFS_LAST_UPDATE, stringDate).commit();
			// call the async task for the zone file
			AsyncTaskJsonParser asyncZones = new AsyncTaskJsonParser(this);
			asyncZones.execute(new Integer[]{getResources().getIdentifier("zones_lang" + RCGlobal.getInstance().getCurrentLanguageId(), "raw", "com.dorsatix.android"), AsyncTaskJsonParser.TYPE_JSON_ZONE});	
		}
		else if(type == AsyncTaskJsonParser.TYPE_JSON_ZONE) {
			
			// When we have finished parsing the zones
			// call the async task for the country file
			AsyncTaskJsonParser asyncZones = new AsyncTaskJsonParser(this);
			// The countries file has no language suffix, unlike the others.
			asyncZones.execute(new Integer[]{getResources().getIdentifier("countries", "raw", "com.dorsatix.android"), AsyncTaskJsonParser.TYPE_JSON_COUNTRIES});
			
		} 
		else if(type == AsyncTaskJsonParser.TYPE_JSON_COUNTRIES) {
			
			// When we have finished parsing the countries
			// call the async task for the call centers file
			AsyncTaskJsonParser asyncCallcenter = new AsyncTaskJsonParser(this);
			// Call centers are keyed by the language string, not by the numeric id used above.
			asyncCallcenter.execute(new Integer[]{getResources().getIdentifier("callcenters_" + RCGlobal.getInstance().getCurrentLanguageString(), "raw", "com.dorsatix.android"), AsyncTaskJsonParser.TYPE_JSON_CALL_CENTERS});
		} 
		// If the type is a call center, it means that we have parsed all the JSON files
		else if(type == AsyncTaskJsonParser.TYPE_JSON_CALL_CENTERS) {
			
			// We dismiss the splash screen
			this.dismissSplashScreen();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Puts back the image that onStop cleared
		((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.logo_longsize);
		
		GoogleAnalytics.getInstance(this).getTracker(this).sendView("/Lancement_App");
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    ImageView imageView = (ImageView)findViewById(R.id.imageView1);
	    
	    // Clears the image once the activity is hidden so the view no longer refers to the splash
	    // bitmap.
	    imageView.setImageBitmap(null);
	}
	
	/**
     * Launch an operation.
     * 
     * @param id
     *            The operationId.
     */
    protected void launchOperation(int id, Bundle args) {
    	
    	displayProgressBar(true);
        // initLoader on an existing id keeps the old loader and ignores the new args.
        // restartLoader forces a fresh request with them.
        if (getSupportLoaderManager().getLoader(id) == null) {
            getSupportLoaderManager().initLoader(id, args, this);
        } else {
            getSupportLoaderManager().restartLoader(id, args, this);
        }
    }
    
    @Override
    public Loader<RCLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        RCLoader retour = null;
        
        // Without both the URI and the params no loader is built, and null is returned.
        if (args != null && args.containsKey(ARGS_URI) && args.containsKey(ARGS_PARAMS)) {
            Uri action = args.getParcelable(ARGS_URI);
            Bundle params = args.getParcelable(ARGS_PARAMS);
            retour = new RCLoader(this, RCLoader.stringToVerb(args.getString(ARGS_METHOD)), action, params);
        }

        return retour;
    }

    @Override
    public void onLoaderReset(Loader<RCLoader.RESTResponse> loader) {
    	
		// Hide the progress bar when no loader is running anymore
		if(!getSupportLoaderManager().hasRunningLoaders())
		{
			displayProgressBar(false);
		} else {
			displayProgressBar(true);
		}
        Log.d(TAG, "Reset");
    }

    @Override
    public void onLoadFinished(Loader<RCLoader.RESTResponse> loader, RCLoader.RESTResponse data) {
    	
        int id = data.getId();
        int code = data.getCode();
        String jsonData = data.getData();

        displayProgressBar(false);
        
        if(jsonData != null)
        {
        	// 200 and 201 hand their body to requestSuccess; any other code reaches it without the
        	// body, as when the server does not answer, so the chain goes on.
        	switch (code)
        	{
        		case HttpURLConnection.HTTP_OK:
        		case HttpURLConnection.HTTP_CREATED:
        			requestSuccess(id, jsonData);
        			break;
        		default:
        				requestSuccess(id, null);
        				break ;
        	}
        }
        else
        {
            String message = "";
            
            Log.d(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            
            // A null body still reaches requestSuccess, so for loader 7 the chain continues and
            // the splash can still close.
            requestSuccess(id, jsonData);
               
        }
        
    }
    
    public void requestSuccess(int id, String data)
    {

    	// 7 is the loader id of the establishments update
    	if(id == RCConstants.REQUEST_OPERATION_ETABLISSEMENT_UPDATE){
    		// The answer is written where the TYPE_JSON_UPDATE parse reads it
    		if(data != null) {
    			File cacheDir = jsonCacheDir();
    			cacheDir.mkdirs();
    			try {
    				FileWriter writer = new FileWriter(cacheDir + "/etabs_update.json");
    				writer.write(data);
    				writer.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		// call the async task for the update
			AsyncTaskJsonParser asyncZones = new AsyncTaskJsonParser(this);
			// Only loader id 7 is handled; its result starts the TYPE_JSON_UPDATE parse, whose
			// callback records the update date.
			asyncZones.execute(new Integer[]{-1, AsyncTaskJsonParser.TYPE_JSON_UPDATE});	
    	}
    
    }
    
    /** The folder of the saved list and of the update that is merged into it. */
    private static File jsonCacheDir() {
    	return new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/dorsatix/data/com.dorsatix.android/cache/json");
    }

    public void getUpdateEtabs() {

		Bundle params = new Bundle();
		Log.e("lang", "" + RCGlobal.getInstance().getCurrentLanguageId());
		params.putInt(RCConstants.EXTRA_LANG, RCGlobal.getInstance().getCurrentLanguageId());
		// The date is sent in the same dd/MM/yyyy pattern as FORMATTER.
		params.putString(RCConstants.EXTRA_DATE, "30/01/2013");
		Bundle args = new Bundle();
		args.putParcelable(ARGS_URI, Uri.parse("http://api.hotel-guide.example/API_KEY/members"));
		args.putParcelable(ARGS_PARAMS, params);
		args.putString(ARGS_METHOD, RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		// Id 7 must match the check in requestSuccess, or the update result is ignored.
		launchOperation(RCConstants.REQUEST_OPERATION_ETABLISSEMENT_UPDATE, args);

	}
    
    /**
	 * <p>
	 * Display and hide Progess Bars <br />
	 * </p>
	 * 
	 * @param visible
	 *            <code>true</code> to show the progress bar, <code>false</code> to hide it.
	 */
	private void displayProgressBar(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden bar takes no layout space.
		pgBar.setVisibility(visible ? ProgressBar.VISIBLE : ProgressBar.GONE);
	}
}

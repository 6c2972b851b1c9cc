/*
 * Base fragment that runs REST calls through the activity's support LoaderManager and handles
 * their replies. Each request method packs a URI, a params Bundle and an HTTP verb into a bundle,
 * and launchOperation starts or restarts the loader with the matching id. onCreateLoader turns
 * that bundle into an RCLoader, and onLoadFinished passes non-empty 200/201 bodies to
 * requestSuccess. Here requestSuccess handles only the interstitial: onStart asks for one when its
 * interval has elapsed, and the parsed reply is cached in RCGlobal. If it should be shown, its
 * image is loaded with AQuery, and onBitmapLoaded opens InterstitialActivity. The host must be an
 * ActionBarActivity, because the progress spinner is switched through that cast.
 */
package com.dorsatix.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.internal.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.InterstitialActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Interstitial;
import com.dorsatix.android.utils.DeviceManager;
import com.dorsatix.android.webservices.RCLoader;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;

public abstract class RCFragmentWithLoader extends RCFragment implements
		LoaderManager.LoaderCallbacks<RCLoader.RESTResponse> {

	/**
	 * Log tag taken from RCLoader's class name, so this fragment logs under the loader's name.
	 */
	protected static final String TAG = RCLoader.class.getName();

	/**
	 * Keys of the request bundle; onCreateLoader builds a loader only when the URI and params keys
	 * are both present.
	 */
	public static final String ARGS_METHOD = "ARGS_METHOD";
	public static final String ARGS_PARAMS = "ARGS_PARAMS";
	public static final String ARGS_URI = "ARGS_URI";
	

	/**
	 * Kept while the interstitial image loads: AQuery holds it only weakly.
	 */
	private ImageView img;

	/**
	 * Opens InterstitialActivity only when a bitmap arrived; a failed download (null bitmap) shows
	 * nothing.
	 */
	private BitmapAjaxCallback onBitmapLoaded = new BitmapAjaxCallback() {

		@Override
		public void callback(String url, ImageView iv, Bitmap bm,
				AjaxStatus status) {
			if (bm != null) {

				Intent intent = new Intent(getActivity(),
						InterstitialActivity.class);
				startActivity(intent);
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Matches the spinner to loaders still running, for example a request started before the
		// fragment was paused.
		if (!getActivity().getSupportLoaderManager().hasRunningLoaders()) {
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(false);
		} else {
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	@Override
	public void onStart() {

		Interstitial inter = RCGlobal.getInstance().getInterstitial();

		long lastInterstitial = RCGlobal.getInstance().getPrefs()
				.getLong(RCConstants.DATE_LAST_INTERSTITIAL, 0);

		// A stored time of 0 means no interstitial time has been recorded yet, so one is always
		// requested.
		if (lastInterstitial == 0) {
			getInterstitial();
		} else {
			// A request goes out when no interstitial is cached, or when the interval has passed
			// and the cached URL is non-empty. Example: interval "300" and the last display 400 s
			// ago gives 400000 > 300000, so a new request is made. When inter is null the check
			// short-circuits before parseInt.
			if (inter == null
					|| ((new Date().getTime() - lastInterstitial) > (Integer
							.parseInt(inter.getInterval_seconds()) * 1000L)
							&& inter.getUrl() != null
							&& !inter.getUrl().equals(""))) {
				getInterstitial();
			}
		}

		super.onStart();
	}

	protected void launchOperation(int loader, Bundle bundle) {

		((ActionBarActivity) getActivity())
				.setSupportProgressBarIndeterminateVisibility(true);

		// An existing loader with the same id is restarted so the new bundle is used; initLoader
		// would reuse the old loader and ignore the new arguments. Ids are shared by all fragments
		// of the activity, so a second request with the same id replaces the first.
		Loader<RCLoader.RESTResponse> l = getActivity()
				.getSupportLoaderManager().getLoader(loader);
		if (l == null) {
			getActivity().getSupportLoaderManager().initLoader(loader, bundle,
					this);
		} else {
			getActivity().getSupportLoaderManager().restartLoader(loader,
					bundle, this);
		}
	}

	protected void requestSuccess(int loaderId, String data) {
		// Only the interstitial id is handled here; any other id reaches default and is ignored.
		switch (loaderId) {
		
		// Interstitial request
		case RCConstants.REQUEST_OPERATION_INTERSTITIAL:
			try {
				Gson gson = new GsonBuilder().create();
				Interstitial inter = gson.fromJson(data, Interstitial.class);
				// The parsed interstitial is cached before the display checks, so onStart sees it
				// later even if it is not shown now.
				RCGlobal.getInstance().setInterstitial(inter);

				long lastInterstitial = RCGlobal
						.getInstance()
						.getPrefs()
						.getLong(RCConstants.DATE_LAST_INTERSTITIAL, 0);

				// Whether to show depends on the phase: display_on_launch counts right after
				// launch, display_on_resume counts afterwards.
				if ((RCGlobal.getInstance().isJustLaunched() && inter
						.getDisplay_on_launch().equals("1"))
						|| (!RCGlobal.getInstance().isJustLaunched() && inter
								.getDisplay_on_resume().equals("1"))) {

					// Same interval rule as onStart; a stored time of 0 counts as elapsed.
					if ((lastInterstitial == 0 || ((new Date().getTime() - lastInterstitial) > (Integer
							.parseInt(inter.getInterval_seconds()) * 1000L)))
							&& inter.getUrl() != null
							&& !inter.getUrl().equals("")) {

						// The launch phase ends once a display is attempted, so later replies use
						// the display_on_resume flag.
						RCGlobal.getInstance().setJustLaunched(false);
						img = new ImageView(getActivity());
						// This id must match the one passed to aq.id() below, or AQuery would not
						// find the view.
						img.setId(1112335588);

						AQuery aq = new AQuery(img);
						// Arguments are the image URL, memory cache on, file cache on, target
						// width 0 and fallback 0. The URL comes from RCGlobal, which was just set
						// to inter above.
						aq.id(1112335588).image(
								RCGlobal.getInstance().getInterstitial()
										.getImage_url(), true, true, 0, 0,
								onBitmapLoaded);
					}
				} else {
					RCGlobal.getInstance().setJustLaunched(false);
				}
			} catch (JsonSyntaxException e) {
				Log.d(TAG, "Error in json");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public Loader<RCLoader.RESTResponse> onCreateLoader(int id, Bundle bundle) {
		RCLoader loader = null;

		// Returns null when the bundle lacks the URI or the params; the method key is not checked
		// here.
		if (null != bundle
				&& (bundle.containsKey(ARGS_URI) && bundle
						.containsKey(ARGS_PARAMS))) {
			Uri action = bundle.getParcelable(ARGS_URI);
			Bundle params = bundle.getParcelable(ARGS_PARAMS);

			loader = new RCLoader(getActivity(),
					RCLoader.stringToVerb(bundle.getString(ARGS_METHOD)),
					action, params);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RCLoader.RESTResponse> loader, RCLoader.RESTResponse data) {

		// The request id comes from the response rather than from loader.getId().
		int loaderId = data.getId();
		int statusCode = data.getCode();
		String response = data.getData();

		// Fin du chargement
		if (getActivity() != null) {
			((ActionBarActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(false);
		}

		// Check null response
		if (response == null || response.equals("")) {
			// An empty body is dropped whatever the status code, so requestSuccess is never called
			// for it.
			String errorMessage = getResources().getString(
					R.string.error_with_data);
			Log.d(TAG, errorMessage);
			return;
		}

		// Only 201 and 200 reach requestSuccess; every other status is dropped without a log.
		switch (statusCode) {
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_OK:

			requestSuccess(loaderId, response);

			break;

		default:
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<RCLoader.RESTResponse> loader) {
		// The activity may already be gone when a reset happens, so the spinner is updated only if
		// it is still attached.
		if (getActivity() != null) {
			if (!getActivity().getSupportLoaderManager().hasRunningLoaders()) {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(false);
			} else {
				((ActionBarActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(true);
			}
		}
		Log.d(TAG, "Reset");
	}

	/** REQUESTS **/

	/**
	 * Checks the current availability of the establishments of a list passed in
	 * argument
	 * 
	 * @param etabs
	 */
	public void checkAvailabilityForEtabs(List<Etablissement> etabs) {

		Bundle params = new Bundle();

		String list = "";

		// Codes are joined with commas, skipping null or empty ones: codes "A", "", "B" give
		// "A,B". An empty list gives a URL ending in "/.xml".
		for (Etablissement etab : etabs) {
			if (!Utility.isNullOrEmpty(etab.getCode())) {
				if (list.length() > 0) {
					list += ",";
				}
				list += etab.getCode();
			}
		}

		// The same joined list is sent both as a parameter and inside the URL path.
		params.putString(RCConstants.EXTRA_LIST, list);

		Bundle bundle = new Bundle();

		String availabilityUrl = "http://api.hotels.example/YOUR_API_TOKEN/synxis/availability/"
				+ list + ".xml";

		bundle.putParcelable(ARGS_URI, Uri.parse(availabilityUrl));
		Log.i("INFO", "availability url : " + availabilityUrl);
		bundle.putParcelable(RCFragmentWithLoader.ARGS_PARAMS, params);
		bundle.putString(RCFragmentWithLoader.ARGS_METHOD,
				RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_AVAILABILITY, bundle);

	}

	/**
	 * Gets the current weather of an establishment
	 * 
	 * @param etab
	 *            {@link Etablissement}
	 */
	public void getMeteoForEtab(Etablissement etab) {

		// The params stay empty but must still be present, because onCreateLoader refuses a bundle
		// without ARGS_PARAMS.
		Bundle params = new Bundle();

		Bundle bundle = new Bundle();

		String meteoUrl = "http://api.hotels.example/YOUR_API_TOKEN/weather/"
				+ etab.getCode()
				+ ".json";

		bundle.putParcelable(ARGS_URI, Uri.parse(meteoUrl));
		Log.i("INFO", "meteo url : " + meteoUrl);
		bundle.putParcelable(ARGS_PARAMS, params);
		bundle.putString(RCFragmentWithLoader.ARGS_METHOD,
				RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_WEATHER, bundle);

	}

	/**
	 * Gets information about a given establishment
	 * 
	 * @param etab
	 *            {@link Etablissement}
	 * 
	 */
	public void getInfoForEtab(Etablissement etab) {
		Bundle params = new Bundle();
		params.putString(RCConstants.EXTRA_ID, etab.getIdEtab());
		params.putInt(RCConstants.EXTRA_LANG, RCGlobal.getInstance().getCurrentLanguageId());

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGS_URI, Uri.parse("http://api.hotels.example/YOUR_API_TOKEN/members"));
		bundle.putParcelable(ARGS_PARAMS, params);
		bundle.putString(ARGS_METHOD, RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_ETABLISSEMENT, bundle);
	}

	/**
	 * Gets the call center phone number for the current language
	 */
	public void getCallCenter() {

		Bundle params = new Bundle();
		params.putString(RCConstants.EXTRA_LANG, RCGlobal.getInstance()
				.getCurrentLanguageString());

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGS_URI, Uri.parse("http://api.hotels.example/YOUR_API_TOKEN/callcenter"));
		bundle.putParcelable(RCFragmentWithLoader.ARGS_PARAMS, params);
		bundle.putString(RCFragmentWithLoader.ARGS_METHOD,
				RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_CALL_CENTER, bundle);

	}

	/**
	 * Gets all phone number of call center, independently of the origin of the
	 * user
	 */
	public void getAllCallCenters() {

		Bundle params = new Bundle();
		params.putString(RCConstants.EXTRA_LANG, RCGlobal.getInstance()
				.getCurrentLanguageString());
		// The extra country parameter is the only difference from getCallCenter. The separate
		// loader id lets both requests run without one restarting the other.
		params.putString("country", "xx");

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGS_URI, Uri.parse("http://api.hotels.example/YOUR_API_TOKEN/callcenter"));
		bundle.putParcelable(RCFragmentWithLoader.ARGS_PARAMS, params);
		bundle.putString(RCFragmentWithLoader.ARGS_METHOD,
				RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_CALL_CENTER_ALL, bundle);

	}

	/**
	 * Fetches all the actualites
	 */
	public void fetchActualites() {

		Bundle params = new Bundle();
		params.putInt(RCConstants.EXTRA_LANG, RCGlobal.getInstance().getCurrentLanguageId());

		Bundle bundle = new Bundle();
		// The path is fixed; the language is sent only as the id parameter.
		bundle.putParcelable(ARGS_URI, Uri.parse("http://api.hotels.example/YOUR_API_TOKEN/news/fr.json"));
		bundle.putParcelable(RCFragmentWithLoader.ARGS_PARAMS, params);
		bundle.putString(RCFragmentWithLoader.ARGS_METHOD,
				RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_ACTU, bundle);
	}

	/**
	 * Gets the URL of a video thanks to its unique ID
	 * 
	 * @param idVideo
	 *            {@link String}
	 */
	public void getFluxVideo(String idVideo) {
		Bundle params = new Bundle();
		params.putInt(RCConstants.EXTRA_LANG, RCGlobal.getInstance().getCurrentLanguageId());
		params.putString(RCConstants.EXTRA_SIG, idVideo);

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGS_URI, Uri.parse("http://api.hotels.example/YOUR_API_TOKEN/getvideo"));
		bundle.putParcelable(ARGS_PARAMS, params);
		bundle.putString(ARGS_METHOD, RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_VIDEO, bundle);
	}

	/**
	 * Gets an interstitial from webservice
	 */
	public void getInterstitial() {

		// The display size goes into the request path, so the activity must be attached; onStart
		// calls this while it is.
		final WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Bundle params = new Bundle();

		Bundle bundle = new Bundle();

		// Screen width, height, density and language are encoded in the path
		String interUrl = "http://api.hotels.example/YOUR_API_TOKEN/ad/android/"
				+ (Math.round(display.getWidth()) + ","
						+ Math.round(display.getHeight()) + ","
						+ (DeviceManager.isVeryHigh() ? "2.0" : "1.0") + "," + RCGlobal
						.getInstance().getCurrentLanguageString())
						+ ".json";

		bundle.putParcelable(ARGS_URI, Uri.parse(interUrl));
		Log.i("INFO", "interstitial url : " + interUrl);
		bundle.putParcelable(ARGS_PARAMS, params);
		bundle.putString(ARGS_METHOD, RCLoader.verbToString(RCLoader.HTTPVerb.GET));

		launchOperation(RCConstants.REQUEST_OPERATION_INTERSTITIAL, bundle);
	}

}

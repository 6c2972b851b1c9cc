/*
 * Base activity shared by the app's screens: it locks orientation by device type, sets up the
 * action bar around the logo, and turns each menu item into navigation, a share chooser, a web
 * page or an analytics call. At most one fragment at a time is meant to sit above the content
 * under TAG_OVERALL, and addOverallFragment, removeOverallFragement, the currency dialog and
 * onBackPressed all find it by that tag. The analytics tracker is created in onStart, so the menu
 * handlers and sendEvent that use it rely on the activity having started.
 */
package com.dorsatix.android.activities.abs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.ActualitesActivity;
import com.dorsatix.android.activities.HomePhoneActivity;
import com.dorsatix.android.activities.HomeTabletActivity;
import com.dorsatix.android.activities.LangActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.activities.SearchTabletActivity;
import com.dorsatix.android.activities.WebViewActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.fragments.CurrencyDialogFragment;
import com.dorsatix.android.fragments.LangFragment;

import java.util.ArrayList;

public abstract class RCFragmentActivity extends ActionBarActivity {
	/**
	 * Fragment TAG_OVERALL
	 */
	private static final String TAG_OVERALL = "TAG_OVERALL";

	/**
	 * Request code of the currency dialog fragment
	 */
	public static final int DIALOG_FRAGMENT_CURRENCY = -1;

	private GoogleAnalytics mGaInstance;
	/**
	 * Assigned in onStart and read through getmGaTracker, including by the language adapter's
	 * confirm button.
	 */
	protected Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets are locked to landscape and phones to portrait, decided by the global device
		// flag.
		if (RCGlobal.getInstance().isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features have to be requested before any content is added, so this call stays
		// ahead of setContentView; onResume hides the spinner again.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		/**
		 * Display rc logo as icon on the actionbar
		 */
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is hidden and custom views are enabled, so the bar shows the logo icon plus
		// any custom view set later.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.logo_longsize));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		MenuItem actulalites = menu.findItem(R.id.menu_actualites);

		RCGlobal rcGlobal = RCGlobal.getInstance();
		// Only phones reveal the news item, and only when the global list holds at least one
		// entry; otherwise its visibility stays as the menu resource declares it.
		if (!rcGlobal.isTablet()) {
			if (actulalites != null && rcGlobal.getActualites() != null && rcGlobal.getActualites().size() > 0)
				actulalites.setVisible(true);
		}

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home screens have no screen to go back to, so up does nothing there; every other
			// screen simply finishes.
			if (this instanceof HomeTabletActivity || this instanceof HomePhoneActivity)
				break;
			finish();
			break;
		case R.id.menu_search:
			if (!RCGlobal.getInstance().isTablet()) {
				Intent intentSearch = new Intent(this, PhoneListEtablissementsActivity.class);
				// The same list activity serves both search and favorites, selected by the
				// list-type extra.
				intentSearch.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_SEARCH);
				startActivity(intentSearch);
			} else {
				Intent intentSearch = new Intent(this,
						SearchTabletActivity.class); // if in mode tablet
				startActivity(intentSearch);
			}
			break;
		case R.id.menu_favorites:
			Intent intent = new Intent(this, PhoneListEtablissementsActivity.class);
			intent.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_FAVORITES);
			startActivity(intent);
			break;
		case R.id.menu_actualites :
			if (RCGlobal.getInstance().getActualites() != null) {
				Intent intentActualites = new Intent(this, ActualitesActivity.class);
				// The list is copied into an ArrayList because the parcelable-list extra requires
				// that type.
				intentActualites.putParcelableArrayListExtra(RCConstants.EXTRA_ACTUALITES, new ArrayList<>(RCGlobal
						.getInstance().getActualites()));
				startActivity(intentActualites);
			}
			break;
		case R.id.menu_lang:
			if (!RCGlobal.getInstance().isTablet()) {
				Intent intentLang = new Intent(this, LangActivity.class);
				startActivityForResult(intentLang, 0);
			} else {
				// in TABLET
				LangFragment fragmentLang = new LangFragment();
				// On tablets the language picker opens as an overlay fragment instead of a
				// separate activity.
				addOverallFragment(fragmentLang);
			}
			break;
		case R.id.menu_currency:
			// Any overlay is removed first so the dialog is not stacked on it. The dialog then
			// reports back to the fragment in main_container, and because it reuses TAG_OVERALL it
			// is itself treated as the overlay by later removals and by back.
			removeOverallFragement(); // retire le fragment affiché au-dessus
			Fragment target = getSupportFragmentManager().findFragmentById(
					R.id.main_container); // récupère le fragment affiché
											// derrière
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			CurrencyDialogFragment newFragment = new CurrencyDialogFragment();
			// second fragment (dialog modal)
			newFragment.setTargetFragment(target, DIALOG_FRAGMENT_CURRENCY); // elle
																				// est
																				// la
																				// cible
																				// du
																				// retour
																				// de
																				// fragment
			newFragment.show(transaction, TAG_OVERALL);
			break;
		case R.id.menu_recommend:
			// Logged as category App_Partager, action Clicked, an empty label and value 1.
			sendEvent("App_Partager", "");
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.share_app));
			startActivity(Intent.createChooser(sharingIntent,
					getString(R.string.menu_share)));
			break;

		case R.id.menu_legal:
			/**
			 * WebView view
			 */
			Intent legal = new Intent(this, WebViewActivity.class);
			// The %@ placeholder in the path is replaced by the current language string, so the
			// page matches the app language; the credits case below builds its address the same
			// way.
			String legalPXUrl = ("http://www.hotels.example/" + RCConstants.WEBURL_SPIP_LEGAL)
					.replace("%@", RCGlobal.getInstance()
							.getCurrentLanguageString());
			legal.putExtra(RCConstants.WEB_URL, legalPXUrl);
			getmGaTracker().sendView("/Plus_infolegales");
			startActivity(legal);
			break;

		case R.id.menu_credits:
			/**
			 * WebView view
			 */
			Intent credits = new Intent(this, WebViewActivity.class);
			String creditsURL = ("http://www.hotels.example/" + RCConstants.WEBURL_SPIP_CREDITS).replace("%@",
					RCGlobal.getInstance().getCurrentLanguageString());
			credits.putExtra(RCConstants.WEB_URL, creditsURL);
			getmGaTracker().sendView("/Plus_credits");
			startActivity(credits);
			break;

		default:
			// Unhandled ids go to the superclass; every handled case falls through to return true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	/**
	 * Retire le fragment affiché au-dessus de la vue principale
	 */
	public void removeOverallFragement() {
		Fragment oldF = getSupportFragmentManager().findFragmentByTag(
				TAG_OVERALL);
		// The lookup is null when no overlay is showing, and then nothing is committed.
		if (oldF != null) {
			getSupportFragmentManager().beginTransaction().remove(oldF)
					.commit();
		}
	}

	/**
	 * Ajoute un fragment au-dessus de la vue principale
	 * 
	 * @param fragment
	 */
	public void addOverallFragment(Fragment fragment) {
		// The removal is committed before the add, and committed transactions run in order, so the
		// new fragment does not sit beside an old one under the same tag.
		removeOverallFragement();
		// ajoute le nouveau fragment
		FragmentTransaction transation = getSupportFragmentManager()
				.beginTransaction();
		// Added to android.R.id.content, so the overlay covers the whole activity content rather
		// than only main_container.
		transation.add(android.R.id.content, fragment, TAG_OVERALL);
		transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transation.commit();
	}

	public Fragment getOverallFragment() {
		return getSupportFragmentManager().findFragmentByTag(TAG_OVERALL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the indeterminate spinner each time the activity returns to the foreground.
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	protected void onStart() {
		mGaInstance = GoogleAnalytics.getInstance(this);
		// Assigned before super.onStart, so subclass onStart code that runs after its super call
		// finds the tracker ready.
		mGaTracker = mGaInstance.getTracker(this);
		super.onStart();
	}

	public Tracker getmGaTracker() {
		return mGaTracker;
	}
  
	public void sendEvent(String category, String action) {
		// The action argument becomes the event label. The event action is always Clicked and the
		// value always 1.
		getmGaTracker().sendEvent(category, "Clicked", action, 1L);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes a visible overlay first, and the normal back behaviour runs only when there
		// is none.
		Fragment overallFragment = getOverallFragment();
		//Si un overall fragment est actuellement visible, on le supprime
		if (overallFragment != null && overallFragment.isVisible())
			getSupportFragmentManager().beginTransaction().remove(overallFragment).commit();
		else
			super.onBackPressed();
	}
}

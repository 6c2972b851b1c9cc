/*
 * Keeps app-wide state in one lazily created instance: language, currency, temperature unit,
 * favorites, visit history, cached establishment and region data, and the device position.
 * getInstance(Context) must run before any method that reads preferences or the context, because
 * it stores the context and loads the language id, favorites, unit and currency from
 * SharedPreferences. The no-argument getInstance only returns whatever instance already exists.
 * Methods that keep a choice across launches write it straight back to the preferences with
 * commit. It also decides when the rating dialog and the update dialog appear, using counters and
 * timestamps kept in the same preferences.
 */
package com.dorsatix.android.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorsatix.android.R;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.bean.CallCenter;
import com.dorsatix.android.bean.Country;
import com.dorsatix.android.bean.Currency;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Interstitial;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.bean.Version;
import com.dorsatix.android.utils.DeviseUtils;
import com.dorsatix.android.utils.JSONUtils;
import com.dorsatix.android.utils.StringUtils;
import com.dorsatix.android.utils.Utils;
import com.dorsatix.android.views.RCTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class RCGlobal.
 */
public class RCGlobal {
	
	/**
	 * Separates ids inside the single preference strings used for favorites and for history.
	 */
	public static final String DELIMITER = ";";

	/** The instance. */
	private static RCGlobal instance = null;
	
	/** The languages. */
	private List<String> languages;
	
	private List<Currency> currencies;
	private Currency selectedCurrency;
	
	/** The etablissements. */
	private List<Etablissement> etablissements;
	
	private Map<String, Etablissement> etablissementsMap;

	private double latitude;
	
	private double longitude;
	
	private List<String> favorites;
	
	private Map<String,Country> countryMap;
	
	private List<Region> regions;
	
	private Map<String,Region> regionsMap;
	
	private List<CallCenter> callCenters;
	
	private List<Actualite> actualites;
	
	private Context context;
	
	private SharedPreferences prefs;
	
	private boolean fahrenheit;
	
	private Interstitial interstitial;
	
	private String packageName;
	
	private boolean isJustLaunched = true;
	
	private Address address;
	
	private Boolean locationAllowed = null;
	
	private boolean askingLocationAllowed = false;

	/**
	 * Creates a bare instance if none exists, with no context or preferences yet, so calls that
	 * need getPrefs only work once getInstance(Context) has run.
	 */
	public static RCGlobal getInstance(){
		if(instance == null){
			instance = new RCGlobal();
		}
		return instance;
	}

	public static RCGlobal getInstance(Context context){
		if(instance == null){
			instance = new RCGlobal();
		}
		// The context and all preference-backed fields are reloaded on every call with a context,
		// not only the first time.
		instance.context = context;
		
		instance.setLanguages(Arrays.asList(context.getResources().getStringArray(R.array.languages_array)));
		
		instance.setPrefs(context.getSharedPreferences(
				RCConstants.PREFS_RC, Context.MODE_PRIVATE));

		// A missing language id reads as 0 and is stored as 1, so later reads with a default of 0
		// get 1 on a fresh install.
		if(instance.getPrefs().getInt(RCConstants.DEFINED_LANGUAGE, 0) == 0){
			instance.getPrefs().edit().putInt(RCConstants.DEFINED_LANGUAGE,1).commit();
		}
		
		// getLong returns the default 1 when the key is absent, so this writes 1 in that case and
		// the key exists from then on, which showUpdateAppPopup relies on.
		if(instance.getPrefs().getLong(RCConstants.PREFS_POPUP_UPDATE, 1) == 1){
			instance.getPrefs().edit().putLong(RCConstants.PREFS_POPUP_UPDATE,1).commit();
		}
		
		// An empty stored string gives an empty list; otherwise the string is split on the
		// delimiter, for example "12;40" becomes ["12", "40"].
		if(!instance.getPrefs().getString(RCConstants.PREFS_FAVORITES, "").equals("")){
			instance.setFavorites(new ArrayList<String>(Arrays.asList(instance.getPrefs().getString(RCConstants.PREFS_FAVORITES, "").split(DELIMITER))));
		}else{
			instance.setFavorites(new ArrayList<String>());
		}
		
		instance.fahrenheit = instance.getPrefs().getBoolean(RCConstants.PREFS_FAHRENHEIT, false);
		// With nothing stored this is a rate of "1" with the EUR code, the pair that
		// getSelectedCurrency treats as "not chosen yet".
		instance.selectedCurrency = new Currency(instance.getPrefs().getString(RCConstants.PREFS_CURRENCY_TAUX,"1"), instance.getPrefs().getString(RCConstants.PREFS_CURRENCY_CODE,RCConstants.EUR));
		Log.e("Currency",instance.getSelectedCurrency().getDV_CODE_ISO());
		
		instance.packageName =  context.getPackageName();
		
		return instance;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public void setPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}

	/**
	 * Gets the current language id.
	 * 
	 * @return the current language id
	 */
	public Integer getCurrentLanguageId(){
		return getPrefs().getInt(RCConstants.DEFINED_LANGUAGE, 0);
	}
	
	/**
	 * Language ids 0 and 1, and any id without a case, map to French; the same id table is used by
	 * the two methods below.
	 */
	public String getCurrentLanguageString(){
		
		Integer langId = getPrefs().getInt(RCConstants.DEFINED_LANGUAGE, 0);
		String s = "";
		
		switch (langId) {
		case 0:
			s = RCConstants.LANGUAGE_FR;
			break;
		case 1:
			s = RCConstants.LANGUAGE_FR;
			break;
		case 2:
			s = RCConstants.LANGUAGE_EN;
			break;
		case 3:
			s = RCConstants.LANGUAGE_DE;
			break;
		case 4:
			s = RCConstants.LANGUAGE_ES;
			break;
		case 6:
			s = RCConstants.LANGUAGE_IT;
			break;
		case 7:
			s = RCConstants.LANGUAGE_PT;
			break;
		case 8:
			s = RCConstants.LANGUAGE_RU;
			break;
		default:
			s = RCConstants.LANGUAGE_FR;
			break;
		} 
		return s;
	}
	
	public String getCurrentSynxisLanguageString(){
		
		Integer langId = getPrefs().getInt(RCConstants.DEFINED_LANGUAGE, 0);
		String s = "";
		
		switch (langId) {
		case 0:
			s = RCConstants.LANGUAGE_FR_FR;
			break;
		case 1:
			s = RCConstants.LANGUAGE_FR_FR;
			break;
		case 2:
			s = RCConstants.LANGUAGE_EN_US;
			break;
		case 3:
			s = RCConstants.LANGUAGE_DE_DE;
			break;
		case 4:
			s = RCConstants.LANGUAGE_ES_ES;
			break;
		case 6:
			s = RCConstants.LANGUAGE_IT_IT;
			break;
		case 7:
			s = RCConstants.LANGUAGE_PT_PT;
			break;
		case 8:
			s = RCConstants.LANGUAGE_RU_RU;
			break;
		default:
			s = RCConstants.LANGUAGE_FR_FR;
			break;
		} 
		return s;
	}
	
	public Locale getLocale(){
		Integer langId = getPrefs().getInt(RCConstants.DEFINED_LANGUAGE, 0);
		Locale locale = Locale.FRANCE;
		switch (langId) {
		case 0:
			locale = Locale.FRANCE;
			break;
		case 1:
			locale = Locale.FRANCE;
			break;
		case 2:
			locale = new Locale("en","US");
			break;
		case 3:
			locale = Locale.GERMANY;
			break;
		case 4:
			locale = new Locale("es","ES");
			break;
		case 6:
			locale = Locale.ITALY;
			break;
		case 7:
			locale = new Locale("pt","PT");
			break;
		case 8:
			locale = new Locale("ru","RU");
			break;
		default:
			locale = Locale.FRANCE;
			break;
		} 
		return locale;
	}

	/**
	 * Gets the etablissements.
	 * 
	 * @return the etablissements
	 */
	public List<Etablissement> getEtablissements() {
		return etablissements;
	}
	
	/**
	 * Loads the list on first use from a raw resource named after the language id, for example id
	 * 2 reads "etablissements_lang2". A missing id falls back to 1 here.
	 */
	public List<Etablissement> getEtablissementsForced() {
		if(etablissements == null) {
			
			SharedPreferences prefs = context.getSharedPreferences(RCConstants.PREFS_RC, Context.MODE_PRIVATE);
			int lang = prefs.getInt(RCConstants.DEFINED_LANGUAGE, 1);
			int resource = context.getResources().getIdentifier("etablissements_lang"
					+ String.valueOf(lang), "raw", "com.dorsatix.android");

			etablissements = JSONUtils.getEtablissementJsonFromRawResources(context, resource);
			
		}
		return etablissements;
	}

	/**
	 * Sets the etablissements.
	 * 
	 * @param etablissements
	 *            the new etablissements
	 */
	public void setEtablissements(List<Etablissement> etablissements) {
		// Each assignment logs the current call stack at info level.
		String stackTrace = Arrays.toString(Thread.currentThread().getStackTrace());
		Log.i("INFO", "set etab : " + stackTrace);
		this.etablissements = etablissements;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// Localization is refused when the current position is in the US or one of its territories
	public boolean isLocalizationAllowed(final Context context) {
		boolean result = false;
		if (null != locationAllowed) {
			result = locationAllowed;
		} else if (!askingLocationAllowed) {
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			try {
				askingLocationAllowed = true;
				// Uses the position stored on the singleton, which is 0.0, 0.0 until the setters
				// are called, and asks for at most one address.
				List<Address> addresses = gcd.getFromLocation(getInstance().getLatitude(),
						getInstance().getLongitude(), 1);
				if (addresses.size() > 0) {
					final String countryCode = addresses.get(0).getCountryCode();
					locationAllowed = !("US".equals(countryCode) || "PR".equals(countryCode)
							|| "MP".equals(countryCode) || "GU".equals(countryCode) || "VI".equals(countryCode));
				}
			} catch (final Exception e) {
				askingLocationAllowed = true;
				e.printStackTrace();
				return result;
			}
			askingLocationAllowed = false;
			result = null == locationAllowed ? false : locationAllowed;
		}
		return result;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Map<String, Etablissement> getEtablissementsMap() {
		return etablissementsMap;
	}

	public void setEtablissementsMap(Map<String, Etablissement> etablissementsMap) {
		this.etablissementsMap = etablissementsMap;
	}

	public List<String> getFavorites() {
		return favorites;
	}

	public void setFavorites(List<String> favorites) {
		this.favorites = favorites;
	}
	
	/**
	 * The list does not check for duplicates; the whole list is joined again and saved after each
	 * change.
	 */
	public void saveFavorite(String idEtab) {
		favorites.add(idEtab);
		getPrefs().edit().putString(RCConstants.PREFS_FAVORITES, StringUtils.join(favorites, RCGlobal.DELIMITER)).commit();
	}
	
	/**
	 * List.remove(Object) drops only the first matching id.
	 */
	public void removeFavorite(String idEtab) {
		favorites.remove(idEtab);
		getPrefs().edit().putString(RCConstants.PREFS_FAVORITES, StringUtils.join(favorites, RCGlobal.DELIMITER)).commit();
	}

	public Map<String,Country> getCountryMap() {
		return countryMap;
	}

	public void setCountryMap(Map<String,Country> countryMap) {
		this.countryMap = countryMap;
	}

	public List<Region> getRegions() {
		return regions;
	}
	
	/**
	 * Loads regions on first use from the raw resource "zones_lang" plus the language id; the
	 * return value is the regions field read after that call.
	 */
	public List<Region> getRegionsForced() {
		if(regions == null) {
			
			SharedPreferences prefs = context.getSharedPreferences(RCConstants.PREFS_RC, Context.MODE_PRIVATE);
			int lang = prefs.getInt(RCConstants.DEFINED_LANGUAGE, 1);
			int resource = context.getResources().getIdentifier("zones_lang"
					+ String.valueOf(lang), "raw", "com.dorsatix.android");

			JSONUtils.getZoneJsonFromRawResources(context , resource);
			
		}
		return regions;
	}

	public void setRegions(List<Region> regions) {
		this.regions = regions;
	}

	public Map<String,Region> getRegionsMap() {
		return regionsMap;
	}

	public void setRegionsMap(Map<String,Region> regionsMap) {
		this.regionsMap = regionsMap;
	}

	public List<CallCenter> getCallCenters() {
		return callCenters;
	}

	public void setCallCenters(List<CallCenter> callCenters) {
		this.callCenters = callCenters;
	}
	
	public List<Actualite> getActualites() {
		return actualites;
	}

	public void setActualites(List<Actualite> actualites) {
		this.actualites = actualites;
	}

	/**
	 * Maps the index of the chosen name in the languages array to a stored id, for example index 2
	 * becomes id 3, which the switches read as German. If no name matches, the stored id is left
	 * as it was, but the caches below are still cleared.
	 */
	public void saveCurrentLanguage(String lang){
		for (int i = 0; i < languages.size(); i++) {
			if(lang.equals(languages.get(i))){
				// Language id 5 is not used, so ids from index 4 on are shifted by one more
				if(i >= 4){
					instance.getPrefs().edit().putInt(RCConstants.DEFINED_LANGUAGE, i + 2).commit();					
				}else{
					instance.getPrefs().edit().putInt(RCConstants.DEFINED_LANGUAGE, i + 1).commit();
				}
			}
		}
		
		// Removing the last-update time and deleting the cached JSON files makes the data load
		// again in the new language.
		instance.getPrefs().edit().remove(RCConstants.PREFS_LAST_UPDATE).commit();
		
		File theFile = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/dorsatix/data/com.dorsatix.android/cache/json/" + "etabs_update.json");
		if (theFile.exists()) {
			theFile.delete();
		}
		theFile = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/dorsatix/data/com.dorsatix.android/cache/json/" + "etabs.json");
		if (theFile.exists()) {
			theFile.delete();
		}
		
		// The in-memory lists are emptied as well, so the Forced getters and callers load them
		// again.
		if(getEtablissements() != null) {
			getEtablissements().clear();
		}
		
		setEtablissements(null);
		if(getActualites() != null) {
			getActualites().clear();
			setActualites(null);
		}
		
		// Rebuilds the in-memory currency from the stored values, then removes them from the
		// preferences, so the next getInstance(Context) starts again from the EUR and "1"
		// defaults.
		selectedCurrency = new Currency(instance.getPrefs().getString(RCConstants.PREFS_CURRENCY_TAUX,"1"), instance.getPrefs().getString(RCConstants.PREFS_CURRENCY_CODE,RCConstants.EUR));
		instance.getPrefs().edit().remove(RCConstants.PREFS_CURRENCY_TAUX).commit();
		instance.getPrefs().edit().remove(RCConstants.PREFS_CURRENCY_CODE).commit();
		
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public boolean isFahrenheit() {
		return fahrenheit;
	}

	public void saveFahrenheit(boolean fahrenheit) {
		this.fahrenheit = fahrenheit;
		getPrefs().edit().putBoolean(RCConstants.PREFS_FAHRENHEIT,fahrenheit).commit();
	}
	
	public List<Currency> getCurrencies() {
		
		return currencies;
	}

	public void setCurrencies(List<Currency> currencies) {
		this.currencies = currencies;
	}
	
	/**
	 * While the currency is still the EUR and "1" default and a currency list is loaded, it is
	 * replaced by the currency of the language's locale. For example, id 2 gives en_US, whose
	 * currency code is USD. This replacement is kept in memory only and is not written to the
	 * preferences.
	 */
	public Currency getSelectedCurrency() {
		if(selectedCurrency != null 
				&& selectedCurrency.getDV_CODE_ISO().equals(RCConstants.EUR) 
				&& selectedCurrency.getDV_TAUX().equals("1")
				&& getCurrencies() != null && getCurrencies().size() > 0) {
			
			selectedCurrency = DeviseUtils.getCurrencyForCode(java.util.Currency.getInstance(getInstance().getLocale()).getCurrencyCode());
		}
		
		return selectedCurrency;
	}

	/**
	 * Saves the rate and ISO code so getInstance(Context) can rebuild the same currency on the
	 * next launch.
	 */
	public void setSelectedCurrency(Currency selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
		
		getPrefs().edit().putString(RCConstants.PREFS_CURRENCY_TAUX,selectedCurrency.getDV_TAUX()).commit();
		getPrefs().edit().putString(RCConstants.PREFS_CURRENCY_CODE,selectedCurrency.getDV_CODE_ISO()).commit();
		
	}
	
	public Interstitial getInterstitial() {
		return interstitial;
	}

	public void setInterstitial(Interstitial interstitial) {
		this.interstitial = interstitial;
	}

	public boolean isJustLaunched() {
		return isJustLaunched;
	}

	public void setJustLaunched(boolean isJustLaunched) {
		this.isJustLaunched = isJustLaunched;
	}

	/**
	 * Reads a boolean resource, so the answer follows the resource set the device configuration
	 * selects.
	 */
	public boolean isTablet() {
		return context.getResources().getBoolean(R.bool.is_tablet);
	}
	
	/**
	 * Calls getRegionsForced first so the list is loaded; it returns the first top-level region
	 * with a matching id, or null.
	 */
	public Region findRegionById(String id){
		if(getRegionsForced() != null){
			
			for (Region region : getRegions()) {
				if(region.getIdRegion().equals(id)){
					return region;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * Searches one level deep: each top-level region is tested, then its direct sub-regions,
	 * before moving to the next region.
	 */
	public Region findRegionAndSubRegionById(String id){
		if(getRegionsForced() != null){
			
			for (Region region : getRegions()) {
				if(region.getIdRegion().equals(id)){
					return region;
				}
				
				if(region.getSubRegions() != null){
					for (Region subRegion : region.getSubRegions()) {
						if(subRegion.getIdRegion().equals(id)){
							return subRegion;
						}
					}
				}
			}
		}
		return null;
	}
	
	

	public Context getApplicationContext() {
		return context;
	}
	
	/**
	 * Each call while the count is below 3 raises it by one. Starting from nothing stored, calls
	 * one to three give 1, 2, 3, and the fourth call finds 3 and shows the dialog. If the dialog
	 * is closed without a button, the count stays 3 and the next call shows it again.
	 */
	public void checkNotationPopUp(final Context context){
		
		int countPopUp = getPrefs().getInt(RCConstants.PREFS_NOTATION_POPUP_COUNT, 0);
		long lastPopUp = getPrefs().getLong(RCConstants.PREFS_NOTATION_POPUP_DATE, 0);

		// Shown on the third call, or again ten days after "remind me later"
		if(countPopUp == 3 || (lastPopUp != 0 && new Date().getTime() - lastPopUp > 864000000L)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(context.getString(R.string.iRateMessageTitle));
	        builder.setMessage(context.getString(R.string.iRateAppMessage));
	        builder.setPositiveButton(context.getString(R.string.iRateRateButton), 
	        		new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   // Any button sets the counter to 5, which is neither 3 nor below 3, so
	                	   // only a stored date can bring the dialog back; rating removes it.
	                	   RCGlobal.getInstance().getPrefs().edit().putInt(RCConstants.PREFS_NOTATION_POPUP_COUNT,5).remove(RCConstants.PREFS_NOTATION_POPUP_DATE).commit();
	       	        	   Intent intent = new Intent(Intent.ACTION_VIEW);
	       	        	   intent.setData(Uri.parse("market://details?id=com.dorsatix.android"));
	       	        	   context.startActivity(intent);
	                   }
	               }
	        );
	       
	        // Remind later stores the current time, which makes the date check above true once ten
	        // days have passed.
	        builder.setNeutralButton(context.getString(R.string.iRateRemindButton), 
	        		new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   RCGlobal.getInstance().getPrefs().edit().putInt(RCConstants.PREFS_NOTATION_POPUP_COUNT,5).commit();
	                	   RCGlobal.getInstance().getPrefs().edit().putLong(RCConstants.PREFS_NOTATION_POPUP_DATE,new Date().getTime()).commit();
	                   }
	               }
	        );
	        
	        // Cancel removes the date as well, so with the count at 5 neither condition can show
	        // the dialog again.
	        builder.setNegativeButton(context.getString(R.string.iRateCancelButton), 
	        		new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                        RCGlobal.getInstance().getPrefs().edit().putInt(RCConstants.PREFS_NOTATION_POPUP_COUNT,5).commit();
	                        RCGlobal.getInstance().getPrefs().edit().remove(RCConstants.PREFS_NOTATION_POPUP_DATE).commit();
	                   }
	               }
	        );

	        AlertDialog dialog = builder.create();
	        dialog.show();
			
		}else if(countPopUp < 3){
			countPopUp++;
			getInstance().getPrefs().edit().putInt(RCConstants.PREFS_NOTATION_POPUP_COUNT,countPopUp).commit();
		}
	}
	
	/**
	 * Moves or inserts the id at the front and saves the queue. With a limit of 3 and history
	 * "a;b;c", adding "b" gives "b;a;c" and adding "d" gives "d;a;b".
	 */
	public void addEtablissementInHistory(final String etabId) {

		LimitedQueue<String> etablissementsInHistory = getEtablissementsIdsInHistory();
		
		etablissementsInHistory.addFirst(etabId);
		
		final String etabsIds = convertEtablissementsToString(etablissementsInHistory);
		
		getPrefs().edit().putString(RCConstants.PREFS_HISTORY,etabsIds).commit();

	}

	/**
	 * Builds "id;id;" and then removes the trailing delimiter; an empty queue gives an empty
	 * string.
	 */
	private String convertEtablissementsToString(LimitedQueue<String> etablissements) {
		
		StringBuilder builder = new StringBuilder();

		for (String etabId : etablissements) {
			builder.append(etabId).append(DELIMITER);
		}

		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Needs etablissementsMap to be set before it is called, since every id is looked up in it.
	 */
	public List<Etablissement> getListEtablissementsInHistory() {

		List<Etablissement> etablissementsInHistory = new ArrayList<Etablissement>();

		LimitedQueue<String> etablissementsIds = getEtablissementsIdsInHistory();

		for (String etablissementId : etablissementsIds) {
			// The result keeps the history order. An id missing from etablissementsMap is skipped.
			if (etablissementsMap.get(etablissementId) != null) {
				etablissementsInHistory.add(etablissementsMap.get(etablissementId));
			}
		}

		return etablissementsInHistory;
	}
	
	/**
	 * Loads the ids with add, which does not go through the overridden addFirst, so the limit and
	 * duplicate rules only apply to new entries. An empty preference gives one empty-string id,
	 * because split of "" returns a single element.
	 */
	private LimitedQueue<String> getEtablissementsIdsInHistory() {

		LimitedQueue<String> etablissementsIds = new LimitedQueue<String>(RCConstants.MAX_HISTORY);

		String[] etabsIds = getPrefs().getString(RCConstants.PREFS_HISTORY, "").split(DELIMITER);

		for (String etabId : etabsIds) {
			etablissementsIds.add(etabId);
		}
		return etablissementsIds;
	}

	/**
	 * A LinkedList whose addFirst keeps each element once and caps the size. It is an inner class,
	 * so each queue is tied to an RCGlobal instance.
	 */
	public class LimitedQueue<E> extends LinkedList<E> {
		private int limit;

		public LimitedQueue(int limit) {
			this.limit = limit;
		}

		@Override
		public void addFirst(E o) {
			// An existing element is moved to the front and nothing is evicted; a new element
			// first evicts the oldest one at the end when the queue is full.
			if (this.contains(o)) {
				this.remove(o);
			} else if (this.size() >= limit) {
				this.removeLast();
			}
			super.addFirst(o);
		}
	}
	
	/**
	 * PREFS_POPUP_UPDATE encodes the user's last choice: 1 means always allowed, 0 means the
	 * version stored beside it was ignored, and any other value is the time "later" was pressed.
	 * Any exception, including a missing view, is caught and printed, and then no dialog is shown.
	 */
	public void showUpdateAppPopup(final Version version, final Context context) {
		try {
			boolean allowPopup = true;


			if(instance.getPrefs().contains(RCConstants.PREFS_POPUP_UPDATE)) {
				Long i = instance.getPrefs().getLong(RCConstants.PREFS_POPUP_UPDATE, 1);

				// After "ignore", the popup comes back only for a version string different from
				// the one saved with that choice.
				if(i == 0) {
					if(instance.getPrefs().contains(RCConstants.PREFS_POPUP_UPDATE) && 
							!version.getVersion().equals(instance.getPrefs().getString(RCConstants.PREFS_POPUP_UPDATE_VERSION, ""))) {
						allowPopup = true;
					}else {
						allowPopup = false;
					}
				}else if(i == 1){
					allowPopup = true;
				}else {

					// The stored long is turned into text and parsed back into a date by
					// StringUtils.getDate. The popup waits until five days have passed.
					allowPopup = false;
					Date lastDateLaterBtnClick = StringUtils.getDate(String.valueOf(i));
					
					if(lastDateLaterBtnClick != null) {
						long now = Calendar.getInstance().getTimeInMillis();
						long lastDateLaterBtnClickLong = lastDateLaterBtnClick.getTime();
						
						// Five days after "later" was clicked
						if(now > lastDateLaterBtnClickLong) {
							if ((now - lastDateLaterBtnClickLong) > 432000000L){
								allowPopup = true;
							}
						}

					}
				}
			}

			// The dialog window is resized to the full width and height in pixels reported by the
			// default display.
			if(allowPopup) {
				final Dialog dialog = new Dialog(context,R.style.full_screen_dialog);
				dialog.setContentView(R.layout.layout_dialog);

				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm  = new DisplayMetrics();

				wm.getDefaultDisplay().getMetrics(dm);

				int width = dm.widthPixels;
				int height = dm.heightPixels;

				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.width = width;
				lp.height = height;
				dialog.getWindow().setAttributes(lp);

				RCTextView title = (RCTextView)dialog.findViewById(R.id.title);
				title.setText(context.getString(R.string.update_popup_titre));

				RCTextView versionTxt = (RCTextView)dialog.findViewById(R.id.version);
				versionTxt.setText(context.getString(R.string.update_popup_desc) + " " + version.getVersion());

				RCTextView releaseTxt = (RCTextView)dialog.findViewById(R.id.release);
				releaseTxt.setText(version.getRelease_notes());

				Button btn_download = (Button)dialog.findViewById(R.id.btn_download);
				btn_download.setText(R.string.update_popup_yes);
				btn_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
							Utils.installApp(context, packageName);
							// Resets the choice to 1 after starting the install; if the package
							// lookup throws, the stored choice is left unchanged but the dialog
							// still closes.
							instance.getPrefs().edit().putLong(RCConstants.PREFS_POPUP_UPDATE, 1).commit();
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});

				Button btn_later = (Button)dialog.findViewById(R.id.btn_later);
				btn_later.setText(R.string.update_popup_later);
				btn_later.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = Calendar.getInstance();
						// Stores the click time in milliseconds, a value other than 0 or 1, so the
						// next check takes the waiting branch.
						instance.getPrefs().edit().putLong(RCConstants.PREFS_POPUP_UPDATE, c.getTimeInMillis()).commit();
						dialog.dismiss();
					}
				});

				Button btn_ignore = (Button)dialog.findViewById(R.id.btn_ignore);
				btn_ignore.setText(R.string.update_popup_no);
				btn_ignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves 0 together with the version string in one commit, so the two
						// values are always written together.
						instance.getPrefs().edit().putLong(RCConstants.PREFS_POPUP_UPDATE, 0)
								.putString(RCConstants.PREFS_POPUP_UPDATE_VERSION, version.getVersion()).commit();
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}

package com.dorsatix.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.interfaces.JsonParserInterface;

import java.util.List;

/**
 * AsyncTask that parse a given resource json file and return an array list of
 * type parsed
 * 
 */
public class AsyncTaskJsonParser extends AsyncTask<Integer, Integer, Object> {

	/**
	 * These codes are passed back unchanged to jsonParsingEnded, so listeners branch on them.
	 */
	public static final Integer TYPE_JSON_ETABLISSEMENT = 0;
	public static final Integer TYPE_JSON_ZONE = 1;
	public static final Integer TYPE_JSON_CALL_CENTER = 2;
	public static final Integer TYPE_JSON_CALL_CENTERS = 3;
	public static final Integer TYPE_JSON_COUNTRIES = 4;
	public static final Integer TYPE_JSON_PUBLICATIONS = 5;
	public static final Integer TYPE_JSON_SAVE_ETABLISSEMENTS = 6;
	public static final Integer TYPE_JSON_READ_ETABLISSEMENTS = 7;
	public static final Integer TYPE_JSON_UPDATE = 8;
	public static final Integer TYPE_JSON_VERSION = 9;

	private JsonParserInterface parserInterface;

	private Integer type;

	/**
	 * Create a new instance of this task
	 * 
	 * @param parserInterface
	 *            Parser which will handle json response
	 */
	public AsyncTaskJsonParser(JsonParserInterface parserInterface) {
		super();
		this.parserInterface = parserInterface;
	}

	/**
	 * Read json file from the parser context (Activity) and parse it.
	 * params[0] is the resource id, params[1] the type of json
	 * 
	 * @return
	 * 
	 */
	@Override
	protected Object doInBackground(Integer... params) {
		// params[1] is the type and params[0] the raw resource id; both must be given even for
		// types that ignore the id.
		this.type = params[1];
		// Types that only have side effects, or are not handled below, return null.
		List<?> items = null;
		if (type.equals(TYPE_JSON_ETABLISSEMENT)) {
			// The parsed list is not kept here, so this task returns null for this type.
			JSONUtils.getEtablissementJsonFromRawResources(
					(Context) parserInterface, params[0]);
		} else if (type.equals(TYPE_JSON_ZONE)) {
			items = JSONUtils.getZoneJsonFromRawResources(
					(Context) parserInterface, params[0]);
		} else if (type.equals(TYPE_JSON_COUNTRIES)) {
			items = JSONUtils.getCountryJsonFromRawResources(
					(Context) parserInterface, params[0]);
		} else if (type.equals(TYPE_JSON_CALL_CENTERS)) {
			items = JSONUtils.getAllCallCenters(
					(Context) parserInterface, params[0]);
		} else if (type.equals(TYPE_JSON_SAVE_ETABLISSEMENTS)) {
			JSONUtils.writeJsonEtabs(RCGlobal.getInstance().getEtablissementsForced());
		} else if (type.equals(TYPE_JSON_READ_ETABLISSEMENTS)) {
			JSONUtils.readJsonEtabs();
		} else if (type.equals(TYPE_JSON_UPDATE)) {
			JSONUtils.getEtablissementFromUpdate();
		}

		return items;

	}

	@Override
	protected void onPostExecute(Object result) {
		// The listener gets the type read in doInBackground, so it knows which parse finished.
		parserInterface.jsonParsingEnded(type);
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}

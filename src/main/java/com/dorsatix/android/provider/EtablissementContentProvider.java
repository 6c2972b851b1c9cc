/*
 * Serves search suggestions for establishments through a recent-suggestions provider. Each query
 * matches the lower-cased last URI segment against the establishments held by RCGlobal and returns
 * one cursor row per match in the COLUMNS layout built by createRow. The constructor must register
 * AUTHORITY and MODE before any query runs. Write operations are rejected.
 */
package com.dorsatix.android.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.JSONUtils;

import java.util.List;

public class EtablissementContentProvider extends
		SearchRecentSuggestionsProvider {

	static final String TAG = EtablissementContentProvider.class
			.getSimpleName();
	/**
	 * Two-line query mode, so each suggestion row carries a second text line in addition to the
	 * query text.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
	public final static String AUTHORITY = EtablissementContentProvider.class
			.getName();

	List<Etablissement> etabs;

	/**
	 * Column order must match the value order in createRow, since MatrixCursor maps row values by
	 * position.
	 */
	private final static String[] COLUMNS = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
			SearchManager.SUGGEST_COLUMN_SHORTCUT_ID };

	public EtablissementContentProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Loads once per provider instance, from the raw resource named after the stored language,
		// falling back to language 1 (etablissements_lang1) when none is saved.
		if (etabs == null) {
			int lang = getContext()
					.getSharedPreferences(RCConstants.PREFS_RC,
							Context.MODE_PRIVATE).getInt(
							RCConstants.DEFINED_LANGUAGE, 1);
			etabs = JSONUtils.getEtablissementJsonFromRawResources(getContext(),
					getContext().getResources().getIdentifier(
							"etablissements_lang" + lang, "raw",
							"com.dorsatix.android"));
		}

		String searchString = uri.getLastPathSegment();

		searchString = searchString.toLowerCase();

		Log.e(TAG, "Executing :  " + searchString);
		MatrixCursor searchCursor = null;

		// An empty search gives a null cursor instead of an empty one.
		if (searchString != null && searchString.length() != 0) {

			searchCursor = new MatrixCursor(COLUMNS);
			try {
				// les etablissements doivent être définis dans l'objet global
				List<Etablissement> searchEtablissements = RCGlobal
						.getInstance().getEtablissementsForced();

				// Name, then city, then country are tested as an else-if chain, so an
				// establishment matching several fields is still added only once. For example,
				// "par" matching both the name and the city gives a single row.
				for (Etablissement etab : searchEtablissements) {
					// Recherche sur les noms
					if (etab.getNomL().toLowerCase().contains(searchString)) {

						// The numeric _ID comes from parsing the id string. A failure on any
						// establishment ends the loop, but rows already added stay in the returned
						// cursor.
						searchCursor.addRow(createRow(
								Integer.parseInt(etab.getIdEtab()),
								etab.getNomL(), etab.getVille(),
								etab.getIdEtab()));

					} else {
						// Recherche sur les villes
						if (etab.getVille().toLowerCase()
								.contains(searchString)) {

							searchCursor.addRow(createRow(
									Integer.parseInt(etab.getIdEtab()),
									etab.getNomL(), etab.getVille(),
									etab.getIdEtab()));
						} else {
							// Recherche sur les pays
							if (etab.getCountryName().toLowerCase()
									.contains(searchString)) {

								searchCursor.addRow(createRow(
										Integer.parseInt(etab.getIdEtab()),
										etab.getNomL(), etab.getVille(),
										etab.getIdEtab()));
							}
						}
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "Failed to lookup " + searchString, e);
			}
		}

		return searchCursor;
	}

	private Object[] createRow(Integer id, String text1, String text2,
			String data) {
		// The id string becomes the intent data and every row opens with ACTION_VIEW under one
		// shared shortcut id.
		return new Object[] { id, text1, text2, data,
				Intent.ACTION_VIEW, "search_suggest_shortcut" };
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Reached by any update call on this provider.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

}

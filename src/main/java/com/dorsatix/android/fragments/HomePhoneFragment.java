/*
 * Phone home screen. When the activity is created it sets the around-me entry, clears the action
 * bar title, runs the rating popup check, starts a store version request with the installed
 * versionName and calls fetchActualites. A result under REQUEST_OPERATION_ACTU is parsed with
 * Gson. Items without a description are dropped, the rest are sorted and stored in RCGlobal, where
 * HomeActualitesFragment reads them. The newest item's title and intro are then shown in the info
 * block, and the options menu is rebuilt.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Actualite;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AsyncTaskVersionRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomePhoneFragment extends RCFragmentWithLoader implements JsonParserInterface{
	
	private View view;
	
	private TextView actualitesTitle;
	private TextView actualitesSubtitle;
	private View actualitesLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The menu built here is rebuilt by supportInvalidateOptionsMenu once news arrive.
		setHasOptionsMenu(true);
		
		// This relies on view, which onCreateView has already set, since it runs before
		// onActivityCreated.
		refactorAroundMe();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("");
		
		RCGlobal.getInstance().checkNotationPopUp(getActivity());
		
		checkStoreVersion();
		fetchActualites();
	}
	
	private void checkStoreVersion() {
		try {
			// If the package is not found, the exception is only logged and no version request is
			// sent.
			String actualVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			new AsyncTaskVersionRequest(this, actualVersion, getActivity())
				.execute(new String[]{"http://api.hotels.example/YOUR_API_KEY/version/android/en.json"});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept as a field because refactorAroundMe looks up the around-me entry through it.
		view = inflater.inflate(R.layout.fragment_home, null);
		actualitesTitle = (TextView) view.findViewById(R.id.fragment_home_infos_text);
		actualitesSubtitle = (TextView) view.findViewById(R.id.fragment_home_infos_subtitle_text);
		actualitesLayout = view.findViewById(R.id.fragment_home_infos_layout);
		
		return view;
	}

	@Override
	public void requestSuccess(int loaderId, String result) {
		super.requestSuccess(loaderId, result);
		switch (loaderId) {
		case RCConstants.REQUEST_OPERATION_ACTU:
			try {
				// Date fields are parsed with this pattern; a date in another form makes fromJson
				// throw a subclass of JsonParseException, and the catch below then drops the whole
				// batch.
				Gson gson = new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
				
				JsonParser parser = new JsonParser();
				// Throws JsonParseException if the result is not valid JSON, and a non-array top
				// level makes getAsJsonArray throw IllegalStateException; both are caught below.
				JsonArray array = parser.parse(result).getAsJsonArray();
				
				List<Actualite> actualites = new ArrayList<Actualite>();
				
				if(array != null)
				{
					for (JsonElement obj : array) {
						Actualite bean = gson.fromJson(obj, Actualite.class);
						
						// Items without a description are skipped because the title and intro
						// shown below are read from it.
						if(bean.getDesc()!= null)
						{
							actualites.add(bean);
						}
					}
				}
				
				
				if(actualites != null && actualites.size()>0)
				{
					// Most recent start date first
					Collections.sort(actualites, new Comparator<Actualite>() {
						@Override
						public int compare(Actualite o1, Actualite o2) {
							// If o1 starts before o2 the result is 1, so o2 sorts first; equal
							// dates give 0 and keep their relative order, because Collections.sort
							// is stable.
							int ret = 0;
							if (!o1.getDateDebut().equals(o2.getDateDebut())) {
								if (o1.getDateDebut().before(o2.getDateDebut())) {
									ret = 1;
								} else if (o1.getDateDebut().after(o2.getDateDebut())) {
									ret = -1;
								}
							}
							return ret;
						}
					});
					
					// The list is stored already sorted, so index 0 is the newest item everywhere
					// it is read.
					RCGlobal.getInstance().setActualites(actualites);
					
					if(actualites != null && actualites.size()>0)
					{
						actualitesTitle.setText(actualites.get(0).getDesc().getTitre());
						actualitesSubtitle.setText(actualites.get(0).getDesc().getIntro());
						actualitesLayout.setVisibility(View.VISIBLE);
					}
					getActivity().supportInvalidateOptionsMenu();
				}
				
				
			} catch (JsonParseException | IllegalStateException e) {
				e.printStackTrace();
			}		
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
	}

	public void refactorAroundMe() {
		// Uses the same rule as the worldwide list: both coordinates exactly 0 means no fix, so
		// the entry is hidden, and it is also hidden when localization is not allowed.
		if(RCGlobal.getInstance().getLatitude() == 0 && RCGlobal.getInstance().getLongitude() == 0 || !RCGlobal.getInstance().isLocalizationAllowed(getActivity()))
		{
			view.findViewById(R.id.fragment_home_around_me).setVisibility(View.GONE);
		}
		else
		{
			view.findViewById(R.id.fragment_home_around_me).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void jsonParsingEnded(int loaderId) {
		
	}

}

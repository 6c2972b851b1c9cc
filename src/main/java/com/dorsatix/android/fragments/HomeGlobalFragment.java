/*
 * Top level of worldwide browsing: a list of regions from RCGlobal, with a footer that holds
 * favorites, around-me and history entries, each forwarded to the parent HomeWorldwideFragment.
 * Tapping a region asks the parent to open it as a continent with the TO_CHILD direction. On each
 * resume the parent's map gets all establishments, and the around-me entry is shown or hidden
 * again.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.adapter.SimpleRegionsAdapter;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AnimationDirection;

public class HomeGlobalFragment extends RCFragmentWithLoader implements JsonParserInterface, AdapterView.OnItemClickListener {

	private HomeWorldwideFragment parent;

	private TextView aroundMe;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached before any view exists; every click handler below calls it.
		parent = (HomeWorldwideFragment) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_worldwide_global, null);
		
		ListView continents = (ListView) root.findViewById(R.id.fragment_home_continents);
		
		// The footer is its own layout and is added to the list before setAdapter, the order that
		// older Android versions require for footers.
		View footerView = inflater.inflate(R.layout.fragment_home_worldwide_global_footer, null);
		
		TextView favorites = (TextView) footerView.findViewById(R.id.fragment_home_favorites);
		favorites.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						parent.loadFavorites();
					}
				}
				);
		
		
		
		// Kept as a field because refactorAroundMe changes its visibility on each resume.
		aroundMe = (TextView) footerView.findViewById(R.id.fragment_home_around_me);
		aroundMe.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						parent.loadAroundMe();
					}
				}
				);
		
		TextView history = (TextView) footerView.findViewById(R.id.fragment_home_history);
		history.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						parent.loadHistory();
					}
				}
				);
		
		continents.addFooterView(footerView);
		
		continents.setAdapter(new SimpleRegionsAdapter(getActivity(), RCGlobal.getInstance().getRegionsForced()));
		
		continents.setOnItemClickListener(this);
		
		return root;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		parent.getMapFragment().setEtablissements(RCGlobal.getInstance().getEtablissementsForced());
		// The activity has read the position by now.
		refactorAroundMe();
	}

	/**
	 * The around-me entry needs a fix where localization is allowed, as on the phone home.
	 */
	public void refactorAroundMe() {
		// && binds tighter than ||, so the entry is hidden when latitude and longitude are both
		// exactly 0 or when localization is not allowed; for example, latitude 0 with longitude
		// 2.3 stays visible if allowed.
		aroundMe.setVisibility(RCGlobal.getInstance().getLatitude() == 0 && RCGlobal.getInstance().getLongitude() == 0 || !RCGlobal.getInstance().isLocalizationAllowed(getActivity()) ? View.GONE : View.VISIBLE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
	}


	@Override
	public void jsonParsingEnded(int loaderId) {
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The item comes from the list's own adapter rather than from SimpleRegionsAdapter,
		// because adding a footer makes the list wrap the adapter it was given.
		Region region = (Region) parent.getAdapter().getItem(position);
		this.parent.loadContinent(region, AnimationDirection.TO_CHILD);
	}



}

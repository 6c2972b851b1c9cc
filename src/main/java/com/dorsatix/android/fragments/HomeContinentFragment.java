/*
 * Shows one region's subregions, with a clickable header that goes back to the worldwide level. It
 * works as a child of HomeWorldwideFragment: onCreateView binds the views, and each resume reads
 * the Region from the arguments, gives the parent's map that region's establishments and fills the
 * header and list. Tapping a subregion asks the parent to load that subregion's establishments.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.adapter.SimpleRegionsAdapter;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.interfaces.JsonParserInterface;
import com.dorsatix.android.utils.AnimationDirection;
import com.dorsatix.android.utils.StringUtils;

public class HomeContinentFragment extends RCFragmentWithLoader implements JsonParserInterface, AdapterView.OnItemClickListener {

	private HomeWorldwideFragment parent;
	Region currentRegion;
	
	private ListView countries;
	
	private ImageView headerBackground;
	private TextView headerAroundTheWorld;
	private TextView headerContinent;
	
	/**
	 * The tap goes back to the global level and uses the TO_PARENT direction.
	 */
	private View.OnClickListener headerListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			parent.loadGlobal(AnimationDirection.TO_PARENT, true);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_worldwide_continent, null);
		
		// This throws ClassCastException unless the fragment is hosted by a HomeWorldwideFragment;
		// the header and list listeners rely on this field.
		parent = (HomeWorldwideFragment) getParentFragment();
		
		RelativeLayout shadowHeader = (RelativeLayout) root.findViewById(R.id.shadow_header);
		shadowHeader.setOnClickListener(headerListener);
		
		headerBackground = (ImageView) root.findViewById(R.id.shadow_header_image);
		headerAroundTheWorld = (TextView) root.findViewById(R.id.shadow_header_first_text);
		headerContinent = (TextView) root.findViewById(R.id.shadow_header_second_text);
		
		countries = (ListView) root.findViewById(R.id.fragment_home_countries);
		countries.setOnItemClickListener(this);
		
		return root;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume; the arguments must hold a Region under EXTRA_REGION, or the
		// next line throws NullPointerException.
		currentRegion = (Region) getArguments().get(RCConstants.EXTRA_REGION);
		
		parent.getMapFragment().setEtablissements(currentRegion.getEtablissements());
		
		// The drawable is looked up by a name built from the region id, so an id of 3 looks for
		// bg_search_dest_step_3; an id with no such drawable gives identifier 0, and getDrawable
		// throws Resources.NotFoundException.
		headerBackground.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("bg_search_dest_step_" + currentRegion.getIdRegion(), "drawable", "com.dorsatix.android")));
		headerAroundTheWorld.setText(getString(R.string.home_tab_worldwide));
		// The second header line joins the region title with its establishment count, for example
		// the title followed by 12.
		headerContinent.setText(new StringUtils.SpannableBuilder()
		.firstText(currentRegion.getTitre())
		.secondText(Integer.toString(currentRegion.getEtablissements().size()))
		.build());
		
		countries.setAdapter(new SimpleRegionsAdapter(getActivity(), currentRegion.getSubRegions()));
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
		// The parameter named parent hides the field, so the host fragment is reached through
		// this.parent.
		Region region = (Region) parent.getAdapter().getItem(position);
		this.parent.loadEtablissements(region);
	}

}

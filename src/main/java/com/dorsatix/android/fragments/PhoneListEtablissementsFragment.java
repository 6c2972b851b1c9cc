/*
 * Phone version of the establishment list: createView binds the header views and the map button,
 * setType and setRegion read the list type and region from the host activity's intent, and
 * onResume hides the map button in some cases and wires it to open MapActivity. onResume uses
 * mapButton, type and region, so it relies on createView, setType and setRegion having run first.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.MapActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Region;
import com.dorsatix.android.utils.ListUtils;

public class PhoneListEtablissementsFragment extends AbstractListEtablissementsFragment
{
	/**
	 * Map button
	 */
	private ImageView mapButton;
	
	@Override
	protected void initFragment()
	{
		// The map button is hidden in onResume, once the view and the type are known.
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// The button is hidden when an address is known and its country is RCConstants.US, or when
		// the list shows favorites; this code never makes it visible again.
		if(RCGlobal.getInstance().getAddress()!=null && (RCGlobal.getInstance().getAddress().getCountryCode().equals(RCConstants.US) || type == RCConstants.TYPE_FAVORITES))
		{
			mapButton.setVisibility(View.GONE);
		}

		// The listener is replaced on every resume. It reads displayedEtablissements and type at
		// click time, so the map receives the list as it is shown at that moment.
		mapButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), MapActivity.class);
				intent.putParcelableArrayListExtra(RCConstants.EXTRA_ESTABLISHMENTS, displayedEtablissements);
				intent.putExtra(RCConstants.EXTRA_WITH_HEADER, true);
				intent.putExtra(RCConstants.EXTRA_INFO_CLICKABLE, true);
				intent.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, type);
				// Type 1: list of establishments of a region
				if(type == RCConstants.TYPE_BY_DESTINATION)
					intent.putExtra(RCConstants.EXTRA_REGION, region);

				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void createView(View view)
	{
		ListUtils.setDividerColor(getActivity(), listView);
		
		headerTitleLayout = (RelativeLayout)view.findViewById(R.id.fragment_list_etab_infos_relative);
		headerTitle = (TextView)view.findViewById(R.id.fragment_list_etab_relative_title);
		
		mapButton = (ImageView)view.findViewById(R.id.fragment_list_etab_map_button);
	}
	
	@Override
	protected void setType()
	{
		// Falls back to TYPE_AROUND_ME when the launching intent carries no type.
		type = getActivity().getIntent().getIntExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_AROUND_ME);
	}
	
	@Override
	protected void setRegion()
	{
		// Left null when the intent has no region extra.
		region = (Region) getActivity().getIntent().getSerializableExtra(RCConstants.EXTRA_REGION);
	}

}

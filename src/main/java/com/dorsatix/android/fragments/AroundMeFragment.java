/*
 * Builds a paging view of establishments. The list filtered by EtablissementUtils feeds an
 * AroundMeEtablissementsAdapter on a ViewPager, and an IconPageIndicator bound to the same pager
 * shows one icon per page.
 */
package com.dorsatix.android.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsatix.android.R;
import com.dorsatix.android.adapter.AroundMeEtablissementsAdapter;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.EtablissementUtils;
import com.viewpagerindicator.IconPageIndicator;

import java.util.List;

/**
 * Tablet "Around me" tab: the nearest establishments, one page each; a tap on a page opens the
 * establishment (handled by the adapter).
 */
public class AroundMeFragment extends RCFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_around_me, container, false);

		// Built with the view, so each return to the tab lists the establishments anew.
		List<Etablissement> etabs = EtablissementUtils.filterEtablissementWithDistance();

		ViewPager viewPager = (ViewPager) v.findViewById(R.id.fragment_around_me_viewpager);
		IconPageIndicator iconPageIndicator = (IconPageIndicator) v.findViewById(R.id.fragment_around_me_indicator);

		// The adapter must be set before the indicator is bound, because IconPageIndicator reads
		// the pager's adapter when setViewPager is called and refuses a pager without one.
		viewPager.setAdapter(new AroundMeEtablissementsAdapter(getActivity(), etabs));
		iconPageIndicator.setViewPager(viewPager);

		return v;
	}
}

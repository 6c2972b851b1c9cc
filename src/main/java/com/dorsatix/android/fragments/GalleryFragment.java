/*
 * Shows the host activity's images in a swipeable pager with an icon indicator, opening at the
 * position the activity holds. It must run inside EtablissementActivity, which supplies the
 * images, the start position and the name used in the analytics view path. While visible it lets
 * the screen rotate with the sensor. On pause it restores landscape on tablets or portrait on
 * phones.
 */
package com.dorsatix.android.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.adapter.ImageAdapter;
import com.dorsatix.android.application.RCGlobal;
import com.viewpagerindicator.IconPageIndicator;

/**
 * 
 * Fragment where the selected gallery is shown
 * 
 */
public class GalleryFragment extends RCFragment
{
	private ViewPager viewPager;
	private IconPageIndicator iconPageIndicator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_gallery, null);

		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		iconPageIndicator = (IconPageIndicator) v.findViewById(R.id.viewpager_indicator);

		ImageAdapter adapter = new ImageAdapter(getActivity(), ((EtablissementActivity) getActivity()).getImages());

		viewPager.setAdapter(adapter);
		// Page changes reach the adapter through the indicator, which is bound to the pager.
		iconPageIndicator.setViewPager(viewPager);
		iconPageIndicator.setOnPageChangeListener(adapter);

		viewPager.setCurrentItem(((EtablissementActivity) getActivity()).getPosition());
		// Keeps two pages on each side of the current one in memory.
		viewPager.setOffscreenPageLimit(2);

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// 4: orientation follows the sensor
		if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Resets the orientation only if it is still sensor-driven, leaving any other choice made
		// meanwhile.
		if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			if (RCGlobal.getInstance().isTablet())
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onStart()
	{
		// Records a screen view such as /Etab/<name>/Panoramique each time the fragment starts.
		super.onStart();

		((RCFragmentActivity) getActivity()).getmGaTracker().sendView("/Etab/" + ((EtablissementActivity) getActivity()).getEtablissement().getNomL() + "/Panoramique");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Adds no items of its own; setHasOptionsMenu(true) still routes menu callbacks here.
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		return super.onOptionsItemSelected(item);
	}

}

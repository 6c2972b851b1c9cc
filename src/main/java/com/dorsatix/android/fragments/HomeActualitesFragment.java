/*
 * Shows news in a two-pane layout, with a list in home_left_fragment and one item's detail in
 * home_right_fragment, both held as child fragments and found again by tag. onCreate takes its own
 * copy of the news list from RCGlobal. Each resume reinstalls the list pane and shows the first
 * item. A selection in the list comes back through onActualiteChangeListener, which updates the
 * detail pane in place or creates it.
 */
package com.dorsatix.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Actualite;

import java.util.ArrayList;

public class HomeActualitesFragment extends Fragment implements ListActualitesFragment.ActualiteChangeListener{

	public static final String TAG_ACTUALITES = "TAG_ACTUALITES";
	public static final String TAG_ACTUALITE = "TAG_ACTUALITE";
	
	private ArrayList<Actualite> actualites;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The copy is taken once, so later changes to the global list are not seen until this
		// fragment is created again; the positions sent by the list pane index into this copy.
		actualites = new ArrayList<Actualite>(RCGlobal.getInstance().getActualites());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		loadLeftActualites();
		// Shows the first item on resume; an empty news list leaves the detail pane empty.
		if(!actualites.isEmpty())
		{
			loadRightActualite(0);
		}

	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.fragment_home_actualites, null);
    }
	
	public void loadLeftActualites()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// A list fragment already held by the child manager is reused as it is; only a newly made
		// one gets this fragment as its listener and the current list as arguments.
		ListActualitesFragment retrievedFragment = (ListActualitesFragment) fragmentManager.findFragmentByTag(TAG_ACTUALITES);
		
		Fragment fragment;
		if(retrievedFragment != null)
		{
			fragment = retrievedFragment;
		}else
		{
			fragment = new ListActualitesFragment();
			((ListActualitesFragment) fragment).setActualiteChangeListener(this);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(RCConstants.EXTRA_ACTUALITES, actualites);
			fragment.setArguments(bundle);
		}
		
		fragmentTransaction.replace(R.id.home_left_fragment, fragment, TAG_ACTUALITES);
		
		fragmentTransaction.commit();
		 
	}
	
	/**
	 * position must be a valid index into actualites, or get throws IndexOutOfBoundsException.
	 */
	public void loadRightActualite(int position)
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		
		ActualiteFragment retrievedFragment = (ActualiteFragment) fragmentManager.findFragmentByTag(TAG_ACTUALITE);
		
		if(retrievedFragment!= null)
		{
			// An existing detail pane is updated without a transaction by overwriting its argument
			// and calling updateViews; the arguments exist because the pane is only ever created
			// with a bundle below.
			retrievedFragment.getArguments().putParcelable(RCConstants.EXTRA_ACTUALITE, actualites.get(position));
			retrievedFragment.updateViews();
		}else
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ActualiteFragment actualiteFragment = new ActualiteFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable(RCConstants.EXTRA_ACTUALITE, actualites.get(position));
			actualiteFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.home_right_fragment, actualiteFragment, TAG_ACTUALITE);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Called by the list pane with the tapped position.
	 */
	@Override
	public void onActualiteChangeListener(int position) 
	{
		loadRightActualite(position);
	}

}

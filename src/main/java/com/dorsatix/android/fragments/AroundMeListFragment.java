package com.dorsatix.android.fragments;

/**
 * Tablet establishment list with type 0.
 */
public class AroundMeListFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = 0;
	}

}

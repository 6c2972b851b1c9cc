package com.dorsatix.android.fragments;

/**
 * Tablet establishment list with type 2.
 */
public class FavoritesFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = 2;
	}
}

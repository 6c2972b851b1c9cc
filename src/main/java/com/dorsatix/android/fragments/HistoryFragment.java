package com.dorsatix.android.fragments;

/**
 * Tablet establishment list with type 4.
 */
public class HistoryFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = 4;
	}

}

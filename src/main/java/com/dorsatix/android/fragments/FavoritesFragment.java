/*
 * Sets the inherited list type so the shared establishment list shows favorites.
 */
package com.dorsatix.android.fragments;

import com.dorsatix.android.application.RCConstants;

public class FavoritesFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = RCConstants.TYPE_FAVORITES;
	}
}

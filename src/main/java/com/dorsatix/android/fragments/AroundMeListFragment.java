/*
 * Sets the inherited list type so the shared establishment list shows the around-me set.
 */
package com.dorsatix.android.fragments;

import com.dorsatix.android.application.RCConstants;

public class AroundMeListFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = RCConstants.TYPE_AROUND_ME;
	}

}

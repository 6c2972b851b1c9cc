/*
 * Sets the inherited list type so the shared establishment list shows history.
 */
package com.dorsatix.android.fragments;

import com.dorsatix.android.application.RCConstants;

public class HistoryFragment extends SimpleTabletListEtablissementsFragment
{
	@Override
	protected void setType()
	{
		type = RCConstants.TYPE_HISTORY;
	}

}

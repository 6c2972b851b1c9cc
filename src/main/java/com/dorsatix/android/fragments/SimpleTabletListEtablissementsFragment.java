/*
 * Tablet list embedded in HomeWorldwideFragment that mirrors its list onto that parent's map
 * fragment: on resume it sends displayedEtablissements, and as its own list-change listener it
 * sends each new list. It sets no region and binds the header views of the simple list layout;
 * initFragment must run before onResume, since it sets parent.
 */
package com.dorsatix.android.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.bean.Etablissement;

import java.util.List;

public abstract class SimpleTabletListEtablissementsFragment extends AbstractListEtablissementsFragment implements AbstractListEtablissementsFragment.ListEtablissementsChangedListener {
    protected HomeWorldwideFragment parent;

    @Override
    protected void initFragment() {
        // The cast requires this fragment to be nested inside a HomeWorldwideFragment.
        parent = (HomeWorldwideFragment) getParentFragment();
        setListEtablissementsChangedListener(this);
    }

    @Override
    protected void setRegion() {}

    @Override
    protected int getLayout() {
        return R.layout.fragment_simple_list_etablissements;
    }

    @Override
    protected void createView(View v) {
        headerTitleLayout = (RelativeLayout) v.findViewById(R.id.fragment_list_etab_infos_relative);
        headerTitle = (TextView) v.findViewById(R.id.fragment_list_etab_relative_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resends the current list so the map matches it after the screen comes back.
        parent.getMapFragment().setEtablissements(displayedEtablissements);
    }

    @Override
    public void onListEtablissementsChanged(List<Etablissement> etablissements) {
        parent.getMapFragment().setEtablissements(etablissements);
    }
}

/*
 * Lists a region's establishments, with the list type and the region read from the fragment
 * arguments, under a header showing the parent region and a background picked for it. Tapping the
 * header asks the parent HomeWorldwideFragment to load that parent region's continent. Each list
 * change, and each resume, is forwarded to the map fragment returned by getMapFragment when there
 * is one.
 */
package com.dorsatix.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.bean.Region;

import java.util.List;

public class TabletListEtablissementsFragment extends AbstractListEtablissementsFragment implements AbstractListEtablissementsFragment.ListEtablissementsChangedListener {
    private TextView headerParentRegion;
    private ImageView headerBackground;
    private View.OnClickListener headerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeWorldwideFragment parent = (HomeWorldwideFragment) getParentFragment();
            parent.loadContinent(region.getParentRegion());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resends the displayed list so the map matches it after the screen comes back.
        onListEtablissementsChanged(displayedEtablissements);

        if (region != null) {
            // The background drawable is looked up by name at run time, "bg_search_dest_step_"
            // plus the parent region in package com.dorsatix.android, so renaming those drawables
            // or the package breaks this lookup.
            headerBackground.setImageDrawable(getResources().getDrawable(
                    getResources().getIdentifier("bg_search_dest_step_" + region.getParentRegion(), "drawable", "com.dorsatix.android")));
        }
    }

    @Override
    protected void initFragment() {
        setListEtablissementsChangedListener(this);
    }

    @Override
    protected void setType() {
        type = getArguments().getInt(RCConstants.TYPE_LIST_ETABLISSEMENTS);
    }

    @Override
    protected void setRegion() {
        region = (Region) getArguments().getSerializable(RCConstants.EXTRA_REGION);
    }

    @Override
    protected void setHeaderSubtitle(String subtitle) {
        // The subtitle line becomes visible only once a subtitle is set.
        headerParentRegion.setVisibility(View.VISIBLE);
        headerParentRegion.setText(subtitle);
    }

    @Override
    public void createView(View v) {
        headerTitleLayout = (RelativeLayout) v.findViewById(R.id.shadow_header);
        headerParentRegion = (TextView) v.findViewById(R.id.shadow_header_first_text);
        headerTitle = (TextView) v.findViewById(R.id.shadow_header_second_text);
        headerBackground = (ImageView) v.findViewById(R.id.shadow_header_image);

        headerTitleLayout.setOnClickListener(headerListener);
    }

    @Override
    public void onListEtablissementsChanged(List<Etablissement> etablissements) {
        RCMapFragment mapFragment = getMapFragment();

        // When no map fragment is found, list changes are not passed on anywhere.
        if (mapFragment != null) {
            mapFragment.setEtablissements(etablissements);
        }
    }
}

/*
 * Shows a grid of regions with a matching header and background. When the host intent has no
 * EXTRA_REGION, it lists the top-level regions from RCGlobal under a fixed title and image.
 * Otherwise it lists that region's subregions, with a background picked by region id and the
 * region's title. onCreateView binds the views and onActivityCreated, which runs later, fills
 * them. onStart reports a screen view to the host's tracker, named after the region when there is
 * one.
 */
package com.dorsatix.android.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;
import com.dorsatix.android.adapter.RegionsAdapter;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Region;

public class ListRegionsFragment extends RCFragment {

    /**
     * Region from the host intent; null means the top level of the hierarchy. It is set in
     * onActivityCreated and read again in onStart.
     */
    private Region region;
    private GridView gridView;
    private TextView headerTitle;
    private ImageView imageBackground;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        region = (Region) getActivity().getIntent().getSerializableExtra(
                RCConstants.EXTRA_REGION);

        // The host must be an ActionBarActivity; the action bar title is hidden.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        if (region == null) {
            // The top-level grid is filled only when getRegionsForced returns data; otherwise the
            // error display is shown, but the header and background below are still set.
            if (RCGlobal.getInstance().getRegionsForced() != null) {
                gridView.setAdapter(new RegionsAdapter(getActivity(), RCGlobal.getInstance()
                        .getRegions()));
            }
            else {
                showErrorLoadDatas();
            }
            imageBackground.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.bg_search_by_destination));
            headerTitle.setText(R.string.search_by_destination);
        }
        else {
            gridView.setAdapter(new RegionsAdapter(getActivity(), region.getSubRegions()));
            // The background drawable name is built from the region id, so region id 3 looks up
            // "bg_search_dest_step_3". A drawable with that name must exist for every region
            // reaching this branch.
            imageBackground.setImageDrawable(
                    getActivity().getResources().getDrawable(getResources().getIdentifier
                                    ("bg_search_dest_step_" + region.getIdRegion(), "drawable",
                                            "com.dorsatix.android"))
            );
            headerTitle.setText(region.getTitre());
        }

        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The three view fields are assigned here because onActivityCreated, which runs after
        // onCreateView, writes into them.
        View view = inflater.inflate(R.layout.fragment_list_regions, null);

        gridView = (GridView) view.findViewById(R.id.fragment_list_regions_grid);
        headerTitle = (TextView) view.findViewById(R.id.fragment_list_regions_name_text);
        imageBackground = (ImageView) view.findViewById(R.id.fragment_list_regions_background);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onActivityCreated, so region is already resolved here. A region titled
        // "Asia" sends "/Rech_Destination/Asia", and the top level sends the fixed welcome path.
        if (region != null) {
            ((RCFragmentActivity)getActivity()).getmGaTracker().sendView("/Rech_Destination/" + region.getTitre());
        }
        else {
            ((RCFragmentActivity)getActivity()).getmGaTracker().sendView("/Rech_Destination_Accueil");
        }
    }
}

/*
 * Lists regions as text rows with an arrow. Tapping a region that has a parent opens its
 * establishment list, and tapping one without a parent opens its sub-regions. The list is padded
 * to an even count with an empty Region, which fills the last cell of a two-column grid as a
 * blank.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.ListRegionsActivity;
import com.dorsatix.android.activities.PhoneListEtablissementsActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.bean.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * A copy of the caller's regions, possibly followed by one padding Region with no title.
     */
    private List<Region> regions;
    private LayoutInflater layoutInflater;

    public RegionsAdapter(Context context, List<Region> regions) {
        this.context = context;
        // add empty region for grid texview, on a copy so the caller's list stays as it is
        this.regions = new ArrayList<Region>(regions);
        // Five regions become six entries and four stay four; an empty list stays empty.
        if (regions.size() % 2 != 0) {
            this.regions.add(new Region());
        }

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list.
        return getCount() > 0 ? regions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is used directly as a TextView.
            convertView = layoutInflater.inflate(R.layout.cell_right_arrow_transparent, null);
        }
        final Region region = (Region)getItem(position);

        // The padding region has no title, so it gets no click handler and its arrow drawable is
        // cleared. A recycled view gets its title, arrow and click handler set again either way.
        if (region.getTitre() != null) {
            ((TextView) convertView).setText(region.getTitre());
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_media_play, 0);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A region with a parent opens the establishment list filtered by destination;
                    // a top-level region opens another region list for that region.
                    if (region.getParentRegion() != null) {
                        Intent intent = new Intent(context, PhoneListEtablissementsActivity.class);
                        intent.putExtra(RCConstants.TYPE_LIST_ETABLISSEMENTS, RCConstants.TYPE_BY_DESTINATION);
                        intent.putExtra(RCConstants.EXTRA_REGION, region);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ListRegionsActivity.class);
                        intent.putExtra(RCConstants.EXTRA_REGION, region);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            ((TextView) convertView).setText(null);
            // Cleared so that a recycled row reused as the padding cell is not clickable.
            convertView.setOnClickListener(null);
            ((TextView) convertView).setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }
}

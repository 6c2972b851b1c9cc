/*
 * Reuses the parent's row filling with the platform spinner layouts: simple_spinner_item for the
 * closed spinner and simple_spinner_dropdown_item for the open list. The one change from the
 * parent is the face chosen for the closed view.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.android.bean.Region;

import java.util.List;

/**
 * Region titles for the continent and country spinners; positions are the list indexes and
 * getItem gives the Region.
 */
public class RegionSpinnerAdapter extends SimpleRegionsAdapter {

    /** True for the country spinner, whose selected title is shown in bold. */
    private boolean countries;

    public RegionSpinnerAdapter(Context context, List<Region> regions, boolean countries) {
        // The list may be null when no country matched.
        super(context, regions);
        // The flag is fixed for the life of the adapter, so every closed view of one spinner gets
        // the same face.
        this.countries = countries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = getTextView(android.R.layout.simple_spinner_item, position, convertView, parent);
        // This applies only to the closed spinner; dropdown rows keep the face of their layout.
        view.setTypeface(null, countries ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }
}

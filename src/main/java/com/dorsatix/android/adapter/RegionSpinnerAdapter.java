package com.dorsatix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsatix.android.bean.Region;

import java.util.List;

/**
 * Region titles for the continent and country spinners; positions are the list indexes and
 * getItem gives the Region.
 */
public class RegionSpinnerAdapter extends BaseAdapter {

    private List<Region> regions;
    /** True for the country spinner, whose selected title is shown in bold. */
    private boolean countries;

    public RegionSpinnerAdapter(Context context, List<Region> regions, boolean countries) {
        // The list may be null when no country matched.
        this.regions = regions;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) getTextView(android.R.layout.simple_spinner_item, position, convertView, parent);
        view.setTypeface(null, countries ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getTextView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View getTextView(int layout, int position, View convertView, ViewGroup parent) {
        // Inflated with the parent's context so the rows follow the action bar's theme.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(regions.get(position).getTitre());
        return convertView;
    }
}

/*
 * Adapts a list of Region objects to single-line text rows, each showing the region's title.
 * getTextView does the inflate-or-reuse step and the text binding for any layout whose root is a
 * TextView, so subclasses only choose the layout for each kind of view.
 */
package com.dorsatix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsatix.android.bean.Region;

import java.util.List;

/**
 * List of region titles (tablet continents and countries). Rows set no click listener: the
 * ListView's item click gets the Region through getItem.
 */
public class SimpleRegionsAdapter extends BaseAdapter {

    private List<Region> regions;

    public SimpleRegionsAdapter(Context context, List<Region> regions) {
        // The list is read, never changed; it may be null when no region is loaded.
        this.regions = regions;
    }

    @Override
    public int getCount() {
        // A missing list is reported as zero rows, so the list asks for no views and no items.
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
        return getTextView(android.R.layout.simple_list_item_1, position, convertView, parent);
    }

    /**
     * The layout's root must be a TextView because the view is cast directly. A convertView passed
     * in by the framework is reused and only its text is replaced.
     */
    protected TextView getTextView(int layout, int position, View convertView, ViewGroup parent) {
        // Inflated with the parent's context so the rows follow its theme.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(regions.get(position).getTitre());
        return (TextView) convertView;
    }
}

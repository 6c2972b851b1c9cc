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
    private LayoutInflater layoutInflater;

    public SimpleRegionsAdapter(Context context, List<Region> regions) {
        // The list is read, never changed; it may be null when no region is loaded.
        this.regions = regions;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(regions.get(position).getTitre());
        return convertView;
    }
}

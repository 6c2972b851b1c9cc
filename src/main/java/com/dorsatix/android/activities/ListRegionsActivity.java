/*
 * Shows the region list screen; on creation it only inflates activity_list_regions, so what
 * appears comes from that layout and the RCFragmentActivity base.
 */
package com.dorsatix.android.activities;

import android.os.Bundle;

import com.dorsatix.android.R;
import com.dorsatix.android.activities.abs.RCFragmentActivity;

/**
 * This activity displays the list of regions
 * 
 */
public class ListRegionsActivity extends RCFragmentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_regions);
    }
}

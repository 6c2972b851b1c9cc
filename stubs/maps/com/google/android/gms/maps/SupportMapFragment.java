// Stand-in for Google Play services maps (not served here): a support fragment showing a plain placeholder.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        FrameLayout view = new FrameLayout(inflater.getContext());
        // Sea blue, so the map area is told apart from the screen around it.
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onClick();
            }
        });
        map.view = view;
        return view;
    }

    /** Null until the fragment's view has been created. */
    public final GoogleMap getMap() {
        return map;
    }
}

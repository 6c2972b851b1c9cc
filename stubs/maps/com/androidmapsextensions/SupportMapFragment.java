// Stand-in for android-maps-extensions (not served here): the map fragment giving the extended map.
package com.androidmapsextensions;

public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap map;

    /** Null until the fragment's view has been created. */
    public GoogleMap getExtendedMap() {
        if (map == null && getMap() != null) {
            map = new GoogleMap(getMap());
        }
        return map;
    }
}

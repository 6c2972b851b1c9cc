// Stand-in for android-maps-extensions (not served here): how a cluster marker would look; nothing is drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    /**
     * Drops the icon; the library keeps it.
     */
    public ClusterOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public ClusterOptions anchor(float anchorU, float anchorV) {
        return this;
    }
}

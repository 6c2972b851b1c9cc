// Stand-in for Google Play services maps (not served here): an opaque marker image; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

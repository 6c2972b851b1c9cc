// Stand-in for android-maps-extensions (not served here): gives the look of a cluster of markers.
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}

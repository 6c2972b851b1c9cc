// Stand-in for android-maps-extensions (not served here): clustering settings, not applied.
package com.androidmapsextensions;

public class ClusteringSettings {

    /**
     * Ignores the size; the library's class keeps it.
     */
    public ClusteringSettings clusterSize(double clusterSize) {
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        return this;
    }
}

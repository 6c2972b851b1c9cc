// Stand-in for android-maps-extensions (not served here): clustering settings, kept but not applied.
package com.androidmapsextensions;

public class ClusteringSettings {
    private double clusterSize = 180.0;
    private boolean addMarkersDynamically;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider clusterOptionsProvider) {
        this.clusterOptionsProvider = clusterOptionsProvider;
        return this;
    }

    public double getClusterSize() {
        return clusterSize;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }

    public ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}

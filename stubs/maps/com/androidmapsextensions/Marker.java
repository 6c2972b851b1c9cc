// Stand-in for android-maps-extensions (not served here): a marker that keeps its state; never a cluster.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object data;
    private boolean visible;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    /** The markers of a cluster; null, as no marker is a cluster here. */
    public List<Marker> getMarkers() {
        return null;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCluster() {
        return false;
    }

    public boolean isInfoWindowShown() {
        return map.markerShowingInfoWindow == this;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setClusterGroup(int clusterGroup) {
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && isInfoWindowShown()) {
            map.markerShowingInfoWindow = null;
        }
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}

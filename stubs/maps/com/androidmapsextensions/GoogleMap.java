// Stand-in for android-maps-extensions (not served here): keeps markers and the camera; no drawing, no clustering.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final com.google.android.gms.maps.GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    Marker markerShowingInfoWindow;

    GoogleMap(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
    }

    public interface InfoWindowAdapter {
        View getInfoContents(Marker marker);

        View getInfoWindow(Marker marker);
    }

    public interface OnCameraChangeListener extends com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
        @Override
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener extends com.google.android.gms.maps.GoogleMap.OnMapClickListener {
        @Override
        void onMapClick(LatLng position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(this, markerOptions);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate cameraUpdate) {
        map.animateCamera(cameraUpdate);
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        map.moveCamera(cameraUpdate);
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    /** Without clustering, the displayed markers are the visible ones. */
    public List<Marker> getDisplayedMarkers() {
        List<Marker> displayed = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                displayed.add(marker);
            }
        }
        return displayed;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public float getMaxZoomLevel() {
        return map.getMaxZoomLevel();
    }

    public float getMinZoomLevel() {
        return map.getMinZoomLevel();
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    /**
     * Empty here, so markers are never grouped. The library clusters them as the settings say.
     */
    public void setClustering(ClusteringSettings clusteringSettings) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) {
        map.setOnCameraChangeListener(onCameraChangeListener);
    }

    /**
     * Only stored and never called here. The library calls it when an info window is tapped.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) {
        this.onInfoWindowClickListener = onInfoWindowClickListener;
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        map.setOnMapClickListener(onMapClickListener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        // Only stored; this stub never calls it. The library calls it when a marker is tapped.
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /** Builds the window's view as the real map does (the adapter's window, else its contents); the view is not shown. */
    void showInfoWindow(Marker marker) {
        markerShowingInfoWindow = marker;
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }
}

/*
 * Shows establishments as clustered pins on an extended Google map, hiding all but those whose ids
 * were last passed to setEtablissement or setEtablissements, and opens the establishment screen
 * when an info window is tapped. The map is set up once, on the first global layout of the
 * fragment's view: a hidden marker is created for every establishment with a latitude in the
 * global store, plus an optional current-position pin, then the selected ones are shown and framed
 * by the camera. The builder-style setters must be called before that layout, because setup reads
 * their flags only then. Info windows load their image through Picasso, cache the bitmap on the
 * marker's data and reopen to show it. Reaching and leaving maximum zoom takes the last framed
 * markers out of clustering and puts them back.
 */
package com.dorsatix.android.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dorsatix.android.R;
import com.dorsatix.android.activities.EtablissementActivity;
import com.dorsatix.android.application.RCConstants;
import com.dorsatix.android.application.RCGlobal;
import com.dorsatix.android.bean.Etablissement;
import com.dorsatix.android.utils.CustomClusterOptionsProvider;
import com.dorsatix.android.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCMapFragment extends SupportMapFragment implements ViewTreeObserver.OnGlobalLayoutListener,
        GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener {
    /**
     * These three flags are copied into the map's UI settings only in setUpMap, so changing them
     * after the map exists has no effect on it.
     */
    private boolean allGesturesEnabled;
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled;
    /**
     * When false, every marker tap is consumed and does nothing, so no info window opens from a
     * tap.
     */
    private boolean etablissementClickable;
    /**
     * Set only after the first global layout; until then centerMapOnMarkers does nothing, since
     * bounds-based camera updates need a map view that has a size.
     */
    private boolean mapLoaded;
    private boolean withCurrentPosition = true;
    /**
     * True while the camera sits at maximum zoom with the buffered markers unclustered; lets
     * onCameraChange restore group 0 once, on the first change away from that zoom.
     */
    private boolean maxZoom;

    private GoogleMap.OnMapClickListener onMapClickListener;
    private GoogleMap map;

    /**
     * Marker whose info-window image is loading; imageTarget stores the bitmap in its data and
     * refreshInfoWindow clears it after reopening the window.
     */
    private Marker selectedMarker;
    /**
     * Establishment markers keyed by establishment id; the current-position pin is never stored
     * here.
     */
    private Map<String, Marker> markers = new HashMap<>();
    /**
     * The markers from the map above whose id is in etablissementsIds, rebuilt by setUpMarkers and
     * used as the default set to frame.
     */
    private List<Marker> visibleMarkers = new ArrayList<>();
    /**
     * Last list framed by bounds; onCameraChange unclusters these markers at maximum zoom.
     */
    private List<Marker> bufferedMarkers;
    /**
     * Marker last chosen by centerAndOpenInfoWindow, kept in cluster group -1 until another one
     * replaces it.
     */
    private Marker unClusteredMarker;

    private View mapView;

    private Picasso picasso;
    /**
     * The loaded bitmap is used only if selectedMarker is still set when it arrives; on failure
     * the placeholder image stays in the window.
     */
    Target imageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (selectedMarker != null) {
                ((MarkerEtablissement) selectedMarker.getData()).setCachedBitmap(bitmap);
                // Reopening the window makes the map call getInfoWindow again, which now finds the
                // cached bitmap.
                refreshInfoWindow();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Data attached to each marker with setData and cast back in the click, info-window and camera
     * callbacks; on the current-position pin only isCurrentPosition is set, so its id and image
     * URL are null.
     */
    public static class MarkerEtablissement {
        private String etablissementId;
        private String imageUrl;
        private boolean isCurrentPosition;
        private Bitmap cachedBitmap;

        public String getEtablissementId() {
            return etablissementId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isCurrentPosition() {
            return isCurrentPosition;
        }

        public Bitmap getCachedBitmap() {
            return cachedBitmap;
        }

        public void setCachedBitmap(Bitmap cachedBitmap) {
            this.cachedBitmap = cachedBitmap;
        }

        public static class Builder {
            private String etablissementId;
            private String imageUrl;
            private boolean isCurrentPosition;

            public Builder etablissementId(String etablissementId) {
                this.etablissementId = etablissementId;
                return this;
            }

            public Builder imageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public Builder isCurrentPosition(boolean isCurrentPosition) {
                this.isCurrentPosition = isCurrentPosition;
                return this;
            }

            public MarkerEtablissement build() {
                MarkerEtablissement marker = new MarkerEtablissement();
                marker.etablissementId = this.etablissementId;
                marker.imageUrl = this.imageUrl;
                marker.isCurrentPosition = this.isCurrentPosition;
                return marker;
            }
        }
    }

    private Map<String, Etablissement> etablissements = new HashMap<>();
    private List<String> etablissementsIds = new ArrayList<>();

    private LayoutInflater inflater;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        picasso = Picasso.with(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mapView = super.onCreateView(inflater, container, savedInstanceState);
        if (mapView.getViewTreeObserver().isAlive()) {
            // Setup is deferred to onGlobalLayout so that the map view is measured before markers
            // are framed.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        return mapView;
    }

    private void setUpMapIfNeeded() {
        // Guarded by map being null, so repeated layouts never build markers twice.
        if (map == null) {
            map = getExtendedMap();

            // Check if we were successful in obtaining the map.
            if (getExtendedMap() != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        updateClusteringSettings(RCConstants.CLUSTERING_STANDARD);

        map.getUiSettings().setAllGesturesEnabled(allGesturesEnabled);
        map.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);
        map.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
        map.setOnMapClickListener(onMapClickListener);
        map.setInfoWindowAdapter(this);
        map.setOnCameraChangeListener(this);

        // Markers are all created hidden first; setUpMarkers then reveals those in
        // etablissementsIds, so ids given before setup still take effect here.
        initMarkers();
        setUpMarkers();

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map neither centers nor opens the info
                // window by itself; only a plain establishment marker returns false and gets the
                // default info window.
                boolean doNotMoveCameraToCenterMarker = true;

                MarkerEtablissement data = (MarkerEtablissement) marker.getData();

                if (etablissementClickable) {
                    if (marker.isCluster() || data.isCurrentPosition()) {
                    	centerMapOnMarkers(marker.getMarkers());
                    } else {
                    	// Pans to the tapped establishment without changing the zoom.
                    	map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                        doNotMoveCameraToCenterMarker = false;
                    }
                }

                return doNotMoveCameraToCenterMarker;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getActivity(), EtablissementActivity.class);
                // The establishment id from the marker data is the only extra the details screen
                // receives.
                intent.putExtra(RCConstants.ID_ETABLISSEMENT, ((MarkerEtablissement) marker.getData()).getEtablissementId());
                startActivity(intent);
            }
        });

        // Has no effect on the first run because mapLoaded is still false; onGlobalLayout sets it
        // right after this call and centers again.
        centerMapOnMarkers();
    }

    private void initMarkers() {
        // A null global map skips every marker, including the current-position pin, which is
        // created inside the same check.
        etablissements = RCGlobal.getInstance().getEtablissementsMap();
        Marker marker;
        MarkerOptions markerOptions;
        if (etablissements != null) {
            for (Etablissement etablissement : etablissements.values()) {
            	// Establishments with an empty latitude get no marker; the longitude is parsed
            	// without its own check.
            	if (!StringUtils.isEmpty(etablissement.getLatitude())) {
                markerOptions = new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(etablissement.getLatitude()),
                                Double.parseDouble(etablissement.getLongitude())))
                        .title(etablissement.getNomL())
                        .snippet(etablissement.getSousTitre())
                        .icon(BitmapDescriptorFactory.fromResource(getIcon(etablissement)));

                marker = map.addMarker(markerOptions);

                marker.setData(new MarkerEtablissement.Builder()
                        .etablissementId(etablissement.getIdEtab())
                        .imageUrl(etablissement.getImg())
                        .build());

                marker.setVisible(false);

                markers.put(etablissement.getIdEtab(), marker);
            }
            }

            // The position pin is not put in markers, so setUpMarkers never hides it and it is not
            // part of the framed set.
            if (withCurrentPosition) {
                // The current position marker is never clustered
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(RCGlobal.getInstance().getLatitude(), RCGlobal.getInstance().getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_location_enabled))
                        .clusterGroup(-1));

                marker.setData(new MarkerEtablissement.Builder()
                        .isCurrentPosition(true)
                        .build());
            }
        }
    }

    /**
     * Chooses the pin from the chef and hotel flags: chef "0" gives the default hotel-restaurant
     * pin whatever the hotel flag is; otherwise hotel "0" gives the restaurant grand-chef pin, and
     * any other value the hotel-restaurant grand-chef pin. Example: chef "1", hotel "0" gives
     * map_pin_restaurant_grandchef_default.
     */
    private int getIcon(Etablissement etablissement) {
        int icon;

        if (etablissement.getChef().equals("0")) {
            icon = R.drawable.map_pin_hotel_restaurant_default;
        } else {
            if (etablissement.getHotel().equals("0")) {
                icon = R.drawable.map_pin_restaurant_grandchef_default;
            } else {
                icon = R.drawable.map_pin_hotel_restaurant_grandchef_default;
            }
        }

        return icon;
    }

    private void setUpMarkers() {
        // Cleared first so only the current selection is framed; with no ids every establishment
        // marker is hidden and visibleMarkers stays empty, which makes centering a no-op.
        visibleMarkers.clear();
        for (String etabId : markers.keySet()) {
        	Marker marker = markers.get(etabId);
            MarkerEtablissement markerEtablissement = (MarkerEtablissement) marker.getData();
            
        	if (markerEtablissement.isCurrentPosition || etablissementsIds.contains(markerEtablissement.etablissementId)) {
        		visibleMarkers.add(marker);
        		marker.setVisible(true);
        	} else {
        		marker.setVisible(false);
        	}
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only when this fragment is being removed does it also remove the fragment registered as
        // fragment_map and drop the map, so a later setup would fetch a new one.
        if (isRemoving()) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_map);

            if (fragment != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                map = null;
                ft.commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setIsEtablissementClickable(boolean etablissementClickable) {
        this.etablissementClickable = etablissementClickable;
    }

    /**
     * Before the map exists only the id is stored; setUpMap applies it later.
     */
    public void setEtablissement(Etablissement etablissement) {
        etablissementsIds.clear();
        etablissementsIds.add(etablissement.getIdEtab());

        if (map != null) {
            setUpMarkers();
            centerMapOnMarkers();
        }
    }

    public void setEtablissements(List<Etablissement> etablissementsList) {
        // A null list is treated as empty, which hides every establishment marker.
        if (etablissementsList == null) {
        	etablissementsList = new ArrayList<>();
        }

        etablissementsIds.clear();

        for (Etablissement etablissement : etablissementsList) {
            etablissementsIds.add(etablissement.getIdEtab());
        }

        if (map != null) {
            setUpMarkers();
            centerMapOnMarkers();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Removed before setup so the listener fires only once per view.
        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        setUpMapIfNeeded();
        mapLoaded = true;
        centerMapOnMarkers();
    }

    /**
     * Puts the previous choice back into cluster group 0 and moves the new one to group -1, so it
     * shows as its own pin, not inside a cluster, before opening its info window and panning to
     * it. Needs a marker for that id and a map that has been set up.
     */
    public void centerAndOpenInfoWindow(Etablissement etablissement) {
    	if (unClusteredMarker != null) {
    		unClusteredMarker.setClusterGroup(0);
    	}
    	
    	unClusteredMarker = markers.get(etablissement.getIdEtab());
    	unClusteredMarker.setClusterGroup(-1);
        unClusteredMarker.showInfoWindow();
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(unClusteredMarker.getPosition().latitude, unClusteredMarker.getPosition().longitude)));
    }

    private void centerMapOnMarkers() {
        centerMapOnMarkers(visibleMarkers);
    }

    private void centerMapOnMarkers(List<Marker> markers) {
    	// Nothing happens before the first layout or for a null or empty list.
    	if (mapLoaded && markers != null && !markers.isEmpty()) {
    		// Compared by count only: when the list has as many markers as the global forced list,
    		// the camera jumps to a fixed point and animates to the map's minimum zoom instead of
    		// fitting bounds.
    		if (markers.size() == RCGlobal.getInstance().getEtablissementsForced().size()) {
    			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(32.990281, -40.279160)));
    			map.animateCamera(CameraUpdateFactory.zoomTo(map.getMinZoomLevel()));
    		} else {
    			// Stored so that reaching maximum zoom later unclusters exactly these markers.
    			bufferedMarkers = markers;

        		LatLngBounds.Builder builder = new LatLngBounds.Builder();
        		for (Marker marker : markers) {
        			builder.include(marker.getPosition());
        		}
        		LatLngBounds bounds = builder.build();

        		CameraUpdate cu;
        		// Bounds around one point leave the zoom to the map, so the camera is first placed
        		// on the marker and then zoomed to the fixed MIN_ZOOM; with two or more markers
        		// the animation fits all of them with MIN_PADDING.
        		if (markers.size() == 1) {
        			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, RCConstants.MIN_PADDING));
        			cu = CameraUpdateFactory.zoomTo(RCConstants.MIN_ZOOM);
        		} else {
        			cu = CameraUpdateFactory.newLatLngBounds(bounds, RCConstants.MIN_PADDING);
        		}

        		map.animateCamera(cu);
        	}
    	}
    }

    /**
     * These setters return the fragment for chaining; their values are read only during setup,
     * withCurrentPosition in initMarkers and the rest in setUpMap.
     */
    public RCMapFragment setAllGesturesEnabled(boolean allGesturesEnabled) {
        this.allGesturesEnabled = allGesturesEnabled;
        return this;
    }

    public RCMapFragment setZoomControlsEnabled(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = zoomControlsEnabled;
        return this;
    }

    public RCMapFragment setMyLocationButtonEnabled(boolean myLocationButtonEnabled) {
        this.myLocationButtonEnabled = myLocationButtonEnabled;
        return this;
    }

    public RCMapFragment setOnMapClickListener(GoogleMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
        return this;
    }

    public RCMapFragment withCurrentPosition(boolean withCurrentPosition) {
        this.withCurrentPosition = withCurrentPosition;
        return this;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Unused in practice: getInfoWindow returns a view on every call, and the map then uses
        // that view for the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated per call; the map draws it as a still image, so a bitmap arriving
        // later only appears after the window is reopened.
        View view = inflater.inflate(R.layout.map_info_item, null);

        // Set the view of the InfoWindow
        ImageView imageView = (ImageView) view.findViewById(R.id.map_info_image);
        TextView title = (TextView) view.findViewById(R.id.map_info_title);
        TextView subTitle = (TextView) view.findViewById(R.id.map_info_subtitle);

        title.setText(marker.getTitle());
        subTitle.setText(marker.getSnippet());

        MarkerEtablissement data = (MarkerEtablissement) marker.getData();
        if (data.getImageUrl() != null) {
            if (data.getCachedBitmap() == null) {
                // Remembered so imageTarget can attach the bitmap to this marker; the no_image
                // placeholder shows until then.
                selectedMarker = marker;
                imageView.setImageResource(R.drawable.no_image);

                picasso.load(data.getImageUrl())
                        .resizeDimen(R.dimen.map_info_height, R.dimen.map_info_height)
                        .into(imageTarget);
            } else {
                imageView.setImageBitmap(data.getCachedBitmap());
            }
        } else {
            // Without an image URL the window shows only the title and the snippet.
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    private void refreshInfoWindow() {
        if (selectedMarker != null) {
            // Calling showInfoWindow again rebuilds the window through getInfoWindow; clearing the
            // field afterwards makes imageTarget ignore bitmaps that arrive later.
            selectedMarker.showInfoWindow();
            selectedMarker = null;
        }
    }

    private void updateClusteringSettings(int clusteringSize) {
        ClusteringSettings clusteringSettings = new ClusteringSettings();
        clusteringSettings.clusterSize(clusteringSize);
        clusteringSettings.addMarkersDynamically(true);
        clusteringSettings.clusterOptionsProvider(new CustomClusterOptionsProvider(getResources()));

        map.setClustering(clusteringSettings);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Exact float comparison: only a camera resting at the map's maximum zoom level counts.
        if (cameraPosition.zoom == map.getMaxZoomLevel()) {
            // At max zoom, uncluster the last centered markers
            if (bufferedMarkers != null) {
                for (Marker marker : bufferedMarkers) {
                    marker.setClusterGroup(-1);
                }
            }

            // maxZoom records the unclustered state, so leaving max zoom puts the establishment
            // markers back into group 0 only once.
            maxZoom = true;
        } else if (maxZoom) {
            for (Marker marker : map.getMarkers()) {
                // The position pin and the pin chosen in the list stay out of clustering.
                if (marker != unClusteredMarker && !((MarkerEtablissement) marker.getData()).isCurrentPosition()) {
                    // Every other marker returns to the shared group 0, including those
                    // unclustered when max zoom was reached.
                    marker.setClusterGroup(0);
                }
            }

            maxZoom = false;
        }
    }
}

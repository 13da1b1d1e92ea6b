/*
 * Stand-in for the Baidu Map SDK's BaiduMap (no registry serves it): the state of one MapView, that
 * is its overlays in the order added, the map status and the user's location, which the MapView
 * draws. A tap on a marker's icon, or performMarkerClick(marker) from a test, fires the marker click
 * listener with the Marker that addOverlay returned. No tiles: there is one plain map type and no
 * traffic or heat layer to show.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private OnMarkerClickListener markerClickListener;
    private MapStatus status = new MapStatus.Builder().build();
    boolean myLocationEnabled;
    MyLocationData myLocation;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBaiduHeatMapEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.refresh();
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.refresh();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        view.refresh();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        view.refresh();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        view.showInfoWindow(null);
    }

    /** Shows the window's view over the map (replacing the one shown before). */
    public void showInfoWindow(InfoWindow window) {
        view.showInfoWindow(window);
    }

    /** The markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) markers.add((Marker) o);
        }
        return markers;
    }

    /** What a tap on the marker does: tells the marker click listener; returns its answer. */
    public boolean performMarkerClick(Marker marker) {
        // Without a listener the tap is not handled and false comes back.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}

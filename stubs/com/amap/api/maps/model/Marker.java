package com.amap.api.maps.model;

/**
 * Stand-in for a marker on the map SDK's map.
 */
public class Marker {
    public final MarkerOptions options;
    public LatLng position;
    public boolean visible = true;
    public boolean removed;
    public String title;
    public float zIndex;

    public Marker(MarkerOptions options) {
        this.options = options;
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only flags the marker, unlike the AMap SDK, which takes it off the map and frees it.
     */
    public void destroy() {
        removed = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}

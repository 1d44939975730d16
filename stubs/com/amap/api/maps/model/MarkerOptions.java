package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker options.
 */
public class MarkerOptions {
    public BitmapDescriptor icon;
    /**
     * Default 0 here; the AMap SDK defaults to 0.5, 1.
     */
    public float anchorU;
    public float anchorV;
    public LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}

package com.amap.api.maps.model;

/**
 * Stand-in for a circle on the map SDK's map.
 */
public class Circle {
    public final int fillColor;
    public volatile LatLng center;
    public volatile double radius;
    public boolean removed;

    public Circle(CircleOptions options) {
        this.fillColor = options.fillColor;
        this.center = options.center;
        this.radius = options.radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /**
     * Only flags the circle, unlike the AMap SDK, which removes it from the map.
     */
    public void remove() {
        removed = true;
    }
}

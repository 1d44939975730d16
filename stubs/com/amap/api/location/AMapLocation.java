package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix: a Location.
 */
public class AMapLocation extends Location {
    public AMapLocation(String provider) {
        super(provider);
    }
}

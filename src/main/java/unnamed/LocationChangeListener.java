/*
 * Receives location updates, either as the AMap SDK's type or as Android's own Location.
 */
package unnamed;

import android.location.Location;

import com.amap.api.location.AMapLocation;

public interface LocationChangeListener {
    void onLocationChanged(AMapLocation location);

    void onLocationChanged(Location location);
}

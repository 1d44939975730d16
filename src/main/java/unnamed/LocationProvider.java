package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The newest fix that the system's LocationManager holds.
 */
public class LocationProvider {
    private static final LocationProvider instance = new LocationProvider();

    public static LocationProvider getInstance() {
        return instance;
    }

    /**
     * @param orEmpty with no fix at all, give an empty fix instead of null
     */
    public Location getLatestLocation(boolean orEmpty) {
        LocationManager manager =
                (LocationManager) AMapAppGlobal.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : manager.getProviders(false)) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (latest == null || fix.getTime() > latest.getTime())) {
                    latest = fix;
                }
            } catch (SecurityException e) {
                // No location permission: this provider gives nothing.
            }
        }
        return latest == null && orEmpty ? new Location(LocationManager.PASSIVE_PROVIDER) : latest;
    }

    /**
     * The adcode that the latest fix carries in its extras, else "".
     */
    public String getAdCode() {
        Location fix = getLatestLocation(false);
        Bundle extras = fix == null ? null : fix.getExtras();
        String adCode = extras == null ? null : extras.getString("adcode");
        return adCode == null ? "" : adCode;
    }
}

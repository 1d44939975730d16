/*
 * Drives LocationOverlay on a map object whose markers and circles are plain fields the test reads
 * directly. Before each test the shadowed LocationManager reports a GPS last known location at
 * 39.9, 116.4, and the overlay is expected to place its marker and circles there. One test walks
 * the marker through show, hide, pause, resume and a rebuild after it is destroyed. The other
 * checks circle colours and radius, the pulse on the main looper, following new locations, and the
 * removal of everything on destroy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AMap map = new AMap();
    private final LocationOverlay overlay = new LocationOverlay(app, map);

    /**
     * Builds a GPS Location with only latitude and longitude set.
     */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        return fix;
    }

    @Before
    public void setFix() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
    }

    @Test
    public void markerAtLatestFixShownHiddenAndRebuilt() {
        // The argument is the z-index; the marker lands at the last known location, titled
        // mylocation, with horizontal anchor 0.5 and a 48-pixel-wide icon, and the overlay's
        // controller holds it.
        overlay.showMarker(5);
        Marker marker = map.markers.get(0);
        assertEquals(39.9, marker.position.latitude, 1e-9);
        assertEquals("mylocation", marker.title);
        assertEquals(5, marker.zIndex, 0);
        assertEquals(0.5f, marker.options.anchorU, 0);
        assertEquals(48, marker.options.icon.bitmap.getWidth());
        assertSame(marker, overlay.controller.marker);
        overlay.hide();
        assertFalse(marker.isVisible());
        // Showing again after hide reuses the same marker and only makes it visible.
        overlay.showMarker(6);
        assertTrue(marker.isVisible());
        overlay.pause();
        assertFalse(marker.isVisible());
        overlay.resume();
        assertTrue(marker.isVisible());
        // Once the marker itself is destroyed, showMarker adds a new one, so the map then holds
        // two.
        marker.destroy();
        overlay.showMarker(7);
        assertEquals(2, map.markers.size());
    }

    @Test
    public void circlesPulseFollowTheFixAndGo() throws Exception {
        overlay.showAtCurrentLocation();
        Circle inner = overlay.innerCircle;
        Circle outer = overlay.outerCircle;
        assertEquals(Color.parseColor("#4D3D98FF"), inner.fillColor);
        assertEquals(Color.parseColor("#333D98FF"), outer.fillColor);
        assertEquals(150, inner.radius, 0);
        assertEquals(116.4, outer.center.longitude, 1e-9);
        // Idling the main looper for 500 ms lets the pulse run until the outer circle's radius
        // passes 200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestUtil.await(() -> outer.radius > 200);

        overlay.showMarker(1);
        // A null location is ignored; the next real one moves both circle centres and the marker.
        overlay.onLocationChanged((Location) null);
        overlay.onLocationChanged(fix(31.2, 121.5));
        assertEquals(31.2, inner.center.latitude, 1e-9);
        assertEquals(31.2, outer.center.latitude, 1e-9);
        assertEquals(121.5, overlay.marker.position.longitude, 1e-9);

        Marker marker = overlay.marker;
        // destroy removes both circles and the marker from the map and sets animTimer and
        // controller to null.
        overlay.destroy();
        assertTrue(inner.removed && outer.removed && marker.isRemoved());
        assertNull(overlay.animTimer);
        assertNull(overlay.controller);
    }
}

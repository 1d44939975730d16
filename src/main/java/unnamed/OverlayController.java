/*
 * Toggles the visibility of one bound marker. With none bound, show and hide do nothing, and
 * binding again replaces the earlier marker.
 */
package unnamed;

import android.content.Context;

import com.amap.api.maps.model.Marker;

/**
 * Shows and hides the marker bound to it.
 */
public class OverlayController {
    public Marker marker;

    public OverlayController(Context context) {
    }

    public void bindMarker(Marker marker) {
        this.marker = marker;
    }

    public void show() {
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    public void hide() {
        if (marker != null) {
            marker.setVisible(false);
        }
    }
}

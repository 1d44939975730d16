package com.autonavi.minimap.ajx3.util;

import android.content.res.Resources;

/**
 * Stand-in for the AJX engine's units: pixels from the display density, and the engine's standard
 * unit, which is one density-independent pixel.
 */
public final class DimensionUtils {
    public static int dipToPixel(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float pixelToStandardUnit(float pixel) {
        return pixel / Resources.getSystem().getDisplayMetrics().density;
    }
}

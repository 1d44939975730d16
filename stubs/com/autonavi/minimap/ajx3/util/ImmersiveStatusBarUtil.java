package com.autonavi.minimap.ajx3.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Stand-in for the AJX engine's status bar facts.
 */
public final class ImmersiveStatusBarUtil {
    /** A translucent status bar that content may draw under came with API 19. */
    public static boolean isDeviceSupportImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The system's status_bar_height, in pixels. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}

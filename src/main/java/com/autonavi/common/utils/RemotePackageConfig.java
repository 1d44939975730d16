/*
 * Reads an integer setting from the application's manifest meta-data, using 0 when the package has
 * no meta-data, the key is absent, or the package lookup fails.
 */
package com.autonavi.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class RemotePackageConfig {
    /**
     * The remote package type that the manifest's meta-data REMOTE_PACKAGE_TYPE gives, else 0.
     */
    public static int getType(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt("REMOTE_PACKAGE_TYPE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

package unnamed;

import android.os.Build;

public final class CpuInfo {
    /** The device's primary ABI. */
    public static final String frameworkCpu = Build.SUPPORTED_ABIS[0];
}

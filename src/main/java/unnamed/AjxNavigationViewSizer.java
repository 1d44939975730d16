/*
 * Answers size requests for named widget kinds with a {width, height} array in standard units.
 * Each size starts as a dip value, becomes pixels for the current density, then becomes standard
 * units. requestViewSize picks the method by kind: loading sizes depend on a sub-variant, switch
 * sizes are fixed, and the navbar uses the screen width plus an optional status-bar height read
 * through the held Context. Unknown kinds yield {0, 0}.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.ajx3.widget.AjxViewSizeProvider;

public class AjxNavigationViewSizer implements AjxViewSizeProvider.IAjxViewSizeProvider {

  /**
   * Created lazily by getInstance; the Context passed at creation is the one every later call
   * uses.
   */
  public static AjxNavigationViewSizer instance;

  public Context context;

  public AjxNavigationViewSizer(Context context) {
    this.context = context;
  }

  /**
   * Double-checked creation: the outer test skips the lock once the instance exists, and the inner
   * test under the class lock stops two threads from both constructing. Later context arguments
   * are ignored.
   */
  public static AjxNavigationViewSizer getInstance(Context context) {
    if (instance == null) {
      synchronized (AjxNavigationViewSizer.class) {
        if (instance == null) {
          instance = new AjxNavigationViewSizer(context);
        }
      }
    }
    return instance;
  }

  @Override
  public float[] requestViewSize(@NonNull String ajxType, String viewType) {

    // ajxType must be non-null, since a switch on a null String throws NullPointerException.
    switch (ajxType) {
      case "loading":
        return this.getLoadingSize(viewType);
      case "switch":
      case "switchx":
        return this.getSwitchSize(viewType);
      case "navbar":
        return this.getNavbarSize(viewType);
    }
    // Unrecognised kinds report zero size instead of failing.
    return new float[] { 0, 0 };
  }

  public final float[] getLoadingSize(String viewType) {
    // Zero marks an unrecognised variant; the check below then returns {0, 0} without any unit
    // conversion.
    int width = 0, height = 0;
    if (viewType == null || "".equals(viewType)) {
      width = 36;
      height = 36;
    } else {
      switch (viewType) {
        case "a":
          width = 72;
          height = 100;
          break;
        case "b":
          width = 25;
          height = 25;
          break;
        case "c":
        case "f":
        case "c2":
          width = 36;
          height = 36;
          break;
        case "d":
          width = 164;
          height = 56;
          break;
        case "e":
          width = 16;
          height = 16;
          break;
      }
    }
    if (width == 0 || height == 0) {
      return new float[] { 0, 0 };
    } else {
      // Example: variant "d" gives 164 x 56 dip, each side converted to pixels and then to
      // standard units.
      return new float[] { DimensionUtils.pixelToStandardUnit(DimensionUtils.dipToPixel(width)),
          DimensionUtils.pixelToStandardUnit(DimensionUtils.dipToPixel(height)) };
    }
  }

  /**
   * Every variant gets the same 51 x 31 dip size; viewType is not read.
   */
  public final float[] getSwitchSize(String viewType) {
    return new float[] {
        DimensionUtils.pixelToStandardUnit(DimensionUtils.dipToPixel(51.0F)),
        DimensionUtils.pixelToStandardUnit(DimensionUtils.dipToPixel(31.0F)), };
  }

  public final float[] getNavbarSize(String viewType) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();

    // Width comes straight from the display's pixel width, so it skips the dip step the height
    // uses.
    float width = DimensionUtils.pixelToStandardUnit(dm.widthPixels);
    float height = DimensionUtils.pixelToStandardUnit(DimensionUtils.dipToPixel(48.0F));

    float initHeight = height;

    // When immersive mode is supported, the status-bar pixel height, converted to standard units,
    // is added to the 48 dip bar height.
    if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
      initHeight = height
          + DimensionUtils.pixelToStandardUnit(ImmersiveStatusBarUtil.getStatusBarHeight(context));
    }
    return new float[] { width, initHeight };
  }
}

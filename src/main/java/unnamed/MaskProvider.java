/*
 * Exposes a mask view and a mask rectangle as a RectF.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

public interface MaskProvider {
    View getMaskView();

    RectF getMaskRect();
}

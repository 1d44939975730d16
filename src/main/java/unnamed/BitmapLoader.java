package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.autonavi.amap.app.AMapAppGlobal;

public final class BitmapLoader {
    /**
     * Decodes the application's drawable, scaled to width by height pixels.
     */
    public static Bitmap loadBitmap(int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(AMapAppGlobal.getApplication().getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

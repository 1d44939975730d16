/*
 * Declares two calls: one returns a version string, the other returns an int for a context, URL,
 * module and local path.
 */
package unnamed;

import android.content.Context;

import com.uc.webview.export.cyclone.Constant;

@Constant
public interface CycloneBridge extends CycloneComponent {
    /**
     * 获取版本号
     */
    public String getVersion();
    public int checkVersion(Context context, String url, String module, String locPath);
}

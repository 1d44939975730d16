/*
 * Empty interface carrying the Api annotation; it declares no methods.
 */
package unnamed;

import com.uc.webview.export.annotations.Api;

@Api
public interface WebViewApi {
}

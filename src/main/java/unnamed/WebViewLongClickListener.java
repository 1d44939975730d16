/*
 * Forwards long clicks on a WebView to a wrapped listener, returning false when there is none.
 */
package unnamed;

import android.view.View;

import com.uc.webview.export.WebView;

public final class WebViewLongClickListener implements View.OnLongClickListener {
    /**
     * Keeps the listener given at construction, while the public non-final listener field is the
     * one actually called.
     */
    public final android.view.View.OnLongClickListener originalListener;
    public android.view.View.OnLongClickListener listener;
    public final WebView webView;

    public WebViewLongClickListener(final WebView webView, final android.view.View.OnLongClickListener listener) {
        this.webView = webView;
        this.originalListener = listener;
        this.listener = listener;
    }

    @Override
    public final boolean onLongClick(final View v) {
        if (this.listener != null) {
            // With the standardization switch on, the listener receives the WebView itself instead
            // of the view that was clicked.
            return FeatureSwitch.getInstance().isEnabled("enable_webview_listener_standardization") ? this.listener.onLongClick(this.webView) : this.listener.onLongClick(v);
        }
        return false;
    }
}

package com.uc.webview.export;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the UC web view SDK's WebView: a plain view, no page engine.
 */
public class WebView extends View {
    public WebView(Context context) {
        super(context);
    }
}
